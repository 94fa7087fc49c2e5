/*
 * Tracks a scroll offset against a fixed threshold and reports progress toward it, capped at 1.
 */
package com.veltetor.homepages.navsiteutils;

import android.content.Context;

import com.veltetor.base.utils.DensityUtils;

public class NavSiteScrollHelper {
    private float scrollOffset;
    private int threshold;

    public NavSiteScrollHelper(Context context) {
        threshold = DensityUtils.dip2px(context, 160.0F);
    }

    /**
     * Scales down the drag distance to a quarter.
     */
    public int scaleDelta(float delta) {
        // The float is truncated before the integer division, so 7.9 becomes 7 / 4 = 1.
        return (int) delta / 4;
    }

    public void setScrollOffset(float scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public boolean isPastThreshold() {
        return scrollOffset >= threshold;
    }

    public float getProgress() {
        // With a threshold of 480, an offset of 240 gives 0.5. At or past the threshold the result
        // is 1.
        return isPastThreshold() ? 1:scrollOffset / threshold;
    }
}
