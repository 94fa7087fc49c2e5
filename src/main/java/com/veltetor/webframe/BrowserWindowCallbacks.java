package com.veltetor.webframe;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.veltetor.webframe.tab.PageView;

/**
 * 浏览器窗口回调接口，用于处理WebView的各种事件回调
 * 
 * 该接口定义了浏览器窗口需要响应的各种事件，包括：
 * - 页面加载状态变化
 * - URL跳转处理
 * - 文件选择
 * - 下载事件
 * - 键盘事件
 * - Tab切换等
 */
public interface BrowserWindowCallbacks {
    
    /**
     * 获取当前Activity实例
     * 
     * @return 当前Activity
     */
    Activity getActivity();
    
    /**
     * Tab加载状态变化回调
     * 
     * @param tab Tab实例
     * @param loading 加载状态
     */
    void onTabLoadingChanged(PageView tab, boolean loading);
    
    /**
     * 是否覆盖页面URL加载
     * 
     * @param tab 触发事件的Tab
     * @param webView WebView实例
     * @param url 即将加载的URL
     * @return true表示已处理该URL
     */
    boolean onPageUrlChanged(PageView tab, WebView webView, String url);
    
    /**
     * 文件选择回调
     * 
     * @param filePathCallback 文件选择回调
     * @param acceptType MIME类型过滤器
     * @param capture 捕获属性
     */
    void openFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture);
    
    /**
     * Tab获得焦点回调
     * 
     * @param tab 获得焦点的Tab
     */
    void onTabFocused(PageView tab);
    
    /**
     * Tab被移除回调
     * 
     * @param tab 被移除的Tab
     */
    void onTabRemoved(PageView tab);
    
    /**
     * 生成新的Tab ID回调
     * 
     * @return 新生成的Tab ID
     */
    long newTabId();
    
    /**
     * 键盘事件回调
     * 
     * @param event 键盘事件
     * @return true表示消费事件，false表示不消费
     */
    boolean onKeyEvent(KeyEvent event);
    
    /**
     * 下载开始回调
     * 
     * @param pageView 触发下载的PageView
     * @param url 下载URL
     * @param userAgent 用户代理
     * @param contentDisposition Content-Disposition头
     * @param mimeType MIME类型
     * @param referer 来源页面
     * @param contentLength 内容长度
     */
    void onDownloadStart(PageView pageView, String url, String userAgent, 
                        String contentDisposition, String mimeType, String referer, long contentLength);
}
