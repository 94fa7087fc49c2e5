/*
 * BottomNavGroup calls startRipple and then onItemClick on a tab click, and onItemLongPress on a
 * long press.
 */
package com.veltetor.bottomnav.navbargroup;

import com.veltetor.bottomnav.BottomItemHolder;

/**
 * 首页底部导航 tab 的点击、长按和水波纹回调
 */
public interface BottomNavGroupListener {
    /**
     * touchIndex is the tab's position among added tabs; the x comes from that tab's last
     * ACTION_DOWN.
     */
    void startRipple(int touchIndex, int touchXLocationInTab);

    void onItemClick(BottomItemHolder holder);

    void onItemLongPress(BottomItemHolder holder);
}
