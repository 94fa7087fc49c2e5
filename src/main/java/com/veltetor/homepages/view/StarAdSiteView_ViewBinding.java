/*
 * Wires a StarAdSiteView to views found under a source view. The constructor looks up three
 * required child views by id, stores them in the target's package-visible fields, and puts a
 * debouncing click listener on the union row that calls jumpTaskCenter. unbind undoes all of this:
 * it nulls the fields, detaches the listener and drops the target, and it can succeed only once.
 */
package com.veltetor.homepages.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltetor.R;

public class StarAdSiteView_ViewBinding implements Unbinder {
  private StarAdSiteView target;

  /**
   * Kept only so that unbind can remove the click listener it installed.
   */
  private View starUnionView;

  @UiThread
  public StarAdSiteView_ViewBinding(final StarAdSiteView target, View source) {
    this.target = target;

    // A required lookup throws if the id is missing or has the wrong type. The description string
    // names the field in that error.
    target.mStarLeftImg = Utils.findRequiredViewAsType(source, R.id.home_star_site_left_iv, "field 'mStarLeftImg'", ImageView.class);
    target.mStarRightImg = Utils.findRequiredViewAsType(source, R.id.home_star_site_right_iv, "field 'mStarRightImg'", ImageView.class);
    target.mStarText = Utils.findRequiredViewAsType(source, R.id.home_start_site_tv, "field 'mStarText'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.home_star_union_ll, "method 'jumpTaskCenter'");
    starUnionView = view;
    // The debouncing listener suppresses rapid repeat clicks, so jumpTaskCenter does not run twice
    // for a burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jumpTaskCenter();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StarAdSiteView target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStarLeftImg = null;
    target.mStarRightImg = null;
    target.mStarText = null;

    starUnionView.setOnClickListener(null);
    starUnionView = null;
  }
}
