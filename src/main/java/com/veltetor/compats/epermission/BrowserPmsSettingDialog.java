/*
 * Permission-SDK dialog that inflates its own layout, binds a title, a second title, content text
 * and two buttons, then restyles them from an optional UI config. The config is read only once,
 * inside onViewInitialized, so setUiConfig must be called before the view is created. If no config
 * is set, the layout's own texts and styles stay. The bound buttons are returned to the base
 * dialog through getPositiveBtn and getNegativeBtn.
 */
package com.veltetor.compats.epermission;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetor.base.model.INoProGuard;
import com.mobile2345.permissionsdk.O00000o.O0000O0o;
import com.mobile2345.permissionsdk.ui.O000000o.O000000o;
import com.mobile2345.permissionsdk.ui.dialog.AbstractPmsDialog;
import com.stockbrowser.compats.R;

public class BrowserPmsSettingDialog extends AbstractPmsDialog implements INoProGuard {

    public static final String TAG = "BrowserPmsSettingDialog";
    private TextView mSettingTitleTv;
    private TextView mContentTv;
    private TextView mPositiveBtn;
    private TextView mNegativeBtn;
    private TextView mTitleTv;

    /**
     * Stays null until setUiConfig is called; setupUi may write default fill colors back into this
     * object.
     */
    private O000000o mUiConfig = null;

    @Override
    public int onCreateView() {
        // This integer overload returns 0, and the real view comes from the LayoutInflater
        // overload below.
        return 0;
    }

    public void setUiConfig(O000000o uiConfig) {
        mUiConfig = uiConfig;
    }

    @Override
    public void onViewInitialized(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        mTitleTv = rootView.findViewById(R.id.pms_title_tv);
        mSettingTitleTv = rootView.findViewById(R.id.pms_forever_reject_title_tv);
        mContentTv = rootView.findViewById(R.id.pms_forever_reject_content_tv);
        mPositiveBtn = rootView.findViewById(R.id.pms_positive_btn);
        mNegativeBtn = rootView.findViewById(R.id.pms_negative_btn);
        // Any exception thrown while styling is caught and printed, so the dialog still shows with
        // whatever was applied before the failure.
        try {
            setupUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupUi() {
        if (mUiConfig != null) {
            // Each text is applied only when it is neither null nor empty, otherwise the layout's
            // text is kept.
            if (!TextUtils.isEmpty(mUiConfig.O0000O0o)) {
                mTitleTv.setText(mUiConfig.O0000O0o);
            }
            if (!TextUtils.isEmpty(mUiConfig.O000000o)) {
                mSettingTitleTv.setText(mUiConfig.O000000o);
            }
            if (!TextUtils.isEmpty(mUiConfig.O00000Oo)) {
                mContentTv.setText(mUiConfig.O00000Oo);
            }
            // Zero means unset for every color and resource field here, so a configured value of 0
            // is never applied.
            if (mUiConfig.O0000Ooo != 0) {
                mPositiveBtn.setTextColor(mUiConfig.O0000Ooo);
            }
            // A background resource takes priority; otherwise a drawable is built from the fill
            // color, O0000Oo and false, with a fill of 0 first replaced by the fixed default
            // color.
            if (mUiConfig.O0000OOo != 0) {
                mPositiveBtn.setBackgroundResource(mUiConfig.O0000OOo);
            } else {
                if (mUiConfig.O0000Oo0 == 0) {
                    mUiConfig.O0000Oo0 = Color.parseColor("#FF3097FD");
                }
                Drawable bg = O0000O0o.O000000o(getContext(), mUiConfig.O0000Oo0, mUiConfig.O0000Oo, false);
                // The helper may return null, in which case the layout's background is kept.
                if (bg != null) {
                    mPositiveBtn.setBackgroundDrawable(bg);
                }
            }
            if (mUiConfig.O0000o != 0) {
                mNegativeBtn.setTextColor(mUiConfig.O0000o);
            }
            // Mirrors the positive-button logic with its own fields, a different default fill and
            // true as the last helper argument.
            if (mUiConfig.O0000o00 != 0) {
                mNegativeBtn.setBackgroundResource(mUiConfig.O0000o00);
            } else {
                if (mUiConfig.O0000o0 == 0) {
                    mUiConfig.O0000o0 = Color.parseColor("#FFFFFFFF");
                }
                Drawable bg = O0000O0o.O000000o(getContext(), mUiConfig.O0000o0, mUiConfig.O0000o0O, true);
                if (bg != null) {
                    mNegativeBtn.setBackgroundDrawable(bg);
                }
            }
            if (!TextUtils.isEmpty(mUiConfig.O0000OoO)) {
                mPositiveBtn.setText(mUiConfig.O0000OoO);
            }
            if (!TextUtils.isEmpty(mUiConfig.O0000o0o)) {
                mNegativeBtn.setText(mUiConfig.O0000o0o);
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.browser_pms_dialog_setting, container, false);
    }

    @Override
    public View getPositiveBtn() {
        return mPositiveBtn;
    }

    @Override
    public View getNegativeBtn() {
        return mNegativeBtn;
    }
}
