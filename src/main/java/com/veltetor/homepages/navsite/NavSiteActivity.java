/*
 * Hosts the navigation site edit screen. It loads the merged site list, converts it to an envelope
 * and hands its data, together with the night-mode setting, to a NavSiteEditView. Clicking a site
 * in that view closes the activity with no transition animation, and pressing back does the same.
 */
package com.veltetor.homepages.navsite;

import android.os.Bundle;
import android.view.KeyEvent;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.BaseActivity;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.homepages.NavSiteHelper;
import com.veltetor.homepages.NavSiteMerger;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.homepages.view.NavSiteEditView;
import com.veltetor.webframe.WebConfig;

public class NavSiteActivity extends BaseActivity {

    NavSiteEditView editView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_nav_sites_edit_page_container);

        updateImmersionBar();

        setTitle(ResourceUtils.getString(Browser.getApplication(), R.string.nav_site_manage_title));

        NavSitesEnvelop envelop = NavSiteHelper.convertToEnvelop(NavSiteMerger.getNavSites());
        // With no sites the edit view is never bound, no mask is created and editView stays null.
        if (envelop != null && envelop.data != null && envelop.data.size() > 0) {
            boolean isNight = WebConfig.getInstance().isNightMode();
            editView = (NavSiteEditView) findViewById(R.id.nav_site_edit_view_container);
            editView.setNavSites(envelop.data, isNight);
            editView.setNavSiteClickListener(new NavSiteEditView.OnNavSiteClickListener() {
                @Override
                public void onNavSiteClick() {
                    finish();
                    // Passing 0 for both animations suppresses the exit transition, so the call
                    // has to follow finish.
                    overridePendingTransition(0,0);
                }
            });
            createMask();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0,0);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
