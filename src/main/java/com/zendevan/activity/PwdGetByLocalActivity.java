package com.zendevan.activity;

import com.zendevan.R;

/**
 * For a forgotten password: sign in with an SMS code to the account's phone.
 */
public class PwdGetByLocalActivity extends UCLoginActivity {

    @Override
    protected int getPageMode() {
        return MODE_CODE;
    }

    @Override
    protected int getPageTitle() {
        return R.string.uc_title_find_password;
    }
}
