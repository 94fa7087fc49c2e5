package com.veltetor.bottomnav.navbargroup;

/**
 * 首页底部导航的选中 tab：读取当前 tab，或切换到指定 tab
 */
public interface TabSelectionCallback {
    int getCurrentTab();

    void selectTab(int mode);
}
