/*
 * Singleton that shows a gold-coin bubble above an anchor. It needs a logged-in user, menu and
 * bubble switches with status 1, remaining gold at least a positive minGold, and a daily count
 * below the switch's num. The first show schedules message 0 after the switch's time in seconds.
 * Handling that message sets bubbleShown and posts BottomPopWindowEvent(1); from then on show
 * calls showIfEligible, which displays the popup. Each display increments a "<millis>-<count>"
 * preference and schedules message 1 after 5 s, which hides the popup and calls onGoldChanged,
 * clearing bubbleShown and rescheduling message 0, so the cycle repeats while canShow holds.
 * Remaining gold lives on the shared switch bean, not on this object.
 */
package com.veltetor.starunion.userguide;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.HandlerHelper;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.starunion.adswitch.StarSwitchBean;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.userguide.model.BottomPopWindowEvent;
import com.veltetor.utils.eventmodel.DateUtils;
import com.veltetor.widget.BubblePopupWindow;
import com.cunoraz.gifview.library.GifView;

import java.util.Date;

public class StarBubbleManager implements HandlerHelper.MessageCallback {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile StarBubbleManager instance;
    /**
     * Delivers messages back to handlerMessage: 0 is the show message and 1 is the hide message.
     */
    private HandlerHelper.WeakHandler handler = new HandlerHelper.WeakHandler(this);
    private BubblePopupWindow popup;
    /**
     * The stored counter looks like "<millis>-2", where the part before the dash is the last write
     * time and the part after is today's count.
     */
    private static String separator = "-";
    private boolean bubbleShown;

    public static StarBubbleManager getInstance() {
        if (instance == null) {
            synchronized (StarBubbleManager.class) {
                if (instance == null) {
                    instance =  new StarBubbleManager();
                }
            }
        }
        return instance;
    }

    private StarBubbleManager() {
    }

    // 记录了最近一次显示气泡的时间，按照时间来算一天显示了多少次泡泡
    private int getTodayCount() {
        // A missing value, one without the separator, or one that fails to parse yields 0. A value
        // from an earlier day is rewritten as "<now>-0" and also yields 0.
        String count = PreferenceUtils.getString(Browser.getApplication(), "key_show_star_pop_window_count", "");
        if (!TextUtils.isEmpty(count) && count.contains(separator)) {
            try {
                long time = Long.parseLong(count.split(separator)[0]);
                String countStr = count.split(separator)[1];
                Date startDate = new Date(time);
                Date endDate = new Date(System.currentTimeMillis());
                if (!DateUtils.isSameDay(endDate, startDate)) {
                    // 如果不是同一天自动清0
                    PreferenceUtils.putString(Browser.getApplication(), "key_show_star_pop_window_count", System.currentTimeMillis() + separator + "0");
                    return 0;
                } else {
                    return Integer.parseInt(countStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    // 延迟指定时间后显示，使用延迟消息
    private void scheduleShow() {
        // 同一消息，只调度一次
        if (handler == null) {
            handler = new HandlerHelper.WeakHandler(this);
        }
        // If message 0 is already pending, the timer is left running, so repeated show calls do
        // not keep pushing the bubble back.
        if (handler.hasMessages(0)) return;

        postShowDelayed();
    }

    private void postShowDelayed() {
        StarSwitchBean.DataBean.MenuBubbleSwitch bubbleSwitch = StarSwitchUtils.getMenuBubbleSwitch();
        if (bubbleSwitch == null) return;

        // time is in seconds, so time 30 gives a 30000 ms delay. A null switch schedules nothing.
        int time = bubbleSwitch.time;
        if (handler == null) {
            handler = new HandlerHelper.WeakHandler(this);
        }
        handler.sendEmptyMessageDelayed(0, time * 1000);
    }

    // 在eligible的情况下，显示气泡
    public void show(View anchor, int offset) {
        if (!canShow()) return;

        // bubbleShown becomes true only after message 0 fires. Until then show only schedules, and
        // afterwards it displays.
        if (isBubbleShown()) {
            showIfEligible(anchor, offset);
        } else {
            scheduleShow();
        }
    }

    // 金币值变更时，更新状态
    public void onGoldChanged(int gold) {
        setRemainGold(gold);
        if (!canShow()) return;

        // Clearing the flag makes later show calls schedule again instead of displaying.
        bubbleShown = false; // 隐藏标记设为未显示，意味着以后的show，都是调度显示
        if (handler != null) {
            // The pending message is removed before reposting, so the delay restarts from now.
            handler.removeMessages(0); // 移除未发送的显示消息
        }

        postShowDelayed(); // 提交延迟显示消息，重新调度
    }

    private void setRemainGold(int gold) {
        StarSwitchBean.DataBean.MenuBubbleSwitch bubbleSwitch = StarSwitchUtils.getMenuBubbleSwitch();
        if (bubbleSwitch != null) {
            bubbleSwitch.remainGold = gold;
        }
    }

    private boolean isBubbleShown() {
        return bubbleShown;
    }

    @Override
    public void handlerMessage(Message msg) {

        switch (msg.what) {
            case 0:
                // 设置气泡已显示标记，并发送显示事件
                onShowMessage();
                break;
            case 1:
                hidePopup();
                break;
        }
    }

    private void onShowMessage() {
        bubbleShown = true;
        // Code 1 announces a show and postHideEvent posts code 2. This class does not handle
        // either event itself.
        BusProvider.getInstance().post(new BottomPopWindowEvent(1));
    }

    // 显示气泡前的条件检测
    public void showIfEligible(View anchor, int offset) {
        // Only gold is checked here. canShow and the other conditions are checked again inside the
        // posted runnable.
        if (!hasEnoughGold()) {
            return;
        }

        showPopup(anchor, offset);
    }

    // 显示气泡前的总条件检测：是否已登录、开关是否开启、是否还有足够的金币，以及是否已经超过了当天的限制
    private boolean canShow() {
        if (!AccountManager.getInstance().isLogined()) return false;

        StarSwitchBean.DataBean.MenuSwitchBean menuSwitch = StarSwitchUtils.getMenuSwitch();
        if (menuSwitch == null || menuSwitch.status != 1) return false;

        StarSwitchBean.DataBean.MenuBubbleSwitch bubbleSwitch = StarSwitchUtils.getMenuBubbleSwitch();
        if (bubbleSwitch == null || bubbleSwitch.status != 1 || !hasEnoughGold()) return false;

        // Example: num 3 with a stored count of 3 for today returns false. After midnight
        // getTodayCount returns 0 and bubbles resume.
        return getTodayCount() < bubbleSwitch.num;
    }

    private void showPopup(final View anchor, final int offset) {
        if (anchor != null) {
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    // Casts the anchor's context to Activity, so the anchor must belong to an
                    // activity.
                    Activity activity = (Activity) anchor.getContext();
                    if (activity == null || activity.isFinishing() || anchor.getWindowToken() == null) return;

                    // An already visible popup stops the runnable before the daily count is
                    // incremented a second time.
                    if (popup != null && popup.isShowing()) return;

                    if (!canShow()) return;

                    // While the task center is frozen, nothing is shown and nothing is counted.
                    if (StarTaskCenterManager.getInstance().isFrozen()) return;

                    StarSwitchBean.DataBean.MenuBubbleSwitch bubbleSwitch = StarSwitchUtils.getMenuBubbleSwitch();

                    View content = LayoutInflater.from(Browser.getApplication()).inflate(R.layout.home_bubble_popup, null);
                    ((TextView) content.findViewById(R.id.home_bubble_coin_tv)).setText(String.format(ResourceUtils.getString(Browser.getApplication(), R.string.star_reward_gold_coin), bubbleSwitch.remainGold));

                    GifView goldCoin = content.findViewById(R.id.home_bubble_coin_img);
                    goldCoin.setGifResource(R.drawable.home_bubble_coin);

                    popup = new BubblePopupWindow.Builder()
                            .setAnchorView(content)
                            .setContext(Browser.getApplication())
                            .setSize(ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.star_home_bubble_width), ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.star_home_bubble_height))
                            .setGravity(Gravity.TOP)
                            .setOutsideTouchable2(true)
                            .setOffset(ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.star_home_bubble_width), ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.star_home_bubble_height))
                            .build();

                    // 气泡相对anchor的水平偏移
                    float start = ResourceUtils.getDimension(Browser.getApplication(), R.dimen.dimen_40dp)
                            + ResourceUtils.getDimension(Browser.getApplication(), R.dimen.star_home_bubble_width) * .75f;
                    // start is 40dp plus three quarters of the bubble width. With 120 px and 200
                    // px that gives 120 + 150 = 270 px.
                    popup.toggleAt(start, anchor, offset);

                    StatsReporter.reportEvent("navbar_tips");

                    // 记录每天显示次数
                    int curr = getTodayCount() + 1;
                    // Writes the current time with the incremented count: a stored "<millis>-1"
                    // from today becomes "<now>-2".
                    PreferenceUtils.putString(Browser.getApplication(), "key_show_star_pop_window_count", System.currentTimeMillis() + separator + curr);

                    if (handler != null) {
                        // Hides the popup after 5 s, which also reschedules the next show through
                        // hidePopup.
                        handler.sendEmptyMessageDelayed(1, 5000);
                    }
                }
            });
        }
    }

    private void hidePopup() {
        // The hide path dismisses the popup and then, if the bubble switch is still on, restarts
        // scheduling with the current remaining gold.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }

        // 用当前剩余金币重新调度气泡
        StarSwitchBean.DataBean.MenuBubbleSwitch bubbleSwitch = StarSwitchUtils.getMenuBubbleSwitch();
        if (bubbleSwitch == null || bubbleSwitch.status != 1) return;
        onGoldChanged(bubbleSwitch.remainGold);
    }

    private boolean hasEnoughGold() {
        StarSwitchBean.DataBean.MenuBubbleSwitch bubbleSwitch = StarSwitchUtils.getMenuBubbleSwitch();
        // A minGold of 0 or less blocks the bubble. Example: remainGold 50 with minGold 100
        // returns false.
        return bubbleSwitch != null && bubbleSwitch.remainGold >= bubbleSwitch.minGold && bubbleSwitch.minGold > 0;
    }

    /**********************************************提供从外部调用的操作***************************************************/

    // 清除当天的计数
    public void reset() {
        // Removing the counter makes getTodayCount return 0. Zeroing remainGold and saving the
        // bean makes hasEnoughGold false until onGoldChanged sets a new amount.
        PreferenceUtils.remove(Browser.getApplication(), "key_show_star_pop_window_count");
        StarSwitchBean.DataBean.MenuBubbleSwitch bubbleSwitch = StarSwitchUtils.getMenuBubbleSwitch();
        if (bubbleSwitch != null) {
            bubbleSwitch.remainGold = 0;

            StarSwitchManager.getInstance().saveBean(StarSwitchManager.getInstance().getBean());
        }

        resetState();
    }

    // 清除最近的popup引用和显示标记
    public void resetState() {
        // Dismisses a visible popup before dropping the reference.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // The reference is dropped even when the popup is not showing, unlike hidePopup. Pending
        // handler messages are not removed here.
        popup = null;
        bubbleShown = false;
    }

    /**
     * Posts BottomPopWindowEvent(2) after 500 ms. Nothing is posted if the handler is null.
     */
    public void postHideEvent() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(new BottomPopWindowEvent(2));
                }
            }, 500);
        }
    }
}
