/*
 * Builds one row for each account that UnionAccountStore returns with the union-rule filter on,
 * each showing the masked phone and the package name. Tapping a row dismisses the dialog and hands
 * that account's phone, user id and decrypted cookie to UserCenterSDK.unionLogin with the given
 * callback. show registers the dialog with LoginDialogManager.
 */
package com.dalrevex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevex.callback.LoginCallback2;
import com.dalrevex.login.UnionAccountStore;
import com.dalrevex.model.UnionAccountInfo;
import com.zendevan.R;
import com.zendevan.UserCenterSDK;
import com.zendevan.config.UcDefaultConfig;
import com.zendevan.manager.LoginDialogManager;
import com.zendevan.view.BaseDialog;

/**
 * A dialog offering the sibling apps' accounts; a tap signs in with one, the other button goes on
 * to the other login ways.
 */
public class UnionLoginDialog extends BaseDialog {
    private final Activity activity;
    private final LoginCallback2 callback;
    private UcDefaultConfig.UiOption uiOption;

    public UnionLoginDialog(Activity activity, LoginCallback2 callback) {
        super(activity, R.style.uc_customDialog);
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Must be called before the dialog is first shown, since onCreate reads it only once. It
     * returns this so calls can be chained.
     */
    public UnionLoginDialog setUiOption(UcDefaultConfig.UiOption uiOption) {
        this.uiOption = uiOption;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(activity).inflate(R.layout.uc_activity_union_account, null);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> dismiss());
        // Moves on through LoginDialogManager without dismissing this dialog here.
        view.findViewById(R.id.tv_other_login).setOnClickListener(v -> LoginDialogManager.getInstance().enterNextPage());
        ViewGroup list = (ViewGroup) view.findViewById(R.id.ll_accounts);
        for (final UnionAccountInfo info : UnionAccountStore.getAccountList(activity, true)) {
            View item = LayoutInflater.from(activity).inflate(R.layout.uc_item_union_account, list, false);
            ((TextView) item.findViewById(R.id.tv_phone)).setText(info.getMaskPhone());
            ((TextView) item.findViewById(R.id.tv_app)).setText(info.getPackageName());
            // A resource id of 0 means none was set, so the layout's own background stays. The
            // icon below follows the same rule.
            if (uiOption != null && uiOption.getUnionSelectionBgRes() != 0) {
                item.setBackgroundResource(uiOption.getUnionSelectionBgRes());
            }
            if (uiOption != null && uiOption.getUnionSelectionIconRes() != 0) {
                ((ImageView) item.findViewById(R.id.iv_selected)).setImageResource(uiOption.getUnionSelectionIconRes());
            }
            item.setOnClickListener(v -> {
                // Dismissed first, so the dialog is gone before the login starts; the result
                // reaches the callback passed to the constructor.
                dismiss();
                UserCenterSDK.getInstance().unionLogin(info.getPhoneNum(), info.getUserId(), info.getCookie(), callback);
            });
            list.addView(item);
        }
        setContentView(view, createLayoutParams());
    }

    @Override
    public void show() {
        super.show();
        // Registered only after super.show, so LoginDialogManager holds this dialog from the
        // moment it is shown.
        LoginDialogManager.getInstance().setDialog(this);
    }
}
