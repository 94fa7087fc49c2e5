/*
 * Base for interstitial ads: show stores the activity and container in protected fields before
 * calling the subclass's onShow, so subclasses can read them there; notifyCallback passes action
 * code 2 to the listener when one is set.
 */
package com.veltetor.homepages.insertscreen;

import android.app.Activity;
import android.view.ViewGroup;

import com.veltetor.starunion.userguide.BubbleActionListener;

public abstract class AbstractInsertScreenAd implements InsertScreenAd {

    protected Activity activity;
    protected ViewGroup adContainer;
    private BubbleActionListener callback;

    @Override
    public void setCallback(BubbleActionListener callback) {
        this.callback = callback;
    }

    protected void notifyCallback() {
        if (callback != null) {
            callback.onAction(2);
        }
    }

    @Override
    public void show(Activity activity, ViewGroup adContainer) {
        this.activity = activity;
        this.adContainer = adContainer;

        onShow();
    }

    protected abstract void onShow();
}
