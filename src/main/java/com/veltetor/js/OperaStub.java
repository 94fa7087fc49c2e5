package com.veltetor.js;

import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The "OperaCallback" page interface of the page-slide gesture: the injected script tells, at each
 * touch, whether the finger is on a part of the page that scrolls sideways, and such a touch keeps
 * its swipe instead of turning the page back or forward.
 */
public class OperaStub {
    private final WebView webView;

    public OperaStub(WebView webView) {
        this.webView = webView;
    }

    /**
     * The script to run in a page.
     */
    public static String getJs() {
        return "(function(){if(window.__operaStub)return;window.__operaStub=true;"
                + "document.addEventListener('touchstart',function(e){var n=e.target,s=false;"
                + "while(n&&n.nodeType===1){var o=window.getComputedStyle(n).overflowX;"
                + "if((o==='auto'||o==='scroll')&&n.scrollWidth>n.clientWidth){s=true;break;}n=n.parentNode;}"
                + "if(window.OperaCallback&&window.OperaCallback.onTouchHorizontalScroll)"
                + "{window.OperaCallback.onTouchHorizontalScroll(s);}},true);})();";
    }

    @JavascriptInterface
    public void onTouchHorizontalScroll(final boolean scrollable) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = webView.getParent();
                if (scrollable && parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
        });
    }
}
