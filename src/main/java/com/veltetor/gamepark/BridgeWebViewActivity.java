/*
 * Reads the page URL, title and layout flags from the launching intent, builds the matching web
 * fragment into fragment_container, and passes key presses to that fragment before the activity's
 * own handling.
 */
package com.veltetor.gamepark;

import android.os.Bundle;
import android.view.KeyEvent;

import com.veltetor.R;
import com.veltetor.base.BaseActivity;

/**
 * Hosts a game-park web page: BridgeWebViewFragment, or its full-screen variant when
 * key_fullscreen is set.
 */
public class BridgeWebViewActivity extends BaseActivity {
    private BridgeWebViewFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_webview);
        String url = getIntent().getStringExtra("open_h5_url");
        String title = getIntent().getStringExtra("h5live_title");
        int fullscreen = getIntent().getIntExtra("key_fullscreen", 0);
        // Any nonzero key_fullscreen picks the full-screen variant, so a value of 1 or 2 behaves
        // alike; when the extra is absent the default 0 gives the titled page.
        if (fullscreen != 0) {
            fragment = FullScreenBridgeWebViewFragment.newInstance(url, title,
                    getIntent().getIntExtra("key_backstyle", 0));
        } else {
            // key_has_titlebar defaults to 1 when absent, so a titled page is the normal case.
            fragment = BridgeWebViewFragment.newInstance(url, title,
                    getIntent().getIntExtra("key_has_titlebar", 1), false);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first; when it reports the key handled, the activity's default
        // handling is skipped.
        if (fragment != null && fragment.handleBackKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
