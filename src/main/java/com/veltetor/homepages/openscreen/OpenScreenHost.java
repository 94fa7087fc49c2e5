/*
 * Contract for a launch screen: show it in a root view, and query its showing and ready states.
 */
package com.veltetor.homepages.openscreen;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * @desc : 欢迎页容器
 */

public interface OpenScreenHost {

    void showIn(Activity activity, ViewGroup rootView);

    boolean isShowing();

    boolean isReady();
}
