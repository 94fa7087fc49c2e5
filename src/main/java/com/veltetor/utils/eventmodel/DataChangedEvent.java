package com.veltetor.utils.eventmodel;

/**
 * desc：数据（热词）已更新的通知
 */
public class DataChangedEvent {
}
