/*
 * The button picks one of three routes through BrowserLaunchHelper. onResume then refreshes the
 * status text, so it reflects whatever the user changed on the screen that route opened.
 */
package com.veltetor.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.utils.BrowserLaunchHelper;
import com.veltetor.view.TitleBarLayout;

/**
 * Shows whether this browser opens links by default, and leads to the setting that changes it.
 */
public class DefaultBrowserSettingsActivity extends SlidingActivity {
    /**
     * Passed as the request code to both settings routes.
     */
    private static final int REQUEST_CODE = 1023;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_default_browser);
        updateImmersionBar();
        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.setting_default_browser);
        titleBar.setNightMode(mIsModeNight);
        statusText = (TextView) findViewById(R.id.default_browser_status);
        findViewById(R.id.default_browser_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String other = BrowserLaunchHelper.getDefaultBrowserPackage(DefaultBrowserSettingsActivity.this);
                // Three cases. If this app is already the default, its own settings open. If
                // another package is the default, that package's settings open. Otherwise,
                // including an empty result or the value "android", the user is asked to pick a
                // default.
                if (BrowserLaunchHelper.isDefaultBrowser(DefaultBrowserSettingsActivity.this)) {
                    BrowserLaunchHelper.openOwnSettings(DefaultBrowserSettingsActivity.this, REQUEST_CODE);
                } else if (!TextUtils.isEmpty(other) && !"android".equals(other)) {
                    BrowserLaunchHelper.openPackageSettings(DefaultBrowserSettingsActivity.this, other, REQUEST_CODE);
                } else {
                    BrowserLaunchHelper.promptSetDefaultBrowser(DefaultBrowserSettingsActivity.this);
                }
            }
        });
        createMask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again on each return, for example coming back from the system
        // settings.
        statusText.setText(BrowserLaunchHelper.isDefaultBrowser(this)
                ? R.string.default_browser_is_set : R.string.default_browser_not_set);
    }
}
