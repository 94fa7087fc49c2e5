/*
 * Listens on the event bus for open-screen events on behalf of a BrowserActivity. The constructor
 * registers the handler, and release clears the activity and unregisters it. Event 1003 (splash
 * closed) runs the activity's post-splash steps, then shows the insert-screen ad three seconds
 * later unless the splash was clicked. Event 1004 opens the URL carried in the event.
 */
package com.veltetor.homepages.openscreen;

import android.os.Build;
import android.os.Handler;

import com.veltetor.BrowserActivity;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.eventmodel.OpenScreenEvent;
import com.squareup.otto.Subscribe;

public class OpenScreenEventHandler {

    private BrowserActivity activity;

    public OpenScreenEventHandler(BrowserActivity activity) {
        this.activity = activity;
        BusProvider.getInstance().register(this);
    }

    @Subscribe
    public void onOpenScreenEvent(final OpenScreenEvent event) {
        // Events are ignored once the activity is gone or finishing; isDestroyed exists only from
        // API 17.
        if (activity == null || event == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }

        switch (event.event) {
            case 1003:
                if (!ActivityUtils.isActivityValid(activity)) {
                    return;
                }

                activity.handleLogicAfterHideOpenScreen();

                activity.doAfterOpenScreen(event.isAdClick);

                // Handler() posts to the calling thread's Looper. The delayed task checks the
                // activity again because it may have become invalid during the 3 seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityUtils.isActivityValid(activity)) {
                            return;
                        }
                        if (!event.isAdClick) {
                            activity.showInsertScreenAd();
                        }
                    }
                }, 3000);

                break;

            case 1004:
                // Tags 2001 and 2005 both treat obj as a URL string, and any other type would fail
                // the cast. 2005 falls through into default, which only breaks.
                switch (event.tag) {
                    case 2001:
                        if (event.obj != null) {
                            String url = (String) event.obj;
                            IntentLauncher.openWebPage(activity, url);
                        }
                        break;
                    case 2005:
                        if (event.obj != null) {
                            String url = (String) event.obj;
                            IntentLauncher.openWebPage(activity, url);
                        }
                    default:
                        break;
                }
        }
    }

    /**
     * Clears the activity reference and stops further deliveries; the constructor's registration
     * is undone only here.
     */
    public void release() {
        activity = null;
        BusProvider.getInstance().unregister(this);
    }

}
