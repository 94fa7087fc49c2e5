/*
 * Contract a home page screen fulfils on top of BrowserService: it exposes its host Activity and
 * navigation container, and lets callers switch tabs, show or hide the search bar, drive refresh
 * state, query page, edit and network state, and apply night mode and a top inset.
 */
package com.veltetor.homepages;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import com.veltetor.core.BrowserService;
import com.veltetor.webframe.SourceRecord;

public interface HomePageView extends BrowserService {
    public Activity getActivity();

    public void setSelectedTab(int index);

    public void hideSearchBar();

    public void showSearchBar();

    /**
     * Written without the public modifier, yet as an interface member it is public like the
     * others; the same holds for setTitle.
     */
    void refreshPage();

    public ObjectAnimator getRefreshAnimator();

    public boolean isWebPageShowing();

    public boolean isSearchShowing();

    public boolean isEditMode();

    public boolean isNetworkAvailable();

    public boolean isAnimating();

    void setTitle(String title);

    public void setRefreshing(boolean loading);

    public SourceRecord getSourceRecord(int position);

    public boolean isNavEditable();

    public void resetNavLayout();

    public View getNavContainer();

    public void setNightMode(boolean night);

    public void setTopInset(int topInset);
}
