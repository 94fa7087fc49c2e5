/*
 * Builds one equal-width TextView tab per page of a ViewPager's adapter and listens to that pager
 * to move an underline. currentTab and currentOffset hold the underline's place; scrolling moves
 * it smoothly, while a selection, a tap or setCurrentTab also recolors the tab texts. Every pager
 * event is forwarded to the single listener set through setOnPageChangeListener. setTextSize and
 * setNightModel can be called before or after setViewPager, since the stored size and colors are
 * reapplied.
 */
package com.veltetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.R;

/**
 * Tabs above a ViewPager, one per page title, with a line under the current one. A tap on a tab
 * shows its page.
 */
public class PagerSlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final Paint indicatorPaint = new Paint();
    private int currentTab;
    private float currentOffset;
    /**
     * Text size in pixels; 0 leaves the TextView default.
     */
    private int textSize;
    private boolean nightMode;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(getResources().getColor(R.color.A01));
    }

    /**
     * The pager should already have its adapter; with no adapter the strip is emptied and gets no
     * tabs. Titles are read only here, so later adapter changes show up only after another call.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            if (textSize > 0) tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position, true);
                }
            });
            // Width 0 with weight 1 splits the strip equally between the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        currentTab = pager.getCurrentItem();
        updateTabs();
    }

    /**
     * Casts every child to TextView, which holds for the tabs built by setViewPager.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setCurrentTab(int position, boolean smoothScroll) {
        if (pager != null) {
            pager.setCurrentItem(position, smoothScroll);
        }
        // The state is set at once rather than waiting for the pager's callbacks; with no pager
        // only the look changes.
        currentTab = position;
        currentOffset = 0;
        updateTabs();
    }

    public void setNightModel(boolean nightMode) {
        this.nightMode = nightMode;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            // The current tab uses the accent color; the others use the night or the day color.
            int color = i == currentTab ? R.color.A01 : (nightMode ? R.color.C011 : R.color.C010);
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(color));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) return;
        View tab = getChildAt(currentTab);
        if (tab == null) return;
        // The underline slides by the scroll fraction: a tab at left 100 and width 200 with offset
        // 0.5 draws from 200 to 400. Its height is 2 dp.
        float left = tab.getLeft() + currentOffset * tab.getWidth();
        float height = getResources().getDisplayMetrics().density * 2;
        canvas.drawRect(left, getHeight() - height, left + tab.getWidth(), getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only the underline moves during a scroll; the text colors change in onPageSelected
        // through updateTabs.
        currentTab = position;
        currentOffset = positionOffset;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        currentOffset = 0;
        updateTabs();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
