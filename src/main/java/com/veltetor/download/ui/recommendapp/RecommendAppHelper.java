/*
 * Supplies the recommendation row of the download list. load requests a page from QQStoreApi. A
 * non-empty reply replaces the kept apps and resets the offset. refreshView then shows the apps at
 * offset and offset + 1 in the last bound RecommendAppView. The adapter calls bind each time that
 * row is bound, and update passes the edit mode, so the view can be refreshed from either side.
 * The fragment and, in the callback, the helper are held weakly, so a late reply does not keep
 * them alive.
 */
package com.veltetor.download.ui.recommendapp;

import android.app.Activity;
import android.view.View;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.network.http.callback.JsonCallback;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.download.ui.DownloadListFragment;
import com.veltetor.download.ui.recommendapp.view.RecommendAppView;
import com.veltetor.downloadprovider.downloads.DownloadHelpers;
import com.veltetor.qqstore.QQStoreApi;
import com.veltetor.qqstore.model.QQAppBodyBO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The recommended apps under the download list, from the app store's recommendation list: two at
 * a time, "change" shows the next two, "more" fetches the next page, and a download button
 * downloads the app. The block is hidden while the list is edited.
 */
public class RecommendAppHelper implements RecommendAppView.RecommendAppActionListener {

    /**
     * Number of apps asked for per request.
     */
    private static final int PAGE_SIZE = 10;

    private final WeakReference<DownloadListFragment> fragmentRef;
    private final boolean nightMode;
    private final List<QQAppBodyBO.QQAppInfoBO> apps = new ArrayList<>();
    /**
     * Starts at 1, and each tap on "more" advances it.
     */
    private int page = 1;
    /**
     * Index of the first shown app. It is reset to 0 when a new page arrives.
     */
    private int offset;
    private boolean editMode;
    /**
     * The last bound row. Until bind runs it is null and refreshView does nothing.
     */
    private RecommendAppView view;

    public RecommendAppHelper(DownloadListFragment fragment, boolean nightMode) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.nightMode = nightMode;
    }

    /** Fetches the current page of recommended apps. */
    public void load() {
        // The reply arrives later through RecommendCallback. An empty reply leaves the shown apps
        // unchanged.
        QQStoreApi.requestRecomSoft(page, PAGE_SIZE, new RecommendCallback(this));
    }

    /** The list's size and mode changed; the block shows only outside edit mode. */
    public void update(int downloadCount, boolean editMode) {
        // Only editMode is stored before the refresh.
        this.editMode = editMode;
        refreshView();
    }

    /** Shows the apps in the list's last row. */
    public void bind(RecommendAppView view) {
        this.view = view;
        // The helper registers itself as the view's manager and action listener on each bind.
        view.setRecommendAppManager(this);
        view.setOnRecommendAppActionListener(this);
        view.setNightMode(nightMode);
        refreshView();
    }

    private void refreshView() {
        if (view == null) {
            return;
        }
        // The block is hidden while no apps are loaded or while the list is in edit mode.
        boolean show = !apps.isEmpty() && !editMode;
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        view.recommendLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        // The modulo wraps around the list. With 5 apps and offset 4, the first app shown is app 4
        // and the second is app 0.
        QQAppBodyBO.QQAppInfoBO first = apps.get(offset % apps.size());
        view.bindFirstApp(first);
        boolean hasSecond = apps.size() > 1;
        view.secondLayout.setVisibility(hasSecond ? View.VISIBLE : View.GONE);
        view.dividerTwo.setVisibility(hasSecond ? View.VISIBLE : View.GONE);
        if (hasSecond) {
            view.bindSecondApp(apps.get((offset + 1) % apps.size()));
        }
        view.setHasBindData(true);
    }

    @Override
    public void onLoadMoreClick() {
        // The page goes up before loading. The new page replaces the apps in onAppsLoaded instead
        // of being appended.
        page++;
        load();
    }

    @Override
    public void onChangeClick() {
        // With two or fewer apps, both are already shown, so change does nothing. With 5 apps the
        // offset runs 0, 2, 4, 1.
        if (apps.size() > 2) {
            offset = (offset + 2) % apps.size();
            refreshView();
        }
    }

    @Override
    public void onDownloadClick(View button) {
        DownloadListFragment fragment = fragmentRef.get();
        Activity activity = fragment == null ? null : fragment.getActivity();
        // A download needs an app model in the button's tag and a live fragment that still has an
        // activity.
        if (!(button.getTag() instanceof QQAppBodyBO.QQAppInfoBO) || activity == null) {
            return;
        }
        QQAppBodyBO.QQAppInfoBO appInfo = (QQAppBodyBO.QQAppInfoBO) button.getTag();
        // The click is reported before the download starts, and the report's reply is only logged.
        QQStoreApi.reportClick(appInfo, "getRecomSoft", new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils.d("QQREPORT", "reportClick " + response.body());
            }
        });
        DownloadHelpers.downloadAppInfo(activity, appInfo);
    }

    private void onAppsLoaded(List<QQAppBodyBO.QQAppInfoBO> list) {
        // An empty or null page keeps the apps that are already shown.
        if (list == null || list.isEmpty()) {
            return;
        }
        apps.clear();
        apps.addAll(list);
        offset = 0;
        refreshView();
    }

    /**
     * Static, holding the helper through a weak reference, so the pending request does not keep
     * the helper alive.
     */
    private static class RecommendCallback extends JsonCallback<QQAppBodyBO> {
        private final WeakReference<RecommendAppHelper> helperRef;

        RecommendCallback(RecommendAppHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        @Override
        public void onSuccess(Response<QQAppBodyBO> response) {
            RecommendAppHelper helper = helperRef.get();
            // If the helper has been collected or the body is null, the reply is dropped.
            if (helper != null && response.body() != null) {
                helper.onAppsLoaded(response.body().appList);
            }
        }
    }
}
