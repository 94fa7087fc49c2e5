/*
 * On every draw, clips the image to a rounded rectangle the size of the view; setCircleParams sets
 * the radius and asks for a redraw.
 */
package com.veltetor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The page picture of a tab card: the picture is clipped to rounded corners.
 */
public class TabSwitcherScreenshotImageView extends ImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public TabSwitcherScreenshotImageView(Context context) {
        super(context);
    }

    public TabSwitcherScreenshotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The corner radius in pixels. */
    public void setCircleParams(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of zero or less skips clipping and draws the plain image.
        if (radius > 0) {
            // The path is rebuilt on each draw from the current size: a 200 by 100 view with
            // radius 12 clips to that rectangle with 12 px corners.
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
