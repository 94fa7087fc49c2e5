/*
 * Loads an SDK floating ad into the bound container view. bindData does nothing while the view is
 * visible. Otherwise loadAd shows the container, works out a request size and creates a
 * FloatingAd. Its listener reports stats events and hides this display when loading fails. The
 * listener holds only a weak reference, so a failure callback that arrives after this object is
 * gone skips the hide.
 */
package com.veltetor.homepages.weatherad;

import android.view.View;
import android.view.ViewGroup;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.deeplink.DeepLinkTjHelper;
import com.veltetor.homepages.weatherad.model.WeatherADNetDataBean;
import com.mobile2345.ads.ad.FloatingAd;
import com.we.interfaces.AdViewListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

class MobileSdkWeatherAd extends BaseWeatherAd {

    @Override
    public void bindData(WeatherADNetDataBean bean) {
        // Because isShown checks visibility, a visible ad is not requested again on each update;
        // once hide sets it to GONE, the next bind loads a new one.
        if(isShown())
            return;

        loadAd();
    }

    private void loadAd() {
        if (adView != null && adView instanceof ViewGroup) {
            adView.setVisibility(View.VISIBLE);

            StatsReporter.reportEvent(new String[]{"weather_adrequest_2345commercial"});
            int canUsedHeight = adView.getHeight();
            int canUsedWidth = adView.getWidth();

            int originalHeight = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.weather_ad_height);
            int originalWidth = ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.weather_ad_width);
            // The measured size is used only when both sides are positive and the height is below
            // the dimension resource. For example, with a 120x40 resource and a 30px-tall
            // container, the load height is 30 and the width 120*30/40 = 90. An unmeasured 0x0
            // view falls back to 120x40.
            boolean isCanUsedSizePrecise = canUsedHeight > 0 && canUsedWidth > 0 && canUsedHeight < originalHeight;
            int loadHeight = isCanUsedSizePrecise ? canUsedHeight : originalHeight;
            int loadWidth = isCanUsedSizePrecise ? (int) (originalWidth * 1.0f * canUsedHeight / originalHeight) : originalWidth;
            new FloatingAd(Browser.getApplication(), (ViewGroup) adView, new MobileAdListener(this),
                    ResourceUtils.getString(Browser.getApplication(), R.string.mobile_sdk_interact_ad_place_id), loadWidth, loadHeight, 4000);
        }
    }

    private static class MobileAdListener implements AdViewListener {
        /**
         * The reference is weak, so this listener alone does not keep the display reachable.
         */
        private final WeakReference<MobileSdkWeatherAd> owner;

        MobileAdListener(MobileSdkWeatherAd weakReference) {
            owner = new WeakReference<>(weakReference);
        }

        @Override
        public void onAdShow(JSONObject jsonObject) {
            StatsReporter.reportEvent(new String[]{"weather_adrequest_success_2345commercial"});
        }

        @Override
        public void onAdClick(JSONObject jsonObject) {
            StatsReporter.reportEvent(new String[]{""});
            DeepLinkTjHelper.trackDeeplinkEvent("");
            StatsReporter.reportEvent(new String[]{"weather_adrequest_2345commercial"});
            StatsReporter.reportEvent(new String[]{"weather_adclick"});
        }

        @Override
        public void onAdFailed(JSONObject jsonObject) {
            StatsReporter.reportEvent(new String[]{"weather_adrequest_fail_2345commercial"});
            // A collected owner makes this a no-op; otherwise the failed ad's container is set to
            // GONE.
            if (owner.get() != null) {
                owner.get().hide();
            }
        }

        @Override
        public void onAdSwitch(JSONObject jsonObject) {

        }

        @Override
        public void onAdClose(JSONObject jsonObject) {

        }

    }
}
