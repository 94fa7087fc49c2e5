package com.veltetor.webframe;

import android.app.Activity;

import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.HomePageView;
import com.veltetor.share.ShareDialog;
import com.veltetor.share.WebShare;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.webview_checkmode.BrowserWebView;

/**
 * The page actions of the web page screen: going back through the page's history, reloading,
 * and sharing the page.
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
     * The share sheet of the page on screen: its address and title, and text when the caller has
     * one.
     */
    public void showPageMenu(Activity activity, String url, String pageTitle, String text, BrowserWebView view) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setShareContent(new WebShare.Builder().setActivity(activity).setDialog(dialog)
                .setUrl(url).setTitle(pageTitle).setText(text).setWebView(view).build());
        dialog.show();
    }
}
