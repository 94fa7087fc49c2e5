/*
 * Event carrying the bottom navigation bubble mode in showPopWindow, set once at construction.
 */
package com.veltetor.starunion.userguide.model;

/**
 * desc：底部导航气泡事件。showPopWindow 1 满足条件才显示，2 直接显示
 */
public class BottomPopWindowEvent {
    public int showPopWindow;

    public BottomPopWindowEvent(int showPopWindow) {
        this.showPopWindow = showPopWindow;
    }
}
