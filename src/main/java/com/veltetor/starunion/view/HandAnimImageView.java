/*
 * Shows a looping two-frame hand animation as the view's background and runs it only while the
 * view is reported visible. Each constructor builds the AnimationDrawable once and installs it,
 * and onVisibilityChanged then starts or stops that same instance.
 */
package com.veltetor.starunion.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.veltetor.R;

public class HandAnimImageView extends ImageView {

    /**
     * Shared between setup and the visibility callback. It stays null when no context or resources
     * were available, and both branches of the callback check for that.
     */
    private AnimationDrawable frameAnimation;

    public HandAnimImageView(Context context) {
        super(context);
        initFrameAnimation(context);
    }

    public HandAnimImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFrameAnimation(context);
    }

    public HandAnimImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFrameAnimation(context);
    }

    private void initFrameAnimation(Context context) {
        frameAnimation = createFrameAnimation(context);
        this.setBackgroundDrawable(frameAnimation);
    }

    /**
     * Returns null if the context or its resources are null, which leaves the view without a
     * background. Frames alternate every 200 ms, so one full cycle takes 400 ms, and the cycle
     * repeats because one-shot is off.
     */
    private static AnimationDrawable createFrameAnimation(Context context) {
        if (context == null)
            return null;
        AnimationDrawable imageAnim = new AnimationDrawable();
        Resources res = context.getResources();
        if (res == null)
            return null;
        imageAnim.setOneShot(false);
        Drawable frame1 = res.getDrawable(R.drawable.mission_hand_1);
        Drawable frame2 = res.getDrawable(R.drawable.mission_hand_2);
        imageAnim.addFrame(frame1, 200);
        imageAnim.addFrame(frame2, 200);
        return imageAnim;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            if (frameAnimation != null && !frameAnimation.isRunning()) {
                frameAnimation.start();
            }
        } else {
            if (frameAnimation != null && frameAnimation.isRunning()) {
                frameAnimation.stop();
            }
        }
    }
}
