/*
 * Connects a NavSitesLayout to site data. The constructor pushes the night mode to the layout and
 * registers a NavSiteClickHandler as its event listener. updateSites then decides whether a batch
 * replaces or extends what is shown.
 */
package com.veltetor.homepages;

import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.view.NavSitesLayout;

import java.util.List;

/**
 * 网址导航 Presenter
 */

public class NavSitesPresenter {
    private NavSitesLayout layout;
    private NavSiteClickHandler eventListener;
    private boolean nightMode;

    /**
     * Set once the first non-empty first-page batch is shown, after which later first-page batches
     * are ignored for the presenter's lifetime.
     */
    private boolean sitesLoaded = false;

    public NavSitesPresenter(NavSitesLayout layout, boolean nightMode) {
        this.layout = layout;
        setNightMode(nightMode);

        eventListener = new NavSiteClickHandler(this.layout);
        this.layout.setEventListener(eventListener);
    }

    public void updateSites(List<NavSite> sites, boolean firstPage, int itemWidth) {
        if (sites != null && !sites.isEmpty()) {
            if (firstPage) {
                if (!sitesLoaded) {
                    layout.showSites(sites, nightMode);
                    sitesLoaded = true;
                }
            } else {
                // Appends whether or not sitesLoaded is set, so a later page can be added before
                // any first page is shown.
                layout.appendSites(sites, nightMode);
            }
        }
    }

    public void setNightMode(Boolean nightMode) {
        this.nightMode = nightMode;
        // Only the mode is forwarded; sites already shown are not passed to the layout again here.
        this.layout.setNightMode(nightMode);
    }
}
