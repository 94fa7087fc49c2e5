package com.veltetor.webframe;

import com.veltetor.core.BrowserService;

/**
 * Web浏览器视图接口，定义UI层需要实现的操作
 * 
 * 职责：
 * - 页面显示控制（全屏、夜间模式）
 * - 进度显示
 * - 视图刷新
 * - 页面打开
 * - 工具栏控制
 */
public interface BrowserView extends BrowserService {
    
    // ========== 页面显示控制 ==========
    
    /**
     * 设置全屏模式
     * 
     * @param enabled true启用全屏，false退出全屏
     */
    void setFullScreen(boolean enabled);
    
    /**
     * 是否处于全屏模式
     * 
     * @return true表示全屏，false表示非全屏
     */
    boolean isFullScreen();
    
    /**
     * 设置夜间模式
     * 
     * @param enabled true启用夜间模式，false禁用
     */
    void setNightMode(boolean enabled);
    
    /**
     * 是否处于夜间模式
     * 
     * @return true表示夜间模式，false表示日间模式
     */
    boolean isNightMode();
    
    /**
     * 设置页面标题
     * 
     * @param title 页面标题
     */
    void setTitle(String title);
    
    /**
     * 设置加载进度
     * 
     * @param progress 进度值
     */
    void setProgress(int progress);
    
    /**
     * 重新加载当前页面
     */
    void refreshView();
    
    // ========== 页面打开 ==========
    
    /**
     * 打开首页
     */
    void showHomePage();

    // ========== 工具栏控制 ==========

    /**
     * 设置工具栏是否可见
     * 
     * @param visible true显示，false隐藏
     */
    void setToolbarVisible(boolean visible);

    /**
     * 工具栏是否可见
     * 
     * @return true表示可见
     */
    boolean isToolbarVisible();

    /**
     * 重置工具栏
     */
    void hideToolbar();

}
