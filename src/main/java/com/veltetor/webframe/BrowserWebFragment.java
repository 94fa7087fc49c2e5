/*
 * Hosts the web browsing screen: it inflates the layout, caches its containers and bars, and
 * creates a WebFrameManager from this fragment and the root view. Resume, hide and show, pause,
 * destroy, configuration changes and the back key are forwarded to that manager once it exists.
 * Night-mode changes are applied to the views here first and then to the manager. The fragment
 * also owns a lazily created full-screen toggle, attached to the middle container, and a floating
 * speech button whose visibility a flag tracks.
 */
package com.veltetor.webframe;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.base.BaseFragment;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.bottomnav.BottomNavBarLayout;
import com.veltetor.utils.StatusBarHelper;
import com.veltetor.view.FullScreenToggleView;
import com.veltetor.view.GuideForwardOrBackView;

public class BrowserWebFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private RelativeLayout webRootLayout;//rootLayout
    private FrameLayout middleContainer;
    private FrameLayout webViewContainer; //webViewContainer
    private BottomNavBarLayout bottomNavBar; //底部bar
    private GuideForwardOrBackView guideView; //左右快捷导航
    private View bottomNavBarDivider; //底部分割线
    private View webViewShadow;

    /**
     * 调用黑名单页面
     */
    private TextView blackListPageView;
    /**
     * 全屏
     */
    private FullScreenToggleView fullScreenToggleView;
    /**
     * 点击语音触发搜索的点
     */
    private View floatSpeechView;
    // 是否显示悬浮语音
    private boolean isFloatSpeechShown;

    /**
     * Created in initViews, so it is null until the view exists; each forwarding method checks it
     * first.
     */
    private WebFrameManager webPagePresenter;

    public static BrowserWebFragment newInstance() {
        return new BrowserWebFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater,
                      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment framework attaches the
        // returned view. rootView must be assigned before initViews, which returns early
        // otherwise.
        rootView = inflater.inflate(R.layout.fragment_browser_web, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The orientation preference is re-read on every resume, with "0" as the default when the
        // key is missing.
        if (webPagePresenter != null) {
            webPagePresenter.startShowTimer();
            webPagePresenter.setScreenOrientation(PreferenceUtils.getString(getContext(), "RotateScreenSwitch", "0"));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The status bar is re-applied only when the fragment becomes visible, but the manager
        // receives the hidden flag either way.
        if (!hidden) {
            setImmersionBar();
        }
        if (webPagePresenter != null) {
            webPagePresenter.updateSearchCoin(hidden);
            webPagePresenter.setScreenOrientation(PreferenceUtils.getString(getContext(), "RotateScreenSwitch", "0"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webPagePresenter != null) {
            webPagePresenter.onPageShown();
        }
    }

    @Override
    public void onDestroy() {
        if (webPagePresenter != null) {
            webPagePresenter.release();
        }
        super.onDestroy();
    }

    public void handleConfigurationChanged(Configuration newConfig) {
        // This is not a lifecycle override, so the host must call it. A hidden fragment ignores
        // the change.
        if (isVisible() && webPagePresenter != null) {
            webPagePresenter.onConfigurationChanged(newConfig);
        }
    }


    private void initViews() {
        if (rootView == null) {
            return;
        }
        // The root layout is looked up before setImmersionBar because that helper operates on
        // webRootLayout.
        webRootLayout = rootView.findViewById(R.id.browser_web_root);
        setImmersionBar();

        middleContainer = rootView.findViewById(R.id.browser_web_middle_container);
        webViewContainer = rootView.findViewById(R.id.browser_web_view_container);

        bottomNavBar = rootView.findViewById(R.id.bottom_web_nav_bar);
        bottomNavBarDivider = rootView.findViewById(R.id.bottom_web_nav_bar_divider);
        webViewShadow = rootView.findViewById(R.id.webview_shadow);

        guideView = rootView.findViewById(R.id.guide_layout);
        floatSpeechView = rootView.findViewById(R.id.iv_float_speech);
        // floatSpeechView is used without a null check, so the layout must contain
        // iv_float_speech.
        floatSpeechView.setOnClickListener(this);
        blackListPageView = rootView.findViewById(R.id.black_list_page);
        // The manager is set up after the view fields it could reach through the getters are
        // assigned, except for the nightMode styling below.
        webPagePresenter = new WebFrameManager(this);
        webPagePresenter.setupHomePresenter(rootView);

        // nightMode is inherited from BaseFragment; B011 is used for night and B010 for day,
        // matching setNightMode.
        webRootLayout.setBackgroundColor(ResourceUtils.getColor(getContext(), nightMode ? R.color.B011
                : R.color.B010));
        bottomNavBar.setNightMode(nightMode);
        bottomNavBarDivider.setSelected(nightMode);
        webViewShadow.setSelected(nightMode);
    }

    private void setImmersionBar() {
        StatusBarHelper.setStatusBarHeightById(webRootLayout, R.id.immersion_bar_stub_web);
        StatusBarHelper.setStatusBarFont(getActivity(), true);
    }



    /**
     * get 快捷导航
     *
     * @return
     */
    public GuideForwardOrBackView getGuideView() {
        return guideView;
    }



    public FrameLayout getMiddleContainer() {
        return middleContainer;
    }

    public FrameLayout getWebViewContainer() {
        return webViewContainer;
    }



    public RelativeLayout getRootLayout() {
        return webRootLayout;
    }

    public BottomNavBarLayout getBottomNavBar() {
        return bottomNavBar;
    }

    public View getWebViewShadow() {
        return webViewShadow;
    }

    public View getBottomNavBarDivider() {
        return bottomNavBarDivider;
    }

    /**
     * 显示或隐藏黑名单页面
     */
    protected void setBlackListPageVisible(boolean visible) {
        if (blackListPageView == null) {
            return;
        }
        if (visible) {
            blackListPageView.setVisibility(View.VISIBLE);
        } else {
            blackListPageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a toggle that is currently attached to a parent is raised.
     */
    protected void bringFullScreenToggleToFront() {
        if (fullScreenToggleView != null && fullScreenToggleView.getParent() != null) {
            fullScreenToggleView.bringToFront();
        }
    }

    protected void addFullScreenToggle() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The view is created once and reused. The listener is replaced on every call, before the
        // parent check, so even an already attached toggle gets the new listener.
        if (fullScreenToggleView == null) {
            fullScreenToggleView = new FullScreenToggleView(context);
            fullScreenToggleView.setImageResource(R.drawable.dra_fullscreen_create_bg);
        }

        fullScreenToggleView.setToggleListener(new FullScreenToggleView.ToggleListener() {

            @Override
            public void onToggleClick() {
                if (webPagePresenter != null) {
                    webPagePresenter.setToolbarVisible(false);
                }
            }
        });

        // Returning here keeps an attached toggle from being added twice.
        if (fullScreenToggleView.getParent() != null) {
            return;
        }
        if (middleContainer != null) {
            FrameLayout.LayoutParams layoutParams
                    = fullScreenToggleView.getDragViewLayoutParams(getActivity(), middleContainer);
            // If no layout params are produced, the toggle stays detached but is kept for the next
            // attempt.
            if (layoutParams != null) {
                middleContainer.addView(fullScreenToggleView, layoutParams);
                fullScreenToggleView.setLayoutParams(layoutParams);
                fullScreenToggleView.bringToFront();
            }
        }
    }

    protected void removeFullScreenToggle() {
        if (fullScreenToggleView != null && middleContainer != null) {
            // The instance is kept after removal so addFullScreenToggle can reattach it.
            middleContainer.removeView(fullScreenToggleView);
        }
    }

    /**
     * 显示语音结果页的语音按钮
     */
    public void showFloatSpeech(int keyCode) {
        // The flag makes repeated qualifying keys a no-op; hideFloatSpeech clears it, so the next
        // qualifying key shows the button again.
        if (KeyCodes.isControlKey(keyCode) && !isFloatSpeechShown) {
            isFloatSpeechShown = true;
            if (floatSpeechView != null) {
                floatSpeechView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideFloatSpeech() {
        isFloatSpeechShown = false;
        if (floatSpeechView != null) {
            floatSpeechView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNightMode(Boolean nightMode) {
        // The base class is updated first, then the status bar, the view colors and finally the
        // manager. Each view is null-checked because this can run before onCreateView.
        super.setNightMode(nightMode);
        setImmersionBar();
        if (webRootLayout != null) {
            webRootLayout.setBackgroundColor(ResourceUtils.getColor(getContext(), nightMode ? R.color.B011
                    : R.color.B010));
        }
        if (webViewShadow != null) {
            webViewShadow.setSelected(nightMode);
        }
        if (bottomNavBarDivider != null) {
            bottomNavBarDivider.setSelected(nightMode);
        }
        if (bottomNavBar != null) {
            bottomNavBar.setNightMode(nightMode);
        }
        if (webPagePresenter != null) {
            webPagePresenter.setNightMode(nightMode);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_float_speech) {
            if (webPagePresenter != null) {
                // Tapping the button asks the manager for the page menu with "webpage". The stats
                // event is reported even when no manager exists.
                webPagePresenter.showPageMenu("webpage");
            }
            StatsReporter.reportEvent("语音入口","语音搜索结果页");
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only BACK is handled; every other key returns false so the caller keeps processing it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPressed();
        }
        return false;
    }

    public boolean handleBackPressed() {
        // Returns false when no manager exists, so the back press falls through to the caller.
        return webPagePresenter != null && webPagePresenter.handleBackPress();
    }
}
