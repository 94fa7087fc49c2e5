package com.zendevan.activity;

import com.zendevan.R;
import com.zendevan.library1.statistics.StatisticsReporter;

/**
 * Binds a phone to the account: the phone is confirmed with an SMS code, signing in with it.
 * The extras PARAM_ACT and PARAM_INFO name the third-party login that asked for the binding.
 */
public class UCThirdBindPhoneActivity extends UCLoginActivity {

    @Override
    protected int getPageMode() {
        return MODE_CODE;
    }

    @Override
    protected int getPageTitle() {
        return R.string.uc_title_bind_phone;
    }

    @Override
    protected void onLoginClick() {
        String act = getIntent() == null ? null : getIntent().getStringExtra("PARAM_ACT");
        StatisticsReporter.report("bind", act == null ? "" : act, "click");
        super.onLoginClick();
    }
}
