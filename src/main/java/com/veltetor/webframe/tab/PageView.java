/*
 * Declares what one browser page offers the rest of the browser: loading and navigating its
 * BrowserWebView, history and saved state, error page and guide views, and lifecycle calls for
 * pause, resume, foreground and destruction. It also exposes read-only state such as title, URL,
 * favicon, screenshot, progress, loading and security. Navigation and frame listeners and a
 * SourceRecord are attached through setters. The interface fixes no call order; that is left to
 * its implementations.
 */
package com.veltetor.webframe.tab;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.starunion.reward.RewardInfo;
import com.veltetor.view.ErrorPageView;
import com.veltetor.view.GuideForwardOrBackView;
import com.veltetor.webframe.BrowserTab.NavigationListener;
import com.veltetor.webframe.WebFrameManager.WebFrameListener;
import com.veltetor.webframe.SourceRecord;
import com.veltetor.webview_checkmode.BrowserWebView;

import java.util.Map;

public interface PageView {
    void addView(ViewGroup viewGroup);

    void showHotWords(HotWordsEntity hotWordsEntity);

    void showGuideView(GuideForwardOrBackView guideView);

    void setLoadListener(NavigationListener listener);

    void setFrameListener(WebFrameListener listener);

    void setSourceRecord(SourceRecord record);

    /**
     * The referer here is an int code, while getReferer returns a String.
     */
    void loadUrl(String url, Map<String, String> headers, int referer);

    void setFullscreen(boolean fullscreen);

    ErrorPageView getErrorPage();

    void setErrorVisible(boolean visible);

    void reload();

    void goBack();

    void setTitle(String title);

    void stopLoading();

    void goForward();

    long getLoadTime();

    void onPause();

    void onResume();

    void clearHistory();

    void destroy();

    void hideToolbar();

    String getUrl2();

    BrowserWebView getWebView();

    boolean isIncognito();

    ViewGroup getContainer();

    String getTitle();

    String getOriginalUrl();

    String getReferer();

    Bitmap getScreenshot();

    RewardInfo getRewardInfo();

    boolean isLoading();

    boolean isSecure();

    Bundle getSavedState();

    Bitmap getFavicon();

    boolean canGoForward();

    void refreshErrorPage();

    void pauseMedia();

    void resumeMedia();

    void saveState();

    WebBackForwardList getHistory();

    void recycle();

    void applyNightMode();

    boolean isAttached();

    void requestFocus();

    int getProgress();

    SourceRecord getSourceRecord();

    int getTabIndex();

    boolean isForeground();

    boolean isBlank();

    void scrollToTop();

    boolean canScroll();

    boolean hasError();

    boolean canGoBack();

    void onForeground();

    void onHomeShown();

    void removeErrorPage();

    void attachErrorPage();

    void clearLoadListener();

    String getAppId();

    void setAppId(String appId);

    boolean hasVisitedUrl();

    boolean isPageFinished();

    boolean deferErrorReset();

    void clearCache();
}
