/*
 * View pager with two switches. The locked flag stops touch handling, touch interception and
 * one-argument page changes. The scrollable flag decides whether child views are asked if they can
 * scroll. An IllegalArgumentException from the base touch handlers is swallowed and treated as not
 * handled.
 */
package com.veltetor.widget;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veltetor.base.widget.LockableViewPager;

public class HomeViewPager extends LockableViewPager {

    private boolean locked = false;
    private  boolean scrollable = true;

    public HomeViewPager(Context context) {
		super(context);
	}
	
	public HomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("scroll_switch", false);

		return  super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        try {
            // When locked, the short-circuit skips the base handler entirely, so no drag state is
            // updated.
            return !locked && super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return !locked && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
	}
    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // While scrollable is true, every view except the pager reports that it cannot scroll, so
        // the pager takes horizontal drags; when false, the base check decides.
        if (v != this && scrollable) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
    @Override
    public void setCanScroll(boolean scrollable){
        this.scrollable = scrollable;
    }


    @Override
    public void setCurrentItem(int page){
        // Only this one-argument form is blocked while locked.
        if (!locked) {
            super.setCurrentItem(page);
        }
    }
}
