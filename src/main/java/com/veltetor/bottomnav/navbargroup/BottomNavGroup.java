/*
 * Builds one BottomNavBarItemView for each non-null item from BottomBarModelManager.getBottomItems
 * and wires touch, click and long click to the listener. The items are placed in a RippleView
 * container. State kept across calls is the current tab, night mode, whether the group is
 * attached, and the x of the last touch. refresh rebuilds every item, then reapplies attachment,
 * selection and night mode, because the new views start detached and unselected.
 */
package com.veltetor.bottomnav.navbargroup;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.veltetor.base.widget.RippleView;
import com.veltetor.bottomnav.BottomBarModelManager;
import com.veltetor.bottomnav.BottomItemHolder;
import com.veltetor.bottomnav.BottomNavBarItemView;
import com.veltetor.bottomnav.model.BottomBarModel;
import com.veltetor.webframe.WebConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部导航 tab 组：按 BottomBarModelManager 的配置生成 tab，负责选中、夜间模式和角标
 */
public class BottomNavGroup {
    private final Context context;
    private final LinearLayout.LayoutParams params;
    private final BottomNavGroupListener listener;
    private final List<BottomNavBarItemView> items = new ArrayList<>();
    private RippleView container;
    private boolean attached;
    private boolean nightMode;
    /**
     * -1 means select has never been called, so refresh skips reselecting.
     */
    private int currentTab = -1;
    /**
     * Shared by all items: the x of the last ACTION_DOWN, relative to the touched item, read by
     * the click that follows.
     */
    private int touchX;

    public BottomNavGroup(Context context, RippleView container, LinearLayout.LayoutParams params,
                          BottomNavGroupListener listener, boolean nightMode) {
        this.context = context;
        this.container = container;
        this.params = params;
        this.listener = listener;
        this.nightMode = nightMode;
        createItems();
    }

    private void createItems() {
        // The old views are dropped from the list but stay in the container until attach replaces
        // them.
        items.clear();
        List<BottomBarModel.BottomItemData> dataList = BottomBarModelManager.getBottomItems();
        if (dataList == null) {
            return;
        }
        for (BottomBarModel.BottomItemData data : dataList) {
            if (data == null) {
                continue;
            }
            final BottomNavBarItemView item = new BottomNavBarItemView(context);
            item.setViewHolder(BottomItemHolder.fromData(data));
            item.setLayoutParams(params);
            item.setNightMode(nightMode);
            // The index counts only items actually added, so skipped null entries leave no gaps;
            // data [A, null, B] gives B index 1.
            final int index = items.size();
            item.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchX = (int) event.getX();
                    }
                    // Returning false lets the event go on to click and long-click handling.
                    return false;
                }
            });
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on a tab that shows a superscript dismisses it first, even when
                    // there is no listener.
                    if (item.getScriptViewVisible()) {
                        item.onScriptDismissed();
                    }
                    if (listener != null) {
                        listener.startRipple(index, touchX);
                        listener.onItemClick(item.getViewHolder());
                    }
                }
            });
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongPress(item.getViewHolder());
                    }
                    // Returning true consumes the long press, so no click fires on release.
                    return true;
                }
            });
            items.add(item);
        }
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Puts the tabs into the container, replacing whatever it held.
     */
    public void attach(RippleView container) {
        if (container == null) {
            return;
        }
        this.container = container;
        // Clearing first keeps tabs from being doubled when attach runs again after refresh.
        container.removeAllViews();
        for (BottomNavBarItemView item : items) {
            container.addView(item);
        }
        attached = true;
    }

    public void select(int mode) {
        currentTab = mode;
        // A mode that matches no tab's type leaves every tab unselected.
        for (BottomNavBarItemView item : items) {
            item.onTabSelected(mode);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * The enabled (selected) tab, or null when none is.
     */
    public BaseBottomBarItemView getSelectedView() {
        // Picks the first item whose holder is enabled; this does not read currentTab.
        for (BottomNavBarItemView item : items) {
            BottomItemHolder holder = item.getViewHolder();
            if (holder != null && holder.enabled) {
                return item;
            }
        }
        return null;
    }

    /**
     * Rebuilds the tabs from the current model, keeping the selected tab and night mode.
     */
    public void refresh() {
        createItems();
        if (attached) {
            // A group that was never attached stays out of any container after refresh.
            attach(container);
        }
        if (currentTab != -1) {
            select(currentTab);
        }
        applyNightMode(nightMode);
    }

    /**
     * Night mode plus the menu hint red point of the "my" tab.
     */
    public void applyNightMode(boolean nightMode) {
        setNightMode(nightMode);
        boolean menuHint = WebConfig.getInstance().hasMenuHint();
        for (BottomNavBarItemView item : items) {
            BottomItemHolder holder = item.getViewHolder();
            // Only tabs of type 12 have their menu hint set; other tabs are left as they are.
            if (holder != null && holder.type == 12) {
                item.setMenuHintShow(menuHint);
            }
        }
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        for (BottomNavBarItemView item : items) {
            item.setNightMode(nightMode);
        }
    }
}
