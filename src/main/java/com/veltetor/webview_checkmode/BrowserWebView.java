package com.veltetor.webview_checkmode;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.veltetor.cloudrule.NightModeManager;

/**
 * The browser's WebView: it reports scrolls, taps and touches to the tab that holds it, hands
 * horizontal swipes to the page-slide listener (the back/forward guide) while the "scroll_switch"
 * preference is on, and paints pages dark in night mode with the night-mode script.
 */
public class BrowserWebView extends WebView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface OnWebClickListener {
        void onWebClick(WebView webView, float x, float y);
    }

    public interface CustomTouchInterface {
        boolean onTouch(MotionEvent ev);
    }

    /**
     * Receives the touches of a page so that a horizontal swipe can go back or forward.
     * canUseDirectionY is true when the page itself cannot scroll sideways.
     */
    public interface PageSlideTouchListener {
        void onWebPageTouchStart(boolean canUseDirectionY, MotionEvent event);

        void onWebPageTouchOver(MotionEvent event);

        void onWebPageTouchMove(MotionEvent event);

        void onWebPageTouchCancel();
    }

    private OnScrollChangedListener scrollListener;
    private OnWebClickListener webClickListener;
    private CustomTouchInterface customTouchInterface;
    private PageSlideTouchListener pageSlideTouchListener;
    private float clickX;
    private float clickY;
    private float currentScale = 1f;
    private boolean nightMode;
    private String nightModeUrl;
    private boolean nightModeLoaded;
    private boolean released;

    public BrowserWebView(Context context) {
        super(context);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    public void setOnWebClickListener(OnWebClickListener listener) {
        webClickListener = listener;
    }

    public void setCustomTouchInterface(CustomTouchInterface touchInterface) {
        customTouchInterface = touchInterface;
    }

    public void setPageSlideTouchListener(PageSlideTouchListener listener) {
        pageSlideTouchListener = listener;
    }

    public float getClickX() {
        return clickX;
    }

    public float getClickY() {
        return clickY;
    }

    public void setCurrentScale(float scale) {
        currentScale = scale;
    }

    public void setCacheEnabled(boolean enabled) {
        getSettings().setCacheMode(enabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    /**
     * Night mode darkens the view and runs the night-mode script on the page: once while it loads
     * and once more when it has loaded. Turning it off reloads the page so that its own colours
     * come back.
     */
    public void setNightMode(boolean enable) {
        String url = getUrl();
        boolean loaded = getProgress() >= 100;
        if (enable == nightMode && (!enable || (TextUtils.equals(nightModeUrl, url) && (nightModeLoaded || !loaded)))) {
            return;
        }
        boolean wasNight = nightMode;
        nightMode = enable;
        setBackgroundColor(enable ? Color.BLACK : Color.WHITE);
        if (enable) {
            nightModeUrl = url;
            nightModeLoaded = loaded;
            String script = NightModeManager.getScript();
            if (!TextUtils.isEmpty(script) && !TextUtils.isEmpty(url)) {
                loadUrl("javascript:" + script);
            }
        } else if (wasNight && !TextUtils.isEmpty(url)) {
            nightModeUrl = null;
            reload();
        }
    }

    /**
     * A view that never loaded a page can be kept; one that did must be destroyed by its owner.
     */
    public boolean isReusable() {
        return !released && TextUtils.isEmpty(getUrl()) && copyBackForwardList().getSize() == 0;
    }

    /** Drops every listener so that the tab and its page can be freed. */
    public void cleanup() {
        released = true;
        scrollListener = null;
        webClickListener = null;
        customTouchInterface = null;
        pageSlideTouchListener = null;
        stopLoading();
        setWebChromeClient(null);
        setDownloadListener(null);
        setOnCreateContextMenuListener(null);
        removeAllViews();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private float downX;
    private float downY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (customTouchInterface != null) {
            customTouchInterface.onTouch(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                clickX = ev.getX();
                clickY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (webClickListener != null && Math.abs(ev.getX() - downX) < slop
                        && Math.abs(ev.getY() - downY) < slop) {
                    webClickListener.onWebClick(this, ev.getX(), ev.getY());
                }
                break;
            default:
                break;
        }
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("scroll_switch", false)) {
            forwardPageSlide(this, pageSlideTouchListener, ev);
        }
        return super.onTouchEvent(ev);
    }

    /** Passes a touch on to the page-slide listener. */
    static void forwardPageSlide(WebView view, PageSlideTouchListener listener, MotionEvent ev) {
        if (listener == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onWebPageTouchStart(!view.canScrollHorizontally(1)
                        && !view.canScrollHorizontally(-1), ev);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onWebPageTouchMove(ev);
                break;
            case MotionEvent.ACTION_UP:
                listener.onWebPageTouchOver(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                listener.onWebPageTouchCancel();
                break;
            default:
                break;
        }
    }
}
