/*
 * One callback for each toolbar action (back, forward, home, menu and windows), plus onItemClick
 * for any press and one for the end of the tab count animation.
 */
package com.veltetor.bottomnav.navbargroup;

/**
 * 网页底部工具栏按钮的回调
 */
public interface NavBarListener {
    /**
     * 任意按钮被点击，坐标为按钮中心在父布局中的位置
     */
    void onItemClick(int centerX, int centerY);

    void onBack();

    void onForward();

    void onHome();

    void onMenu();

    void onWindows();

    /**
     * 标签数飞入动画结束
     */
    void onAnimationFinished();
}
