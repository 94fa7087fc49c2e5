/*
 * Connects BottomWebNavBarItemView's icon, red dot and tab-count views to the ids top_btn,
 * top_red_point and top_tab_switch_count, and nulls all three fields on unbind.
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

import com.veltetor.R;

public class BottomWebNavBarItemView_ViewBinding implements Unbinder {
  private BottomWebNavBarItemView target;

  @UiThread
  public BottomWebNavBarItemView_ViewBinding(BottomWebNavBarItemView target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has a different type.
    target.mTopIconIB = Utils.findRequiredViewAsType(source, R.id.top_btn, "field 'mTopIconIB'", ImageButton.class);
    target.mTopReadPointIB = Utils.findRequiredViewAsType(source, R.id.top_red_point, "field 'mTopReadPointIB'", ImageView.class);
    target.mTabSwitchCountTV = Utils.findRequiredViewAsType(source, R.id.top_tab_switch_count, "field 'mTabSwitchCountTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomWebNavBarItemView target = this.target;
    // A second unbind throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopIconIB = null;
    target.mTopReadPointIB = null;
    target.mTabSwitchCountTV = null;
  }
}
