/*
 * Binds the fragment's single recommend-sites field to the recommend_layout view and clears it on
 * unbind. The lookup throws if that id is missing or is not a NavSitesLayout.
 */
package com.veltetor.homepages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import com.veltetor.homepages.view.NavSitesLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltetor.R;

public class LegacyQuickLinksFragment_ViewBinding implements Unbinder {
  private LegacyQuickLinksFragment target;

  @UiThread
  public LegacyQuickLinksFragment_ViewBinding(LegacyQuickLinksFragment target, View source) {
    this.target = target;

    target.mRecommendSitesView = Utils.findRequiredViewAsType(source, R.id.recommend_layout, "field 'mRecommendSitesView'", NavSitesLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LegacyQuickLinksFragment target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the reference lets the view be released with the fragment's layout.
    target.mRecommendSitesView = null;
  }
}
