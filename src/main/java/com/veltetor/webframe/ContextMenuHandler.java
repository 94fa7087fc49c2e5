/*
 * Turns a long press on a WebView into a popup menu. The WebView's hit test is mapped to one of
 * four menu kinds, the popup is placed at the touch point, and each button in the shown layout is
 * tied to an action. Only one popup exists at a time: a new long press dismisses the previous one,
 * and any button dismisses it before its action runs. Buttons the chosen layout lacks are skipped.
 */
package com.veltetor.webframe;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;

import com.veltetor.R;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.utils.ClipboardUtils;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.webview_checkmode.BrowserWebView;
import com.veltetor.widget.CustomToast;

/**
 * The long-press menu of a web page, shown as a popup at the finger (WebViewLongClickControl):
 * for a link open it in a new or a background tab or copy it; for a picture save, open or copy
 * it; for a picture that is a link both; anywhere else copy the page's address.
 */
public class ContextMenuHandler {
    /**
     * These codes are passed to control.show, which picks the layout for the kind of menu.
     */
    private static final int MENU_LINK = 0;
    private static final int MENU_IMAGE = 1;
    private static final int MENU_PAGE = 2;
    private static final int MENU_LINK_IMAGE = 3;

    /**
     * The popup now on screen; it is replaced on each long press and read by the button handlers
     * to dismiss it.
     */
    private WebViewLongClickControl control;

    public void handleContextMenu(final Activity activity, final TabController tabController,
                                  ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (activity == null || tabController == null || !(v instanceof WebView)) {
            return;
        }
        final WebView webView = (WebView) v;
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return;
        }
        final String extra = result.getExtra();
        int type;
        switch (result.getType()) {
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                type = MENU_LINK;
                break;
            case WebView.HitTestResult.IMAGE_TYPE:
                type = MENU_IMAGE;
                break;
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                type = MENU_LINK_IMAGE;
                break;
            default:
                type = MENU_PAGE;
                break;
        }
        // Link and picture menus need the address that the hit test gives in extra, so an anchor
        // with an empty extra shows nothing; the page menu copies the page URL instead.
        if (type != MENU_PAGE && TextUtils.isEmpty(extra)) {
            return;
        }

        if (control != null) {
            control.dismiss();
        }
        control = new WebViewLongClickControl(activity);
        control.setAnchorView(webView);
        int[] location = new int[2];
        // The position is the WebView's screen position plus the touch offset inside it; for
        // example, a view at (0, 200) touched at (120, 340) gives (120, 540). A plain WebView
        // anchors at its top-left corner.
        webView.getLocationOnScreen(location);
        if (webView instanceof BrowserWebView) {
            location[0] += (int) ((BrowserWebView) webView).getClickX();
            location[1] += (int) ((BrowserWebView) webView).getClickY();
        }
        control.setAnchorLocation(location[0], location[1]);
        // A null result means nothing was shown, so no buttons are bound.
        View menuLayout = control.show(type);
        if (menuLayout == null) {
            return;
        }

        // Read when the menu opens, so copying copies this address even if the page changes before
        // the tap.
        final String pageUrl = webView.getUrl();
        // All six actions are bound for every menu kind; bind skips ids that are not in the shown
        // layout, so each kind gets only its own buttons.
        bind(menuLayout, R.id.long_click_open_new, new Runnable() {
            @Override
            public void run() {
                tabController.openTab(extra, true, false, 0);
            }
        });
        bind(menuLayout, R.id.long_click_open_background, new Runnable() {
            @Override
            public void run() {
                // A background open goes through the controller's onPageUrl with the source
                // WebView, unlike the two openTab calls.
                tabController.onPageUrl(webView, extra);
            }
        });
        bind(menuLayout, R.id.long_click_copy_link, new Runnable() {
            @Override
            public void run() {
                copy(activity, extra);
            }
        });
        bind(menuLayout, R.id.long_click_save_image, new Runnable() {
            @Override
            public void run() {
                DownloadHelpers.downloadWithPermission(activity, extra, null);
            }
        });
        bind(menuLayout, R.id.long_click_open_image, new Runnable() {
            @Override
            public void run() {
                tabController.openTab(extra, true, false, 0);
            }
        });
        bind(menuLayout, R.id.long_click_copy_page, new Runnable() {
            @Override
            public void run() {
                copy(activity, pageUrl);
            }
        });
    }

    private void bind(View menuLayout, int id, final Runnable action) {
        View button = menuLayout.findViewById(id);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the action runs, so an action that opens a tab or
                // a download is not covered by it.
                if (control != null) {
                    control.dismiss();
                }
                action.run();
            }
        });
    }

    private static void copy(Activity activity, String text) {
        // For an empty text, nothing is copied and no toast appears.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardUtils.copyText(activity.getApplicationContext(), text);
        CustomToast.showShortResource(activity, R.string.text_copy_success);
    }
}
