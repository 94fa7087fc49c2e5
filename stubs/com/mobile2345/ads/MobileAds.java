// Stand-in for the mobile2345 ads SDK's entry point (not served by any registry). No ad service exists
// here, so init reports failure through SdkInitListener.onFail and the app runs without ads.
package com.mobile2345.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.we.interfaces.SdkInitListener;

public class MobileAds {

    public static void init(Context context, boolean debug, final SdkInitListener listener, boolean mainProcess) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFail();
            }
        });
    }
}
