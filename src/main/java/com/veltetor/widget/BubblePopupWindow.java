/*
 * Shows a caller-supplied view inside a bubble-shaped layout as a popup next to an anchor view.
 * The constructor sizes the window to wrap its content, wraps the content view in a
 * BubbleRelativeLayout and sets that layout as the window content. toggleAt then either dismisses
 * the popup if it is showing, or picks the bubble leg side opposite the gravity and places the
 * window at screen coordinates taken from the anchor. Instances come from the nested Builder,
 * whose anchor view becomes the bubble's content view.
 */
package com.veltetor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.ScreenUtils;

public class BubblePopupWindow extends PopupWindow {
	private Context context;
	private View contentView;
	private boolean outsideTouchable;
	private int gravity;
	private int width;
	private int height;
	private BubbleRelativeLayout bubbleLayout;

	private int offsetX;
	private int offsetY;

	BubblePopupWindow(Context context, boolean outsideTouchable, int gravity, View contentView, int width, int height,
					  int offsetX, int offsetY) {
		this.context = context;
		this.outsideTouchable = outsideTouchable;
		this.gravity = gravity;
		this.contentView = contentView;
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		initWindow();
	}

	private void initWindow() {
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(outsideTouchable);
		// A transparent drawable keeps the window frame itself invisible, so only the bubble
		// layout is seen.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initContent();
	}

	private void initContent() {
		bubbleLayout = new BubbleRelativeLayout(context);
		bubbleLayout.setBubbleSize(width, height);
		bubbleLayout.setBackgroundColor(Color.TRANSPARENT);
		bubbleLayout.addView(contentView);
		setContentView(bubbleLayout);
	}

	/**
	 * Acts as a toggle: a second call while the window is up dismisses it. The leg faces the
	 * anchor, so TOP gravity puts the leg on the bubble's bottom edge. A gravity outside the four
	 * sides keeps the LEFT leg and shows nothing. star_home_bubble_type only matters for TOP
	 * gravity.
	 */
	public void toggleAt(float offset, View anchorView, int star_home_bubble_type) {
		BubbleRelativeLayout.BubbleLegOrientation orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
		if (!isShowing()) {
			switch (gravity) {
				case Gravity.TOP:
					orientation = BubbleRelativeLayout.BubbleLegOrientation.BOTTOM;
					break;
				case Gravity.BOTTOM:
					orientation = BubbleRelativeLayout.BubbleLegOrientation.TOP;
					break;
				case Gravity.LEFT:
					orientation = BubbleRelativeLayout.BubbleLegOrientation.RIGHT;
					break;
				case Gravity.RIGHT:
					orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
					break;
				default:
					break;
			}
			bubbleLayout.setBubbleParams(orientation, offset);
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);
			switch (gravity) {
				case Gravity.TOP:
					showAtOffset(anchorView, star_home_bubble_type);
					break;
				case Gravity.BOTTOM:
					// Places the bubble's top three quarters of the way down the anchor; for
					// example, an anchor at y=200 with height 80 gives y=260.
					showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] + anchorView.getHeight() * 3 / 4);
					break;
				case Gravity.LEFT:
					// Measures the content first so the bubble's right edge lines up with the
					// anchor's left edge.
					showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - getContentWidth(), location[1] - anchorView.getHeight() / 2);
					break;
				case Gravity.RIGHT:
					showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth(), location[1] - anchorView.getHeight() / 2);
					break;
				default:
					break;
			}
		} else {
			dismiss();
		}
	}

	/**
	 * Each bubble type picks a fixed screen position relative to the anchor, and types outside 0
	 * to 4 show nothing. Type 0 sits directly above the anchor. Types 1 and 2 shift right by half
	 * the screen width less dimen_80dp, with type 2 using the dimen_300dp size as an absolute y.
	 * Type 3 hugs the right screen edge with a dimen_15dp margin, and type 4 centres the content
	 * horizontally.
	 */
	private void showAtOffset(View anchorView, int star_home_bubble_type) {
		if (anchorView == null)
			return;

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		// 按气泡类型决定显示位置
		switch (star_home_bubble_type) {
			case 0:
				showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]
						- getContentHeight());
				break;
			case 1:
				showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + ScreenUtils.getScreenWidth(Browser.getApplication())/2 - ResourceUtils.getDimensionPixelSize(Browser.getApplication(),R.dimen.dimen_80dp),
						location[1] - getContentHeight()+ResourceUtils.getDimensionPixelSize(Browser.getApplication(), R.dimen.dimen_12));
				break;

			case 2:
				showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + ScreenUtils.getScreenWidth(Browser.getApplication())/2 - ResourceUtils.getDimensionPixelSize(Browser.getApplication(),R.dimen.dimen_80dp), ResourceUtils.getDimensionPixelSize(Browser.getApplication(),R.dimen.dimen_300dp));
				break;
			case 3:
				showAtLocation(anchorView, Gravity.NO_GRAVITY, ScreenUtils.getScreenWidth(Browser.getApplication()) - getContentWidth() - ResourceUtils.getDimensionPixelSize(Browser.getApplication(),R.dimen.dimen_15dp),
						location[1] - getContentHeight() - ResourceUtils.getDimensionPixelSize(Browser.getApplication(),R.dimen.star_home_bubble_margin_bottom)+ ResourceUtils.getDimensionPixelSize(Browser.getApplication(),R.dimen.dimen_15dp));
				break;
			case 4:
				showAtLocation(anchorView, Gravity.NO_GRAVITY, (ScreenUtils.getScreenWidth(Browser.getApplication()) - getContentWidth() - ResourceUtils.getDimensionPixelSize(Browser.getApplication(),R.dimen.dimen_5dp))/2,
						location[1] - getContentHeight() - ResourceUtils.getDimensionPixelSize(Browser.getApplication(),R.dimen.star_home_bubble_margin_bottom)+ ResourceUtils.getDimensionPixelSize(Browser.getApplication(),R.dimen.dimen_15dp));
		}
	}

	/**
	 * measure(0, 0) passes unspecified specs, so the height is the content's natural size and is
	 * available even before the window has been shown.
	 */
	private int getContentHeight() {
		getContentView().measure(0, 0);
		return getContentView().getMeasuredHeight();
	}

	private int getContentWidth() {
		getContentView().measure(0, 0);
		return getContentView().getMeasuredWidth();
	}

	/**
	 * Collects popup settings. build passes the anchor view through as the popup's content view,
	 * and any width, height or offset left unset keeps its -1 or -2 default.
	 */
	public static class Builder {
		private Context context;

		private View anchorView;

		private boolean outsideTouchable = false;
		private int gravity = Gravity.TOP;
		private int width = -1;
		private int height = -1;
		private int offsetX = -2;
		private int offsetY = -2;

		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}

		public Builder setOutsideTouchable2(boolean outsideTouchable) {
			this.outsideTouchable = outsideTouchable;
			return this;
		}

		/**
		 * Set the gravity of the BubblePopupWindow related to its anchor view.
		 *
		 * @param gravity One of {@link Gravity#LEFT}, {@link Gravity#TOP},
		 * {@link Gravity#RIGHT} or {@link Gravity#BOTTOM}.
		 * @return The builder object.
		 */
		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder setAnchorView(View anchorView) {
			this.anchorView = anchorView;
			return this;
		}

		public Builder setSize(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder setOffset(int offsetX, int offsetY) {
			this.offsetX = offsetX;
			this.offsetY = offsetY;

			return this;
		}

		public BubblePopupWindow build() {
			return new BubblePopupWindow(context, outsideTouchable, gravity, anchorView, width, height,
					offsetX, offsetY);
		}
	}
}
