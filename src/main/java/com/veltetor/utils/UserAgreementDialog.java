/*
 * Shows a user agreement dialog and, once the user accepts, records consent in preferences and
 * starts the app's SDKs and services. isUserAgreementNeeded reads the same preference flag, so it
 * returns false after the first acceptance. Declining finishes the activity and cancelling exits
 * the app; neither stores anything, so the dialog is needed again next time.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.network.http.HttpClient;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.ads.AdSdkInitializer;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.login.UserCenterManager;
import com.veltetor.module.sdknews.SdkNewsHelper;
import com.veltetor.push.PushManager;
import com.veltetor.share.ShareHelper;
import com.veltetor.widget.CustomDialog;
import com.mobile2345.minivideoplayer.MiniVideoSDK;
import com.statistic2345.WlbConfigure;

public class UserAgreementDialog {

    /**
     * Called after consent is stored and before the SDK initialisation calls.
     */
    OnAgreedListener listener;
    private CustomDialog dialog;

    public UserAgreementDialog(OnAgreedListener listener) {
        this.listener = listener;
    }


    public static boolean isUserAgreementNeeded() {
        return !PreferenceUtils.getBoolean(Browser.getApplication(), "is_user_agree_with_deal", false);
    }


    public void showAgreementDialog(final Activity activity) {
        // A dialog that is already showing is kept, so repeated calls do not stack dialogs. An
        // activity that is not alive gets no dialog.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }


        dialog = new CustomDialog(activity, R.layout.dialog_custom_with_checkbox);
        dialog.show();
        // Reuses a checkbox layout, but the box is pre-checked and hidden, so its state plays no
        // part here.
        CheckBox checkbox = (CheckBox) dialog.findViewById(R.id.deleteFileCheckBox);
        checkbox.setText(R.string.download_no_prompt_anymore);
        checkbox.setChecked(true);
        checkbox.setVisibility(View.GONE); //这个不显示
        // Touching outside does not close the dialog, but cancelling is allowed and routes to the
        // cancel listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setMessage(Browser.getApplication().getString(R.string.flow_str));
        dialog.setDividerEnabled(true);
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Finishes only this activity; the consent flag stays false.
                activity.finish();
            }
        });

        dialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is written before any initialisation call, so an exception in those
                // calls still leaves the flag set.
                PreferenceUtils.putBoolean(Browser.getApplication(), "is_user_agree_with_deal", true);
                dialog.hide();
                // Enables the statistics library's commit switch before the listener runs.
                WlbConfigure.setCommitSwitchEnable(true);
                if (listener != null) listener.onAgreed();

                dialog.dismiss();

                // These initialisation calls run in this order after the dialog is dismissed and
                // after the listener has run.
                PushManager.initPushSdk(Browser.getApplication());
                ShareHelper.init();
                StatsReporter.init(Browser.getApplication(), AppUtils.createConfig());
                AdSdkInitializer.initAdSdks();
                SdkNewsHelper.init(Browser.getApplication(), AppInfo.getInfo(Browser.getApplication()));
                Browser.initAntiCheat(Browser.getApplication());
                HttpClient.init(Browser.getApplication());
                UserCenterManager.getInstance().initUserCenter(Browser.getApplication());
                LogUtils.d("initBrowser", "init MiniVideoSDK");
                MiniVideoSDK.getInstance().init(Browser.getApplication(), true);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Exits the app only if the activity is still alive when the cancel event fires.
                if(ActivityUtils.isActivityAlive(activity))
                    AppUtils.exit(activity);
            }
        });


    }

    public interface OnAgreedListener {
        void onAgreed();
    }
}
