/*
 * Detects a downward pull over the navigation area. onInterceptTouchEvent watches each gesture and
 * takes it over once the finger moves down by more than the touch slop and more down than
 * sideways. From then on, onTouchEvent reports the pull distance to the OnPullListener on every
 * move and calls onRelease on up or cancel. Both methods share the pulling flag, which is reset on
 * each down and after release.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 网址导航区域：向下拖动时报告拖动距离，松手时报告结束
 */
public class NavHeaderRefreshLayout extends FrameLayout {
    /**
     * Scaled touch slop in pixels: the least downward movement that counts as a pull.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean pulling;
    private OnPullListener pullListener;

    public interface OnPullListener {
        void onPull(float offset);

        void onRelease();
    }

    public NavHeaderRefreshLayout(Context context) {
        this(context, null);
    }

    public NavHeaderRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPullListener(OnPullListener pullListener) {
        this.pullListener = pullListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // With a slop of 8 px, moving 20 px down and 5 px right starts a pull, while 20
                // down and 30 right does not, so sideways gestures stay with the children.
                if (dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child, so later moves arrive in
        // onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down keeps a gesture that no child took, so its moves reach
                // this method.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && event.getY() - downY > touchSlop) {
                    pulling = true;
                }
                if (pulling && pullListener != null) {
                    // The offset is clamped at 0, so moving back above the start point reports 0
                    // rather than a negative distance.
                    pullListener.onPull(Math.max(0, event.getY() - downY));
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling && pullListener != null) {
                    pullListener.onRelease();
                }
                pulling = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
