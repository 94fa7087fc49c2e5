// Stand-in for the ads SDK's news-feed ad loader (com.we, not served by any registry): no ad is served,
// the listener gets onFail.
package com.we.model;

import android.os.Handler;
import android.os.Looper;

import com.we.interfaces.DataLoadListener;

public class AdTaskModel {

    public static void getAd(final String position, int count, final DataLoadListener listener, String extra) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(new IllegalStateException("no ad for " + position));
            }
        });
    }
}
