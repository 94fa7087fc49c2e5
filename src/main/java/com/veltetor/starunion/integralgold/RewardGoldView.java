/*
 * Shows a floating gold-coin badge that either offers an hourly reward to claim or counts down to
 * the next claim, and handles the claim click. While attached it listens on the event bus; a
 * StateEvent with state 2 loads task 8 from StarTaskCenterManager, copies its coin count,
 * countdown and tip texts into fields through the setters, then calls updateStatus, which draws
 * status 1 (claimable) or 2 (countdown) and hides the badge for anything else. In countdown state
 * a CountDownTicker rewrites the timer text every second and switches to status 1 when it
 * finishes. A click in status 1 goes through handleClick, which ensures a login with a phone
 * number, to requestReward, whose RewardRequestCallback feeds the server's new task data back
 * through the same setters and updateStatus. A touch listener stores the press position and time
 * in the view's tag, and requestReward sends that tag along with the submission.
 */
package com.veltetor.starunion.integralgold;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.TickTimer;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.login.UserCenterLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.starunion.reward.RewardTaskRequester;
import com.veltetor.starunion.reward.TaskRewardCallback;
import com.veltetor.starunion.reward.TaskSubmitter;
import com.veltetor.starunion.reward.model.ClickRewardModel;
import com.veltetor.starunion.reward.model.StarTaskBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.veltetor.starunion.taskcenter.StarTaskCenterListBean;
import com.veltetor.starunion.utils.TaskRewardHelper;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.utils.eventmodel.StateEvent;
import com.veltetor.widget.CustomToast;
import com.lzy.okgo.model.Response;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;
import com.zendevan.library1.model.User;

import java.lang.ref.WeakReference;

public class RewardGoldView extends RelativeLayout {
    @BindView(R.id.home_urlbar_gold_root)
    RelativeLayout mHomeUrlBarRoot;
    @BindView(R.id.home_urlbar_right_gold)
    TextView mHomeUrlBarRightGold;
    @BindView(R.id.home_urlbar_right_count_down)
    TextView mHomeUrlBarRightCountDown;
    @BindView(R.id.star_integral_gif)
    ImageView mLightGif;

    /**
     * Ticker for the countdown state; replaced by each startCountDown and cancelled at the start
     * of every updateStatus, so only the latest ticker stays referenced here.
     */
    private TickTimer countDownTimer;

    /**
     * -1 until updateStatus runs, and clicks do nothing for any value other than 1 or 2.
     */
    private int status = -1; //1--可领取状态，2--倒计时状态
    /**
     * Coin amount shown in status 1; like the next three fields it must be set before updateStatus
     * reads it.
     */
    private int hourGoldCoin;
    /**
     * Seconds left in status 2; a negative value makes updateStatus hide the badge.
     */
    private int countDown;
    /**
     * Text for the GoldTipDialog opened by a click during the countdown; may be HTML.
     */
    private String countDownTip;
    private String guideTip;
    private Context context;
    private GoldTipDialog tipDialog;

    /**
     * Last panel state pushed in from outside; when it is EXPANDED, a state event resets the right
     * margin to 0.
     */
    private SlidingUpPanelLayout.PanelState panelState;
    private int mode = 0;

    public RewardGoldView(Context context) {
        super(context);
        initView(context);
    }

    public RewardGoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RewardGoldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors: inflates the layout into this view, binds the four views,
     * then installs the click and touch listeners.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.home_reward_gold, this);
        ButterKnife.bind(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity, so this view expects to be created with an
                // Activity context; clicks are ignored once that activity is no longer alive.
                if(!ActivityUtils.isActivityAlive((Activity) RewardGoldView.this.context)) {
                    return;
                }
                if (status == 1) {
                    StatsReporter.onEvent("整点领取点击次数");
                    // With no network a toast is shown and nothing is submitted or stored.
                    if(!NetworkUtils2.isNetworkConnected(Browser.getApplication())) {
                        CustomToast.showShortText(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.home_integral_gold_network_error));
                        return;
                    }
                    // Set to true only after the network check passes, before the login check in
                    // handleClick.
                    PreferenceUtils.putBoolean(Browser.getApplication(), "is_show_gold_tip", true);
                    handleClick(v);
                } else if (status == 2) {
                    StatsReporter.onEvent("倒计时领取点击次数");
                    // A new dialog is built on every click during the countdown, showing the
                    // current countDownTip.
                    tipDialog = new GoldTipDialog(RewardGoldView.this.context, countDownTip);
                    tipDialog.show();
                }

            }
        });
        // Runs on ACTION_DOWN before the click fires and returns false so the click still happens.
        // An existing ClickRewardModel tag is reused, so the view carries one model whose position
        // and time are overwritten on each press.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ClickRewardModel reward;
                    if (v.getTag() != null && v.getTag() instanceof ClickRewardModel) {
                        reward = (ClickRewardModel) v.getTag();
                    } else {
                        reward = new ClickRewardModel();
                    }
                    float[] point = StatsReporter.getClickPosition(v, event.getX(), event.getY());
                    if (point == null || point.length != 2) {
                        reward.clickPos = "";
                    } else {
                        // For example a point of {120.0, 40.5} becomes "120.0*40.5"; a null or
                        // wrongly sized result stores an empty string.
                        reward.clickPos = point[0] + "*" + point[1];
                    }
                    // Stored in whole seconds, not milliseconds.
                    reward.triggerTime = System.currentTimeMillis() / 1000;
                    v.setTag(reward);
                }
                return false;
            }
        });
        if (mLightGif != null) {
            ImageLoader.with(Browser.getApplication()).loadGif(R.drawable.home_integral_high_flash, mLightGif);
            // The animated overlay is drawn at 30% opacity.
            mLightGif.setAlpha(0.30f * 1f);
        }
    }

    public void setPanelState(SlidingUpPanelLayout.PanelState panelState) {
        this.panelState = panelState;
    }

    /**
     * Precondition: the parent must give this view RelativeLayout.LayoutParams, or the cast throws
     * ClassCastException; setLayoutParams reapplies the changed margin.
     */
    public void setMargin(int px) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.rightMargin = px;
        setLayoutParams(params);
    }

    public void setGoldAlpha(float alpha) {
        setAlpha(alpha);
    }

    public void setGoldShow(int hourGoldCoin) {
        this.hourGoldCoin = hourGoldCoin;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public void setCountDownTip(String countDownTip) {
        this.countDownTip = countDownTip;
    }

    public void setGuideTip(String guideTip) {
        this.guideTip = guideTip;
    }

    /**
     * Delivered by the bus only while registered between attach and detach. Only state 2 is acted
     * on; null events, a null context and a finishing activity are ignored.
     */
    @Subscribe
    public void onGoldGuideTip(StateEvent event) {
        if (event == null) {
            return;
        }
        if (context == null) {
            return;
        }
        if (((Activity) context).isFinishing()) {
            return;
        }
        int state = event.state;
        switch (state) {
            case 2:
                // An invalid or missing task hides the badge and leaves all fields and any running
                // countdown as they were.
                StarTaskCenterListBean.StarTaskCenterListData.TaskInfo task = StarTaskCenterManager.getInstance().getTaskById(8);
                if (isInvalidTask(task)) {
                    hide();
                    return;
                }
                if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    setMargin(0);
                }
                setGoldShow(task.hourGoldCoin);
                setCountDown(task.countDown);
                setCountDownTip(task.popUpDesc);
                setGuideTip(task.tipsDesc);
                // updateStatus draws the text and background first; show3 then makes the badge
                // visible.
                updateStatus(task.status);
                show3();
                break;
            default:
                break;
        }

    }


    /**
     * 1--可领取状态，2--倒计时状态
     */
    public void updateStatus(int status) {
        // Cancelling first means a new status never leaves an older ticker running alongside the
        // new one.
        cancelCountDown();
        this.status = status;
        boolean success = false;
        if (1 == status) {
            if (mHomeUrlBarRightGold != null) {
                // For example hourGoldCoin 30 shows "30".
                mHomeUrlBarRightGold.setText(String.valueOf(hourGoldCoin));
                success = true;
            } else {
                success = false;
            }
        } else if (2 == status) {
            // A countdown of 0 or more is drawn at once with setCountDownTV, then the ticker takes
            // over the updates.
            if (countDown >= 0) {
                setCountDownTV(countDown);
                startCountDown(countDown);
                success = true;
            } else {
                success = false;
            }
        } else {
            success = false;
        }

        // Success restyles the badge for its status; an unknown status, a missing view or a
        // negative countdown hides it instead.
        if (success) {
            updateButtonState();
        } else {
            hide();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistering on detach, so a view that has left the window
        // stops receiving state events.
        BusProvider.getInstance().register(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getInstance().unregister(this);
    }


    /**
     * Status 1 gives the coin text the claim background and puts the claim label in the second
     * text view; status 2 switches the background and blanks the coin text, leaving the second
     * view for the timer.
     */
    private void updateButtonState() {
        if (mHomeUrlBarRightGold == null || mHomeUrlBarRightCountDown == null) {
            return;
        }
        if (status == 1) {
            mHomeUrlBarRightGold.setBackgroundResource(R.drawable.home_get_gold);
            mHomeUrlBarRightCountDown.setText(R.string.home_integral_get_gold);
        } else if (status == 2) {
            mHomeUrlBarRightGold.setBackgroundResource(R.drawable.home_gold_count_down);
            mHomeUrlBarRightGold.setText("");
        } else {
            hide();
        }

    }

    /**
     * 更新倒计时
     */
    private void setCountDownTV(long countDown) {
        // For example 125 seconds gives second "5" and minute "2"; each single-digit part is
        // passed through the home_integral_gold_count_down_time format before both go into
        // home_integral_gold_count_down.
        String second = String.valueOf(countDown % 60);
        String minute = String.valueOf((countDown / 60) % 60);
        if (minute.length() == 1) {
            minute = String.format(ResourceUtils.getString(Browser.getApplication(), R.string.home_integral_gold_count_down_time), minute);
        }
        if (second.length() == 1) {
            second = String.format(ResourceUtils.getString(Browser.getApplication(), R.string.home_integral_gold_count_down_time), second);
        }
        if (mHomeUrlBarRightCountDown != null) {
            mHomeUrlBarRightCountDown.setText(String.format(ResourceUtils.getString(Browser.getApplication(), R.string.home_integral_gold_count_down), minute, second));
        }

    }

    /**
     * When the timer runs out the badge becomes claimable again, using whatever hourGoldCoin was
     * last set.
     */
    private void onCountDownFinish() {
        updateStatus(1);
    }

    private void startCountDown(long countDown) {
        // Seconds become milliseconds with one tick per 1000 ms; for example 90 seconds gives
        // 90000.
        countDownTimer = new CountDownTicker(countDown * 1000, 1000, this);
        countDownTimer.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Static and holding only a WeakReference, so the running timer does not keep the view alive;
     * if the view has been collected, ticks and finish do nothing.
     */
    private static class CountDownTicker extends TickTimer {
        private final WeakReference<RewardGoldView> viewRef;

        CountDownTicker(long millisInFuture, long countDownInterval, RewardGoldView rewardGoldView) {
            super(millisInFuture, countDownInterval);
            viewRef = new WeakReference<>(rewardGoldView);
        }


        @Override
        public void onTick(long millisUntilFinished) {
            RewardGoldView rewardGoldView = viewRef.get();
            if (rewardGoldView != null) {
                // Integer division truncates, so 59999 ms left is shown as 59 seconds.
                rewardGoldView.setCountDownTV(millisUntilFinished / 1000);
            }
        }

        @Override
        public void onFinish() {
            RewardGoldView rewardGoldView = viewRef.get();
            if (rewardGoldView != null) {
                rewardGoldView.onCountDownFinish();
            }
        }
    }


    /**
     * Modal tip shown when the badge is clicked during the countdown; both its close icon and its
     * confirm button just cancel it.
     */
    public static class GoldTipDialog extends Dialog {
        private Context context;
        private TextView tipText;
        private String tip;
        private Button confirmButton;
        private ImageView closeButton;
        private ImageView tipIcon;

        GoldTipDialog(@NonNull Context context, String tip) {
            super(context, R.style.dialog);
            this.context = context;
            this.tip = tip;
            initViews();
        }

        private void initViews() {
            View v = LayoutInflater.from(context).inflate(R.layout.star_dialog_integral_gold, null);
            tipIcon = v.findViewById(R.id.star_dialog_integral_tip_iv);
            closeButton = v.findViewById(R.id.star_dialog_integral_tip_close_btn);
            tipText = v.findViewById(R.id.star_dialog_integral_tip_tv);
            confirmButton = v.findViewById(R.id.star_dialog_integral_tip_btn);
            tipIcon.setImageResource(R.drawable.pop_top);
            // The tip is parsed as HTML; an empty tip, or an exception while parsing or setting
            // it, falls back to the default countdown text.
            if (!TextUtils.isEmpty(tip)) {
                try {
                    tipText.setText(Html.fromHtml(tip));
                } catch (Exception e) {
                    tipText.setText(ResourceUtils.getString(Browser.getApplication(), R.string.star_integral_countdown_default_tip));
                }
            } else {
                tipText.setText(ResourceUtils.getString(Browser.getApplication(), R.string.star_integral_countdown_default_tip));
            }
            confirmButton.setText(ResourceUtils.getString(Browser.getApplication(), R.string.star_integral_btn_know));

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });

            setContentView(v);
            // Touching outside does not close the dialog, but the back key still cancels it.
            setCanceledOnTouchOutside(false);
            setCancelable(true);

        }
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    private void show3() {
        setVisibility(View.VISIBLE);
    }

    /**
     * 判断当前金币任务是否有效
     */
    private boolean isInvalidTask(StarTaskCenterListBean.StarTaskCenterListData.TaskInfo task) {
        // A task counts as valid only with id 8, a positive coin amount and status 1 or 2; for
        // example status 3 or 0 coins makes it invalid.
        return task == null || 8 != task.taskId ||
                task.hourGoldCoin <= 0 ||
                (task.status != 1 &&
                        task.status != 2);

    }

    /**
     * A valid phone goes straight to requestReward. Otherwise a logged-in user without a phone
     * first gets a toast, and every such user is sent to login; its callback retries the request
     * only if the returned user has a phone and the activity is still alive.
     */
    private void handleClick(final View view){
        if(AccountManager.getInstance().hasValidPhone()){
            requestReward(view);
        }else{
            if(context != null) {
                if(AccountManager.getInstance().isLogined()){
                    Context mContext = getContext();
                    if (mContext != null){
                        CustomToast.showShortText(mContext,ResourceUtils.getString(Browser.getApplication(),R.string.login_task_tip));
                    }
                }
                UserCenterManager.getInstance().toLogin(true,new UserCenterLoginCallBack("ld_login_fromOClock") {
                    @Override
                    protected void onLoginComplete(String s, User user, int status) {
                        if (view != null && user != null && !TextUtils.isEmpty(user.getPhone()) && context != null
                                && context instanceof Activity) {
                            if(ActivityUtils.isActivityAlive((Activity) context)){
                                requestReward(view);
                            }
                        }
                    }
                });
            }
        }
    }

    private void requestReward(View view){
        // Reads the model the touch listener stored; a null view gives a null reward.
        ClickRewardModel reward = view == null ? null : (ClickRewardModel) view.getTag();
        // For these flavors only the ad fetch runs and no task is submitted.
        if (BrowserFlavor.isUnnamedFlavor() || BrowserFlavor.isOemBrowser()) {
            RewardGoldSdkAdController.fetchAd();
            return ;
        }
        // Submits the type-8 task with the click model; results come back to this view through
        // RewardRequestCallback.
        TaskSubmitter.submitTaskType8(
                new TaskRewardCallback(8, new RewardRequestCallback(RewardGoldView.this), reward));
        RewardGoldSdkAdController.fetchAd();
    }

    public void showRewardDialog(StarTaskBean.RewardBean bean) {
        // Precondition: bean must not be null; its coin amount and pop-up data go into the result
        // dialog.
        RewardGoldResultDialog dialog = new RewardGoldResultDialog(context, bean.goldCoin, bean.popUp);
        dialog.show();

    }

    /**
     * Routes the reward request's outcomes back to the view through a WeakReference, so a pending
     * request does not keep the view alive.
     */
    public static class RewardRequestCallback implements RewardTaskRequester.Callback {
        private WeakReference<RewardGoldView> viewRef;

        RewardRequestCallback(RewardGoldView rewardGoldView) {
            viewRef = new WeakReference<>(rewardGoldView);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onSuccess(StarTaskBean bean) {
            RewardGoldView rewardGoldView = viewRef.get();
            if (rewardGoldView == null) {
                LogUtils.d("RewardGoldView", "IntegralGoldRequestCallback: SUCCESS, but rewardGoldView is null");
                return;
            }
            if (bean != null) {
                // Only subCode 10000 with data updates the badge; any other subCode with a
                // non-null bean leaves it unchanged, while a null bean hides it.
                if (bean.subCode == 10000 && bean.data != null) {
                    // Stops the old timer before the setters run; updateStatus then starts a fresh
                    // one if the new status is 2.
                    rewardGoldView.cancelCountDown();
                    rewardGoldView.setGoldShow(bean.data.hourGoldCoin);
                    rewardGoldView.setCountDown(bean.data.countDown);
                    rewardGoldView.setCountDownTip(bean.data.popUpDesc);
                    rewardGoldView.setGuideTip(bean.data.tipsDesc);
                    rewardGoldView.updateStatus(bean.data.status);
                    LogUtils.d("RewardGoldView", "IntegralGoldRequestCallback: SUCCESS, goldCoin=" + bean.data.goldCoin);
                    // The result dialog opens only if the activity is still alive and coins were
                    // actually granted.
                    if(ActivityUtils.isActivityAlive((Activity)rewardGoldView.context)) {
                        if (bean.data.goldCoin > 0) {//弹窗显示
                            LogUtils.d("RewardGoldView", "IntegralGoldRequestCallback: SUCCESS, show dialog, goldCoin=" + bean.data.goldCoin);
                            rewardGoldView.showRewardDialog(bean.data);
                        }
                    }
                }
            }else{
                rewardGoldView.hide();
            }
        }

        @Override
        public void onError(Response<StarTaskBean> response) {
            RewardGoldView rewardGoldView = viewRef.get();
            if (rewardGoldView != null) {
                rewardGoldView.hide();
            }
        }

        @Override
        public void onAlreadyReceived(StarTaskBean data) {
            // Already-received, limit-reached, risk-control and other failures show a message
            // through TaskRewardHelper; not-login, not-open and expired cases do nothing.
            dispatchBean(data);
        }

        @Override
        public void onLimitReached(StarTaskBean data) {
            dispatchBean(data);
        }

        @Override
        public void onNotLogin(StarTaskBean data) {
            //no op
        }

        @Override
        public void onRiskControl(StarTaskBean data) {
            dispatchBean(data);
        }

        @Override
        public void onTaskNotOpen(StarTaskBean data) {
            //no op
        }

        @Override
        public void onTaskExpired(StarTaskBean data) {
            //no op
        }

        @Override
        public void onOtherFailure(StarTaskBean data) {
            dispatchBean(data);
        }

        @Override
        public void onStart() {

        }

        /**
         * Uses the view's context while the view still exists, and otherwise passes a null context
         * to the helper.
         */
        private void dispatchBean(StarTaskBean starTaskBean) {
            if(viewRef != null && viewRef.get() != null){
                TaskRewardHelper.showRewardMessage(viewRef.get().getContext(), starTaskBean);
            }else{
                TaskRewardHelper.showRewardMessage(null, starTaskBean);
            }
        }
    }

}
