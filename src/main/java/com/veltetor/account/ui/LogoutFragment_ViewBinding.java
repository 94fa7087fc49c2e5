/*
 * Attaches a LogoutFragment's view fields to the views of an inflated layout and later detaches
 * them. The constructor looks up each view under source by resource id and writes it straight into
 * the fragment's fields, so the fragment must already exist and the layout must contain every id.
 * unbind then drops the link to the fragment and sets the same fields back to null. Views are
 * bound once per instance, and unbind may be called only once after that.
 */
package com.veltetor.account.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltetor.R;
import com.veltetor.account.view.CircleImageView;
import com.veltetor.view.TitleBarLayout;

public class LogoutFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses the null value to detect a second call.
   */
  private LogoutFragment target;

  /**
   * Must run on the UI thread, with source being the root of the fragment's inflated layout. Each
   * lookup is required, so a missing id fails here rather than later as a null field.
   */
  @UiThread
  public LogoutFragment_ViewBinding(LogoutFragment target, View source) {
    this.target = target;

    // The quoted text names the field only for the error message. The class argument casts the
    // found view, so a view of another type under this id fails at this point.
    target.mScrollRoot = Utils.findRequiredViewAsType(source, R.id.scroll_layout, "field 'mScrollRoot'", ScrollView.class);
    target.mLayoutUserInfo = Utils.findRequiredViewAsType(source, R.id.layout_user_info, "field 'mLayoutUserInfo'", RelativeLayout.class);
    target.mImgPortrait = Utils.findRequiredViewAsType(source, R.id.img_portrait, "field 'mImgPortrait'", CircleImageView.class);
    target.mTvUserName = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'mTvUserName'", TextView.class);
    target.mLayoutSyncBookmark = Utils.findRequiredViewAsType(source, R.id.layout_sync_bookmark, "field 'mLayoutSyncBookmark'", RelativeLayout.class);
    target.mImgBookmark = Utils.findRequiredViewAsType(source, R.id.img_bookmark, "field 'mImgBookmark'", ImageView.class);
    target.mTvBookmarkInfo = Utils.findRequiredViewAsType(source, R.id.tv_sync_bookmark_info, "field 'mTvBookmarkInfo'", TextView.class);
    target.mTvBookmarkTime = Utils.findRequiredViewAsType(source, R.id.tv_sync_bookmark_time, "field 'mTvBookmarkTime'", TextView.class);
    target.mLayoutGift = Utils.findRequiredViewAsType(source, R.id.layout_gift, "field 'mLayoutGift'", RelativeLayout.class);
    // Divider, shadow and stub views are bound as plain View with no cast, so any view type under
    // these ids is accepted.
    target.mTvDivider1 = Utils.findRequiredView(source, R.id.view_divider1, "field 'mTvDivider1'");
    target.mImgGift = Utils.findRequiredViewAsType(source, R.id.img_gift, "field 'mImgGift'", ImageView.class);
    target.mTvGift = Utils.findRequiredViewAsType(source, R.id.tv_gift, "field 'mTvGift'", TextView.class);
    target.mImgGiftArrow = Utils.findRequiredViewAsType(source, R.id.img_gift_arrow, "field 'mImgGiftArrow'", ImageView.class);
    target.mRelStarUnion = Utils.findRequiredViewAsType(source, R.id.rel_star_union, "field 'mRelStarUnion'", RelativeLayout.class);
    target.mTvDivider2 = Utils.findRequiredView(source, R.id.view_divider2, "field 'mTvDivider2'");
    target.mIvStarUnion = Utils.findRequiredViewAsType(source, R.id.iv_star_union, "field 'mIvStarUnion'", ImageView.class);
    target.mTvStarUnionLeft = Utils.findRequiredViewAsType(source, R.id.tv_star_union_left, "field 'mTvStarUnionLeft'", TextView.class);
    target.mTvStarUnionRight = Utils.findRequiredViewAsType(source, R.id.tv_star_union_right, "field 'mTvStarUnionRight'", TextView.class);
    target.mIvStarUnionArrow = Utils.findRequiredViewAsType(source, R.id.iv_star_union_arrow, "field 'mIvStarUnionArrow'", ImageView.class);
    target.mTitleBarLayout = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBarLayout'", TitleBarLayout.class);
    target.mViewShadow = Utils.findRequiredView(source, R.id.top_shadow, "field 'mViewShadow'");
    target.mUserCenterPageText = Utils.findRequiredViewAsType(source, R.id.tv_user_center_page_text, "field 'mUserCenterPageText'", TextView.class);
    target.mImmersionBarStub = Utils.findRequiredView(source, R.id.immersion_bar_stub_login_out, "field 'mImmersionBarStub'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LogoutFragment target = this.target;
    // A second unbind throws instead of passing silently, which exposes mismatched bind and unbind
    // calls.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field lets the fragment outlive its views without holding them. Any field
    // left out here would keep its view reachable after unbind.
    target.mScrollRoot = null;
    target.mLayoutUserInfo = null;
    target.mImgPortrait = null;
    target.mTvUserName = null;
    target.mLayoutSyncBookmark = null;
    target.mImgBookmark = null;
    target.mTvBookmarkInfo = null;
    target.mTvBookmarkTime = null;
    target.mLayoutGift = null;
    target.mTvDivider1 = null;
    target.mImgGift = null;
    target.mTvGift = null;
    target.mImgGiftArrow = null;
    target.mRelStarUnion = null;
    target.mTvDivider2 = null;
    target.mIvStarUnion = null;
    target.mTvStarUnionLeft = null;
    target.mTvStarUnionRight = null;
    target.mIvStarUnionArrow = null;
    target.mTitleBarLayout = null;
    target.mViewShadow = null;
    target.mUserCenterPageText = null;
    target.mImmersionBarStub = null;
  }
}
