/*
 * Gathers the eligibility checks the reward flow relies on, plus a dialog that tells the user
 * about accumulated reading time. The static checks read the ad master switch, the login state and
 * the task records held by StarTaskCenterManager, so their answers change whenever that manager's
 * data changes. ReadRewardDialog builds its whole view in the constructor. It formats a hint from
 * the duration, the unit and an optional bonus multiplier, then highlights parts of it, and both
 * of its buttons simply cancel the dialog.
 */
package com.veltetor.starunion.reward;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.starunion.adswitch.StarSwitchManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.starunion.reward.model.StarTaskBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterListBean;
import com.veltetor.starunion.taskcenter.StarTaskCenterManager;
import com.lzy.okgo.model.Response;

// 入口，处理一些判断上的东西
public class RewardHelper {

    public static boolean isAdSwitchOn() {
        return StarSwitchUtils.isMasterSwitchOn();
    }

    public static boolean isMemberAccount() {
        return AccountManager.getInstance().isLogined();
    }

    /**
     * Returns the task center's frozen flag; RewardInfo requires this to be false before it counts
     * time, so a frozen task center blocks accumulation.
     */
    public static boolean isTaskCenterReady() {
        return StarTaskCenterManager.getInstance().isFrozen();
    }

    /**
     * A task exists only while the task center holds an entry for this id, so an unknown or not
     * yet loaded id gives false.
     */
    public static boolean hasTask(int taskId) {
        return StarTaskCenterManager.getInstance().getTaskById(taskId) != null;
    }

    /**
     * Finished means the entry's isFinished equals 1, and a missing task counts as not finished.
     */
    public static boolean isTaskFinished(int taskId) {
        StarTaskCenterListBean.StarTaskCenterListData.TaskInfo taskInfo = StarTaskCenterManager.getInstance().getTaskById(taskId);
        return taskInfo != null && taskInfo.isFinished == 1;
    }

    /**
     * Callbacks for the stages of a reward submission: the outcome methods receive the parsed
     * StarTaskBean, onRewardError receives the whole response, and the start and finish methods
     * carry nothing.
     */
    public interface RewardListener {
        void onRewardStart();

        void onRewardGranted(StarTaskBean resultBean);

        void onRewardError(Response<StarTaskBean> response);

        void onRewardFinish();

        void onTaskComplete(StarTaskBean resultBean);

        void onRewardShown(StarTaskBean resultBean);

        void onTimeCheckFail(StarTaskBean resultBean);

        void onCheatDetected(StarTaskBean resultBean);

        void onAccountFrozen(StarTaskBean resultBean);

        void onMoreTimesAvailable(StarTaskBean resultBean);



        void onRewardDialogShow(StarTaskBean resultBean);
    }

    /**
     * Dialog for reading-time rewards whose content is fixed at construction, so showing a
     * different duration or bonus means creating a new instance.
     */
    public static class ReadRewardDialog extends Dialog {

        private Context context;

        private ImageView rewardIcon;
        private ImageView closeButton;
        private TextView hintText;
        private Button continueButton;

        private String readDuration;
        private String durationUnit;
        private String bonusTimes;

        public ReadRewardDialog(@NonNull Context context, String readDuration, String durationUnit, String bonusTimes) {
            super(context, R.style.dialog);
            this.context = context;
            this.readDuration = readDuration;
            this.durationUnit = durationUnit;
            this.bonusTimes = bonusTimes;
            initViews();
        }

        private void initViews() {
            View view = LayoutInflater.from(context).inflate(R.layout.star_dialog_task_read_time, null);
            rewardIcon = (ImageView) view.findViewById(R.id.iv_reward_icon);
            closeButton = (ImageView) view.findViewById(R.id.iv_close_btn);
            hintText = (TextView) view.findViewById(R.id.tv_hint);
            continueButton = (Button) view.findViewById(R.id.iv_do_more_task_btn);

            rewardIcon.setImageResource(R.drawable.star_dialog_reading_half);

            // The bonus label stays empty unless a non-empty multiplier other than the literal
            // "1倍" is given, so a plain one-times reward shows no bonus text.
            String bonusTag = "";
            if (!TextUtils.isEmpty(this.bonusTimes) && !TextUtils.equals(this.bonusTimes, "1倍")) {
                bonusTag = ResourceUtils.getFormattedString(Browser.getApplication(), R.string.star_reward_bonus_times_with_x, this.bonusTimes);
            }

            // The hint resource is formatted with duration, unit and bonus label as its three
            // arguments, and the bonus label may be the empty string.
            String hintString = String.format(ResourceUtils.getString(Browser.getApplication(), R.string.star_reward_accumulative_read_hint), this.readDuration, this.durationUnit, bonusTag);
            SpannableString spannableString = new SpannableString(hintString);
            // Span positions come from searching the formatted text, so a null unit or a substring
            // that is not found (index -1) throws; the catch then leaves the dialog showing the
            // text without highlighting.
            try {
                ForegroundColorSpan blueColorSpan = new ForegroundColorSpan(ResourceUtils.getColor(Browser.getApplication(), R.color.star_reward_dialog_highlight_color));
                // lastIndexOf picks the final occurrence, so an identical earlier substring in the
                // template is not coloured; for example, a unit "min" found at index 12 gives the
                // span 12 to 15.
                int blueSpanStart = hintString.lastIndexOf(this.durationUnit);
                int blueSpanEnd = blueSpanStart + this.durationUnit.length();
                spannableString.setSpan(blueColorSpan, blueSpanStart, blueSpanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                if (!TextUtils.isEmpty(bonusTag)) {
                    ForegroundColorSpan greenColorSpan = new ForegroundColorSpan(ResourceUtils.getColor(Browser.getApplication(), R.color.star_reward_dialog_highlight_color));
                    // The bonus span is located the same way and is only added when a bonus label
                    // was built, so the empty string is never searched for.
                    int greenSpanStart = hintString.lastIndexOf(bonusTag);
                    int greenSpanEnd = greenSpanStart + bonusTag.length();
                    spannableString.setSpan(greenColorSpan, greenSpanStart, greenSpanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            hintText.setText(spannableString);


            continueButton.setText(ResourceUtils.getString(Browser.getApplication(), R.string.star_reward_continue_read));

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });

            // Continuing to read is handled exactly like closing: both simply cancel the dialog.
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancel();
                }
            });

            setContentView(view);
            // Touching outside the dialog does not dismiss it, but the back key still cancels
            // because the dialog remains cancelable.
            setCanceledOnTouchOutside(false);
            setCancelable(true);

        }

    }

}
