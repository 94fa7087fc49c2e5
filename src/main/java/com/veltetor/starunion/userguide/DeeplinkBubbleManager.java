/*
 * Shows a popup bubble beside an anchor view at most once per calendar day for each event type,
 * keeping the last show time in preferences under a key per event. show checks isShownToday, then
 * showBubble posts work onto the anchor's queue that builds the popup, records the timestamp and
 * schedules message 1 after 5000 ms. DismissHandler handles that message by calling dismiss, which
 * removes the popup, cancels the pending message, clears the static bubbleShown flag and notifies
 * the listener with code 3. Separate static helpers map task ids to bubble types and keep a static
 * bubbleType, gated on reward-task status.
 */
package com.veltetor.starunion.userguide;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.starunion.reward.TaskRecordEncoder;
import com.veltetor.utils.eventmodel.DateUtils;
import com.veltetor.widget.BubblePopupWindow;

import java.lang.ref.WeakReference;
import java.util.Date;

public class DeeplinkBubbleManager {

    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread whichever thread
     * queued it.
     */
    private Handler handler = new DismissHandler(Looper.getMainLooper());
    private BubblePopupWindow popup;
    /**
     * Static, so it is shared by every instance: set true after a popup is shown and false by each
     * dismiss.
     */
    public static boolean bubbleShown;
    private BubbleActionListener listener;

    /**
     * Meant for events 1, 2 or 3. Any other value checks the go_read key, shows the bubble with an
     * empty title, reports no stat and records no timestamp.
     */
    public void show(View anchor, int event, int offset) {
        if (isShownToday(event)) return;

        showBubble(anchor, event, offset);
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    private void showBubble(View anchor, int event, int offset) {
        if (anchor == null) {
            return;
        }
        // Posting defers the work to the anchor's UI queue. The activity and window checks below
        // run at that later moment.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                Context context  = anchor.getContext();
                if (context == null || !(context instanceof Activity)) {
                    return;
                }
                Activity activity = (Activity) context;
                // A null window token means the anchor is not attached to a window, so the popup
                // cannot be shown against it.
                if (!ActivityUtils.isActivityAlive(activity) || anchor.getWindowToken() == null) {
                    return;
                }

                // Clears any previous popup first. This also fires the listener with code 3 and
                // clears bubbleShown, which is set true again below.
                dismiss();
                String title = "";
                int gravity = Gravity.TOP;
                // The horizontal point is half the bubble width. Event 1 shifts it left by 30dp
                // and uses BOTTOM gravity: if bubble_width is 200 px and dimen_30dp is 90 px,
                // start is 100 - 90 = 10 px.
                float start = ResourceUtils.getDimension(Browser.getApplication(), R.dimen.bubble_width) * .5f;
                if (event == 1) {
                    title = ResourceUtils.getString(Browser.getApplication(), R.string.bubble_search);
                    start = ResourceUtils.getDimension(Browser.getApplication(), R.dimen.bubble_width) * .5f - ResourceUtils.getDimension(Browser.getApplication(), R.dimen.dimen_30dp);
                    gravity = Gravity.BOTTOM;
                    StatsReporter.reportEvent("xqDeeplink_searchPop_show");
                } else if (event == 2 || event == 3) {
                    title = ResourceUtils.getString(Browser.getApplication(), R.string.bubble_read);
                    start = ResourceUtils.getDimension(Browser.getApplication(), R.dimen.bubble_width) * .5f;
                    StatsReporter.reportEvent("xqDeeplink_pop_show");
                }

                View content = LayoutInflater.from(Browser.getApplication()).inflate(R.layout.home_bubble_deeplink, null);
                ((TextView) content.findViewById(R.id.tv_bubble)).setText(title);

                popup = new BubblePopupWindow.Builder()
                        .setContext(activity)
                        .setAnchorView(content)
                        .setGravity(gravity)
                        .setSize(ResourceUtils.getColor(Browser.getApplication(), R.color.bubble_background), ResourceUtils.getColor(Browser.getApplication(), R.color.bubble_background))
                        .setOffset(ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.bubble_width), ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.bubble_height))
                        .setOutsideTouchable2(true)
                        .build();
                // Shows the popup relative to the anchor at horizontal point start and the
                // caller's offset.
                popup.toggleAt(start, anchor, offset);
                bubbleShown = true;
                // Stores the show time under the event's key. On a later show the same day,
                // isShownToday returns true and the popup is skipped.
                if (event == 1) {
                    PreferenceUtils.putLong(Browser.getApplication(), "deeplink_bubble_search", System.currentTimeMillis());
                } else if (event == 2) {
                    PreferenceUtils.putLong(Browser.getApplication(), "deeplink_bubble_read", System.currentTimeMillis());
                } else if (event == 3) {
                    PreferenceUtils.putLong(Browser.getApplication(), "deeplink_bubble_go_read", System.currentTimeMillis());
                }

                // Clears the pending static bubble type once a bubble has actually been shown.
                resetBubbleType();

                if (handler != null) {
                    // Auto-dismisses after 5 s through DismissHandler.
                    handler.sendEmptyMessageDelayed(1, 5000);
                }
            }
        });
    }

    /**
     * A missing key reads as 0, which is the epoch and never the same day as now, so a first call
     * returns false. Events other than 1 and 2, including -1 from toBubbleType, read the go_read
     * key.
     */
    private static boolean isShownToday(int event) {

        long time;
        if (event == 1) {
            time = PreferenceUtils.getLong(Browser.getApplication(), "deeplink_bubble_search", 0);
        } else if (event == 2) {
            time = PreferenceUtils.getLong(Browser.getApplication(), "deeplink_bubble_read", 0);
        } else {
            time = PreferenceUtils.getLong(Browser.getApplication(), "deeplink_bubble_go_read", 0);
        }

        Date startDate = new Date(time);
        Date endDate = new Date(System.currentTimeMillis());
        return DateUtils.isSameDay(endDate, startDate);
    }

    public void dismiss() {
        // The reference is dropped only when the popup is showing. A built popup that is not
        // showing stays referenced.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
        if (handler != null) {
            handler.removeMessages(1);
        }
        bubbleShown = false;
        notifyListenerDismissed();
    }

    private void notifyListenerDismissed() {
        if (listener != null) {
            listener.onAction(3);
        }
    }

    /**
     * An inner class, so it can reach isShowing and dismiss. The isShowing check keeps the
     * listener from being notified when nothing is visible.
     */
    class DismissHandler extends Handler {

        public DismissHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isShowing()) {
                    dismiss();
                }
            }
            super.handleMessage(msg);
        }
    }

    public void setListener(BubbleActionListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the activity weakly so the listener does not keep it alive. Only action 2 does
     * anything: it looks up the homepage service and opens its menu. The dismiss code 3 is
     * ignored.
     */
    public static class HomepageListener implements BubbleActionListener {

        private WeakReference<Activity> activityRef;

        public HomepageListener(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onAction(int type) {
            if (activityRef == null) return;
            Activity activity = activityRef.get();
            if (activity == null) return;

            switch (type) {
                case 2:
                    HomePageListener listener = ServiceRegistry.getInstance().getService("BrowserActivity_Homepage", HomePageListener.class);
                    if (listener != null) {
                        listener.showMenu();
                    }

                    break;
            }
        }

    }

    /**
     * 0 means nothing pending, a task id means that task's bubble is pending, and -999 means its
     * bubble was already shown today.
     */
    private static int bubbleType;

    /**
     * A task that is not a reward task clears the pending type. Otherwise today's show record
     * decides between the task id and -999.
     */
    public static void setBubbleType(int task) {
        if (!isRewardTask(task)) {
            resetBubbleType();
            return;
        }
        if (isShownToday(toBubbleType(task))) { // 如果首次进入奖励任务时间已经显示过泡泡，今天再遇到首次进入任务不再弹出
            bubbleType = -999;
        } else {
            bubbleType = task;
        }
    }

    public static void resetBubbleType() {
        bubbleType = 0;
    }

    // 是否展示泡泡：奖励任务且今天还未展示过
    public static boolean shouldShowBubble(int task) {
        // Example: task 27 is a reward task and the read key was stamped yesterday, so the result
        // is true.
        return isRewardTask(task) && !isShownToday(toBubbleType(task));
    }

    // 任务id对应的泡泡类型
    public static int toBubbleType(int task) {
        // Maps 11→1, 27→2 and 25→3. Every other id gives -1.
        switch (task) {
            case 11:
                return 1;
            case 27:
                return 2;
            case 25:
                return 3;
            default:
                return -1;
        }
    }

    public static boolean isRewardTask(int task) {
        // Reward status is decided entirely by TaskRecordEncoder.isScheduleStatusValid.
        return TaskRecordEncoder.isScheduleStatusValid(task);
    }


}
