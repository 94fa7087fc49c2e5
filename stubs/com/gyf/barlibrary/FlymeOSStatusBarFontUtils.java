// Stand-in for the status-bar library's FlymeOSStatusBarFontUtils (com.gyf.barlibrary), written from its
// caller BaseActivity, which uses it on Flyme with Android 6.0 or later: sets dark or light status-bar
// icons through the platform's light-status-bar flag.
package com.gyf.barlibrary;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class FlymeOSStatusBarFontUtils {

    private FlymeOSStatusBarFontUtils() {
    }

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
