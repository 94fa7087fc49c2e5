/*
 * Two switches load their stored values from PreferenceUtils in onCreate and write them back on
 * each tap. Two other bars only open further settings screens. All four bars share one click
 * handler that branches on the view id.
 */
package com.veltetor.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.widget.SwitchButton;
import com.veltetor.view.TitleBarLayout;

/**
 * Advanced settings: home page extras (government sites, recommended operations) and the ways to
 * the programmed ads and account management screens.
 */
public class AdvancedSettingsActivity extends SlidingActivity implements View.OnClickListener {
    /**
     * Kept as fields because onClick, not onCreate, flips and saves them.
     */
    private SwitchButton govSitesSwitch;
    private SwitchButton operateAdSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_advanced);
        updateImmersionBar();
        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.setting_advanced);
        titleBar.setNightMode(mIsModeNight);
        govSitesSwitch = (SwitchButton) findViewById(R.id.gov_sites_checkbox);
        operateAdSwitch = (SwitchButton) findViewById(R.id.operate_ad_checkbox);
        // The defaults differ when nothing has been saved yet: government sites start off and
        // recommended operations start on. The keys must match the ones onClick writes, or the
        // saved choice is lost.
        govSitesSwitch.setChecked(PreferenceUtils.getBoolean(Browser.getApplication(), "gov_sites_display_pref", false));
        operateAdSwitch.setChecked(PreferenceUtils.getBoolean(Browser.getApplication(), "recommend_operate_ad", true));
        findViewById(R.id.gov_sites_bar).setOnClickListener(this);
        findViewById(R.id.operate_ad_bar).setOnClickListener(this);
        findViewById(R.id.programmed_advertising_bar).setOnClickListener(this);
        findViewById(R.id.account_manager_bar).setOnClickListener(this);
        createMask();
    }

    @Override
    public void onClick(View v) {
        // A tap on any other view given this listener does nothing, since no branch matches.
        int id = v.getId();
        if (id == R.id.gov_sites_bar) {
            // The switch flips first and its new state is saved afterwards, so a tap that turns it
            // on stores true.
            govSitesSwitch.setChecked(!govSitesSwitch.isChecked());
            PreferenceUtils.putBoolean(Browser.getApplication(), "gov_sites_display_pref", govSitesSwitch.isChecked());
        } else if (id == R.id.operate_ad_bar) {
            operateAdSwitch.setChecked(!operateAdSwitch.isChecked());
            PreferenceUtils.putBoolean(Browser.getApplication(), "recommend_operate_ad", operateAdSwitch.isChecked());
        } else if (id == R.id.programmed_advertising_bar) {
            startActivity(new Intent(this, ProgrammedAdvertisingActivity.class));
        } else if (id == R.id.account_manager_bar) {
            startActivity(new Intent(this, AccountManagerActivity.class));
        }
    }
}
