/*
 * Forwards its launching intent to DeeplinkRouter and finishes at once, so it does not remain
 * open.
 */
package com.veltetor.deeplink;

import android.os.Bundle;

import com.veltetor.base.BaseActivity;

public class DeeplinkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeeplinkRouter.route(this, getIntent());
        finish();
    }
}
