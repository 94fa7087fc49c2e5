/*
 * Renders one bottom-bar tab (top icon, red point, Lottie corner badge and label) from the
 * BottomItemHolder it is given, and keeps it in step with tab selection, night mode and badge
 * config. setViewHolder must run first, because initScriptIcon, refreshTabState and the bus
 * handler do nothing while the holder is null. Selection and night-mode changes update the
 * holder's enabled and highlighted flags, and refreshTabState then routes by holder type to one
 * update method that sets icon, label, text color and icon filter. Badge state flows from the
 * holder's SuperScriptBean through setScriptIcon or applyScript into the red point and Lottie
 * view. onScriptDismissed stamps a click time and writes the item back through
 * BottomBarModelManager.
 */
package com.veltetor.bottomnav;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.callback.ImageLoadListener;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.bottomnav.model.BottomBarModel;
import com.veltetor.bottomnav.model.TabTypeConstants;
import com.veltetor.bottomnav.navbargroup.BaseBottomBarItemView;
import com.veltetor.webframe.WebConfig;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

public class BottomNavBarItemView extends BaseBottomBarItemView {
    @BindView(R.id.tab_script)
    LottieAnimationView mSciptView;
    @BindView(R.id.top_btn)
    ImageButton mTopIconIB;
    @BindView(R.id.top_red_point)
    ImageView mTopReadPointIB;
    @BindView(R.id.bottom_tv)
    TextView mBottomTV;
    /**
     * nightMode selects the night text colors and night icon filter; videoMode selects the video
     * palette. The update methods read both on each refresh.
     */
    public boolean nightMode, videoMode;
    /**
     * Per-tab model giving type, enabled, highlighted, itemData and the superscript; it is null
     * until setViewHolder runs, and most methods check for that.
     */
    private BottomItemHolder viewHolder;
    /**
     * Last menu-hint flag applied to the type 12 tab; onScriptDismissed reads it to decide whether
     * a show-type -1 badge may be hidden.
     */
    public boolean menuHintShown = false;

    public BottomNavBarItemView(Context context) {
        super(context);
        // Each of the three constructors funnels into initView, so the layout is inflated and the
        // views are bound whether the view is built in code or from XML.
        initView(context);
    }

    public BottomNavBarItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BottomNavBarItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Badge setup runs on every attach, so a holder set after construction is picked up once
        // the view is attached. Registering here lets onScriptChangeEvent receive events only
        // while attached.
        initScriptIcon();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register in onAttachedToWindow, so a detached view stops receiving badge
        // events.
        BusProvider.getInstance().unregister(this);
    }

    public void setViewHolder(BottomItemHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public BottomItemHolder getViewHolder() {
        return viewHolder;
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        // Inflating with this as root adds the layout's children directly to this view;
        // ButterKnife.bind must come after it so the @BindView fields are non-null.
        LayoutInflater.from(context).inflate(R.layout.bottom_nav_bar_item, this);
        ButterKnife.bind(this);

        // Fires when a composition loads into the Lottie view, for example after
        // setAnimationFromUrl in setScriptIcon or applyScript. On success it makes the badge
        // visible, starts playback and reports stats, adding a per-URL stat when the superscript
        // has a non-empty scriptUrl. A null composition or a load failure reports the failure stat
        // instead.
        mSciptView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                if (mSciptView == null || composition == null) {
                    StatsReporter.report("tabmark_lotti_show_fail");
                } else {
                    mSciptView.setVisibility(View.VISIBLE);
                    mSciptView.playAnimation();
                    StatsReporter.report("tabmark_show_success");
                    if (viewHolder.getSuperScript() != null && !TextUtils.isEmpty(viewHolder.getSuperScript().scriptUrl)) {
                        StatsReporter.report("tabmark_show_success_" + viewHolder.getSuperScript().scriptUrl);
                    }
                }
            }

            public void onCompositionLoadFail(Throwable throwable) {
                StatsReporter.report("tabmark_lotti_show_fail");
            }
        });
    }

    public void setBottomTextView(String text) {
        if (mBottomTV != null) {
            // Null or empty text becomes "", so the label is always cleared rather than left
            // unchanged.
            mBottomTV.setText(TextUtils.isEmpty(text) ? "" : text);
        }
    }

    /**
     * 设置顶部icon,如果传递的值为-1就不设置
     *
     * @param resourceId
     */
    public void setTopIcon(int resourceId) {
        // A skipped call leaves whatever icon was shown before untouched.
        if (mTopIconIB != null && resourceId != -1) {
            mTopIconIB.setImageResource(resourceId);
        }
    }

    /**
     * 设置顶部icon来自url
     *
     * @param iconUrl 图标URL地址
     * @param resId   默认图标
     */
    public void setTopIconFromUrl(String iconUrl, int resId) {
        // With a URL, the loader is given the URL, resId and the icon button; with no URL, the
        // local resource is set directly through setTopIcon.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.getInstance(Browser.getApplication()).load(iconUrl, resId, mTopIconIB);
        } else {
            setTopIcon(resId);
        }
    }

    @Override
    public void setRedPointVisible(int visible) {
        if (mTopReadPointIB != null) {
            mTopReadPointIB.setVisibility(visible);
        }
    }

    @Override
    public void setTopIconSelected(boolean selected) {
        if (mTopIconIB != null) {
            mTopIconIB.setSelected(selected);
        }
    }

    @Override
    public void setBottomTvColor(int resId) {
        if (mBottomTV != null) {
            // resId is a color resource id, resolved against the application context before it is
            // applied.
            mBottomTV.setTextColor(ResourceUtils.getColor(Browser.getApplication(), resId));
        }
    }

    /**
     * Each filter setter tints the top icon with a fixed color resource and replaces any earlier
     * filter; clearIconFilter removes it so the drawable shows its own colors.
     */
    public void setNightIconFilter() {
        if (mTopIconIB != null) {
            mTopIconIB.setColorFilter(ResourceUtils.getColor(Browser.getApplication(), R.color.bottom_bar_icon_night_filter));
        }
    }

    public void setVideoIconFilter() {
        if (mTopIconIB != null) {
            mTopIconIB.setColorFilter(ResourceUtils.getColor(Browser.getApplication(), R.color.bottom_bar_icon_video_filter));
        }
    }

    public void setSelectedIconFilter() {
        if (mTopIconIB != null) {
            mTopIconIB.setColorFilter(ResourceUtils.getColor(Browser.getApplication(), R.color.bottom_bar_icon_select_filter));
        }
    }

    private void clearIconFilter() {
        if (mTopIconIB != null) {
            mTopIconIB.clearColorFilter();
        }
    }

    /**
     * 只显示红点
     */
    private void showRedPointHideScript() {
        // Also reports the same show-success stat as the Lottie and URL paths, so red-point badges
        // are counted as shown too.
        setRedPointVisible(View.VISIBLE);
        setScriptIconVisible(View.GONE);
        StatsReporter.report("tabmark_show_success");
    }


    /**
     * 播放脚本
     */
    public void playScript(String scriptUrl) {
        if (!TextUtils.isEmpty(scriptUrl)) {
            // A running animation is paused first, so the previous composition stops before the
            // URL is loaded into the same view.
            if (mSciptView.isAnimating()) {
                mSciptView.pauseAnimation();
            }
            mSciptView.setVisibility(View.VISIBLE);
            //1.设置url播放
            ImageLoader.getInstance(Browser.getApplication()).load(scriptUrl, mSciptView, new ImageLoadListener() {
                @Override
                public void onLoadSuccess() {
                    StatsReporter.report("tabmark_show_success");
                    StatsReporter.report("tabmark_show_success", "_" + scriptUrl);
                }

                @Override
                public void onLoadFailed() {
                }
            });
        }
        // The red point is hidden even when scriptUrl is empty. In that case the call only clears
        // the red point and leaves the script view as it was.
        setRedPointVisible(View.GONE);
    }

    public void setScriptIconVisible(int visible) {
        mSciptView.setVisibility(visible);
    }

    public void hideScriptIcons() {
        setScriptIconVisible(GONE);
        setRedPointVisible(GONE);
    }

    public boolean getScriptViewVisible() {
        // True when either badge is showing: the Lottie script view or the red point.
        return (mSciptView.getVisibility() == VISIBLE) || (mTopReadPointIB.getVisibility() == VISIBLE);
    }

    @Override
    public void onTabSelected(int tabId) {
        // Selection clears videoMode before the flags are worked out, so the update methods render
        // with the normal palette afterwards.
        videoMode = false;
        if (viewHolder != null) {
            if (videoMode) {
                if (viewHolder.type == 2) {
                    viewHolder.enabled = false;
                } else if (!Arrays.asList(TabTypeConstants.tabTypes).contains(tabId)) {
                    viewHolder.enabled = tabId == viewHolder.type;
                }
            } else {
                // For the type 2 tab, tabId 2 or 10002 enables it and only 10002 highlights it.
                // For example, tabId 10002 gives enabled=true and highlighted=true, which
                // updateHomeTab draws with home_tab_icon_top_normal. Any other tab changes only
                // when tabId is not in TabTypeConstants.tabTypes, and is then enabled exactly when
                // tabId equals its type.
                if (viewHolder.type == 2) {
                    viewHolder.enabled = tabId == 2 || tabId == 10002;
                    viewHolder.highlighted = tabId == 10002;
                } else if (!Arrays.asList(TabTypeConstants.tabTypes).contains(tabId)) {
                    viewHolder.enabled = tabId == viewHolder.type;
                }
            }
        }

        // Runs even with no holder; refreshTabState is then a no-op.
        refreshTabState();
    }

    @Override
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // Re-renders at once, so colors and filters switch with the mode without waiting for a
        // selection change.
        refreshTabState();
    }

    public void refreshTabState() {
        if (viewHolder != null) {
            // Types 3, 6 and 10 share updateLinkTab. A type with no case here, such as 1, leaves
            // the view unchanged.
            switch (viewHolder.type) {
                case 2:
                    updateHomeTab();
                    break;
                case 3:
                case 6:
                case 10:

                    updateLinkTab();
                    break;
                case 4:

                    updateVideoTab();
                    break;
                case 5:

                    updateSmallVideoTab();
                    break;
                case 7:

                    updateNovelTab();
                    break;
                case 8:

                    updateCustomTab();
                    break;
                case 9:

                    updateGameTab();
                    break;
                case 11:

                    updateStarGuideTab();
                    break;
                case 12:

                    updateMenuTab();
                    break;
            }
        }
    }

    private void updateHomeTab() {
        // Each update method re-checks the type itself, so calling one on a holder of another type
        // does nothing.
        if (viewHolder != null && viewHolder.type == 2) {
            setBottomTextView(ResourceUtils.getString(Browser.getApplication(), R.string.bottom_bar_home));
            // In video mode the home tab always shows the normal icon with the video or night
            // palette, ignoring enabled and highlighted.
            if (videoMode) {
                setTopIcon(R.drawable.home_tab_icon_home_normal);
                if (nightMode) {
                    setNightIconFilter();
                    setBottomTvColor(R.color.bottom_bar_icon_night_filter);
                } else {
                    setVideoIconFilter();
                    setBottomTvColor(R.color.bottom_bar_icon_video_filter);
                }
            } else {
                //设置顶部图片
                if (viewHolder.highlighted) {
                    if (viewHolder.enabled) {
                        setTopIcon(R.drawable.home_tab_icon_top_normal);
                    } else {
                        setTopIcon(R.drawable.home_tab_icon_home_normal);
                    }
                } else {
                    if (viewHolder.enabled) {
                        setTopIcon(R.drawable.home_tab_icon_home_selected);
                    } else {
                        setTopIcon(R.drawable.home_tab_icon_home_normal);
                    }
                }
                //设置底部字体颜色
                if (viewHolder.enabled) {
                    setBottomTvColor(R.color.bottom_bar_tab_text_selected);
                } else {
                    setBottomTvColor(nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_tab_text);
                }
                //设置顶部图标颜色
                if (viewHolder.enabled) {
                    setSelectedIconFilter();
                } else {
                    if (nightMode) {
                        setNightIconFilter();
                    } else {
                        clearIconFilter();
                    }
                }
            }
        }
    }

    private void updateMenuTab() {
        if (viewHolder != null && viewHolder.type == 12) {
            setBottomTextView(ResourceUtils.getString(Browser.getApplication(), R.string.bottom_bar_menu));
            // The icon follows enabled in every mode; only the text color and filter depend on
            // video and night mode.
            setTopIcon(viewHolder.enabled ? R.drawable.home_tab_icon_my_selected : R.drawable.home_tab_icon_my_normal);
            if (videoMode) {
                setBottomTvColor(nightMode ? R.color.bottom_bar_icon_night_filter : R.color.bottom_bar_icon_video_filter);
            } else {
                setBottomTvColor(viewHolder.enabled ? R.color.bottom_bar_tab_text_selected : (nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_tab_text));
            }
            if (videoMode) {
                if (nightMode) {
                    setNightIconFilter();
                } else {
                    setVideoIconFilter();
                }
            } else {
                // Outside video mode the filter is applied only when night mode is on and the tab
                // is not enabled; an enabled tab, or day mode, clears it, so the selected drawable
                // shows untinted.
                if (nightMode) {
                    if (!viewHolder.enabled){
                        setNightIconFilter();
                    }else {
                        clearIconFilter();
                    }
                } else {
                    clearIconFilter();
                }
            }


        }

    }

    private void updateNovelTab() {
        if (viewHolder != null && viewHolder.type == 7) {
            setBottomTextView(ResourceUtils.getString(Browser.getApplication(), R.string.bottom_bar_novel));
            // In video night mode this label uses the night text color, not the night filter color
            // that the home and menu tabs use.
            if (videoMode) {
                setBottomTvColor(nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_icon_video_filter);
            } else {
                setBottomTvColor(viewHolder.enabled ? R.color.bottom_bar_tab_text_selected : (nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_tab_text));
            }
            if (videoMode) {
                setTopIcon(R.drawable.home_tab_icon_small_novel_normal);
                if (nightMode) {
                    setNightIconFilter();
                } else {
                    setVideoIconFilter();
                }
            } else {
                // When enabled, the filter is cleared and the selected drawable is set, so this
                // icon is not tinted with the selected filter the way the video tabs are.
                if (viewHolder.enabled) {
                    clearIconFilter();
                    setTopIcon(R.drawable.home_tab_icon_small_novel_selected);
                } else {
                    if (nightMode) {
                        setTopIcon(R.drawable.home_tab_icon_small_novel_normal);
                        setNightIconFilter();
                    } else {
                        setTopIcon(R.drawable.home_tab_icon_small_novel_normal);
                        clearIconFilter();
                    }
                }
            }
        }
    }

    private void updateSmallVideoTab() {
        if (viewHolder != null && viewHolder.type == 5) {
            // The icon follows enabled even in video mode; the video palette only changes the text
            // color and the filter.
            if (viewHolder.enabled) {
                setTopIcon(R.drawable.home_tab_icon_small_video_selected);
            } else {
                setTopIcon(R.drawable.home_tab_icon_small_video_normal);
            }
            if (videoMode) {
                setBottomTvColor(nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_icon_video_filter);
            } else {
                setBottomTvColor(viewHolder.enabled ? R.color.bottom_bar_tab_text_selected : (nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_tab_text));
            }
            setBottomTextView(ResourceUtils.getString(Browser.getApplication(), R.string.bottom_bar_small_video));
            if (videoMode) {
                if (nightMode) {
                    setNightIconFilter();
                } else {
                    setVideoIconFilter();
                }
            } else {
                if (viewHolder.enabled) {
                    setSelectedIconFilter();
                } else {
                    if (nightMode) {
                        setNightIconFilter();
                    } else {
                        clearIconFilter();
                    }
                }
            }
        }
    }

    private void updateVideoTab() {
        if (viewHolder != null && viewHolder.type == 4) {
            if (viewHolder.enabled) {
                setTopIcon(R.drawable.home_tab_icon_video_selected);
            } else {
                setTopIcon(R.drawable.home_tab_icon_video_normal);
            }
            // The label comes from a fixed string resource and, unlike the link and custom tabs,
            // does not read itemData.
            setBottomTextView(ResourceUtils.getString(Browser.getApplication(), R.string.bottom_bar_short_video));
            if (videoMode) {
                setBottomTvColor(nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_icon_video_filter);
            } else {
                setBottomTvColor(viewHolder.enabled ? R.color.bottom_bar_tab_text_selected : (nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_tab_text));
            }
            if (videoMode) {
                if (nightMode) {
                    setNightIconFilter();
                } else {
                    setVideoIconFilter();
                }
            } else {
                if (viewHolder.enabled) {
                    setSelectedIconFilter();
                } else {
                    if (nightMode) {
                        setNightIconFilter();
                    } else {
                        clearIconFilter();
                    }
                }
            }
        }
    }

    private void updateCustomTab() {
        // itemData is required because the icon URL and label come from the item; without it the
        // tab is left as it was.
        if (viewHolder != null && viewHolder.itemData != null && viewHolder.type == 8) {
            // A null or empty iconUrl becomes "", so setTopIconFromUrl falls back to the default
            // toolbar icon resource.
            setTopIconFromUrl(!TextUtils.isEmpty(viewHolder.itemData.iconUrl) ? viewHolder.itemData.iconUrl : "", R.drawable.bottom_toolbar_defalut_icon);
            setBottomTextView(viewHolder.itemData.text);
            if (videoMode) {
                setBottomTvColor(nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_icon_video_filter);
            } else {
                setBottomTvColor(viewHolder.enabled ? R.color.bottom_bar_tab_text_selected : (nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_tab_text));
            }
            if (videoMode) {
                if (nightMode) {
                    setNightIconFilter();
                } else {
                    setVideoIconFilter();
                }
            } else {
                if (viewHolder.enabled) {
                    setSelectedIconFilter();
                } else {
                    if (nightMode) {
                        setNightIconFilter();
                    } else {
                        clearIconFilter();
                    }
                }
            }
        }
    }

    private void updateLinkTab() {
        // Link tabs set icon, label and text color but never touch the icon filter, so any filter
        // already set stays in place.
        if (viewHolder != null && viewHolder.itemData != null && (viewHolder.type == 3 || viewHolder.type == 6 || viewHolder.type == 10)) {
            setTopIconFromUrl(!TextUtils.isEmpty(viewHolder.itemData.iconUrl) ? viewHolder.itemData.iconUrl : "", R.drawable.bottom_toolbar_defalut_icon);
            setBottomTextView(viewHolder.itemData.text);
            if (videoMode) {
                setBottomTvColor(nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_icon_video_filter);
            } else {
                setBottomTvColor(viewHolder.enabled ? R.color.bottom_bar_tab_text_selected : (nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_tab_text));
            }
        }
    }

    public void updateStarGuideTab() {
        if (viewHolder != null && viewHolder.type == 11) {
            // itemData is optional here: with no item, or with an empty iconUrl, setTopIconFromUrl
            // falls back to the local money icon.
            setTopIconFromUrl(viewHolder.itemData == null ? "" : viewHolder.itemData.iconUrl, R.drawable.home_tab_icon_money_normal);
            setBottomTextView(ResourceUtils.getString(Browser.getApplication(), R.string.bottom_bar_starguide));

            if (videoMode) {
                setBottomTvColor(nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_icon_video_filter);
            } else {
                // When enabled this tab uses its own selected text color rather than the one the
                // other tabs share.
                setBottomTvColor(viewHolder.enabled ? R.color.bottom_bar_tab_text_selected_taskcenter : (nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_tab_text));
            }
        }
    }


    public void updateGameTab() {
        if (viewHolder != null && viewHolder.type == 9) {
            setBottomTextView(ResourceUtils.getString(Browser.getApplication(), R.string.bottom_bar_game));
            if (videoMode) {
                setBottomTvColor(nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_icon_video_filter);
            } else {
                setBottomTvColor(viewHolder.enabled ? R.color.bottom_bar_tab_text_selected : (nightMode ? R.color.bottom_bar_tab_text_night : R.color.bottom_bar_tab_text));
            }
            // Follows the same pattern as updateNovelTab with the game drawables: video mode
            // forces the normal icon, and enabled clears the filter and shows the selected icon.
            if (videoMode) {
                setTopIcon(R.drawable.home_tab_icon_small_game_normal);
                if (nightMode) {
                    setNightIconFilter();
                } else {
                    setVideoIconFilter();
                }
            } else {
                if (viewHolder.enabled) {
                    clearIconFilter();
                    setTopIcon(R.drawable.home_tab_icon_small_game_selected);
                } else {
                    if (nightMode) {
                        setTopIcon(R.drawable.home_tab_icon_small_game_normal);
                        setNightIconFilter();
                    } else {
                        setTopIcon(R.drawable.home_tab_icon_small_game_normal);
                        clearIconFilter();
                    }
                }
            }
        }
    }


    /**
     * SuperScriptBean为角标配置，目前包括 TopIcon 角标 和 播放动画
     */
    public void initScriptIcon() {
        // Needs both the bound view and the holder, so it does nothing before setViewHolder;
        // onAttachedToWindow calls it again on each attach.
        if (mSciptView != null && viewHolder != null) {
            LogUtils.debug("BottomNavBarItemView", "initScriptIconByPos - tagId: " + viewHolder.type);
            BottomBarModel.BottomItemData.SuperScriptBean superScriptBean = viewHolder.getSuperScript();
            if (superScriptBean != null) {
                // If the Lottie view already holds a composition, the badge is not set up again on
                // reattach, and the current red point and visibility stay as they are.
                if (null == mSciptView.getComposition()) {
                    setScriptIcon(superScriptBean);
                }
            } else {
                // With no superscript, only the type 12 tab can show a badge. It shows the red
                // point when WebConfig reports a menu hint; otherwise both badges are hidden.
                if (viewHolder.type == 12) {
                    if (WebConfig.getInstance().hasMenuHint()) {
                        setRedPointVisible(VISIBLE);
                    } else {
                        hideScriptIcons();
                    }
                } else {
                    hideScriptIcons();
                }
            }
        }

    }

    private void setScriptIcon(BottomBarModel.BottomItemData.SuperScriptBean superScriptBean) {
        // A negative hideInterval skips the show type and goes to the fallback below. Show type 1
        // shows only the red point, 2 loads scriptUrl through playScript, 3 loads it as a Lottie
        // composition, and any other value falls back as if there were no badge.
        if (superScriptBean != null && superScriptBean.hideInterval >= 0) {
            switch (superScriptBean.getScriptShowType()) {
                case 1:
                    showRedPointHideScript();
                    break;
                case 2:
                    playScript(superScriptBean.scriptUrl);
                    setRedPointVisible(GONE);
                    break;
                case 3:
                    // Visibility is not changed here; the composition listener set in initView
                    // makes the view visible and plays it once the URL loads.
                    mSciptView.setAnimationFromUrl(superScriptBean.scriptUrl);
                    setRedPointVisible(GONE);
                    break;
                default:
                    if (viewHolder.type == 12) {
                        // The hint flag is cached so onScriptDismissed can tell whether a -1 badge
                        // is standing in for the menu hint.
                        menuHintShown = WebConfig.getInstance().hasMenuHint();
                        if (menuHintShown) {
                            setRedPointVisible(VISIBLE);
                            setScriptIconVisible(GONE);
                        } else {
                            hideScriptIcons();
                        }
                    } else {
                        hideScriptIcons();
                    }
                    break;
            }
        } else {
            // Same fallback as the default case. For example, hideInterval -1 with show type 2 on
            // the menu tab shows only the red point, and only if WebConfig reports a menu hint.
            if (viewHolder.type == 12) {
                menuHintShown = WebConfig.getInstance().hasMenuHint();
                if (menuHintShown) {
                    setRedPointVisible(VISIBLE);
                    setScriptIconVisible(GONE);
                } else {
                    hideScriptIcons();
                }
            } else {
                hideScriptIcons();
            }
        }
    }

    /**
     * A Lottie source with a non-negative hideInterval skips the show type and goes straight to a
     * URL composition.
     */
    private void applyScript(BottomBarModel.BottomItemData.SuperScriptBean superScript) {
        // Otherwise setScriptIcon applies the show-type rules; for example, a Lottie source with
        // hideInterval -1 ends in its menu-hint fallback.
        if (superScript.isLottieSource() && superScript.hideInterval >= 0) {
            mSciptView.setAnimationFromUrl(superScript.scriptUrl);
            setRedPointVisible(View.GONE);
        } else {
            setScriptIcon(superScript);
        }
    }

    /**
     * Hides the badge after a dismissal and stamps the item's click time, then writes the item
     * back through BottomBarModelManager.replaceItem. It does nothing unless the holder, itemData
     * and superScript all exist.
     */
    public void onScriptDismissed() {

        if (viewHolder != null && viewHolder.itemData != null && viewHolder.itemData.superScript != null) {
            int scriptType = viewHolder.itemData.superScript.getScriptShowType();
            if (viewHolder.type == 12) {//个人中心的角标
                // On the menu tab a -1 badge is hidden only when no menu hint is showing; type 1
                // and all other types always hide.
                if (scriptType == -1) {
                    if (!menuHintShown) {
                        hideScriptIcons();
                    }
                } else if (scriptType == 1) {
                    //红点
                    hideScriptIcons();
                } else {
                    //角标
                    hideScriptIcons();
                }
            } else {
                hideScriptIcons();
            }
            // A -1 badge that already has a click time keeps it and is not saved or reported
            // again. Any other dismissal stamps the current time, saves and reports; a -1 badge
            // with clickTime 0 also takes this path.
            if (viewHolder.itemData.superScript.clickTime > 0 && scriptType == -1) {
                return;
            }
            viewHolder.itemData.superScript.clickTime = System.currentTimeMillis();
            // replaceItem gets the item after clickTime is stamped, so the item passed in carries
            // the new time.
            BottomBarModelManager.replaceItem(viewHolder.itemData);
            StatsReporter.report("tabmark_dismiss");
            if (!TextUtils.isEmpty(viewHolder.itemData.superScript.scriptUrl)) {
                StatsReporter.report("tabmark_dismiss", "_" + viewHolder.itemData.superScript.scriptUrl);
            }
        }
    }

    @Subscribe
    public void onScriptChangeEvent(BottomBarScriptEvent event) {
        // Events are broadcast to all item views; each one takes only an event whose jumpType
        // equals its own type, and replaces its itemData before applying the badge.
        if (event != null && event.newBottomBarItemData != null && viewHolder != null) {
            if (viewHolder.type == event.newBottomBarItemData.jumpType) {
                viewHolder.itemData = event.newBottomBarItemData;
                if (event.newBottomBarItemData.superScript != null) {
                    applyScript(event.newBottomBarItemData.superScript);
                } else {
                    // With no superscript, the menu tab falls back to the menu-hint red point and
                    // every other tab hides its badges.
                    if (viewHolder.type == 12) {
                        menuHintShown = WebConfig.getInstance().hasMenuHint();
                        if (menuHintShown) {
                            setRedPointVisible(VISIBLE);
                            setScriptIconVisible(GONE);
                        } else {
                            hideScriptIcons();
                        }
                    } else {
                        hideScriptIcons();
                    }
                }
            }
        }
    }

    @Override
    public void setMenuHintShow(boolean show) {
        // Only the menu tab reacts. The requested flag is stored in menuHintShown before any
        // superscript override is applied.
        if (viewHolder.type != 12) {
            return;
        }
        this.menuHintShown = show;
        BottomBarModel.BottomItemData.SuperScriptBean superScriptBean = viewHolder.getSuperScript();
        if (superScriptBean != null) {
            // A superscript overrides the requested flag: show type -1 keeps it, 1 forces the red
            // point on, and any other type forces it off. For example, show=true with show type 2
            // hides the red point. Without a superscript the flag is applied as given.
            switch (superScriptBean.getScriptShowType()) {
                case -1:
                    break;
                case 1:
                    show = true;
                    break;
                default:
                    show = false;
                    break;
            }
            if (show) {
                setRedPointVisible(VISIBLE);
            } else {
                setRedPointVisible(GONE);
            }
        } else {
            if (show) {
                setRedPointVisible(VISIBLE);
            } else {
                setRedPointVisible(GONE);
            }
        }
    }
}
