/*
 * Shows BuildConfigDump's text and hosts a SearchEngineConfigFragment in its container.
 */
package com.veltetor.setting.config;

import android.os.Bundle;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.setting.SlidingActivity;
import com.veltetor.view.TitleBarLayout;

/**
 * The hidden debug screen: the build's configuration and the search engine settings.
 */
public class BuildConfigActivity extends SlidingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_config);
        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.build_config_title);
        titleBar.setNightMode(mIsModeNight);
        ((TextView) findViewById(R.id.build_config_text)).setText(BuildConfigDump.buildConfigString());
        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the commit go through even after state has been saved,
            // at the cost of losing this commit in that case.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.search_engine_config_container, new SearchEngineConfigFragment())
                    .commitAllowingStateLoss();
        }
    }
}
