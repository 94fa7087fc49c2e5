/*
 * Reads five check boxes into a map of wipe keys to booleans and hands the map to PrivacyCleaner
 * on a background thread. With nothing ticked, it only shows a toast.
 */
package com.veltetor.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.veltetor.R;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.CustomToast;

import java.util.HashMap;
import java.util.Map;

/**
 * Clears the browsing traces the user ticks, through PrivacyCleaner.
 */
public class BrowsingTracesSettingsActivity extends SlidingActivity {
    /**
     * KEYS and BOXES are parallel: the key at index i belongs to the check box at index i, so both
     * arrays must keep the same length and order.
     */
    private static final String[] KEYS = {"WIPEInputHistory", "WipeHistory", "WipeSearch", "WIPECookies",
            "WIPEWebViewCache"};
    private static final int[] BOXES = {R.id.wipe_input_history, R.id.wipe_history, R.id.wipe_search,
            R.id.wipe_cookies, R.id.wipe_cache};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_browsing_traces);
        updateImmersionBar();
        TitleBarLayout titleBar = (TitleBarLayout) findViewById(R.id.titlebar);
        titleBar.setTitle(R.string.setting_browsing_traces);
        titleBar.setNightMode(mIsModeNight);
        findViewById(R.id.wipe_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Map<String, Boolean> choice = new HashMap<>();
                for (int i = 0; i < KEYS.length; i++) {
                    choice.put(KEYS[i], ((CheckBox) findViewById(BOXES[i])).isChecked());
                }
                // Every key is present in the map, with false when unticked, so the check looks
                // for any true value rather than at the map's size.
                if (!choice.containsValue(true)) {
                    CustomToast.showShortResource(BrowsingTracesSettingsActivity.this, R.string.wipe_nothing_selected);
                    return;
                }
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        PrivacyCleaner.clearPrivateData(choice);
                    }
                });
                // Shown right after the job is queued, not when the clearing has finished.
                CustomToast.showShortResource(BrowsingTracesSettingsActivity.this, R.string.wipe_done);
            }
        });
        createMask();
    }
}
