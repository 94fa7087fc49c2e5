/*
 * ViewPager whose user swiping can be switched off. While isScrollable is false, touch handling
 * and interception both return false without reaching ViewPager, so drags neither turn pages nor
 * get taken from child views.
 */
package com.veltetor.module.novel.banner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *
 *          控制ViewPage滚动
 */

public class BannerViewPager extends ViewPager {

    //是否开启滚动，默认开启
    private boolean isScrollable = true;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The short-circuit skips super entirely, so ViewPager never sees the event while
        // scrolling is off.
        return isScrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isScrollable && super.onInterceptTouchEvent(ev);
    }



    /**
     * Takes effect from the next touch event. It blocks only touch, so setCurrentItem still moves
     * pages.
     */
    public void setScrollable(boolean scrollable) {
        isScrollable = scrollable;
    }
}
