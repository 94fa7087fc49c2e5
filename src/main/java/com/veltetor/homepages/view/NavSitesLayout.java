/*
 * Navigation grid that lays out its site list as horizontal rows of 6 equal-width NavSiteView
 * cells and rebuilds every row whenever the list changes or refreshItems is called. The cells list
 * matches the sites list index for index, which lets onSiteAction, the screenshot methods and
 * setNightMode reach a site's cell by its position. Each cell's click, long-click and touch go to
 * the NavSiteClickHandler that was set before the last rebuild.
 */
package com.veltetor.homepages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.veltetor.R;
import com.veltetor.homepages.NavSiteClickHandler;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.widget.NavSiteView;

import java.util.ArrayList;
import java.util.List;

/**
 * 网址导航格子：每行 6 个 NavSiteView。点击、长按交给 NavSiteClickHandler；视图标签 RecommendSitesView
 * （0 首页导航，1 分页导航）作为图标加载的 linkType。
 */
public class NavSitesLayout extends LinearLayout implements NavSiteClickHandler.SiteActionListener {
    private static final int COLUMNS = 6;
    /**
     * Sites in display order; a null entry gets a cell with no icon or listeners.
     */
    private final List<NavSite> sites = new ArrayList<>();
    /**
     * One cell per site in the same order, including cells for null sites; rebuild clears and
     * refills it.
     */
    private final List<NavSiteView> cells = new ArrayList<>();
    private NavSiteClickHandler eventListener;
    private boolean nightMode;
    private int pageNo;

    public NavSitesLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NavSitesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPageMo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Cells built earlier get no listeners until the next rebuild, so set this before showSites or
     * appendSites.
     */
    public void setEventListener(NavSiteClickHandler eventListener) {
        this.eventListener = eventListener;
    }

    public void showSites(List<NavSite> newSites, boolean nightMode) {
        sites.clear();
        if (newSites != null) {
            sites.addAll(newSites);
        }
        this.nightMode = nightMode;
        rebuild();
    }

    /**
     * Adds to the current list and rebuilds every row, so earlier cells are replaced as well.
     */
    public void appendSites(List<NavSite> newSites, boolean nightMode) {
        if (newSites != null) {
            sites.addAll(newSites);
        }
        this.nightMode = nightMode;
        rebuild();
    }

    /**
     * Empties the grid without a rebuild; nightMode keeps its value.
     */
    public void clearSites() {
        sites.clear();
        cells.clear();
        removeAllViews();
    }

    public void refreshItems() {
        rebuild();
    }

    /**
     * Shown only when some sites were bound.
     */
    public void onSitesBound() {
        // Visibility isn't changed by rebuild itself, so call this after showing or appending
        // sites.
        setVisibility(sites.isEmpty() ? GONE : VISIBLE);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // Only the title colours change; the cells are not rebuilt.
        for (NavSiteView cell : cells) {
            applyTitleColor(cell);
        }
    }

    /**
     * Stops the badge animations so the screenshot shows a still grid.
     */
    public void prepareScreenshot() {
        // setPressed(false) also removes any pressed highlight from the capture.
        for (NavSiteView cell : cells) {
            cell.setPressed(false);
            if (cell.topIconView != null && cell.topIconView.isAnimating()) {
                cell.topIconView.pauseAnimation();
            }
        }
    }

    public void finishScreenshot() {
        for (NavSiteView cell : cells) {
            // Resumes only badges that are visible and have a loaded composition, so hidden or
            // unloaded badges stay stopped.
            if (cell.topIconView != null && cell.topIconView.getVisibility() == VISIBLE
                    && cell.topIconView.getComposition() != null) {
                cell.topIconView.resumeAnimation();
            }
        }
    }

    /**
     * A clicked site's script badge has been marked shown; hide it on its cell.
     */
    @Override
    public void onSiteAction(int pos, NavSite site) {
        // Positions outside the grid are ignored; the site's isScriptShow is set to 1 before its
        // cell updates the script badge.
        if (pos >= 0 && pos < cells.size()) {
            if (site != null) {
                site.isScriptShow = 1;
            }
            cells.get(pos).updateScriptVisibility(site);
        }
    }

    private void rebuild() {
        removeAllViews();
        cells.clear();
        Object tag = getTag(R.id.RecommendSitesView);
        // The Integer tag on this layout under RecommendSitesView gives the linkType; without one
        // it is 0, and each cell carries the same value under that key.
        int linkType = tag instanceof Integer ? (Integer) tag : 0;
        LinearLayout row = null;
        for (int i = 0; i < sites.size(); i++) {
            // A new row starts at every sixth site: 14 sites give rows 0–5, 6–11 and 12–13, and
            // the last two cells still take a sixth of the width each because the weight sum stays
            // 6.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setWeightSum(COLUMNS);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.home_nav_sites_single_raw_height)));
            }
            NavSite site = sites.get(i);
            NavSiteView cell = new NavSiteView(getContext());
            // Width 0 with weight 1 makes the cells share the row equally.
            row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            // The cell is added before the null check, so positions in cells still match positions
            // in sites.
            cells.add(cell);
            if (site == null) {
                continue;
            }
            cell.loadSiteIcon(site, sites.size(), linkType, false);
            // Each cell is tagged with its index in sites and with the linkType for the handlers
            // that receive its events.
            cell.setTag(R.id.website_nav_position, i);
            cell.setTag(R.id.RecommendSitesView, linkType);
            applyTitleColor(cell);
            if (eventListener != null) {
                cell.setOnClickListener(eventListener);
                cell.setOnLongClickListener(eventListener);
                cell.setOnTouchListener(eventListener);
            }
        }
    }

    private void applyTitleColor(View cell) {
        // Cells without a titleView are skipped.
        if (cell instanceof NavSiteView && ((NavSiteView) cell).titleView != null) {
            ((NavSiteView) cell).titleView.setTextColor(getResources().getColor(nightMode
                    ? R.color.wbs_recommend_text_color_night : R.color.wbs_recommend_text_color));
        }
    }
}
