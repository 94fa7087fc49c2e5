/*
 * Shows a single switch that mirrors AdBlockManager2's enabled state and writes each tap back to
 * it.
 */
package com.veltetor.setting;

import android.os.Bundle;
import android.view.View;

import com.veltetor.R;
import com.veltetor.base.widget.SwitchButton;
import com.veltetor.js.adblock.AdBlockManager2;
import com.veltetor.view.TitleBarLayout;

/**
 * Turns the ad block of web pages on or off.
 */
public class AdsBlockSettingsActivity extends SlidingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ads_block);
        updateImmersionBar();
        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.setting_ads_block);
        titleBar.setNightMode(mIsModeNight);
        final SwitchButton blockSwitch = (SwitchButton) findViewById(R.id.ads_block_checkbox);
        // The state is read only here, so a change made elsewhere while this screen is open shows
        // only after the screen is recreated.
        blockSwitch.setChecked(AdBlockManager2.isEnabled());
        findViewById(R.id.ads_block_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole bar takes the tap. The switch flips first and its new state is then
                // passed on, so after each tap the switch and the stored value agree.
                blockSwitch.setChecked(!blockSwitch.isChecked());
                AdBlockManager2.setEnabled(blockSwitch.isChecked());
            }
        });
        createMask();
    }
}
