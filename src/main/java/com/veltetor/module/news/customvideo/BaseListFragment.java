package com.veltetor.module.news.customvideo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.BaseFragment;
import com.veltetor.webframe.WebConfig;

/**
 * A page that shows a pull-to-refresh list. It follows the browser's night mode
 * (onNightModeChanged) and ends the pull header when a load is over: with the result the
 * subclass set, else "refreshed" or "refresh failed".
 */
public class BaseListFragment extends BaseFragment {

    protected PullToRefreshRecyclerView refreshView;
    protected RecyclerView recyclerView;
    /** Set by a subclass that put its own result text on the pull header. */
    protected boolean refreshSuccessShown;

    private final WebConfig.NightModeListener nightModeListener = new WebConfig.NightModeListener() {
        @Override
        public void onNightModeChanged(boolean isNightMode) {
            if (isAdded()) {
                BaseListFragment.this.onNightModeChanged(isNightMode);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebConfig.getInstance().registerNightModeListener(nightModeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebConfig.getInstance().unregisterNightModeListener(nightModeListener);
    }

    public void onNightModeChanged(Boolean isNight) {
        setNightMode(isNight);
    }

    /** The load succeeded: the header says so unless the subclass already did. */
    protected void onRefreshSuccess() {
        if (refreshView != null && refreshView.O0000OOo() && !refreshSuccessShown) {
            refreshView.getLoadingLayoutProxy().O000000o(Browser.getApplication().getString(R.string.novel_refresh_success));
        }
        refreshSuccessShown = false;
    }

    protected void onRefreshError() {
        if (refreshView != null && refreshView.O0000OOo()) {
            refreshView.getLoadingLayoutProxy().O000000o(Browser.getApplication().getString(R.string.novel_refresh_fail));
        }
        refreshSuccessShown = false;
    }

    /** Closes the pull header after a load. */
    protected void finishRefresh() {
        if (refreshView != null) {
            refreshView.O0000Oo();
        }
    }

    /** The page was hidden: a refresh under way stops at once. */
    protected void onInvisible() {
        if (refreshView != null && refreshView.O0000OOo()) {
            refreshView.O0000OoO();
        }
    }
}
