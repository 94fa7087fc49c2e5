/*
 * Declares what a pull-to-refresh loading view must offer: resetting its state, setting the pull,
 * release and refreshing labels, a sub-header, a last-updated label, and the loading drawable.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void reset();

	public void setSubHeaderText(CharSequence subSequence);

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

}
