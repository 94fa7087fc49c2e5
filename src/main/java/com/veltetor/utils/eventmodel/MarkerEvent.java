package com.veltetor.utils.eventmodel;

/**
 * desc：标记事件
 */

public class MarkerEvent {
}
