/*
 * Plain holder; both public fields are set by the constructor and are read by whoever receives the
 * event.
 */
package com.veltetor.bottomnav;

import com.veltetor.bottomnav.model.BottomBarModel;

/**
 * desc：某个底部 tab 的角标有更新，携带新的 tab 数据
 */
public class BottomBarScriptEvent {
    public int type;
    public BottomBarModel.BottomItemData newBottomBarItemData;

    public BottomBarScriptEvent(int type, BottomBarModel.BottomItemData newBottomBarItemData) {
        this.type = type;
        this.newBottomBarItemData = newBottomBarItemData;
    }
}
