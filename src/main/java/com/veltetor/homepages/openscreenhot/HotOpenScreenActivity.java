/*
 * Splash screen shown on a hot start: it sets its layout, asks HotOpenAdSelector for an ad host
 * and lets that host draw into the root container. When no ad is selected, the activity finishes
 * at once.
 */
package com.veltetor.homepages.openscreenhot;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.veltetor.R;
import com.veltetor.homepages.openscreen.OpenScreenHost;

/**
 * 热启动开屏页：显示 HotOpenAdSelector 选出的广告，广告结束时由广告控制器关闭本页
 */
public class HotOpenScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_open_screen);
        OpenScreenHost host = HotOpenAdSelector.getInstance().selectAd();
        if (host == null) {
            finish();
            return;
        }
        host.showIn(this, (ViewGroup) findViewById(R.id.hot_open_screen_root));
    }

}
