/*
 * Binds the fragment's two fields, its container and its sites layout, by id under the given root
 * and clears both on unbind. Each lookup throws if its id is missing or has the wrong type.
 */
package com.veltetor.homepages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import com.veltetor.homepages.view.NavSitesLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltetor.R;

public class NavSitesFragment_ViewBinding implements Unbinder {
  private NavSitesFragment target;

  @UiThread
  public NavSitesFragment_ViewBinding(NavSitesFragment target, View source) {
    this.target = target;

    target.mNavContainLayout = Utils.findRequiredViewAsType(source, R.id.nav_contain, "field 'mNavContainLayout'", FrameLayout.class);
    // The same recommend_layout id is bound by the legacy quick-links fragment as well.
    target.mNavSitesLayout = Utils.findRequiredViewAsType(source, R.id.recommend_layout, "field 'mNavSitesLayout'", NavSitesLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NavSitesFragment target = this.target;
    // A repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavContainLayout = null;
    target.mNavSitesLayout = null;
  }
}
