package com.veltetor.webview_checkmode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * The WebView of the app's own H5 pages: a JS bridge view that also hands its touches to a
 * page-slide listener, as BrowserWebView does for web pages.
 */
public class BrowserBridgeWebView extends BridgeWebView {
    private BrowserWebView.PageSlideTouchListener pageSlideTouchListener;

    public BrowserBridgeWebView(Context context) {
        super(context);
    }

    public BrowserBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageSlideTouchListener(BrowserWebView.PageSlideTouchListener listener) {
        pageSlideTouchListener = listener;
    }

    public void setCacheEnabled(boolean enabled) {
        getSettings().setCacheMode(enabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        BrowserWebView.forwardPageSlide(this, pageSlideTouchListener, ev);
        return super.onTouchEvent(ev);
    }
}
