/*
 * Connects an item view's four fields to the views with ids top_btn, top_red_point, bottom_tv and
 * tab_script inside a given source view, and clears those fields again on unbind.
 */
package com.veltetor.bottomnav;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.veltetor.R;

public class BottomNavBarItemView_ViewBinding implements Unbinder {
  private BottomNavBarItemView target;

  @UiThread
  public BottomNavBarItemView_ViewBinding(BottomNavBarItemView target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has a different type, so the source
    // layout must contain all four views.
    target.mTopIconIB = Utils.findRequiredViewAsType(source, R.id.top_btn, "field 'mTopIconIB'", ImageButton.class);
    target.mTopReadPointIB = Utils.findRequiredViewAsType(source, R.id.top_red_point, "field 'mTopReadPointIB'", ImageView.class);
    target.mBottomTV = Utils.findRequiredViewAsType(source, R.id.bottom_tv, "field 'mBottomTV'", TextView.class);
    target.mSciptView = Utils.findRequiredViewAsType(source, R.id.tab_script, "field 'mSciptView'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomNavBarItemView target = this.target;
    // A second unbind throws. The target reference is dropped before the fields are nulled, so
    // this binding no longer holds the view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopIconIB = null;
    target.mTopReadPointIB = null;
    target.mBottomTV = null;
    target.mSciptView = null;
  }
}
