/*
 * Draws a touch ripple behind one child. startRipple records the touched child and the touch x in
 * this layout's coordinates, then animates progress from 0 to 1 over 400 ms, invalidating on each
 * step. dispatchDraw paints a circle clipped to that child that grows and fades with progress, and
 * the children are drawn over it.
 */
package com.veltetor.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout of tabs that can show a touch ripple behind one of them: a circle that grows
 * from the touch point over the tab and fades out.
 */
public class RippleView extends LinearLayout {

    private static final long RIPPLE_DURATION = 400L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int rippleColor = 0x33000000;
    private ValueAnimator animator;
    private View rippleChild;
    private float rippleX;
    private float progress;

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRippleColor(int color) {
        rippleColor = color;
        invalidate();
    }

    /**
     * @param touchIndex          the index of the touched child
     * @param touchXLocationInTab the touch's x inside that child
     */
    public void startRipple(int touchIndex, int touchXLocationInTab) {
        // An index outside the children is ignored, leaving any ripple in progress alone.
        if (touchIndex < 0 || touchIndex >= getChildCount()) {
            return;
        }
        rippleChild = getChildAt(touchIndex);
        // Converts the child-relative x to layout coordinates, e.g. a child at left 200 touched at
        // 30 gives 230.
        rippleX = rippleChild.getLeft() + touchXLocationInTab;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is drawn at progress 0 or 1, so the circle vanishes when the animation ends.
        if (rippleChild != null && progress > 0f && progress < 1f) {
            int save = canvas.save();
            canvas.clipRect(rippleChild.getLeft(), rippleChild.getTop(), rippleChild.getRight(), rippleChild.getBottom());
            float maxRadius = Math.max(rippleChild.getWidth(), rippleChild.getHeight());
            // Alpha fades linearly: the default alpha of 51 drops to 25 at half progress.
            int alpha = (int) (Color.alpha(rippleColor) * (1f - progress));
            paint.setColor((rippleColor & 0x00ffffff) | (alpha << 24));
            // The circle is centred vertically on the child, and at the end its radius reaches the
            // child's longer side.
            canvas.drawCircle(rippleX, (rippleChild.getTop() + rippleChild.getBottom()) / 2f, maxRadius * progress, paint);
            canvas.restoreToCount(save);
        }
        // Drawing the circle before super puts it under the children; dispatchDraw runs even when
        // the layout has no background.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
