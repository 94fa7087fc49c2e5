/*
 * Wires RewardGoldView's four view fields by looking up their ids in the source view with a type
 * check, and clears them again on unbind.
 */
package com.veltetor.starunion.integralgold;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltetor.R;

public class RewardGoldView_ViewBinding implements Unbinder {
  private RewardGoldView target;

  @UiThread
  public RewardGoldView_ViewBinding(RewardGoldView target, View source) {
    this.target = target;

    // Each lookup fails if its id is missing from the source or has a different view type.
    target.mHomeUrlBarRoot = Utils.findRequiredViewAsType(source, R.id.home_urlbar_gold_root, "field 'mHomeUrlBarRoot'", RelativeLayout.class);
    target.mHomeUrlBarRightGold = Utils.findRequiredViewAsType(source, R.id.home_urlbar_right_gold, "field 'mHomeUrlBarRightGold'", TextView.class);
    target.mHomeUrlBarRightCountDown = Utils.findRequiredViewAsType(source, R.id.home_urlbar_right_count_down, "field 'mHomeUrlBarRightCountDown'", TextView.class);
    target.mLightGif = Utils.findRequiredViewAsType(source, R.id.star_integral_gif, "field 'mLightGif'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardGoldView target = this.target;
    // A second unbind throws, because the first one nulls target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHomeUrlBarRoot = null;
    target.mHomeUrlBarRightGold = null;
    target.mHomeUrlBarRightCountDown = null;
    target.mLightGif = null;
  }
}
