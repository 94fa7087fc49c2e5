/*
 * Binds the fragment's view fields to views found by id under the given root, and clears them
 * again on unbind. Each lookup throws if the id is missing or the view is of another type, and the
 * quoted field name appears in that error.
 */
package com.veltetor.gamepark;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltetor.R;
import com.veltetor.starunion.download.widget.StarTitleBar;
import com.widget2345.ui.refreshlayout.UIRefreshLayout;

public class BridgeWebViewFragment_ViewBinding implements Unbinder {
  private BridgeWebViewFragment target;

  @UiThread
  public BridgeWebViewFragment_ViewBinding(BridgeWebViewFragment target, View source) {
    // The target is kept so that unbind can null the same fields later.
    this.target = target;

    target.mWebviedContainer = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'mWebviedContainer'", FrameLayout.class);
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, "field 'mSmartRefreshLayout'", UIRefreshLayout.class);
    // The title bar field is bound to the view with id webview_process, so the layout must give
    // that id to a StarTitleBar.
    target.mStarTitleBar = Utils.findRequiredViewAsType(source, R.id.webview_process, "field 'mStarTitleBar'", StarTitleBar.class);
    target.mErrorPageContainer = Utils.findRequiredViewAsType(source, R.id.live_error_page, "field 'mErrorPageContainer'", FrameLayout.class);
    target.mBackBtn = Utils.findRequiredViewAsType(source, R.id.iv_title_back, "field 'mBackBtn'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleView'", TextView.class);
    target.mFullscreenLeftBack = Utils.findRequiredViewAsType(source, R.id.iv_fullscreen_left_back, "field 'mFullscreenLeftBack'", ImageView.class);
    target.mFullscreenRigthBack = Utils.findRequiredViewAsType(source, R.id.iv_fullscreen_right_back, "field 'mFullscreenRigthBack'", ImageView.class);
    target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mTitleLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BridgeWebViewFragment target = this.target;
    // A second unbind throws here, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so any later unbind call fails fast at the check above.
    this.target = null;

    // Once these fields are null, the fragment no longer holds its destroyed views; code that runs
    // after unbind must not use them.
    target.mWebviedContainer = null;
    target.mSmartRefreshLayout = null;
    target.mStarTitleBar = null;
    target.mErrorPageContainer = null;
    target.mBackBtn = null;
    target.mTitleView = null;
    target.mFullscreenLeftBack = null;
    target.mFullscreenRigthBack = null;
    target.mTitleLayout = null;
  }
}
