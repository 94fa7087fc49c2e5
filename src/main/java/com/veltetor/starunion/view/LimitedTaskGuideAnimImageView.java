/*
 * Loops two arrow frames as the view's background, started and stopped from the visibility
 * callback. Every constructor creates the drawable once through the static factory and keeps it in
 * a field, so the callback controls the same instance that is installed.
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

/**
 * 限时任务引导动画上下箭头
 * onVisibilityChanged处于显示状态时开始动画，当处于非显示状态时结束动画
 */
public class LimitedTaskGuideAnimImageView extends ImageView {

    /**
     * Null when the factory bailed out, in which case the callback does nothing in either
     * direction.
     */
    private AnimationDrawable frameAnimation;

    public LimitedTaskGuideAnimImageView(Context context) {
        super(context);
        initFrameAnimation(context);
    }

    public LimitedTaskGuideAnimImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFrameAnimation(context);
    }

    public LimitedTaskGuideAnimImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFrameAnimation(context);
    }

    private void initFrameAnimation(Context context) {
        frameAnimation = createFrameAnimation(context);
        this.setBackgroundDrawable(frameAnimation);
    }

    /**
     * Gives up with null on a missing context or missing resources. Each frame shows for 500 ms,
     * so the down-arrow pair repeats once per second, and one-shot is off so the loop never ends
     * on its own.
     */
    private static AnimationDrawable createFrameAnimation(Context context) {
        if (context == null)
            return null;
        AnimationDrawable imageAnim = new AnimationDrawable();
        Resources res = context.getResources();
        if (res == null)
            return null;
        imageAnim.setOneShot(false);
        Drawable frame1 = res.getDrawable(R.drawable.downarrow_1);
        Drawable frame2 = res.getDrawable(R.drawable.downarrow_2);
        imageAnim.addFrame(frame1, 500);
        imageAnim.addFrame(frame2, 500);
        return imageAnim;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // The visibility passed in belongs to changedView, which may be this view or an ancestor.
        // The isRunning checks keep a repeated VISIBLE from restarting the loop.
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
