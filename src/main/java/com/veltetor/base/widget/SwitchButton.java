/*
 * A CompoundButton drawn by hand. onMeasure asks for 44x24 dp plus padding. onDraw paints a
 * pill-shaped track whose colour blends from the off colour to the on colour, plus a round thumb
 * placed by position. setChecked, which taps reach through CompoundButton's toggle, sets position
 * at once or animates it from its current value. Every change of position invalidates the view.
 */
package com.veltetor.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.veltetor.R;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap toggles it; the thumb
 * slides over the animation duration (0, the default, moves it at once).
 */
public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int onColor;
    private final int offColor;
    private final int thumbColor;
    private final int defaultWidth;
    private final int defaultHeight;

    private boolean initialized;
    private long animationDuration;
    private ValueAnimator animator;
    /** 0 = thumb at the off end, 1 = at the on end. */
    private float position;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onColor = ContextCompat.getColor(context, R.color.base_switch_on);
        offColor = ContextCompat.getColor(context, R.color.base_switch_off);
        thumbColor = ContextCompat.getColor(context, R.color.base_switch_thumb);
        float density = getResources().getDisplayMetrics().density;
        defaultWidth = (int) (44 * density);
        defaultHeight = (int) (24 * density);
        setClickable(true);
        setBackground(null);
        // Matches the thumb to a checked state the super constructor may have set from layout
        // attributes.
        position = isChecked() ? 1f : 0f;
        initialized = true;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    @Override
    public void setChecked(boolean checked) {
        // Captured before super changes the state, since afterwards the two would always match.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (!changed || !initialized) {
            // Also reached from the super constructor; the constructor then sets the position.
            return;
        }
        float target = checked ? 1f : 0f;
        if (animator != null) {
            animator.cancel();
        }
        // With no duration, or before the first layout, the thumb jumps straight to the target.
        if (animationDuration <= 0 || !ViewCompat.isLaidOut(this)) {
            position = target;
            invalidate();
            return;
        }
        // Starting from the current position lets a toggle during a running animation turn back
        // from mid-track.
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact parent size wins, an at-most limit caps the default, and an unspecified spec
        // takes the default as it is.
        setMeasuredDimension(resolveSize(defaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Padding that leaves no room skips drawing entirely.
        if (right <= left || height <= 0) {
            return;
        }
        float radius = height / 2f;
        rect.set(left, top, right, bottom);
        paint.setColor(blend(offColor, onColor, position));
        canvas.drawRoundRect(rect, radius, radius, paint);

        // E.g. a 48 px high track gives a radius of 24, an inset of 4 and a thumb radius of 20;
        // the thumb centre travels from left+24 to right-24 as position goes from 0 to 1.
        float inset = height / 12f;
        float thumbRadius = radius - inset;
        float cx = left + radius + (right - left - 2 * radius) * position;
        paint.setColor(thumbColor);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel is masked to 0-255 and interpolated linearly, then truncated, e.g. a
        // channel going from 0 to 200 at fraction 0.25 gives 50.
        int a = (int) (((from >>> 24) & 0xff) + ((((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * fraction));
        int r = (int) (((from >> 16) & 0xff) + ((((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * fraction));
        int g = (int) (((from >> 8) & 0xff) + ((((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * fraction));
        int b = (int) ((from & 0xff) + (((to & 0xff) - (from & 0xff)) * fraction));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
