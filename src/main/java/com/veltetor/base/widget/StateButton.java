/*
 * Builds a StateListDrawable background from three rounded GradientDrawables, one per state, at
 * construction. The setters recolour those same shapes in place, so a colour change shows without
 * rebuilding the background. Every stroke setter uses one width computed from the screen density.
 */
package com.veltetor.base.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button whose background is a rounded shape with its own fill and stroke colour for the
 * normal, pressed and disabled ("unable") states.
 */
public class StateButton extends AppCompatButton {

    private final GradientDrawable normal = new GradientDrawable();
    private final GradientDrawable pressed = new GradientDrawable();
    private final GradientDrawable unable = new GradientDrawable();
    private final int strokeWidth;

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // At least one pixel, so density 0.75 gets 1 instead of truncating to 0.
        strokeWidth = Math.max(1, (int) density);
        // A 4dp corner radius, e.g. 12 px at density 3.
        float radius = 4 * density;
        normal.setCornerRadius(radius);
        pressed.setCornerRadius(radius);
        unable.setCornerRadius(radius);
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first matching item, so disabled comes before pressed and a
        // disabled button never shows the pressed look; the empty set, listed last, matches every
        // other state.
        background.addState(new int[]{-android.R.attr.state_enabled}, unable);
        background.addState(new int[]{android.R.attr.state_pressed}, pressed);
        background.addState(new int[]{}, normal);
        setBackground(background);
    }

    public void setNormalBackgroundColor(int color) {
        normal.setColor(color);
    }

    public void setPressedBackgroundColor(int color) {
        pressed.setColor(color);
    }

    public void setUnableBackgroundColor(int color) {
        unable.setColor(color);
    }

    public void setNormalStrokeColor(int color) {
        normal.setStroke(strokeWidth, color);
    }

    public void setPressedStrokeColor(int color) {
        pressed.setStroke(strokeWidth, color);
    }

    public void setUnableStrokeColor(int color) {
        unable.setStroke(strokeWidth, color);
    }
}
