// Stand-in for the mobile2345 ads SDK's floating ad (not served by any registry): no ad is served, the
// listener gets onAdFailed.
package com.mobile2345.ads.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.we.interfaces.AdViewListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingAd {

    public FloatingAd(Context context, ViewGroup container, final AdViewListener listener, final String placeId,
                      int width, int height, int timeoutMillis) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject info = new JSONObject();
                try {
                    info.put("placeId", placeId);
                    info.put("msg", "no ad");
                } catch (JSONException e) {
                    // both values are plain strings
                }
                listener.onAdFailed(info);
            }
        });
    }
}
