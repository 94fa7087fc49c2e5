/*
 * Shows one page of navigation sites in a NavSitesLayout and keeps that page in step with bus
 * events. newInstance packs the site list and page number into the arguments, and onCreate unpacks
 * them. onCreateView inflates and binds the layout, registers on the bus and builds a
 * NavSitesPresenter over the bound view. onActivityCreated then pushes the stored sites into that
 * presenter. Later, night-mode and site-update events are forwarded to the presenter, and
 * replaceSites and refreshSites let callers change or redraw the content.
 */
package com.veltetor.homepages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltetor.R;
import com.veltetor.base.BaseFragment;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.base.utils.CollectionUtils;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.view.NavSitesLayout;
import com.veltetor.utils.eventmodel.BooleanEvent;
import com.veltetor.utils.eventmodel.NavSiteUpdateEvent;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.parceler.Parcels;

public class LegacyQuickLinksFragment extends BaseFragment {
    public int pageNo;
    @BindView(R.id.recommend_layout)
    NavSitesLayout mRecommendSitesView;
    public List<NavSite> navSites;
    private NavSitesPresenter sitesAdapter;
    Unbinder unbinder;

    /**
     * The list is wrapped with Parceler under "list" and the page under "pageNo". Because they are
     * fragment arguments, both survive recreation of the fragment.
     */
    public static LegacyQuickLinksFragment newInstance(List<NavSite> list, int i) {
        LegacyQuickLinksFragment legacyQuickLinksFragment = new LegacyQuickLinksFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("list", Parcels.wrap(list));
        bundle.putInt("pageNo", i);
        legacyQuickLinksFragment.setArguments(bundle);
        return legacyQuickLinksFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Relies on the arguments set by newInstance; a fragment built any other way has no
        // arguments here.
        this.navSites = (List) Parcels.unwrap(getArguments().getParcelable("list"));
        this.pageNo = getArguments().getInt("pageNo");
        // The page key is the decimal text of the page number, so pageNo 2 gives the key "2".
        setPageKey("" + this.pageNo);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_nav_sites, viewGroup, false);
        this.unbinder = ButterKnife.bind(this, inflate);
        // Registered here so the @Subscribe methods receive events; unregistration happens in
        // onDestroy.
        BusProvider.getInstance().register(this);
        // Must come after the bind, because the presenter takes the bound mRecommendSitesView; it
        // starts with the fragment's current nightMode.
        this.sitesAdapter = new NavSitesPresenter(this.mRecommendSitesView, this.nightMode);
        this.mRecommendSitesView.setTag(R.id.RecommendSitesView, 1);
        this.mRecommendSitesView.setPageMo(this.pageNo);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // The initial fill passes true, while updates from onUpdateEvent pass false.
        this.sitesAdapter.updateSites(this.navSites, true, this.pageNo);
        this.mRecommendSitesView.onSitesBound();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.unbinder != null) {
            this.unbinder.unbind();
            this.unbinder = null;
        }
        // Cleared so the null checks in onUpdateEvent and refreshSites skip work once the view is
        // gone.
        this.mRecommendSitesView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onNightChangeEvent(BooleanEvent booleanEvent) {
        // A null event is ignored and leaves the mode unchanged.
        if (booleanEvent != null) {
            setNightMode(Boolean.valueOf(booleanEvent.flag));
        }
    }

    @Override // com.veltetor.base.BaseFragment
    public void setNightMode(Boolean bool) {
        super.setNightMode(bool);
        // sitesAdapter is null until onCreateView runs, so a mode change before then only updates
        // the base fragment.
        if (this.sitesAdapter != null) {
            this.sitesAdapter.setNightMode(bool);
        }
    }

    @Subscribe
    public void onUpdateEvent(final NavSiteUpdateEvent navSiteUpdateEvent) {
        // Dropped when the view is already gone, because the update is queued on that view.
        if (navSiteUpdateEvent != null && this.mRecommendSitesView != null) {
            // Posting runs the update on the view's UI thread after the current message, rather
            // than inside the event delivery.
            this.mRecommendSitesView.post(new Runnable() {
                @Override
                public void run() {
                    // Only the items of this fragment's page are taken from the event's envelop.
                    LegacyQuickLinksFragment.this.sitesAdapter.updateSites(NavSiteHelper.getPageItems(LegacyQuickLinksFragment.this.pageNo, navSiteUpdateEvent.envelop), false, LegacyQuickLinksFragment.this.pageNo);
                }
            });
        }
    }

    public void replaceSites(List<NavSite> list) {
        // A null or empty list leaves the current sites untouched.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // The list is refilled in place, so it stays the same object and the view is not redrawn;
        // refreshSites does the redraw.
        if (this.navSites != null) {
            this.navSites.clear();
            this.navSites.addAll(list);
        }
    }

    public void refreshSites() {
        // Does nothing once the view has been destroyed.
        if (this.mRecommendSitesView == null) {
            return;
        }
        this.mRecommendSitesView.refreshItems();
    }
}
