package com.veltetor.bottomnav.model;

/**
 * desc：底部导航栏配置已更新
 */
public class BottomBarEvent {
}
