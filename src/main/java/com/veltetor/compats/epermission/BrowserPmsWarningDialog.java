/*
 * Single-button permission-SDK dialog that inflates its own layout and, once the view exists,
 * applies an optional UI config to a title, content text, background image and positive button.
 * setUiConfig must run before onViewInitialized, because the config is read only there. Without a
 * config, the layout defaults stand. getNegativeBtn returns null because this dialog binds no
 * second button.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.base.model.INoProGuard;
import com.mobile2345.permissionsdk.O00000o.O0000O0o;
import com.mobile2345.permissionsdk.ui.O000000o.O000000o;
import com.mobile2345.permissionsdk.ui.dialog.AbstractPmsDialog;
import com.stockbrowser.compats.R;

public class BrowserPmsWarningDialog extends AbstractPmsDialog implements INoProGuard {

    public static final String TAG = "PmsWarningDialog";
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mPositiveBtn;
    private ImageView mBackgroundIv;

    /**
     * Read by setupUi, which may store a default fill color back into this object.
     */
    private O000000o mUiConfig = null;

    public void setUiConfig(O000000o uiConfig) {
        mUiConfig = uiConfig;
    }

    @Override
    public int onCreateView() {
        return 0;
    }

    @Override
    public void onViewInitialized(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        mTitleTv = rootView.findViewById(R.id.pms_title_tv);
        mContentTv = rootView.findViewById(R.id.pms_warning_content_tv);
        mPositiveBtn = rootView.findViewById(R.id.pms_runtime_warning_positive_btn);
        mBackgroundIv = rootView.findViewById(R.id.pms_warning_bg_iv);
        // Exceptions during styling are printed and swallowed, which leaves the dialog with
        // whatever was applied before the failure.
        try {
            setupUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupUi() {
        if (mUiConfig != null) {
            // The title is set only when the config text is non-empty and the layout supplied the
            // view.
            if (!TextUtils.isEmpty(mUiConfig.O0000O0o) && mTitleTv != null) {
                mTitleTv.setText(mUiConfig.O0000O0o);
            }
            if (!TextUtils.isEmpty(mUiConfig.O00000Oo)) {
                mContentTv.setText(mUiConfig.O00000Oo);
                mContentTv.setVisibility(View.VISIBLE);
            }
            // Content is hidden only when O00000o0 is null and the text is empty. If O00000o0 is
            // set but the text is empty, the layout's visibility is kept.
            if (mUiConfig.O00000o0 == null && TextUtils.isEmpty(mUiConfig.O00000Oo) && mContentTv != null) {
                mContentTv.setVisibility(View.GONE);

            }

            // A non-null drawable from the config replaces the background image.
            if (mUiConfig.O00000o != null && mBackgroundIv != null) {
                mBackgroundIv.setImageDrawable(mUiConfig.O00000o);
            }

            if (!TextUtils.isEmpty(mUiConfig.O0000OoO)) {
                mPositiveBtn.setText(mUiConfig.O0000OoO);
            }
            if (mUiConfig.O0000Ooo != 0) {
                mPositiveBtn.setTextColor(mUiConfig.O0000Ooo);
            }
            // A non-zero resource wins. Otherwise a drawable is built from the fill color and
            // O0000Oo, with a fill of 0 first defaulted, and it is applied only if it is not null.
            if (mUiConfig.O0000OOo != 0) {
                mPositiveBtn.setBackgroundResource(mUiConfig.O0000OOo);
            } else {
                if (mUiConfig.O0000Oo0 == 0) {
                    mUiConfig.O0000Oo0 = Color.parseColor("#FF3097FD");
                }
                Drawable bg = O0000O0o.O000000o(getContext(), mUiConfig.O0000Oo0, mUiConfig.O0000Oo, false);
                if (bg != null) {
                    mPositiveBtn.setBackgroundDrawable(bg);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.browser_pms_dialog_runtime_warning, container, false);
    }

    @Override
    public View getPositiveBtn() {
        return mPositiveBtn;
    }

    @Override
    public View getNegativeBtn() {
        return null;
    }
}
