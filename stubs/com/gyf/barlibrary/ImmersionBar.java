// Stand-in for the status-bar library's ImmersionBar (com.gyf.barlibrary), written from its callers
// (BaseActivity, StartBrowserActivity). It makes the status bar transparent with the content drawn under
// it (the app's immersion_bar_stub views fill that strip), sets dark or light status-bar icons, and sets
// the soft-input mode, all through the platform window flags.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {

    private Window window;
    private boolean darkFont;
    private float darkFontAlpha;
    private boolean transparentNavigationBar;

    private ImmersionBar(Activity activity) {
        this.window = activity.getWindow();
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Sets the window's soft-input mode at once (WindowManager.LayoutParams.SOFT_INPUT_*). */
    public ImmersionBar keyboardMode(int mode) {
        if (window != null) {
            window.setSoftInputMode(mode);
        }
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        return statusBarDarkFont(darkFont, 0f);
    }

    /**
     * Dark status-bar icons. Where the platform has no dark icons (before Android 6.0), the bar is
     * darkened with black at {@code alpha} instead, so that its light icons stay readable.
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        this.darkFont = darkFont;
        this.darkFontAlpha = alpha;
        return this;
    }

    /** Lets the content draw under a transparent navigation bar. */
    public ImmersionBar transparentNavigationBar() {
        transparentNavigationBar = true;
        return this;
    }

    /** Applies the settings to the window. */
    public void init() {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int statusBarColor = Color.TRANSPARENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else if (darkFont) {
            statusBarColor = Color.argb(Math.round(255 * darkFontAlpha), 0, 0, 0);
        }
        window.setStatusBarColor(statusBarColor);
        if (transparentNavigationBar) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        decorView.setSystemUiVisibility(flags);
    }

    /** Lets go of the activity's window, which keeps the flags last applied. */
    public void destroy() {
        window = null;
    }
}
