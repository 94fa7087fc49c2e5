package com.veltetor.bottomnav.navbargroup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.veltetor.bottomnav.BottomItemHolder;

/**
 * 底部栏按钮的基类：首页 tab 和网页工具栏按钮
 */
public abstract class BaseBottomBarItemView extends LinearLayout {

    public BaseBottomBarItemView(Context context) {
        super(context);
    }

    public BaseBottomBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBottomBarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract BottomItemHolder getViewHolder();

    public abstract void setRedPointVisible(int visible);

    public abstract void setTopIconSelected(boolean selected);

    public abstract void setNightMode(boolean nightMode);

    public abstract void setBottomTvColor(int resId);

    public abstract void setMenuHintShow(boolean show);

    /**
     * Views without a bottom text have no size to set.
     */
    public void setBottomTvSize(int size) {
    }

    /**
     * Marks this item selected when the selected tab is its own type.
     */
    public void onTabSelected(int tabId) {
        BottomItemHolder holder = getViewHolder();
        setSelected(holder != null && holder.type == tabId);
    }
}
