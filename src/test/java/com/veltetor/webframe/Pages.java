package com.veltetor.webframe;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veltetor.AppDriver;
import com.veltetor.HomePageListener;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Drives the browser's tabs in tests: opens addresses as the app does and plays the WebView's reports. */
public final class Pages {
    private Pages() {
    }

    public static TabController tabs() {
        return ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
    }

    public static PageView current() {
        return tabs().getCurrentPage();
    }

    /** Opens an address as the search page, a nav site and the QR result do: HomePageListener.onItemChanged. */
    public static PageView open(String url) {
        ServiceRegistry.getInstance().getService("BrowserActivity_Homepage", HomePageListener.class).onItemChanged(url, 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return current();
    }

    /** What a WebView reports while it loads an address: history entry, start, progress, title, finish. */
    public static void load(PageView page, String url) {
        WebView web = page.getWebView();
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, url);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        ShadowLooper.idleMainLooper();
    }

    /** What a WebView reports when it shows a page of its history again (back, forward, reload). */
    public static void reload(PageView page, String url) {
        WebView web = page.getWebView();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        ShadowLooper.idleMainLooper();
    }

    public static String lastLoaded(PageView page) {
        return shadowOf(page.getWebView()).getLastLoadedUrl();
    }

    /**
     * Lets time pass, on the main looper's clock and for the background threads, until the condition
     * holds; 5 s at most.
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The text of the last toast (the app's toasts are custom views). */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null : AppDriver.text(ShadowToast.getLatestToast().getView());
    }

    /** The views of a type in a view tree, in order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
