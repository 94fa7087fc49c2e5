/*
 * Watches every touch before the views see it. A press near the left edge, followed by a mostly
 * horizontal release far enough to the right, closes the page. Any other gesture passes on
 * unchanged.
 */
package com.veltetor.setting;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.veltetor.R;
import com.veltetor.base.BaseActivity;

/**
 * A page that closes when the user swipes right from its left edge.
 */
public abstract class SlidingActivity extends BaseActivity {
    private float downX;
    private float downY;
    private boolean fromEdge;
    /**
     * Read only at ACTION_DOWN, so a change takes effect with the next press.
     */
    private boolean canSliding = true;

    /**
     * Turns the swipe-to-close on or off.
     */
    public void setCanSliding(boolean canSliding) {
        this.canSliding = canSliding;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                fromEdge = canSliding && downX < getResources().getDimensionPixelSize(R.dimen.sliding_edge_width);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                // Example on a screen 1080 px wide: the swipe must exceed 360 px. A release 400 px
                // right and 150 px down passes (400 > 300), while 250 px down fails (400 < 500).
                if (fromEdge && dx > getResources().getDisplayMetrics().widthPixels / 3f && dx > 2 * dy
                        && dx > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    fromEdge = false;
                    finish();
                    // The up event is consumed, so the views under the finger never receive it.
                    return true;
                }
                fromEdge = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
