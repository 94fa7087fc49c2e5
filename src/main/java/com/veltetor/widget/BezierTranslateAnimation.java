/*
 * Moves a view along a quadratic Bézier curve instead of a straight line. initialize resolves the
 * four from/to values against the view and parent sizes and builds a start point, an end point and
 * a control point. applyTransformation evaluates the curve at each interpolated time and writes
 * the result as a matrix translation. The control point takes the end X and the start Y, so the
 * path bends like a corner between the two points.
 */
package com.veltetor.widget;

import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class BezierTranslateAnimation extends Animation {
    // fromX的类型
    private int fromXType = ABSOLUTE;
    private int toXType = ABSOLUTE;

    private int fromYType = ABSOLUTE;
    private int toYType = ABSOLUTE;

    // fromX的值
    private float fromXValue = 0.0f;
    private float toXValue = 0.0f;

    private float fromYValue = 0.0f;
    private float toYValue = 0.0f;
    private PointF startPoint;
    private PointF endPoint;
    private PointF controlPoint;
    private float startX;
    /**
     * endY holds the resolved horizontal end value and endY2 the vertical one; both feed endPoint.
     */
    private float endY;
    private float startY;
    private float endY2;

    public BezierTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
                                    int fromYType, float fromYValue, int toYType, float toYValue) {
        this.fromXValue = fromXValue;
        this.toXValue = toXValue;
        this.fromYValue = fromYValue;
        this.toYValue = toYValue;

        this.fromXType = fromXType;
        this.toXType = toXType;
        this.fromYType = fromYType;
        this.toYType = toYType;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        if (transformation == null) {
            return;
        }
        float x = interpolate(interpolatedTime, startPoint.x, controlPoint.x, endPoint.x);
        float y = interpolate(interpolatedTime, startPoint.y, controlPoint.y, endPoint.y);
        transformation.getMatrix().setTranslate(x, y);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        startX = resolveSize(fromXType, fromXValue, width, parentWidth);
        endY = resolveSize(toXType, toXValue, width, parentWidth);
        startY = resolveSize(fromYType, fromYValue, height, parentHeight);
        endY2 = resolveSize(toYType, toYValue, height, parentHeight);

        startPoint = new PointF(startX, startY);
        endPoint = new PointF(endY, endY2);
        controlPoint = new PointF(endY, startY);// 原点为左上
    }

    /**
     * Computes the standard quadratic Bézier, (1-t)²·start + 2(1-t)t·control + t²·end, and rounds
     * it to a whole pixel. For example, at t=0.5 with start 0, control 100 and end 100 it gives 0
     * + 50 + 25 = 75.
     */
    private long interpolate(float t, float start, float control, float end) {
        return Math.round(Math.pow(1 - t, 2) * start + 2 * (1 - t) * t * control
                + Math.pow(t, 2) * end);
    }
}
