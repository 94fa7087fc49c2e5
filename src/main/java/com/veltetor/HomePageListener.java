/*
 * Declares, as an interface extending BrowserService, the callbacks a home page can invoke:
 * loading URLs or new tabs from an Activity, page lifecycle events, menu and bar visibility,
 * history clearing, hot-word clicks with or without a position, search hint, night mode, tab
 * index, page count and loading state. The file contains no implementation.
 */
package com.veltetor;

import android.app.Activity;

import com.veltetor.core.BrowserService;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;

public interface HomePageListener extends BrowserService {

    void loadUrlInActivity(Activity activity, String url);

    void onItemChanged(String url, int progress);

    void onRefresh();

    void onDestroy();

    void onPause();

    void onResume();

    void onStop();
    public void onBackPressed();

    void openNewTab(Activity activity, String url);

    void hideMenu();

    void showMenu();

    void setBarsVisible(boolean showTopBar, boolean showBottomBar);

    void clearHistory();

    void onHotWordClick(HotWordsEntity hotWords);

    void setSearchHint(String hint);

    void setNightMode(boolean isNightMode);

    void setTabIndex(int tabIndex);

    void setPageCount(int count);

    void onUrlLoaded(String url);

    void setLoading(boolean loading);

    void onHotWordClickAt(HotWordsEntity item, int position);
}
