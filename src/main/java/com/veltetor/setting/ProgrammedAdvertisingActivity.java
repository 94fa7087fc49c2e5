/*
 * A settings screen with one switch for the programmed advertising option, stored in the
 * "programmed_advertising_dis_pref" preference. onCreate binds the views, sets the title, shows
 * the stored value (off when absent) and applies night styling. A tap on the row flips the switch,
 * writes the new value and shows a toast for the new state. The switch has no listener of its own,
 * so this row handler is what keeps the switch and the preference in step.
 */
package com.veltetor.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.widget.SwitchButton;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.CustomToast;

/**
 * 程序广告
 */
public class ProgrammedAdvertisingActivity extends SlidingActivity {

    @BindView(R.id.titlebar)
    TitleBarLayout mTitleBarLayout;
    @BindView(R.id.shadow_top)
    View mShadowView;
    @BindView(R.id.programmed_advertising_content)
    LinearLayout mProgrammedAdvertisingContent;
    @BindView(R.id.ll_programmed_advertising_bar)
    LinearLayout mProgrammedAdvertisingBar;
    @BindView(R.id.programmed_advertising_checkbox)
    SwitchButton mProgrammedAdvertisingCheckbox;
    @BindView(R.id.masking_view)
    View mMaskingView;

    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programmed_advertising);
        unbinder = ButterKnife.bind(this);

        updateImmersionBar();
        mTitleBarLayout.setTitle(R.string.programmed_advertising_setting);//设置标题
        boolean isOpen = PreferenceUtils.getBoolean(
                Browser.getApplication(),
                "programmed_advertising_dis_pref", false);
        mProgrammedAdvertisingCheckbox.setChecked(isOpen);
        applyNightMode(mIsModeNight);
    }

    private void applyNightMode(boolean isNight) {
        mTitleBarLayout.setNightMode(isNight);
        mShadowView.setSelected(isNight);
        mProgrammedAdvertisingContent.setSelected(isNight);
        // The masking view is only made visible here. In day mode its visibility is left as the
        // layout sets it.
        if (isNight && mMaskingView != null) {
            mMaskingView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.ll_programmed_advertising_bar)
    public void onClickProgrammedAdvertisingBar() {
        // Taps that ActivityUtils.isFastClick(2000) flags are dropped before anything changes, so
        // the switch, the preference and the toast stay untouched.
        if (ActivityUtils.isFastClick(2000)) {
            return;
        }
        mProgrammedAdvertisingCheckbox.setAnimationDuration(300);
        // The state is read before the flip, and the preference gets the new value. Example: a
        // checked switch turns off, false is stored, and the close text is shown.
        boolean isChecked = mProgrammedAdvertisingCheckbox.isChecked();
        mProgrammedAdvertisingCheckbox.setChecked(!isChecked);
        PreferenceUtils.setBoolean(Browser.getApplication(),
                "programmed_advertising_dis_pref", !isChecked);
        int str = isChecked ? R.string.programmed_advertising_close : R.string.programmed_advertising_open;
        CustomToast.makeResourceToast(str, Toast.LENGTH_SHORT).show();
    }

}
