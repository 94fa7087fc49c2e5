/*
 * Draws RING_COUNT filled circles in the centre of the view. Each circle grows from nothing to
 * half the shorter side while its alpha falls from the colour's own alpha to zero. startRipple
 * runs an endless linear animator from 0 to 1; each update stores the value in phase and redraws.
 * onDraw offsets each ring by i/RING_COUNT of a cycle, so the rings stay evenly spaced. stopRipple
 * cancels and drops the animator, and onDraw draws nothing while it is null, so a stopped view is
 * blank; detaching from the window stops it as well.
 */
package com.veltetor.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.veltetor.R;

/**
 * Rings that keep spreading out from the centre and fading, like water, from startRipple
 * until stopRipple (shown around the speech button while it listens).
 */
public class WaterRippleView extends View {

    private static final int RING_COUNT = 3;
    private static final long CYCLE_DURATION = 2000L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private ValueAnimator animator;
    private float phase;

    public WaterRippleView(Context context) {
        this(context, null);
    }

    public WaterRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color = ContextCompat.getColor(context, R.color.base_water_ripple);
        paint.setStyle(Paint.Style.FILL);
    }

    public void startRipple() {
        // A second call while the animation runs keeps the current animator instead of stacking
        // another animator and update listener.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            // Example with phase 0.5: the fractions are 0.5, 0.833 and 0.167 (1.167 wraps through
            // % 1f), so the ring at 0.833 is nearly full size and nearly transparent.
            float fraction = (phase + (float) i / RING_COUNT) % 1f;
            // The alpha comes from the top byte of the ARGB colour and is scaled down as the ring
            // grows; a colour alpha of 200 at fraction 0.25 gives 150, and the next line keeps the
            // RGB bits and replaces only the alpha.
            int alpha = (int) (((color >>> 24) & 0xff) * (1f - fraction));
            paint.setColor((color & 0x00ffffff) | (alpha << 24));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endless animator, which would otherwise keep running and invalidating after
        // the view has left the window.
        stopRipple();
        super.onDetachedFromWindow();
    }
}
