/*
 * Loads a batch of ads through AdTaskModel and reports the outcome to an AdLoadCallback. onEmpty
 * is reported for missing input, onLoaded or onFail2 when the request answers, and onTimeout when
 * a delayed Handler task fires first. The timedOut and dataReceived flags are shared between that
 * timer and the result path, so whichever side sets its flag first suppresses the other. Results
 * arrive through AdLoadListener, which holds the loader only weakly.
 */
package com.veltetor.adhome;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.veltetor.adhome.ad.model.AdItem;
import com.we.bean.DataEntity;
import com.we.interfaces.DataLoadListener;
import com.we.model.AdTaskModel;
import com.we.setting.AdSetting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdLoader {

    /**
     * Created lazily on the first load; the no-argument Handler binds to the calling thread's
     * Looper, so loadAds must run on a thread that has one.
     */
    private Handler handler;
    private AdLoadCallback callback;

    private boolean timedOut;
    private boolean dataReceived;

    /**
     * spread ad loader
     */
    public void loadAds(Context context, String aid, List<String> okyList, long timeout, String position, int count, AdLoadCallback callback) {
        // A null context returns silently without calling the callback, while a missing aid or
        // list reports onEmpty.
        if (context == null)
            return;
        this.callback = callback;

        if (TextUtils.isEmpty(aid) || okyList == null || okyList.size() <= 0) {
            if (this.callback != null)
                callback.onEmpty();
            return;
        }

        // Applies aid as the main ad id in AdSetting before the request is made.
        AdSetting.getInstance(context).getSettingBuilder().setSdkMainAdId(aid).build();
        StringBuilder oky = null;
        // Joins the non-empty entries with commas, e.g. ["a", "", "b"] gives "a,b"; if every entry
        // is empty, oky stays null and onEmpty is reported.
        for (String s : okyList) {
            if(TextUtils.isEmpty(s))
                continue;
            if(oky == null) {
                oky = new StringBuilder();
                oky.append(s);
            } else {
                oky.append(",");
                oky.append(s);
            }
        }

        // Enforces a floor of 2000 ms: a timeout of 500 gives 2000, and 5000 stays 5000.
        final long outTime = timeout > 2000L ? timeout : 2000L;
        if(oky == null || TextUtils.isEmpty(oky.toString())) {
            if(this.callback != null)
                callback.onEmpty();
            return;
        }

        timedOut = false;
        dataReceived = false;
        if(handler == null)
            handler = new Handler();
        // Cancels the timer of any earlier load so that a stale timeout cannot fire against this
        // one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                if(!dataReceived && AdLoader.this.callback != null) {
                    AdLoader.this.callback.onTimeout();
                }
            }
        }, outTime);

        if(position == null) {
            position = "news2345_default";
        }

        AdTaskModel.getAd(position, count, new AdLoadListener(this), oky.toString());

    }

    private void handleAds(List<DataEntity> dataEntities) {
        // Marked as received even when the result is then dropped for arriving after the timeout.
        dataReceived = true;
        if (timedOut)
            return;
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        final List<AdItem> ads = new ArrayList<>();
        // A null or empty result still ends in onLoaded with an empty list rather than onEmpty;
        // null entries are skipped.
        if(dataEntities != null && dataEntities.size() > 0) {
            for (DataEntity d : dataEntities) {
                if(d != null)
                    ads.add(new AdItem(d));
            }
        }
        if(callback != null)
            callback.onLoaded(ads);
    }

    private void handleError(Throwable e) {
        dataReceived = true;
        if(timedOut)
            return;
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        if(callback != null)
            callback.onFail2(e);
    }


    public static class AdLoadListener implements DataLoadListener {

        /**
         * The weak reference lets the loader be collected while a request is pending; results for
         * a collected loader are dropped.
         */
        WeakReference<AdLoader> owner;

        public AdLoadListener(AdLoader loader) {
            owner = new WeakReference<>(loader);
        }

        public void deliver(List<DataEntity> data) {
            AdLoader loader = owner.get();
            if(loader != null)
                loader.handleAds(data);
        }

        @Override
        public void onSuccess(Object data) {
            // Unchecked cast: the success payload is assumed to be a List of DataEntity.
            deliver((List<DataEntity>)data);
        }

        @Override
        public void onFail(Throwable e) {
            AdLoader loader = owner.get();
            if(loader != null)
                loader.handleError(e);
        }
    }

    public interface AdLoadCallback {
        void onTimeout();
        void onFail2(Throwable e);
        void onLoaded(List<AdItem> dataList);
        void onEmpty();
    }

}
