/*
 * Switches the home screen's bottom-tab pages inside one shared container, creating each page
 * fragment on first request and then toggling hide and show transactions so that one tab page is
 * shown at a time. Single pages are kept in fields. Live and bridge web pages are cached per URL
 * in maps, with a "current" pointer to the one shown last. A separate browser fragment lives in
 * its own container. It is hidden before any tab page is added or shown, and every tab page is
 * hidden when it is shown. The isXxxVisible queries read each fragment's hidden flag instead of a
 * stored tab index, and they drive key handling, the hide passes and getCurrentView.
 */
package com.veltetor.homepages;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.bottomnav.BottomBarModelManager;
import com.veltetor.bottomnav.model.BottomBarModel;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.gamepark.BridgeWebViewFragment;
import com.veltetor.homepages.hotwords.HotWordsRepository;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.module.novel.NovelListFragment;
import com.veltetor.starunion.livetask.H5LiveFragment;
import com.veltetor.video.NewsSDKShortVideoFragment;
import com.veltetor.webframe.BrowserWebFragment;
import com.veltetor.webframe.tab.PageView;
import com.veltetor.webframe.tab.TabController;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.teltetec.pluginsdk.plugin.delegate.ContainerFragment;
import com.teltetec.shell.StarNewsShell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragmentController {

    /**
     * Set once by the constructor; every method that builds a transaction returns early while this
     * is null.
     */
    private FragmentManager fragmentManager;
    private HomePageFragment homePageFragment;
    private MyMenuWebFragment myMenuFragment;
    private NovelListFragment novelFragment;
    private TaskCenterWebFragment taskCenterFragment;
    private HomePageFragment.HomePageListener homePageListener;
    /**
     * Created lazily and keyed by URL, so each distinct live URL keeps its own fragment;
     * removeAllFragments sets it back to null.
     */
    private Map<String, H5LiveFragment> liveFragments;
    /**
     * Keyed by URL like liveFragments and also cleared to null by removeAllFragments.
     */
    private Map<String, BridgeWebViewFragment> bridgeWebFragments;
    /**
     * Kept in browser_web_frag_container rather than the tab container; created lazily by
     * showBrowserFragment and reused after that.
     */
    private BrowserWebFragment browserFragment;
    /**
     * Last live fragment passed through showLivePage; isLivePageVisible looks only at this one,
     * not at the whole map.
     */
    private H5LiveFragment currentLiveFragment;
    /**
     * Last bridge fragment passed through showBridgeWebPage; isBridgeWebVisible and the back-key
     * handling use only this one.
     */
    private BridgeWebViewFragment currentBridgeFragment;
    private ContainerFragment newsListFragment;
    private NewsSDKShortVideoFragment shortVideoFragment;

    public HomeFragmentController(FragmentManager fragmentManager,
                                  HomePageFragment.HomePageListener homePageListener) {
        this.fragmentManager = fragmentManager;
        this.homePageListener = homePageListener;
    }

    /**
     * 展示首页
     **/
    public void showHomePage(int tab, String channel) {
        // On first creation the tab is passed to newInstance and channel is ignored; on later
        // calls tab 2 collapses the panel, tab 1 opens the channel, and any other value only shows
        // the page.
        if (homePageFragment == null) {
            homePageFragment = HomePageFragment.newInstance(tab);
            homePageFragment.setPanelListener(homePageListener);
            addAndShowFragment(homePageFragment, R.id.frame_tab_container);
        } else {
            showOnlyFragment(homePageFragment);
            if (tab == 2) {
                collapseHomePagePanel();
            } else if (tab == 1) {// 切换首页，到频道tab
                openHomePageSearch(channel);
            }
        }
    }


    /**
     * 处理首页返回事件
     **/
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // The browser has priority: when it is visible but does not consume the key, the tab pages
        // are not asked and false is returned.
        if (isBrowserVisible()) {
            if (browserFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        } else {
            // Each check runs only for the visible page, so a hidden page never sees the key; the
            // first one that consumes it ends the chain.
            if (isHomePageVisible() && homePageFragment.onKeyDown(keyCode, event)) {
                return true;
            }
            if (isTaskCenterVisible() && taskCenterFragment.handleKeyEvent(keyCode, event)) {
                return true;
            }
            if (isMyMenuVisible() && myMenuFragment.handleKeyEvent(keyCode, event)) {
                return true;
            }
            // A live page that is still loading swallows the key without forwarding it to the
            // fragment.
            if (isLivePageVisible() && currentLiveFragment.isLoading()) {
                return true;
            }
            if (isBridgeWebVisible() && currentBridgeFragment.handleBackKey(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 切到首页流tab
     **/
    public void refreshHomePage() {
        if (homePageFragment != null) {
            homePageFragment.scheduleFocusSwitch();
        }
    }

    /**
     * 首次切换到指定tab，需要展示tab引导
     **/
    public void setHomePageTab(int tab) {
        if (homePageFragment != null) {
            homePageFragment.showRewardGuide(tab);
        }
    }

    /**
     * 收起首页下拉框
     **/
    public void collapseHomePagePanel() {
        // handlePanelBack is only triggered when the panel is not already collapsed, so repeated
        // calls do nothing.
        if (homePageFragment != null && homePageFragment.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            homePageFragment.handlePanelBack();
        }
    }

    /**
     * 跳回首页流
     **/
    public void showHomePageDefault() {
        // Passes an empty channel name through openHomePageSearch, so the panel-state choice made
        // there also applies here.
        openHomePageSearch("");
    }

    /**
     * 展示h5首页频道
     *
     * @param channel 频道名
     **/
    public void openHomePageSearch(String channel) {
        if (homePageFragment != null) {
            // Any state other than EXPANDED, including collapsed or moving states, goes through
            // openChannel; an already expanded panel gets searchChannel instead.
            if (homePageFragment.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                homePageFragment.openChannel(channel);
            } else {
                homePageFragment.searchChannel(channel);
            }
        }
    }

    /**
     * 短视频切换到指定频道
     *
     * @param channel 频道名
     **/
    public void updateShortVideo(String channel) {
        // Does nothing until showShortVideo has created the fragment.
        if (shortVideoFragment != null) {
            shortVideoFragment.scrollToNewsChannel(channel);
        }
    }

    /**
     * 更新h5首页频道
     *
     * @param channel 频道名
     **/
    public void updateHomePage(String channel) {
        if (homePageFragment != null) {
            homePageFragment.setSearchTextChanged(channel);
        }
    }

    /**
     * 首页&h5中启动其他页面返回后回调
     **/
    public void onHomePageActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are dropped when the home page has not been created yet.
        if (homePageFragment != null) {
            homePageFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 展示新闻列表插件页面
     **/
    public void showNewsList() {
        if (newsListFragment == null) {
            // The media id comes from a string resource and is read only once, when the fragment
            // is first created.
            String mediaId = ResourceUtils.getString(Browser.getApplication(),R.string.news2345_small_video_media_id);
            newsListFragment = StarNewsShell.getNewsListFragment(mediaId,true);
            addAndShowFragment(newsListFragment, R.id.frame_tab_container);
        } else {
            showOnlyFragment(newsListFragment);
        }
    }

    /**
     * 展示短视频页面
     **/
    public void showShortVideo() {
        if (shortVideoFragment == null) {
            // The top hot word is read only on first creation, and later calls reuse the fragment
            // as it is; updateShortVideo is how its channel changes afterwards.
            HotWordsEntity hotWord = HotWordsRepository.getTopHotWord(0);
            if (hotWord != null) {// 短视频热词入口
                shortVideoFragment = NewsSDKShortVideoFragment.newInstance(hotWord.getId());
            } else {
                shortVideoFragment = NewsSDKShortVideoFragment.newInstance(NewsSDKShortVideoFragment.NO_HOT_WORD_ID);
            }
            addAndShowFragment(shortVideoFragment, R.id.frame_tab_container);
        } else {
            showOnlyFragment(shortVideoFragment);
        }
    }

    /**
     * 展示我的
     **/
    public void showMyMenu() {
        if (myMenuFragment == null) {
            myMenuFragment = MyMenuWebFragment.newInstance();
            addAndShowFragment(myMenuFragment, R.id.frame_tab_container);
        } else {
            showOnlyFragment(myMenuFragment);
        }
    }

    /**
     * 展示任务中心
     **/
    public void showTaskCenter(boolean fromLogin, boolean fromDeepLink) {
        if (taskCenterFragment == null) {
            taskCenterFragment = TaskCenterWebFragment.newInstance(fromLogin, fromDeepLink);
            addAndShowFragment(taskCenterFragment, R.id.frame_tab_container);
        } else {
            // On reuse the login and deep-link flags are refreshed on every call before showing,
            // not only when the fragment is created.
            taskCenterFragment.setLoginFlags(fromLogin, fromDeepLink);
            showOnlyFragment(taskCenterFragment);
        }
    }

    /**
     * 展示小说
     **/
    public void showNovel() {
        if (novelFragment == null) {
            novelFragment = NovelListFragment.newInstance(true, false);
            addAndShowFragment(novelFragment, R.id.frame_tab_container);
        } else {
            showOnlyFragment(novelFragment);
        }
    }

    /**
     * 刷新新闻列表
     **/
    public void refreshNewsList() {
        // A hidden or uncreated news list is not refreshed.
        if (isNewsListVisible()) {
            newsListFragment.refreshCurrentNewsList();
        }
    }

    /**
     * 刷新短视频
     **/
    public void refreshShortVideo() {
        // Like refreshNewsList, this only acts on the page while it is visible.
        if (isShortVideoVisible()) {
            shortVideoFragment.refreshNewsList();
        }
    }

    /**
     * 直播tab
     **/
    public void showLivePage(String url) {
        // The map is created before the empty-URL check, so an empty URL still initialises it but
        // returns without changing currentLiveFragment.
        if (liveFragments == null) {
            liveFragments = new HashMap<>();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Example: showing URL A, then B, then A again creates two fragments; the third call
        // reuses A's fragment and points currentLiveFragment back at it.
        H5LiveFragment liveFragment = liveFragments.get(url);
        if (liveFragment == null) {
            liveFragment = H5LiveFragment.newInstance(url, "", -1, true);
            addAndShowFragment(liveFragment, R.id.frame_tab_container);
            // The put happens after addAndShowFragment, so that method's hide loop over the map
            // does not see, and try to hide, the fragment being added.
            liveFragments.put(url, liveFragment);
        } else {
            showOnlyFragment(liveFragment);
        }
        currentLiveFragment = liveFragment;
    }

    /**
     * bridge 页面
     **/
    public void showBridgeWebPage(String url, String title) {
        if (bridgeWebFragments == null) {
            bridgeWebFragments = new HashMap<>();
        }
        // Unlike showLivePage there is no empty check, so any url value, including empty, becomes
        // a key; the title is used only when the fragment is created.
        BridgeWebViewFragment bridgeWebFragment = bridgeWebFragments.get(url);
        if (bridgeWebFragment == null) {
            bridgeWebFragment = BridgeWebViewFragment.newInstance(url, title, 0, true);
            addAndShowFragment(bridgeWebFragment, R.id.frame_tab_container);
            // Stored after the add for the same reason as in showLivePage, keeping the new
            // fragment out of the hide loop.
            bridgeWebFragments.put(url, bridgeWebFragment);
        } else {
            showOnlyFragment(bridgeWebFragment);
        }
        currentBridgeFragment = bridgeWebFragment;
    }

    /**
     * 查看第一个非空tab是否处于选中状态
     **/
    public boolean isBottomItemActive() {
        // Only the first non-null entry of the bottom-bar list is examined: each jumpType (2, 4,
        // 5, 8, 9, 12, 7, 11) is matched to one page's visibility, and the break after the checks
        // stops the loop.
        List<BottomBarModel.BottomItemData> listData = BottomBarModelManager.getBottomItems();
        if (listData != null) {
            for (BottomBarModel.BottomItemData data : listData) {
                // Example: for a list of null, then an item with jumpType 4, the null is skipped
                // and the result depends only on whether short video is visible.
                if (data == null) {
                    continue;
                }
                if (data.jumpType == 2 && isHomePageVisible()) {
                    return true;
                }
                if (data.jumpType == 4 && isShortVideoVisible()) {
                    return true;
                }
                if (data.jumpType == 5 && isNewsListVisible()) {
                    return true;
                }
                if (data.jumpType == 8 && isLivePageVisible()) {
                    return true;
                }
                if (data.jumpType == 9 && isBridgeWebVisible()) {
                    return true;
                }
                if (data.jumpType == 12 && isMyMenuVisible()) {
                    return true;
                }
                if (data.jumpType == 7 && isNovelVisible()) {
                    return true;
                }
                if (data.jumpType == 11 && isTaskCenterVisible()) {
                    return true;
                }
                // 只检查第一个非空的tab
                break;
            }
        }
        return false;
    }

    /**
     * 是否有tab页面显示
     **/
    public boolean isAnyFragmentVisible() {
        // The browser fragment is not part of this check, so this returns false while only the
        // browser is showing.
        return isShortVideoVisible()
                || isNewsListVisible()
                || isHomePageVisible()
                || isMyMenuVisible()
                || isTaskCenterVisible()
                || isLivePageVisible()
                || isNovelVisible()
                || isBridgeWebVisible();
    }

    /**
     * 新闻页是否显示
     **/
    public boolean isNewsListVisible() {
        return newsListFragment != null && !newsListFragment.isHidden();
    }

    /**
     * 短视频是否显示
     **/
    public boolean isShortVideoVisible() {
        return shortVideoFragment != null && !shortVideoFragment.isHidden();
    }

    /**
     * 首页流是否显示
     **/
    public boolean isHomePageVisible() {
        return homePageFragment != null && !homePageFragment.isHidden();
    }

    /**
     * 首页下拉框是否已展开
     **/
    public boolean isHomePageExpanded() {
        // Reports the panel state rather than visibility, so it can be true while the home page
        // itself is hidden.
        return homePageFragment != null && homePageFragment.isPanelExpanded();
    }

    /**
     * 任务中心是否显示
     **/
    public boolean isTaskCenterVisible() {
        return taskCenterFragment != null && !taskCenterFragment.isHidden();
    }

    /**
     * 我的是否显示
     **/
    public boolean isMyMenuVisible() {
        return myMenuFragment != null && !myMenuFragment.isHidden();
    }

    /**
     * 小说是否显示
     **/
    public boolean isNovelVisible() {
        return novelFragment != null && !novelFragment.isHidden();
    }

    /**
     * 直播是否显示
     **/
    public boolean isLivePageVisible() {
        return currentLiveFragment != null && !currentLiveFragment.isHidden();
    }

    /**
     * bridge页面是否显示
     **/
    public boolean isBridgeWebVisible() {
        return currentBridgeFragment != null && !currentBridgeFragment.isHidden();
    }

    /**
     * 日夜间模式
     **/
    public void setUserVisible(boolean isVisibleToUser) {
        // The flag is passed as the night-mode value to every created page, including hidden ones
        // and every cached live and bridge page; the news list, task center and my-menu pages are
        // not updated here.
        if (homePageFragment != null) {
            homePageFragment.setNightMode(isVisibleToUser);
        }
        if (shortVideoFragment != null) {
            shortVideoFragment.setNightMode(isVisibleToUser);
        }
        if (novelFragment != null) {
            novelFragment.onNightModeChanged(isVisibleToUser);
        }
        if (liveFragments != null) {
            for (H5LiveFragment fragment : liveFragments.values()) {
                fragment.setNightMode(isVisibleToUser);
            }
        }
        if (bridgeWebFragments != null) {
            for (BridgeWebViewFragment fragment : bridgeWebFragments.values()) {
                fragment.setNightMode(isVisibleToUser);
            }
        }
        if (browserFragment != null) {
            browserFragment.setNightMode(isVisibleToUser);
        }
    }


    /**
     * 添加并展示fragment
     **/
    private void addAndShowFragment(Fragment fragment, @IdRes int containerViewId) {
        // The browser is hidden and the web page focus is reset before the transaction is built,
        // so both happen even when fragment turns out to be null.
        if (fragmentManager == null) {
            return;
        }
        hideBrowserFragment();
        resetWebViewState();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null || fragment == null) {
            return;
        }
        // Callers assign the new fragment to its field before this call, and a fragment that has
        // not been added reports isHidden false; without the identity exclusions the transaction
        // would try to hide the very fragment it is adding.
        if (isHomePageVisible() && fragment != homePageFragment) {
            transaction.hide(homePageFragment);
        }
        if (isNewsListVisible() && fragment != newsListFragment) {
            transaction.hide(newsListFragment);
        }
        if (isShortVideoVisible() && fragment != shortVideoFragment) {
            transaction.hide(shortVideoFragment);
        }
        if (isTaskCenterVisible() && fragment != taskCenterFragment) {
            transaction.hide(taskCenterFragment);
        }
        if (isMyMenuVisible() && fragment != myMenuFragment) {
            transaction.hide(myMenuFragment);
        }
        if (isNovelVisible() && fragment != novelFragment) {
            transaction.hide(novelFragment);
        }
        if (liveFragments != null) {
            for (H5LiveFragment h5LiveFragment : liveFragments.values()) {
                if (h5LiveFragment != null && !h5LiveFragment.isHidden()) {
                    transaction.hide(h5LiveFragment);
                }
            }
        }
        if (bridgeWebFragments != null) {
            for (BridgeWebViewFragment fragment1 : bridgeWebFragments.values()) {
                if (fragment1 != null && !fragment1.isHidden()) {
                    transaction.hide(fragment1);
                }
            }
        }
        // Add and show are queued in one transaction, and commitNowAllowingStateLoss runs it
        // synchronously, so visibility queries made right after see the new state; changes are
        // lost if the activity state has already been saved.
        transaction.add(containerViewId, fragment);
        transaction.show(fragment);
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * 展示fragment
     **/
    private void showOnlyFragment(Fragment fragment) {
        if (fragmentManager == null) {
            return;
        }
        hideBrowserFragment();
        resetWebViewState();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null || fragment == null) {
            return;
        }
        // The target is not excluded here, because it is already added; its hide is undone by the
        // show queued after it, since a transaction applies its operations in order.
        if (isHomePageVisible()) {
            transaction.hide(homePageFragment);
        }
        if (isNewsListVisible()) {
            transaction.hide(newsListFragment);
        }
        if (isShortVideoVisible()) {
            transaction.hide(shortVideoFragment);
        }
        if (isTaskCenterVisible()) {
            transaction.hide(taskCenterFragment);
        }
        if (isMyMenuVisible()) {
            transaction.hide(myMenuFragment);
        }
        if (isNovelVisible()) {
            transaction.hide(novelFragment);
        }
        if (liveFragments != null) {
            for (H5LiveFragment h5LiveFragment : liveFragments.values()) {
                if (h5LiveFragment != null && !h5LiveFragment.isHidden()) {
                    transaction.hide(h5LiveFragment);
                }
            }
        }
        if (bridgeWebFragments != null) {
            for (BridgeWebViewFragment fragment1 : bridgeWebFragments.values()) {
                if (fragment1 != null && !fragment1.isHidden()) {
                    transaction.hide(fragment1);
                }
            }
        }
        // Only shows; the fragment must already be in the manager, which callers ensure by using
        // this only on reuse.
        transaction.show(fragment);
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * 隐藏所有的fragment
     **/
    public void hideAllFragments() {
        if (fragmentManager == null) {
            return;
        }
        // Same hide pass as showOnlyFragment but without touching the browser or resetting focus.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null) {
            return;
        }
        if (isHomePageVisible()) {
            transaction.hide(homePageFragment);
        }
        if (isNewsListVisible()) {
            transaction.hide(newsListFragment);
        }
        if (isShortVideoVisible()) {
            transaction.hide(shortVideoFragment);
        }
        if (isTaskCenterVisible()) {
            transaction.hide(taskCenterFragment);
        }
        if (isMyMenuVisible()) {
            transaction.hide(myMenuFragment);
        }
        if (isNovelVisible()) {
            transaction.hide(novelFragment);
        }
        if (liveFragments != null) {
            for (H5LiveFragment h5LiveFragment : liveFragments.values()) {
                if (h5LiveFragment != null && !h5LiveFragment.isHidden()) {
                    transaction.hide(h5LiveFragment);
                }
            }
        }
        if (bridgeWebFragments != null) {
            for (BridgeWebViewFragment fragment1 : bridgeWebFragments.values()) {
                if (fragment1 != null && !fragment1.isHidden()) {
                    transaction.hide(fragment1);
                }
            }
        }
        // Unlike the other transactions this commit is asynchronous, so visibility queries right
        // after the call can still report the pages as shown.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 展示浏览器fragment
     **/
    public void showBrowserFragment() {
        if (fragmentManager == null) {
            return;
        }
        // Tab pages are hidden first; that transaction is queued asynchronously while the
        // browser's own transaction below runs immediately.
        hideAllFragments();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null) {
            return;
        }
        if (browserFragment == null) {
            browserFragment = BrowserWebFragment.newInstance();
        }
        // replace clears anything else in the browser container and adds the fragment there if
        // needed, so repeated calls reuse the one instance.
        transaction.replace(R.id.browser_web_frag_container, browserFragment);
        transaction.show(browserFragment);
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * 隐藏浏览器fragment
     **/
    public void hideBrowserFragment() {
        if (fragmentManager == null || browserFragment == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null) {
            return;
        }
        // The transaction is committed even when the browser is already hidden and nothing was
        // queued.
        if (isBrowserVisible()) {
            transaction.hide(browserFragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * 浏览器fragment是否显示
     **/
    public boolean isBrowserVisible() {
        // Requires ActivityUtils.isAlive to accept the fragment as well as the fragment not being
        // hidden.
        return ActivityUtils.isAlive(browserFragment) && !browserFragment.isHidden();
    }

    /**
     * 重置webview状态
     **/
    private void resetWebViewState() {
        // Looks up the tab controller registered under a fixed service key and gives focus to its
        // current page; it does nothing if either is missing. It runs before every tab add or
        // show.
        TabController tabController = ServiceRegistry.getInstance().getService(
                "BrowserActivity_webview_controller", TabController.class);
        if (tabController != null) {
            PageView pageView = tabController.getCurrentPage();
            if (pageView != null) {
                pageView.requestFocus();
            }
        }
    }

    public void onBrowserConfigChanged(Configuration newConfig) {
        // A hidden browser is not told of the configuration change.
        if (isBrowserVisible()) {
            browserFragment.handleConfigurationChanged(newConfig);
        }
    }

    /**
     * 移除所有fragment
     **/
    public void removeAllFragments() {
        if (fragmentManager == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null) {
            return;
        }
        // Only fragments still attached to the manager are removed, and the removals commit
        // asynchronously.
        if (shortVideoFragment != null && shortVideoFragment.isAdded()) {
            transaction.remove(shortVideoFragment);
        }
        if (newsListFragment != null && newsListFragment.isAdded()) {
            transaction.remove(newsListFragment);
        }
        if (homePageFragment != null && homePageFragment.isAdded()) {
            transaction.remove(homePageFragment);
        }
        if (novelFragment != null && novelFragment.isAdded()) {
            transaction.remove(novelFragment);
        }
        if (taskCenterFragment != null && taskCenterFragment.isAdded()) {
            transaction.remove(taskCenterFragment);
        }
        if (myMenuFragment != null && myMenuFragment.isAdded()) {
            transaction.remove(myMenuFragment);
        }
        if (liveFragments != null) {
            for (H5LiveFragment h5LiveFragment : liveFragments.values()) {
                if (h5LiveFragment != null && h5LiveFragment.isAdded()) {
                    transaction.remove(h5LiveFragment);
                }
            }
        }
        if (bridgeWebFragments != null) {
            for (BridgeWebViewFragment fragment1 : bridgeWebFragments.values()) {
                if (fragment1 != null && fragment1.isAdded()) {
                    transaction.remove(fragment1);
                }
            }
        }
        if (browserFragment != null && browserFragment.isAdded()) {
            transaction.remove(browserFragment);
        }
        transaction.commitAllowingStateLoss();
        // Only the two maps are cleared, so the next showLivePage or showBridgeWebPage builds new
        // fragments; the single-page fields and the current pointers keep their references.
        liveFragments = null;
        bridgeWebFragments = null;
    }

    public View getCurrentView() {
        // Pages are tried in a fixed priority order, browser first; the result is null when none
        // is visible or when the chosen fragment has no view yet.
        if (isBrowserVisible()) {
            return browserFragment.getView();
        } else if (isHomePageVisible()) {
            return homePageFragment.getView();
        } else if (isShortVideoVisible()) {
            return shortVideoFragment.getView();
        } else if (isNewsListVisible()) {
            return newsListFragment.getView();
        } else if (isMyMenuVisible()) {
            return myMenuFragment.getView();
        } else if (isTaskCenterVisible()) {
            return taskCenterFragment.getView();
        } else if (isNovelVisible()) {
            return novelFragment.getView();
        } else if (isLivePageVisible()) {
            return currentLiveFragment.getView();
        } else if (isBridgeWebVisible()) {
            return currentBridgeFragment.getView();
        }
        return null;
    }
}
