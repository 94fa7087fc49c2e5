package com.veltetor.webframe;

import android.app.Activity;

import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.HomePageView;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.webview_checkmode.BrowserWebView;

/**
 * The page actions of the web page screen: going back through the page's history, reloading,
 * and voice search from the page.
 */
public class PageActionHelper {

    private static TabController controller() {
        return ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
    }

    private static HomePageView homePage() {
        return ServiceRegistry.getInstance().getService("BrowserActivity_HomeUiManager", HomePageView.class);
    }

    private static PageView currentPage() {
        TabController controller = controller();
        return controller == null ? null : controller.getCurrentPage();
    }

    /** True while the page on screen has an earlier page to go back to. */
    public boolean hasActiveWebView() {
        PageView page = currentPage();
        return page != null && page.canGoBack();
    }

    public boolean isHomeShowing() {
        HomePageView home = homePage();
        return home == null || !home.isWebPageShowing();
    }

    public boolean canGoBackInWeb() {
        PageView page = currentPage();
        return page != null && page.canGoBack();
    }

    /** Back on a web page: the previous page of the tab. */
    public boolean closeCurrentTab() {
        PageView page = currentPage();
        if (page != null && page.canGoBack()) {
            page.goBack();
            return true;
        }
        return false;
    }

    /** Reloads the page on screen. */
    public void showMenu(Activity activity, String url, String title) {
        PageView page = currentPage();
        if (page != null && !page.isBlank()) {
            page.reload();
        }
    }

    /**
     * Voice search from the web page; source names where it was opened. Without a source the page
     * stops loading.
     */
    public void showPageMenu(Activity activity, String url, String pageTitle, String source, BrowserWebView view) {
        if (source == null) {
            if (view != null) {
                view.stopLoading();
            }
            return;
        }
        HomePageView home = homePage();
        if (home != null) {
            home.setTitle(source);
        }
    }
}
