/*
 * Binds a DragNavSiteViewHolder to its item view by looking up the image, title and remove-button
 * views by id and storing them in the holder's fields. unbind later sets those fields to null
 * again, and the constructor must run before unbind.
 */
package com.veltetor.homepages.navsiteutils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltetor.R;

public class DragNavSiteGridAdapter$DragNavSiteViewHolder_ViewBinding implements Unbinder {
  private DragNavSiteGridAdapter.DragNavSiteViewHolder target;

  @UiThread
  public DragNavSiteGridAdapter$DragNavSiteViewHolder_ViewBinding(DragNavSiteGridAdapter.DragNavSiteViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type, so a layout without any of these three views can't be bound.
    target.image = Utils.findRequiredViewAsType(source, R.id.nav_site_img, "field 'image'", ImageView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.nav_site_title, "field 'titleText'", TextView.class);
    target.removeImg = Utils.findRequiredViewAsType(source, R.id.nav_site_remove_btn, "field 'removeImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DragNavSiteGridAdapter.DragNavSiteViewHolder target = this.target;
    // A second unbind throws, because the first one sets target to null before it clears the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.titleText = null;
    target.removeImg = null;
  }
}
