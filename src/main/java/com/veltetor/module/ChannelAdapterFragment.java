/*
 * Hosts the news list fragment from StarNewsShell inside the home page's pull-down panel and
 * relays panel events to it. onCreateView asks the shell for the list only once and keeps it when
 * the view is rebuilt. If the shell gives null, empty text is shown, the tab bar passed in through
 * setTabContainer is hidden, and every list call is skipped. The host reports panel and scroll
 * state through onExpanded, setPanelExpanded, onMainScroll and setRefreshEnabled. These flags gate
 * refresh and the back key, and panel changes go back to the host through ChannelListener.
 */
package com.veltetor.module;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.BaseFragment;
import com.veltetor.base.utils.ResourceUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.teltetec.pluginsdk.plugin.delegate.ContainerFragment;
import com.teltetec.shell.StarNewsShell;

/**
 * 首页下拉面板里的新闻频道列表。列表由新闻插件提供（StarNewsShell）；插件不在时显示提示文字，
 * 频道操作都不做事。
 */
public class ChannelAdapterFragment extends BaseFragment {
    /**
     * Null when the shell returns no list, and each use checks for that.
     */
    private ContainerFragment newsFragment;
    private RelativeLayout tabContainer;
    private ChannelListener listener;
    private TextView emptyView;
    /**
     * refresh reloads only while refreshEnabled is true and mainScrolling is false.
     */
    private boolean refreshEnabled = true;
    private boolean mainScrolling;
    /**
     * Read only by onKeyDown.
     */
    private boolean panelExpanded;

    /**
     * The page hosting the panel.
     */
    public interface ChannelListener {
        void setPanelState(SlidingUpPanelLayout.PanelState state);

        SlidingUpPanelLayout.PanelState getPanelState();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channel_adapter, container, false);
        emptyView = (TextView) root.findViewById(R.id.channel_news_empty);
        // Fetched only once. When the view is rebuilt while the fragment is kept, the same list is
        // attached again.
        if (newsFragment == null) {
            newsFragment = StarNewsShell.getNewsListFragment(
                    ResourceUtils.getString(Browser.getApplication(), R.string.news2345_media_id), false);
        }
        if (newsFragment != null) {
            emptyView.setVisibility(View.GONE);
            // commitAllowingStateLoss lets the swap run even after state was saved, at the cost of
            // the swap being lost if the activity is restored.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.channel_news_container, newsFragment)
                    .commitAllowingStateLoss();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // The tab bar may have been set before the view existed, so its visibility is brought up
        // to date here as well.
        updateTabContainer();
        // Reapplies the colors to the newly created views, using the inherited nightMode.
        setNightMode(nightMode);
        return root;
    }

    public void setTabContainer(RelativeLayout tabContainer) {
        this.tabContainer = tabContainer;
        updateTabContainer();
    }

    private void updateTabContainer() {
        if (tabContainer != null) {
            // The tab bar is shown only when a news list exists.
            tabContainer.setVisibility(newsFragment != null ? View.VISIBLE : View.GONE);
        }
    }

    public void setListener(ChannelListener listener) {
        this.listener = listener;
    }

    /**
     * The panel opened: the list becomes visible to the user.
     */
    public void onExpanded() {
        panelExpanded = true;
        if (newsFragment != null) {
            // Tells the list it is now shown, as un-hiding this fragment would.
            newsFragment.onHiddenChanged(false);
        }
    }

    /**
     * The panel was opened by pulling the nav area down: the list is reloaded.
     */
    public void onExpandedByScroll() {
        // Goes through refresh, so the same refreshEnabled and mainScrolling checks apply.
        refresh();
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }

    public void setPanelExpanded(boolean panelExpanded) {
        this.panelExpanded = panelExpanded;
    }

    public void onMainScroll() {
        mainScrolling = true;
    }

    public void onMainScrollFinished() {
        mainScrolling = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (newsFragment != null) {
            // Hide and show changes are passed on to the list, which is hosted as a child
            // fragment.
            newsFragment.onHiddenChanged(hidden);
        }
    }

    /**
     * Reloads the shown channel, unless the panel is being dragged or the nav area pulled.
     */
    public void refresh() {
        if (newsFragment != null && refreshEnabled && !mainScrolling) {
            newsFragment.refreshCurrentNewsList();
        }
    }

    public void scrollToTop() {
        if (newsFragment != null) {
            // Jumps to the first channel without animation.
            newsFragment.scrollToFirstChannelNoSmoothScroll();
        }
    }

    public void locateChannel(String channel) {
        // A null or empty id is ignored rather than passed to the list.
        if (newsFragment != null && !TextUtils.isEmpty(channel)) {
            newsFragment.scrollToChannel(channel);
        }
    }

    public void resetChannel() {
        if (newsFragment != null) {
            newsFragment.scrollToFirstChannelNoSmoothScroll();
        }
    }

    /**
     * Shows the channel in the opened panel; an empty id shows the first channel.
     */
    public void openChannel(String channel) {
        // The state is set only when the panel is not already expanded. Without a listener, the
        // channel is still located but the panel stays as it is.
        if (listener != null && listener.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            listener.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
        if (TextUtils.isEmpty(channel)) {
            resetChannel();
        } else {
            locateChannel(channel);
        }
    }

    /**
     * Back in the opened panel without a news list closes the panel.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a list exists, back is not consumed here; the method returns false so that the
        // caller handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && panelExpanded && newsFragment == null && listener != null) {
            listener.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        return false;
    }

    @Override
    public void setNightMode(Boolean nightMode) {
        super.setNightMode(nightMode);
        if (emptyView != null) {
            // emptyView is null before onCreateView, so the color is applied only once views
            // exist, and onCreateView calls this again.
            emptyView.setTextColor(ResourceUtils.getColor(Browser.getApplication(), nightMode ? R.color.C011 : R.color.C030));
        }
        if (getView() != null) {
            getView().setBackgroundResource(nightMode ? R.color.B011 : R.color.B010);
        }
    }
}
