/*
 * Connects BottomNavBarLayout's tab container and incognito icon to the views with ids
 * bottom_nav_bar_container and incognito_icon, and nulls both fields again on unbind.
 */
package com.veltetor.bottomnav;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltetor.R;
import com.veltetor.base.widget.RippleView;

public class BottomNavBarLayout_ViewBinding implements Unbinder {
  private BottomNavBarLayout target;

  @UiThread
  public BottomNavBarLayout_ViewBinding(BottomNavBarLayout target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has a different type.
    target.mTabContainer = Utils.findRequiredViewAsType(source, R.id.bottom_nav_bar_container, "field 'mTabContainer'", RippleView.class);
    target.mIncogintoImage = Utils.findRequiredViewAsType(source, R.id.incognito_icon, "field 'mIncogintoImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomNavBarLayout target = this.target;
    // A second unbind throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabContainer = null;
    target.mIncogintoImage = null;
  }
}
