/*
 * Passes the intent this activity was started with to NewsPushIntentHandler, then finishes
 * straight away.
 */
package com.veltetor.push;

import android.os.Bundle;

import com.veltetor.base.BaseActivity;

public class IntentHandlerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewsPushIntentHandler.handleIntent(this, getIntent());
        finish();
    }
}
