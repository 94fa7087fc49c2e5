/*
 * Hosts the navigation sites grid on the home page and feeds it from three sources: the locally
 * merged list loaded on a worker thread at start-up, the network refresh that follows, and update
 * events from the event bus. Every source ends as a message to NavSitesHandler, which runs on the
 * main thread. The handler passes the list to NavSitesPresenter and, where relevant, to the parent
 * HomePageMainFragment. Night-mode changes and ScreenshotManager callbacks schedule a capture of
 * the grid through the same handler. The handler must exist before loadSites or onUpdateEvent
 * posts to it, so it is created in onActivityCreated ahead of the first load.
 */
package com.veltetor.homepages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.BaseFragment;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.commwebsite.CommWebsite;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.homepages.view.NavSitesLayout;
import com.veltetor.utils.eventmodel.BooleanEvent;
import com.veltetor.utils.eventmodel.NavSiteUpdateEvent;
import com.veltetor.utils.eventmodel.TextEvent;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

public class NavSitesFragment extends BaseFragment
        implements ScreenshotManager.ScreenshotListener {

    @BindView(R.id.nav_contain)
    FrameLayout mNavContainLayout;

    @BindView(R.id.recommend_layout)
    NavSitesLayout mNavSitesLayout;

    Unbinder unbinder;

    private View rootView;
    private NavSitesHandler handler;
    private NavSitesPresenter presenter;
    /**
     * Passed to the presenter with the locally loaded list (code 0); code 8 clears it to false
     * before updating.
     */
    private boolean nightMode2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with unregister in onDestroy, so bus events can arrive before
        // the view and handler exist.
        BusProvider.getInstance().register(this);
        setPageKey("0");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is reused while it lives. onDestroyView clears it, so the next onCreateView
        // inflates and binds a fresh layout and presenter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_nav_sites, container, false);
            unbinder = ButterKnife.bind(this, rootView);
            presenter = new NavSitesPresenter(mNavSitesLayout, nightMode);
            // Tags the layout with recommend value 0 and page 0; the click handler reads the
            // recommend tag as an Integer.
            mNavSitesLayout.setTag(R.id.RecommendSitesView, 0);
            mNavSitesLayout.setPageMo(0);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener added here is removed in onDestroy.
        ScreenshotManager.getInstance().addListener(this);
        // Created before loadSites because the worker thread posts message 0 to this handler. It
        // is created on the main thread, so its messages are handled there.
        handler = new NavSitesHandler(this);
        loadSites();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenshotManager.getInstance().removeListener(this);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onChanged() {
        // Skips scheduling once the fragment is no longer alive.
        if (!ActivityUtils.isFragmentAlive(this)) {
            return;
        }

        // Code 5 captures the grid 100 ms later on the handler's thread.
        handler.sendEmptyMessageDelayed(5, 100);
    }

    public void setNightMode2(boolean flag) {
        nightMode2 = flag;
    }

    private void loadSites() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. A null or empty merged list falls back to the bundled
                // default envelop. Otherwise the add-more entry is appended only while the list is
                // below MAX_SITE_COUNT; for example, with one slot free the list reaches exactly
                // the maximum.
                List<CommWebsite> list = NavSiteMerger.getNavSites();
                NavSitesEnvelop envelop;
                if (list == null || list.size() <= 0) {
                    envelop = NavSitesLoader.loadLocalEnvelop();
                } else {
                    envelop = NavSiteHelper.convertToEnvelop(list);
                    if (envelop != null && envelop.data != null
                            && envelop.data.size() < HomePageMainFragment.MAX_SITE_COUNT) {
                        envelop.data.add(NavSite.createAddMoreLinksSite());
                    }
                }
                // A null envelop, such as a failed parse of the defaults, sends nothing, and the
                // grid stays empty.
                if (envelop != null) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = envelop;
                    handler.sendMessage(msg);
                }
            }
        }).start();

    }

    @Subscribe
    public void jump2BusinessSdk(TextEvent event) {
        if (event != null && !TextUtils.isEmpty(event.text)) {
            Activity activity = getActivity();
            if (!ActivityUtils.isActivityAlive(activity)) {
                return;
            }

            // event.text is treated as a uri. A failure to start an activity for it is caught and
            // logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.text));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onNightChangeEvent(BooleanEvent event) {
        if (event != null) {
            setNightMode(Boolean.valueOf(event.flag));
        }
    }

    @Override
    public void setNightMode(Boolean flag) {
        super.setNightMode(flag);
        // Compares against nightMode before the assignment below, so onChanged schedules a capture
        // only when the flag differs.
        if (nightMode != flag.booleanValue()) {
            onChanged();
        }
        nightMode = flag;
        if (presenter != null) {
            presenter.setNightMode(flag);
        }
    }

    @Subscribe
    public void onUpdateEvent(NavSiteUpdateEvent event) {
        // Bus events that arrive before onActivityCreated creates the handler are dropped.
        if (handler == null) {
            return;
        }
        if (event != null) {
            // The event's envelop travels as a List<NavSite> in message 8, which is handled 100 ms
            // later.
            handler.sendMessageDelayed(handler.obtainMessage(8, event.envelop), 100);
        }
    }

    public void showSites(List<NavSite> sites, boolean nightMode) {
        if (mNavSitesLayout != null) {
            mNavSitesLayout.showSites(sites, nightMode);
        }
    }

    public void clearSites() {
        if (mNavSitesLayout == null) {
            return;
        }
        mNavSitesLayout.clearSites();
    }

    static class NavSitesHandler extends Handler {
        /**
         * A weak reference stops queued messages from keeping a destroyed fragment in memory.
         */
        private WeakReference<NavSitesFragment> fragmentRef;

        NavSitesHandler(NavSitesFragment context) {
            fragmentRef = new WeakReference<NavSitesFragment>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            // Messages are ignored unless the fragment is attached and its fragment manager is not
            // destroyed.
            if (fragmentRef.get().isAdded() && !fragmentRef.get().getFragmentManager().isDestroyed()) {
                NavSitesFragment instance = fragmentRef.get();
                // 0: locally loaded sites
                if (msg.what == 0) {
                    NavSitesEnvelop newEnvelop = (NavSitesEnvelop) msg.obj;
                    if (newEnvelop == null || newEnvelop.data == null || newEnvelop.data.isEmpty()) {
                        return;
                    }

                    if (instance.presenter != null) {
                        // The stored count is the full list size, taken before limitSites trims
                        // the list to MAX_SITE_COUNT.
                        PreferenceUtils.putInt(Browser.getApplication(), "local_nav_sites_count_pref", newEnvelop.data.size());
                        instance.presenter.updateSites(NavSitesLoader.limitSites(newEnvelop.data), instance.nightMode2, 0);
                    }
                    //回传
                    HomePageMainFragment mainFragment = (HomePageMainFragment) instance.getParentFragment();
                    // The network refresh starts only when there is a parent, and its result
                    // returns to this handler as code 7. The parent receives the untrimmed
                    // envelop.
                    if (mainFragment != null) {
                        NavSitesLoader loader = new NavSitesLoader(this);
                        loader.refreshFromNetwork();
                        mainFragment.setNavSites(newEnvelop);
                    }

                // 5: capture the sites layout
                } else if (msg.what == 5) {
                    if (instance.mNavSitesLayout == null) {
                        return;
                    }
                    // prepareScreenshot runs before the capture, and this handler is passed to
                    // ScreenshotManager together with the layout.
                    instance.mNavSitesLayout.prepareScreenshot();
                    ScreenshotManager.getInstance().captureScreenshot(instance.mNavSitesLayout,
                            instance.nightMode, this);

                } else if (msg.what == 6) {
                    // Code 6 calls finishScreenshot, the counterpart of the prepareScreenshot used
                    // by code 5.
                    if (instance.mNavSitesLayout == null) {
                        return;
                    }
                    instance.mNavSitesLayout.finishScreenshot();

                // 7: result of the network request
                } else if (msg.what == 7) {
                    // obj is null when the loader was offline, the request failed, or no envelop
                    // has been parsed yet. In those cases neither the parent nor the stored count
                    // changes.
                    NavSitesEnvelop envelop = (NavSitesEnvelop) msg.obj;
                    // Only envelopes that the loader marked shouldRefresh reach the parent.
                    if (envelop != null && envelop.shouldRefresh) {
                        Fragment fragment = instance.getParentFragment();
                        if (fragment != null && fragment instanceof HomePageMainFragment) {
                            HomePageMainFragment mainFragment = (HomePageMainFragment) fragment;
                            mainFragment.refreshNavSites(envelop);
                        }
                    }
                    if (envelop != null && envelop.data != null) {
                        PreferenceUtils.putInt(Browser.getApplication(), "local_nav_sites_count_pref", envelop.data.size());
                    }
                // 8: sites changed by the user
                } else if (msg.what == 8) {
                    List<NavSite> sites = (List<NavSite>) msg.obj;
                    if (sites == null || sites.isEmpty()) {
                        return;
                    }
                    if (instance.presenter != null) {
                        PreferenceUtils.putInt(Browser.getApplication(), "local_nav_sites_count_pref", sites.size());
                        // User edits reset nightMode2, so a later code 0 update also passes false.
                        instance.setNightMode2(false);
                        instance.presenter.updateSites(NavSitesLoader.limitSites(sites), false, 0);
                    }
                }
                return;
            }
            return;
        }
    }
}
