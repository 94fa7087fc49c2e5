/*
 * Binds the views of a HomePageMainFragment's inflated layout to the fragment's fields by resource
 * id, and releases them again through Butter Knife's Unbinder contract. The constructor looks up
 * each id under the given root view and assigns the result to the matching field. unbind nulls the
 * same fields and drops the stored fragment reference. The expected order is one construction
 * after inflation, then at most one unbind.
 */
package com.veltetor.homepages;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veltetor.R;
import com.veltetor.base.widget.pageindicator.CirclePageIndicator;
import com.veltetor.homepages.view.GovernmentSitesLayout;
import com.veltetor.homepages.view.NavHeaderRefreshLayout;
import com.veltetor.homepages.weather.HomePageWeatherView;
import com.veltetor.view.NavigationBarHome;

public class HomePageMainFragment_ViewBinding implements Unbinder {
    /**
     * Stays non-null from construction until unbind. unbind uses it as the flag that tells whether
     * the bindings are still live.
     */
    private HomePageMainFragment fragment;

    @UiThread
    public HomePageMainFragment_ViewBinding(HomePageMainFragment homePageMainFragment, View view) {
        this.fragment = homePageMainFragment;
        // findRequiredViewAsType fails if the id is absent from the root view or the view is not
        // of the given class. The quoted field description is only used in that failure's message.
        homePageMainFragment.mIndicator = Utils.findRequiredViewAsType(view, R.id.pager_indicator, "field 'mIndicator'", CirclePageIndicator.class);
        homePageMainFragment.mWeatherView = Utils.findRequiredViewAsType(view, R.id.top_layout, "field 'mWeatherView'", HomePageWeatherView.class);
        homePageMainFragment.mHomeSpecialSitesLayout = Utils.findRequiredViewAsType(view, R.id.site_layout, "field 'mHomeSpecialSitesLayout'", GovernmentSitesLayout.class);
        homePageMainFragment.mScreenShotView = Utils.findRequiredViewAsType(view, R.id.navsite_screenshot, "field 'mScreenShotView'", ImageView.class);
        homePageMainFragment.mNavHeaderRefreshLayout = Utils.findRequiredViewAsType(view, R.id.nav_refresh_layout, "field 'mNavHeaderRefreshLayout'", NavHeaderRefreshLayout.class);
        homePageMainFragment.mNavSiteLayout = Utils.findRequiredViewAsType(view, R.id.nav_site_layout, "field 'mNavSiteLayout'", LinearLayout.class);
        homePageMainFragment.mHomePageStub = Utils.findRequiredViewAsType(view, R.id.home_page_stub, "field 'mHomePageStub'", ViewStub.class);
        homePageMainFragment.mNavSiteContainer = Utils.findRequiredViewAsType(view, R.id.nav_site_container, "field 'mNavSiteContainer'", FrameLayout.class);
        homePageMainFragment.mSiteDividerView = Utils.findRequiredViewAsType(view, R.id.nav_site_divider, "field 'mSiteDividerView'", RelativeLayout.class);
        // This lookup has no class argument, so mMovingBg receives a plain View and any view type
        // with this id is accepted.
        homePageMainFragment.mMovingBg = Utils.findRequiredView(view, R.id.view_moving_bg, "field 'mMovingBg'");
        homePageMainFragment.mUrlContainer = Utils.findRequiredViewAsType(view, R.id.home_urlbar, "field 'mUrlContainer'", NavigationBarHome.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        HomePageMainFragment homePageMainFragment = this.fragment;
        // A second unbind finds the reference already null and throws instead of silently
        // repeating the cleanup.
        if (homePageMainFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The reference is cleared before the fields, so the fragment no longer holds its views
        // once the layout is gone.
        this.fragment = null;
        homePageMainFragment.mIndicator = null;
        homePageMainFragment.mWeatherView = null;
        homePageMainFragment.mHomeSpecialSitesLayout = null;
        homePageMainFragment.mScreenShotView = null;
        homePageMainFragment.mNavHeaderRefreshLayout = null;
        homePageMainFragment.mNavSiteLayout = null;
        homePageMainFragment.mHomePageStub = null;
        homePageMainFragment.mNavSiteContainer = null;
        homePageMainFragment.mSiteDividerView = null;
        homePageMainFragment.mMovingBg = null;
        homePageMainFragment.mUrlContainer = null;
    }
}
