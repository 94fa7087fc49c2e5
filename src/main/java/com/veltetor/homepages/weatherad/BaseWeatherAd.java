/*
 * Base for the weather-column ad displays: bind stores the parent and ad view before calling the
 * subclass's bindData, so bindData can already use adView, and isShown, hide and removeView act
 * only on that stored view, doing nothing until bind has run.
 */
package com.veltetor.homepages.weatherad;

import android.view.View;
import android.view.ViewGroup;

import com.veltetor.homepages.weatherad.model.WeatherADNetDataBean;

public abstract class BaseWeatherAd implements WeatherAdDisplay {

    View               adView;
    private ViewGroup parentGroup;

    @Override
    public void bind(ViewGroup parent, View adView, WeatherADNetDataBean bean) {
        parentGroup = parent;
        this.adView = adView;
        bindData(bean);
    }

    abstract void bindData(WeatherADNetDataBean bean);

    @Override
    public boolean isShown() {
        return adView != null && adView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hide() {
        hideView();
    }

    @Override
    public void removeView() {
        // Removal needs a stored parent and a view that is still attached to some parent.
        if (parentGroup != null && adView != null && adView.getParent() != null) {
            parentGroup.removeView(adView);
        }
    }

    private void hideView() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

}
