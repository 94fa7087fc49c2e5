/*
 * Shows the account settings screen with a logoff row. onCreate inflates the layout, binds the
 * views and applies the night-mode state to the title bar and content. A tap on the logoff row
 * sends a statistic and starts LogoffActivity, after passing the debounce in the generated binding
 * and a fast-click check here.
 */
package com.veltetor.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltetor.R;
import com.veltetor.account.ui.LogoffActivity;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.view.TitleBarLayout;

public class AccountManagerActivity extends SlidingActivity {
    @BindView(R.id.titlebar)
    TitleBarLayout mTitleBarLayout;

    @BindView(R.id.account_setting_content)
    LinearLayout mAccountManagerContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account);
        ButterKnife.bind(this);

        updateImmersionBar();

        mTitleBarLayout.setTitle(R.string.setting_account_manager);
        mTitleBarLayout.setNightMode(mIsModeNight);

        mAccountManagerContent.setSelected(mIsModeNight);
        createMask();
    }

    @OnClick(R.id.linear_logoff)
    public void onLogOffClick() {
        // A second guard that ignores taps ActivityUtils judges too fast with a 200 ms argument.
        if (ActivityUtils.isFastDoubleClick(200L)) {
            return;
        }
        StatsReporter.report(new String[]{""});
        Intent intent = new Intent(this, LogoffActivity.class);
        startActivity(intent);
    }
}
