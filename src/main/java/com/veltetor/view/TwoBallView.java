/*
 * Draws two balls mirrored around the view's centre; pullPercent sets their spacing and angle sets
 * their direction. pull spreads them along the horizontal line as the user drags. startAnimator
 * fixes the spacing at full and turns the angle round and round until stopAnimator or detachment
 * cancels it.
 */
package com.veltetor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The pull-to-refresh indicator of the H5 pages: two balls that move apart as the page is pulled
 * down and circle each other while the page refreshes.
 */
public class TwoBallView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float pullPercent;
    private float angle;
    private ValueAnimator animator;

    public TwoBallView(Context context) {
        this(context, null);
    }

    public TwoBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
    }

    public void setBallColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** 0 at rest, 1 when pulled the header's height; more when pulled further. */
    public void pull(float percent) {
        // The value is clamped to 0..1, so pulling past the header height keeps full spacing;
        // angle 0 lays the balls side by side.
        pullPercent = Math.max(0f, Math.min(percent, 1f));
        angle = 0f;
        invalidate();
    }

    public void startAnimator() {
        // Any running animator is cancelled first, so only one ever drives angle.
        stopAnimator();
        pullPercent = 1f;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(800);
        // One full turn every 800 ms, repeated without end at a constant speed.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it is cancelled when the view leaves the window.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        // For an 80 by 40 view at full pull, radius is 5 and distance 7.5; at angle 90 the balls
        // sit at (40, 12.5) and (40, 27.5).
        float distance = radius * 1.5f * pullPercent;
        double rad = Math.toRadians(angle);
        float dx = (float) (Math.cos(rad) * distance);
        float dy = (float) (Math.sin(rad) * distance);
        canvas.drawCircle(cx - dx, cy - dy, radius, paint);
        canvas.drawCircle(cx + dx, cy + dy, radius, paint);
    }
}
