/*
 * A bottom-anchored dialog that hosts a share panel supplied by a BaseShare and slides it up when
 * shown. setShareContent has to be called before the dialog is first created, because onCreate is
 * where the content's root view is placed into the container. show refuses to open unless
 * ActivityUtils accepts the owner activity, then stretches the window to fill the screen and runs
 * an entrance animation on the container. The window flags set in onCreate let the dialog draw
 * under the status bar.
 */
package com.veltetor.share;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ResourceUtils;

public class ShareDialog extends Dialog {
	/**
	 * Checked by show before every display. It is taken from the constructor's context when that
	 * is an Activity.
	 */
	private Activity ownerActivity;
	private BaseShare shareContent;
	private FrameLayout shareContainer;
	private float contentHeight = 70;
	private double peekHeight = 170;
	private double bottomPadding = 14;

	public ShareDialog(@NonNull Context context) {
		super(context, R.style.
				share_dialog);
		if (context instanceof Activity) {
			ownerActivity = (Activity) context;
		} else {
			// Falls back to the owner that Dialog itself recorded.
			ownerActivity = getOwnerActivity();
		}
		Window window = getWindow();
		if(window != null){
			// Anchors the window to the bottom edge before any layout is inflated.
			window.setGravity(Gravity.BOTTOM);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the decor view already has its system UI flags when the
		// layout is attached.
		setupWindowFlags();
		setContentView(R.layout.share_popup_layout);
		shareContainer = (FrameLayout) findViewById(R.id.view_share);

		// Content set after onCreate has run is not added here. removeAllViews keeps exactly one
		// panel in the container if onCreate runs again.
		if (shareContent != null && shareContainer != null) {
			shareContainer.removeAllViews();
			if (shareContent.getDialogRootView() != null) {
				shareContainer.addView(shareContent.getDialogRootView());
			}
		}

	}

	@Override
	public void show() {
		// An invalid owner makes show a no-op, and no animation runs.
		if(!ActivityUtils.isActivityValid(ownerActivity)){
			return;
		}
		try {
			// If the window cannot be added, the exception is logged and the method returns before
			// touching the window or the animations.
			super.show();
		}catch (Exception e){
			e.printStackTrace();
			return;
		}

		Window window = getWindow();
		if(window != null){
			// Applied after super.show, so the full-screen size replaces whatever size the window
			// got from the style.
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(params);
		}

		// Trace of the entrance: the container starts 360dp below its resting place and
		// decelerates to 15dp above it in 200 ms. elasticAnim then settles it from -15dp back to 0
		// in another 200 ms.
		ObjectAnimator offscreenAnim = ObjectAnimator.ofFloat(shareContainer, "translationY",
				new float[]{ResourceUtils.getDimen(Browser.getApplication(), R.dimen.dimen_360dp), -ResourceUtils.getDimen(Browser.getApplication(), R.dimen.dimen_15dp)});
		offscreenAnim.setInterpolator(new DecelerateInterpolator());
		offscreenAnim.setDuration(200);

		ObjectAnimator elasticAnim = ObjectAnimator.ofFloat(shareContainer, "translationY",
				new float[]{-ResourceUtils.getDimen(Browser.getApplication(), R.dimen.dimen_15dp), 0});
		elasticAnim.setDuration(200);
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(shareContainer, View.ALPHA, new float[]{0.0f, 1.0f});
		alphaAnim.setDuration(400);

		AnimatorSet animatorSet = new AnimatorSet();
		// with() binds alphaAnim to the play() node, offscreenAnim, not to elasticAnim. The fade
		// therefore starts at 0 ms and lasts 400 ms, spanning both 200 ms slides.
		animatorSet.play(offscreenAnim).before(elasticAnim).with(alphaAnim);
		animatorSet.start();
	}


	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void setShareContent(BaseShare shareContent){
		this.shareContent = shareContent;
	}

	private void setupWindowFlags() {
		// On Lollipop and later, LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content extend
		// under the status bar. setStatusBarColor only takes effect together with
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, and here it paints the bar transparent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			View decorView = window.getDecorView();
			int systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			decorView.setSystemUiVisibility(systemUiFlags);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			// Older releases have no status bar colour API, so the translucent status flag is used
			// instead.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
