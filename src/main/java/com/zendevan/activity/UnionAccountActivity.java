/*
 * Lists the sibling-app accounts read from UnionAccountStore, showing each one's masked phone and
 * package name. A tap signs in with that account through UserCenterSDK.unionLogin while a loading
 * dialog shows. On success it marks the login state, tells the host's ILoginCallBack and closes.
 * On error or timeout it only shows a toast, so the user can pick again. A static weak reference
 * lets other code close the page through closeActivity.
 */
package com.zendevan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevex.callback.LoginCallback2;
import com.dalrevex.model.UnionAccountInfo;
import com.zendevan.BaseActivity2;
import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.callback.ILoginCallBack;
import com.zendevan.helper.LoadingDialogHelper;
import com.zendevan.helper.LoginStateHelper;
import com.zendevan.helper.ToastHelper;
import com.zendevan.library1.model.User;
import com.zendevan.library1.statistics.StatisticsReporter;
import com.dalrevex.login.UnionAccountStore;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Offers the accounts of the sibling apps; a tap signs in with that account, "other ways" goes on
 * to one-tap or the login page.
 */
public class UnionAccountActivity extends BaseActivity2 {
    /**
     * Weak, so the static field does not keep a destroyed page alive; set in onCreate and cleared
     * in onDestroy.
     */
    private static WeakReference<Activity> activityRef;
    private android.app.Dialog loadingDialog;

    public static void closeActivity() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_activity_union_account);
        activityRef = new WeakReference<Activity>(this);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // Other ways hands off to goFastVerifyLogin with an empty argument and closes this page.
        findViewById(R.id.tv_other_login).setOnClickListener(v -> {
            UserCenterSDK.getInstance().goFastVerifyLogin(this, "");
            finish();
        });
        ViewGroup list = (ViewGroup) findViewById(R.id.ll_accounts);
        // With an empty list the container stays empty, leaving only the back and other-ways
        // actions.
        List<UnionAccountInfo> accounts = UnionAccountStore.getAccountList(this, true);
        int bg = UserCenterSDK.getInstance().getUiOption().getUnionSelectionBgRes();
        int icon = UserCenterSDK.getInstance().getUiOption().getUnionSelectionIconRes();
        for (final UnionAccountInfo info : accounts) {
            View item = LayoutInflater.from(this).inflate(R.layout.uc_item_union_account, list, false);
            ((TextView) item.findViewById(R.id.tv_phone)).setText(info.getMaskPhone());
            ((TextView) item.findViewById(R.id.tv_app)).setText(info.getPackageName());
            // A UiOption resource id of 0 keeps the item layout's own background and icon.
            if (bg != 0) {
                item.setBackgroundResource(bg);
            }
            if (icon != 0) {
                ((ImageView) item.findViewById(R.id.iv_selected)).setImageResource(icon);
            }
            item.setOnClickListener(v -> login(info));
            list.addView(item);
        }
        StatisticsReporter.report("lhdl", "", "show");
    }

    private void login(UnionAccountInfo info) {
        loadingDialog = LoadingDialogHelper.createLoadingDialog(this);
        loadingDialog.show();
        UserCenterSDK.getInstance().unionLogin(info.getPhoneNum(), info.getUserId(), info.getCookie(), new LoginCallback2() {
            @Override
            public void onSuccess(String authCode, User user) {
                LoadingDialogHelper.dismissDialog(loadingDialog);
                LoginStateHelper.notifyLogin(true);
                ILoginCallBack callBack = UserCenterSDK.getInstance().getLoginCallBack();
                if (callBack != null) {
                    // The host hears login type 1 after the login state is marked.
                    callBack.onLoginSuccess(authCode, user, 1);
                }
                StatisticsReporter.report("lhdl", "", "success");
                finish();
            }

            @Override
            public void onError() {
                LoadingDialogHelper.dismissDialog(loadingDialog);
                StatisticsReporter.report("lhdl", "", "failed");
                // The toast is skipped when the page is already finishing.
                if (!isFinishing()) {
                    ToastHelper.showErrorToast(UnionAccountActivity.this, getString(R.string.uc_login_failed));
                }
            }

            @Override
            public void onTimeOut() {
                // A timeout is handled exactly as an error.
                onError();
            }
        });
    }

    @Override
    protected void onDestroy() {
        LoadingDialogHelper.dismissDialog(loadingDialog);
        // Cleared only if it still points here, so a newer instance created before this destroy
        // stays reachable.
        if (activityRef != null && activityRef.get() == this) {
            activityRef = null;
        }
        super.onDestroy();
    }
}
