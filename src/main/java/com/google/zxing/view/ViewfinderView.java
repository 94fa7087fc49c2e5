/*
 * Paints the scan overlay on every draw pass: it reads the framing rect from the CameraManager
 * singleton, dims the area outside it and marks its corners, with sizes given in dp and converted
 * by the density read once in the constructor. drawViewfinder only invalidates, so each redraw
 * reads the rect afresh.
 */
package com.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.google.zxing.camera.CameraManager;

/**
 * Draws the scanner's frame over the camera preview: the screen outside the framing rect is
 * dimmed and the rect gets a bright corner at each of its four corners.
 */
public class ViewfinderView extends View {
    /**
     * The alpha byte 0x99 (153 of 255) lets the preview show through the dimmed area.
     */
    private static final int MASK_COLOR = 0x99000000;
    private static final int CORNER_COLOR = 0xFF2BB24C;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, read once, so corner sizes stay as they were at construction.
     */
    private final float density;

    public ViewfinderView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the parent's size for EXACTLY and AT_MOST specs, so the overlay
        // fills whatever space it is offered.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = CameraManager.getInstance(getContext()).getFramingRect();
        // With no framing rect, neither the mask nor the corners are drawn.
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        // The four bands tile the outside of the frame without overlap: top and bottom span the
        // full width, the sides only the frame's height, so the translucent mask is never painted
        // twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(CORNER_COLOR);
        // The casts truncate: at density 2.0 a bar is 40 px long and 6 px thick; at 1.5 it is 30
        // and 4.
        int length = (int) (20 * density);
        int thick = (int) (3 * density);
        // Each corner is a horizontal bar and a vertical bar, both starting at the corner and
        // running inward, so every mark lies inside the frame.
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - length, frame.right, frame.bottom, paint);
    }
}
