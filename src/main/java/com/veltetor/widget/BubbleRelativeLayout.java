/*
 * Draws a white speech-bubble background behind the children of a RelativeLayout: a rounded box
 * plus a triangular leg on one side. The chosen side decides three things that must agree: the
 * extra padding set in applyPadding, the extra size added in onMeasure and the inset of the box in
 * onDraw, so the leg does not cover content. setBubbleParams changes the side and offset and
 * reruns the padding, while setBubbleSize forces an exact measure. All sizes scale with screen
 * density.
 */
package com.veltetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * A speech bubble: a rounded white box with a small leg on one side, offset along that side.
 * The content sits inside the box; the bubble size, when given, is the size of the box.
 */
public class BubbleRelativeLayout extends RelativeLayout {

    public enum BubbleLegOrientation {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Leg length and corner radius are fixed at construction in pixels: with density 2, legSize is
     * 16 and cornerRadius 12.
     */
    private final float legSize;
    private final float cornerRadius;
    private BubbleLegOrientation orientation = BubbleLegOrientation.LEFT;
    private float legOffset;
    private int bubbleWidth;
    private int bubbleHeight;

    public BubbleRelativeLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        legSize = 8 * density;
        cornerRadius = 6 * density;
        paint.setColor(Color.WHITE);
        // A soft translucent black shadow around the bubble, blurred by 2 dp with no offset.
        paint.setShadowLayer(2 * density, 0, 0, 0x33000000);
        // A ViewGroup skips onDraw by default; without this call the bubble would not be painted.
        setWillNotDraw(false);
        applyPadding();
    }

    /** The box's size in pixels; 0 or less keeps the content's size. */
    public void setBubbleSize(int width, int height) {
        bubbleWidth = width;
        bubbleHeight = height;
        requestLayout();
    }

    /** The side of the leg and its place along that side, in pixels from the side's start. */
    public void setBubbleParams(BubbleLegOrientation orientation, float offset) {
        this.orientation = orientation == null ? BubbleLegOrientation.LEFT : orientation;
        this.legOffset = offset;
        applyPadding();
        invalidate();
    }

    /**
     * Padding is half the corner radius on each side, plus the leg length on the leg's side.
     * Example at density 2: pad 6 and leg 16, so a LEFT leg gives padding 22, 6, 6, 6. It has to
     * be redone whenever the side changes, as setBubbleParams does.
     */
    private void applyPadding() {
        int leg = (int) legSize;
        int pad = (int) (cornerRadius / 2);
        setPadding(pad + (orientation == BubbleLegOrientation.LEFT ? leg : 0),
                pad + (orientation == BubbleLegOrientation.TOP ? leg : 0),
                pad + (orientation == BubbleLegOrientation.RIGHT ? leg : 0),
                pad + (orientation == BubbleLegOrientation.BOTTOM ? leg : 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalLeg = orientation == BubbleLegOrientation.LEFT || orientation == BubbleLegOrientation.RIGHT
                ? (int) legSize : 0;
        int verticalLeg = orientation == BubbleLegOrientation.TOP || orientation == BubbleLegOrientation.BOTTOM
                ? (int) legSize : 0;
        // The requested box size grows by the leg only along the leg's axis: a bubble width of 200
        // with a LEFT leg at density 2 measures exactly 216 wide, while the parent's height spec
        // is kept unless a bubble height is set.
        if (bubbleWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(bubbleWidth + horizontalLeg, MeasureSpec.EXACTLY);
        }
        if (bubbleHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(bubbleHeight + verticalLeg, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // The box fills the view except for a strip of legSize on the leg's side, where the leg's
        // tip reaches the view edge.
        RectF box = new RectF(
                orientation == BubbleLegOrientation.LEFT ? legSize : 0,
                orientation == BubbleLegOrientation.TOP ? legSize : 0,
                width - (orientation == BubbleLegOrientation.RIGHT ? legSize : 0),
                height - (orientation == BubbleLegOrientation.BOTTOM ? legSize : 0));
        path.reset();
        path.addRoundRect(box, cornerRadius, cornerRadius, Path.Direction.CW);
        float along;
        switch (orientation) {
            case TOP:
                // The leg's centre is kept far enough from the corners that its base, 2 × legSize
                // wide, stays on the straight part of the edge.
                along = clamp(legOffset, box.left + cornerRadius + legSize, box.right - cornerRadius - legSize);
                path.moveTo(along - legSize, box.top);
                path.lineTo(along, 0);
                path.lineTo(along + legSize, box.top);
                break;
            case BOTTOM:
                along = clamp(legOffset, box.left + cornerRadius + legSize, box.right - cornerRadius - legSize);
                path.moveTo(along - legSize, box.bottom);
                path.lineTo(along, height);
                path.lineTo(along + legSize, box.bottom);
                break;
            case RIGHT:
                along = clamp(legOffset, box.top + cornerRadius + legSize, box.bottom - cornerRadius - legSize);
                path.moveTo(box.right, along - legSize);
                path.lineTo(width, along);
                path.lineTo(box.right, along + legSize);
                break;
            case LEFT:
            default:
                // Example for LEFT at density 2 with height 100: the centre is clamped into
                // 28..72, so an offset of 10 draws at 28 and the tip sits at x 0.
                along = clamp(legOffset, box.top + cornerRadius + legSize, box.bottom - cornerRadius - legSize);
                path.moveTo(box.left, along - legSize);
                path.lineTo(0, along);
                path.lineTo(box.left, along + legSize);
                break;
        }
        // The leg is a separate closed triangle in the same path, so a single fill paints box and
        // leg together.
        path.close();
        canvas.drawPath(path, paint);
        // The background is painted first; the children are drawn afterwards on top of it.
        super.onDraw(canvas);
    }

    private static float clamp(float value, float min, float max) {
        // When the range is empty because the side is too short, the midpoint is used: min 28 and
        // max 12 give 20.
        if (max < min) {
            return (min + max) / 2;
        }
        return Math.max(min, Math.min(value, max));
    }
}
