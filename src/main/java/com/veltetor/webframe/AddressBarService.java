/*
 * Looks up the bar's views once from the root layout and registers a listener in ServiceRegistry,
 * so other parts can switch its touch handling; release removes that registration. Each page event
 * passes a PageView that becomes shownTab and refreshes the title and progress, and two of these
 * events also reset the ad badge. All visibility calls end in setBarHidden, and tapping the title
 * opens the search entry service with shownTab's address.
 */
package com.veltetor.webframe;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.core.BrowserService;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.services.activity.ActivityService;
import com.veltetor.webframe.tab.PageView;

/**
 * The address bar above the web page: the page's title (or address), its loading progress and
 * the count of blocked ads. Tapping the title opens the address entry page on the page's address. The bar hides with
 * the other bars in fullscreen.
 */
public class AddressBarService {

    /** What other bars may ask of the address bar; registered as "BrowserActivity_Addressbarservice". */
    public interface Listener extends BrowserService {
        void setTouchEnabled(boolean enabled);
    }

    private static final String SERVICE_NAME = "BrowserActivity_Addressbarservice";

    private final View bar;
    private final TextView titleView;
    private final TextView badgeView;
    private final ProgressBar progressBar;
    /**
     * Other services clear this through the listener; the next finger-down turns it back on.
     */
    private boolean touchEnabled = true;
    private int blockedCount;
    private PageView shownTab;

    /**
     * Registered under SERVICE_NAME; its only effect is to set touchEnabled.
     */
    private final Listener listener = new Listener() {
        @Override
        public void setTouchEnabled(boolean enabled) {
            touchEnabled = enabled;
        }
    };

    public AddressBarService(ViewGroup rootLayout) {
        // A null root or a missing bar leaves every view null; each method then checks and does
        // nothing, though the listener is still registered.
        bar = rootLayout == null ? null : rootLayout.findViewById(R.id.web_address_bar);
        titleView = bar == null ? null : (TextView) bar.findViewById(R.id.web_address_title);
        badgeView = bar == null ? null : (TextView) bar.findViewById(R.id.web_address_badge);
        progressBar = bar == null ? null : (ProgressBar) bar.findViewById(R.id.web_address_progress);
        if (bar != null) {
            bar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each new gesture starts with touch enabled, so a disable only affects the
                    // rest of a gesture already under way, and returning true swallows those
                    // events.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        touchEnabled = true;
                    }
                    return !touchEnabled;
                }
            });
        }
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrlEntry();
                }
            });
        }
        ServiceRegistry.getInstance().register(SERVICE_NAME, listener);
    }

    private void openUrlEntry() {
        ActivityService entry = ServiceRegistry.getInstance().getService("BrowserActivity_Search", ActivityService.class);
        // Needs the search service and a FragmentActivity context; with no tab shown yet, the
        // entry opens with an empty address and title.
        if (entry != null && bar != null && bar.getContext() instanceof FragmentActivity) {
            String url = shownTab == null ? "" : shownTab.getUrl2();
            String title = shownTab == null ? "" : shownTab.getTitle();
            entry.start((FragmentActivity) bar.getContext(), false, url, title, -1);
        }
    }

    public void release() {
        ServiceRegistry.getInstance().unregister(SERVICE_NAME);
    }

    public boolean isShowing() {
        return bar != null && bar.getVisibility() == View.VISIBLE;
    }

    // ---------------- page state ----------------

    /** Shows the tab's title (its address while it has none) and its progress. */
    private void showTab(PageView tab) {
        // A null tab is ignored, and the previous shownTab stays.
        if (tab == null) {
            return;
        }
        shownTab = tab;
        if (titleView != null) {
            String title = tab.getTitle();
            titleView.setText(TextUtils.isEmpty(title) ? tab.getUrl2() : title);
        }
        // A finished page counts as 100, which hides the bar: a tab loading at 40 shows 40, while
        // an idle tab shows no bar.
        setProgress(tab.isLoading() ? tab.getProgress() : 100);
    }

    private void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // INVISIBLE hides the bar while it keeps its space.
            progressBar.setVisibility(progress >= 100 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void onTabShown(PageView tab) {
        // A newly shown tab starts with no blocked ads and a hidden badge.
        blockedCount = 0;
        setBadgeText(null);
        showTab(tab);
    }

    public void onTabChanged(PageView tab) {
        showTab(tab);
    }

    public void onTabVisible(PageView tab) {
        showTab(tab);
    }

    public void onPageStarted(PageView tab) {
        showTab(tab);
    }

    public void onNavigationDone(PageView tab) {
        showTab(tab);
        // Progress is forced to 100 after showTab, so the bar hides even if the tab still reports
        // loading.
        setProgress(100);
    }

    public void onPageLoading(PageView tab) {
        blockedCount = 0;
        setBadgeText(null);
        showTab(tab);
    }

    public void onError(PageView tab, int errorCode, String description) {
        setProgress(100);
        if (titleView != null && tab != null) {
            // The address replaces the title on error, and shownTab stays as it was.
            titleView.setText(tab.getUrl2());
        }
    }

    public void showBlacklistHint(PageView tab) {
        setProgress(100);
        if (titleView != null) {
            // The hint replaces the title, after the progress bar is hidden.
            titleView.setText(R.string.blacklist_hint);
        }
    }

    public void setLoadingState(boolean loading) {
        if (progressBar != null) {
            // Only visibility changes here; the progress value stays where it was.
            progressBar.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // ---------------- blocked ads ----------------

    public void setBlockedCount(int count) {
        // This only stores the count; the badge changes on the next setBadgeText call.
        blockedCount = count;
    }

    /** The badge shows the text; empty text hides it. */
    public void setBadgeText(String text) {
        if (badgeView == null) {
            return;
        }
        // Zero text hides the badge only while no blocks are counted: with blockedCount 0, "0"
        // hides it; with 3, "0" is shown; null or empty text always hides it.
        if (TextUtils.isEmpty(text) || (blockedCount <= 0 && TextUtils.equals(text, "0"))) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setText(text);
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    // ---------------- visibility ----------------

    public void update(boolean enabled) {
        if (bar != null) {
            bar.setEnabled(enabled);
            if (titleView != null) {
                titleView.setEnabled(enabled);
            }
        }
    }

    public void onBarsHidden() {
        setBarHidden(true);
    }

    public void onBarsShown() {
        setBarHidden(false);
    }

    public void setFullscreen(boolean fullscreen) {
        setBarHidden(fullscreen);
    }

    public void setBarHidden(boolean hide) {
        if (bar != null) {
            // GONE gives the page the bar's space, unlike the progress bar's INVISIBLE.
            bar.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }
}
