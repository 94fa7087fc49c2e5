package com.zendevan.activity;

import com.zendevan.R;

/**
 * The login page with SMS code login only.
 */
public class LoginVerifyCodeActivity extends UCLoginActivity {

    @Override
    protected int getPageMode() {
        return MODE_CODE;
    }

    @Override
    protected int getPageTitle() {
        return R.string.uc_title_code_login;
    }
}
