// Stand-in for the ads SDK's interstitial listener registry (com.we, not served by any registry): the
// registered listeners hear that no ad is served.
package com.we.protocal.interstitial;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialClient {

    private static final List<IInterstitialAdListener> listeners = new ArrayList<>();

    public static synchronized void registerListener(IInterstitialAdListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unRegisterListener(IInterstitialAdListener listener) {
        listeners.remove(listener);
    }

    /** Tells each registered listener, on the main thread, that the ad failed. */
    public static void notifyAdFail(final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<IInterstitialAdListener> current;
                synchronized (InterstitialClient.class) {
                    current = new ArrayList<>(listeners);
                }
                for (IInterstitialAdListener listener : current) {
                    listener.onAdFail(error);
                }
            }
        });
    }
}
