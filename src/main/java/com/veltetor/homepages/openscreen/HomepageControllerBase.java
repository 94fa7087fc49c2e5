/*
 * Base for open-screen controllers: it inflates the shared open_screen_layout, keeps the host
 * activity and parent, and lets subclasses build their content in initViews. attachView adds the
 * layout to the parent, and hideView only sets it to GONE, so it stays attached. isShowing is true
 * only while the layout is attached and visible. onEvent reacts to OpenScreenEvent codes by
 * opening a URL, refreshing the home page one second later through a registered service, or
 * applying full screen.
 */
package com.veltetor.homepages.openscreen;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.base.utils.ScreenUtils;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.eventmodel.OpenScreenEvent;

public abstract class HomepageControllerBase implements OpenScreenHost {
    protected Activity activity;
    protected FrameLayout contentView;
    private ViewGroup parent;

    @Override
    public void showIn(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
        try {
            if (activity != null && parent != null) {
                contentView = (FrameLayout) LayoutInflater.from(activity).inflate(
                        R.layout.open_screen_layout, parent, false);
                initViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isShowing() {
        return contentView != null && contentView.getParent() != null
                && contentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isReady() {
        return isShowing() && contentView.getVisibility() == View.VISIBLE;
    }

    protected abstract void initViews();

    protected void attachView() {
        // The parent check keeps repeat calls from adding the view twice, because addView rejects
        // a view that already has a parent.
        if (parent != null && contentView != null && contentView.getParent() == null) {
            parent.addView(contentView);
        }
    }

    protected void hideView() {
        // The layout is hidden rather than removed, so contentView keeps its parent.
        // StarSwitchManager listeners are notified after each hide.
        if (parent != null && contentView != null && contentView.getParent() != null) {
            contentView.setVisibility(View.GONE);
            StarSwitchManager.getInstance().notifyListeners();
        }
    }

    public void onEvent(OpenScreenEvent event) {
        if (activity == null || event == null) {
            return;
        }
        // Events are ignored once the activity is finishing or destroyed; isDestroyed is checked
        // only on API 17 and above, where it exists.
        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                activity.isDestroyed())) {
            return;
        }

        switch (event.event) {
            case 1004:
                if (event.tag == 2001 ||
                        event.tag == 2005) {
                    // For event 1004 with tag 2001 or 2005, obj must be a String URL, which is
                    // opened in the activity.
                    if (event.obj != null) {
                        String url = (String) event.obj;
                        IntentLauncher.openWebPage(activity, url);
                    }
                }
                break;
            case 1003:
                final BrowserActivity.ActivityHost activityHandle = ServiceRegistry.getInstance().getService
                        ("BrowserActivity_ActivityService", BrowserActivity.ActivityHost.class);
                // If no service is registered under this name, nothing happens; otherwise
                // refreshHome runs on the main looper 1000 ms later.
                if (activityHandle != null) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activityHandle.refreshHome();
                        }
                    }, 1000);
                }
                break;
            case 1001:
                ScreenUtils.applyFullScreen(activity);
                break;
        }
    }

}
