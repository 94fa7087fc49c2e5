/*
 * Keeps a static list of guide listeners and treats its last entry as the top, so dispatchKey and
 * dismissTopGuide reach only the most recently added guide. showGuide posts a GuideShowTask 300 ms
 * later. When the activity and timing checks pass, the task builds a guide overlay on the anchor
 * with the guideview builder and registers a GuideListener that closes it. A library callback
 * removes that listener again. A preference flag, true by default, also tells whether the
 * news-list guide should be shown.
 */
package com.veltetor.starunion.userguide;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.epermission.PermissionState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// 蒙皮引导
public class GuideManager {

    /**
     * Entries are appended by addListener and removed by removeListener. Only the last entry ever
     * receives keys or dismiss requests.
     */
    private static List<GuideListener> listeners = new ArrayList<>(1);

    // 是否需要展示新闻列表引导
    public static boolean shouldShowNewsGuide() {
        // Returns true when the key has never been written.
        return PreferenceUtils.getBoolean(Browser.getApplication(), "key_show_star_newslist_guide", true);
    }

    public static void dismissGuide() {
        dismissTopGuide();
    }

    public static void addListener(GuideListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(GuideListener listener) {
        // remove(Object) deletes only the first equal entry, so a listener added twice leaves one
        // copy behind.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns false when the list is empty or the top entry is null; otherwise it returns the top
     * listener's result. Listeners created in showGuide return true, so they consume every key
     * while registered.
     */
    public static boolean dispatchKey(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (!listeners.isEmpty()) {
            GuideListener listener = listeners.get(listeners.size() - 1);
            if (listener != null) {
                handled = listener.onKey(keyCode, event);
            }
        }
        return handled;
    }

    public static void dismissTopGuide() {
        if (!listeners.isEmpty()) {
            GuideListener listener = listeners.get(listeners.size() - 1);
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    /**
     * Does nothing when anchor is null; otherwise the task runs 300 ms later on the anchor's
     * queue.
     */
    public static void showGuide(View anchor, Activity activity, com.blog.www.guideview.O00000o0 guide,
            com.blog.www.guideview.O00000Oo listener) {

        if (anchor != null) {
            anchor.postDelayed(new GuideShowTask(activity, guide, anchor, listener), 300);
        }

    }

    // weak reference 避免内存泄漏
    private static class GuideShowTask implements Runnable {

        /**
         * Weak so a pending task does not keep a finished activity alive.
         */
        private WeakReference<Activity> activityRef;
        private com.blog.www.guideview.O00000o0 guide;
        private View anchor;
        private com.blog.www.guideview.O00000Oo guideListener;

        public GuideShowTask(Activity activity, com.blog.www.guideview.O00000o0 guide, View anchor,
                com.blog.www.guideview.O00000Oo listener) {
            activityRef = new WeakReference<Activity>(activity);
            this.guide = guide;
            this.anchor = anchor;
            guideListener= listener;
        }

        @Override
        public void run() {
            try {
                Activity activity = (activityRef != null) ? activityRef.get() : null;
                if (!ActivityUtils.isActivityAlive(activity)) {
                    return;
                }
                // see if this is a good time to show the guide
                if (activity instanceof BrowserActivity) {
                    if (!PermissionState.permissionChecked) {
                        return;
                    }

                    if (((BrowserActivity)activity).isShowedGuidePag()) {
                        return;
                    }
                    if (((BrowserActivity)activity).isShowedInsertScreenAd()) {
                        return;
                    }
                }

                if (anchor == null) return;

                // A guide passed in non-null ends the task here. A guide is built only when the
                // caller passes null.
                if (guide != null) {
                    return;
                }

                if (guideListener == null) return;

                com.blog.www.guideview.O00000o builder = new com.blog.www.guideview.O00000o();
                builder.O000000o(anchor)
                        .O000000o(150)
                        .O00000Oo(true)
                        .O000000o(true);
                builder.O000000o(guideListener);

                guide = builder.O000000o();
                guide.O000000o(false);
                // Both callbacks make the same call on the built guide. onKey returns true even
                // when guide is null.
                final GuideListener keyListener = new GuideListener() {
                    @Override
                    public void onDismiss() {
                        if (guide != null) {
                            guide.O000000o();
                        }
                    }

                    @Override
                    public boolean onKey(int keyCode, KeyEvent event) {
                        if (guide != null) {
                            guide.O000000o();
                        }
                        return true;
                    }
                };
                // Registered before the guide is shown so key events reach it. The callback's
                // O00000Oo removes it again.
                addListener(keyListener);
                com.blog.www.guideview.O00000o.O000000o callback = new com.blog.www.guideview.O00000o.O000000o() {
                    @Override
                    public void O00000Oo() {
                        removeListener(keyListener);
                    }

                    @Override
                    public void O000000o() {

                    }
                };
                guide.O000000o(callback);
                guide.O00000Oo(true);
                guide.O000000o(activity);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Implemented in GuideShowTask. dispatchKey and dismissTopGuide call these on the top entry
     * only.
     */
    public interface GuideListener {
        void onDismiss();
        boolean onKey(int keyCode, KeyEvent event);
    }

}
