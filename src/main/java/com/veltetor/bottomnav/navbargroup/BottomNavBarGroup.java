/*
 * Builds five bottom navigation buttons (back, forward, menu, home and a window button with a
 * tab-count badge), places them in a RippleView, and routes their clicks to a NavBarListener while
 * reporting click stats. The forward slot switches between a forward arrow and a close icon.
 * closeIconShown, nightMode and the cached forwardIcon/closeIcon drawables decide which icon each
 * state change draws. Tab counts come from the TabController in ServiceRegistry. When
 * setAnimating(true) has been called, refreshTabCount flies a count label from the anchor given to
 * setAnchor, so setAnchor must first be called with a TextView.
 */
package com.veltetor.bottomnav.navbargroup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.utils.ScreenUtils;
import com.veltetor.base.widget.RippleView;
import com.veltetor.bottomnav.BottomItemHolder;
import com.veltetor.bottomnav.BottomWebNavBarItemView;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.webframe.tab.TabController;
import com.veltetor.widget.BezierTranslateAnimation;

public class BottomNavBarGroup implements View.OnClickListener {
    public BottomWebNavBarItemView backItem;
    public BottomWebNavBarItemView forwardItem;
    public BottomWebNavBarItemView homeItem;
    public BottomWebNavBarItemView menuItem;
    public BottomWebNavBarItemView windowItem;
    private View anchorView;
    private int anchorX;
    private int anchorY;
    /**
     * Set to true or false by the attach-state listener registered on menuItem in init.
     */
    private boolean attached;
    private Drawable closeIcon;
    /**
     * True from showCloseButton until hideCloseButton. setNightMode reads it to keep the close
     * icon across a theme change.
     */
    private boolean closeIconShown;
    /**
     * Filled by getLocationOnScreen in setAnchor. Index 1, the window button's screen y, is the
     * vertical target of the count animation.
     */
    private int[] location = new int[2];
    /**
     * When true, refreshTabCount plays the flying-count animation instead of setting the badge
     * text directly. The animation's end listener clears it.
     */
    private boolean animating = false;

    private NavBarListener listener;
    private boolean nightMode;
    /**
     * Themed forward-arrow drawable, reloaded by setNightMode and resetForwardButton.
     * updateForwardButton reuses it, so it is null until one of those has run.
     */
    private Drawable forwardIcon;

    /**
     * init runs immediately, so the items exist, but they have no parent and no icons until
     * attachTo.
     */
    public BottomNavBarGroup(Context context, LinearLayout.LayoutParams p, NavBarListener listener, boolean isNightMode) {
        this.listener = listener;
        this.nightMode = isNightMode;
        init(context, p);
    }

    /**
     * All five items share the same LayoutParams instance. The holder type codes set here are the
     * ones onClick switches on: 10001 back, 10002 forward, 10003 menu, 10004 home, 10005 window.
     * Forward starts disabled.
     */
    public boolean init(Context context, LinearLayout.LayoutParams p) {
        backItem = new BottomWebNavBarItemView(context);
        backItem.setLayoutParams(p);
        backItem.setEnabled(true);
        backItem.setTopIconEnable(true);
        backItem.setViewHolder(BottomItemHolder.fromType(10001));
        backItem.setOnClickListener(this);

        forwardItem = new BottomWebNavBarItemView(context);
        forwardItem.setLayoutParams(p);
        forwardItem.setEnabled(false);
        forwardItem.setTopIconEnable(false);
        forwardItem.setViewHolder(BottomItemHolder.fromType(10002));
        forwardItem.setOnClickListener(this);

        homeItem = new BottomWebNavBarItemView(context);
        homeItem.setLayoutParams(p);
        homeItem.setViewHolder(BottomItemHolder.fromType(10004));
        homeItem.setOnClickListener(this);

        menuItem = new BottomWebNavBarItemView(context);
        menuItem.setLayoutParams(p);
        menuItem.setViewHolder(BottomItemHolder.fromType(10003));
        menuItem.setOnClickListener(this);
        menuItem.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
            }
        });

        windowItem = new BottomWebNavBarItemView(context);
        windowItem.setLayoutParams(p);
        windowItem.setViewHolder(BottomItemHolder.fromType(10005));
        windowItem.setTabSwitchVisible(View.VISIBLE);
        windowItem.setOnClickListener(this);

        return true;
    }

    /**
     * Clears the wrapper, then adds items in the order back, forward, menu, home, window, so menu
     * sits in the middle. Icons and the tab count are applied only here, after adding, because
     * init sets neither.
     */
    public void attachTo(RippleView wrap) {
        if (wrap == null) {
            return;
        }

        wrap.removeAllViews();
        addItem(wrap, backItem);
        addItem(wrap, forwardItem);
        addItem(wrap, menuItem);
        addItem(wrap, homeItem);
        addItem(wrap, windowItem);

        setNightMode(nightMode);
        updateTabCountText();
    }

    private void addItem(RippleView wrap, BaseBottomBarItemView item) {
        if (wrap == null || item == null) {
            return;
        }
        wrap.addView(item);
        // Lets the item's children draw outside its bounds.
        item.setClipChildren(false);
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v != null) {
            // Centre of the clicked view in its parent's coordinates. For example, left 200, width
            // 100, top 0 and height 56 give (250, 28). Any non-null view triggers this callback,
            // even one that is not a nav item.
            int cX = v.getLeft() + v.getWidth() / 2;
            int cY = v.getTop() + v.getHeight() / 2;
            listener.onItemClick(cX, cY);
        }

        if (v instanceof BottomWebNavBarItemView) {
            BottomItemHolder holder = ((BottomWebNavBarItemView) v).getViewHolder();

            // An item without a holder produces only the coordinate callback above.
            if (holder == null) return;
            if (listener != null) {
                // The general click stat is sent before the per-button stat, and it is also sent
                // for unknown types that hit the default branch.
                StatsReporter.report(new String[]{"page_navbar_click"});
                switch (holder.type) {
                    case 10001:
                        listener.onBack();
                        StatsReporter.report(new String[]{"page_navbar_click_back"});
                        break;
                    case 10002:
                        listener.onForward();
                        StatsReporter.report(new String[]{"page_navbar_click_forward"});
                        break;
                    case 10004:
                        listener.onHome();
                        StatsReporter.report(new String[]{"page_navbar_click_home"});
                        break;
                    case 10003:
                        listener.onMenu();
                        StatsReporter.report(new String[]{"page_navbar_click_menu"});
                        break;
                    case 10005:
                        listener.onWindows();
                        StatsReporter.report(new String[]{"page_navbar_click_Windows"});
                        break;
                    default:
                        break;
                }
            }
        }
    }


    public void setNightMode(boolean isNightMode) {
        this.nightMode = isNightMode;

        // Both forwardIcon and closeIcon are reloaded for the new theme, so later forward-button
        // updates draw themed icons. If closeIconShown is set, the forward slot keeps the close
        // icon instead of the arrow.
        if (isNightMode) {
            backItem.setTopIcon(R.drawable.bottom_navbar_btn_back_night);

            forwardIcon = ResourceUtils.getDrawable(Browser.getApplication(), R.drawable.bottom_navbar_btn_forward_night);
            closeIcon = ResourceUtils.getDrawable(Browser.getApplication(), R.drawable.home_tab_icon_close_night);
            if (!closeIconShown) {
                forwardItem.setTopIcon(R.drawable.bottom_navbar_btn_forward_night);
            } else {
                forwardItem.setTopIcon(closeIcon);
            }

            homeItem.setTopIcon(R.drawable.home_tab_icon_home_normal_night);

            windowItem.setTopIcon(R.drawable.home_tab_icon_window_normal_night);
            // The badge text colour also follows the theme.
            windowItem.setTabSwitchTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.tab_count_indictor_text_color_night));

            menuItem.setTopIcon(R.drawable.home_tab_icon_menu_normal_night);
        } else {
            backItem.setTopIcon(R.drawable.bottom_navbar_btn_back);

            forwardIcon = ResourceUtils.getDrawable(Browser.getApplication(), R.drawable.bottom_navbar_btn_forward);
            closeIcon = ResourceUtils.getDrawable(Browser.getApplication(), R.drawable.home_tab_icon_close);
            if (!closeIconShown) {
                forwardItem.setTopIcon(R.drawable.bottom_navbar_btn_forward);
            } else {
                forwardItem.setTopIcon(closeIcon);
            }

            homeItem.setTopIcon(R.drawable.home_tab_icon_home_normal);

            windowItem.setTopIcon(R.drawable.home_tab_icon_window_normal);
            windowItem.setTabSwitchTextColor(ResourceUtils.getColor(Browser.getApplication(), R.color.tab_count_indicator_text_color));

            menuItem.setTopIcon(R.drawable.home_tab_icon_menu_normal);
        }

    }


    /**
     * Reloads the themed close icon and force-enables the forward slot. The item's holder type is
     * unchanged, so a click still reaches listener.onForward.
     */
    public void showCloseButton() {
        if (nightMode) {
            closeIcon = ResourceUtils.getDrawable(Browser.getApplication(), R.drawable.home_tab_icon_close_night);
        } else {
            closeIcon = ResourceUtils.getDrawable(Browser.getApplication(), R.drawable.home_tab_icon_close);
        }

        forwardItem.setTopIcon(closeIcon);
        forwardItem.setTopIconEnable(true);
        forwardItem.setEnabled(true);
        closeIconShown = true;
    }

    public void hideCloseButton() {
        // Restores the arrow before clearing the flag. The flag is cleared even though the reset
        // itself never reads it.
        resetForwardButton();
        closeIconShown = false;
    }

    /**
     * Shows the themed arrow. The slot is enabled only while the TabController reports an overlay.
     * If no controller is registered, the enabled state is left as it was. closeIconShown is not
     * touched here.
     */
    public void resetForwardButton() {
        if (nightMode) {
            forwardIcon = ResourceUtils.getDrawable(Browser.getApplication(), R.drawable.bottom_navbar_btn_forward_night);
        } else {
            forwardIcon = ResourceUtils.getDrawable(Browser.getApplication(), R.drawable.bottom_navbar_btn_forward);
        }

        forwardItem.setTopIcon(forwardIcon);
        TabController tc = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
        if (tc != null) {
            forwardItem.setEnabled(tc.hasOverlay());
            forwardItem.setTopIconEnable(tc.hasOverlay());
        }
    }

    public void setAnimating(boolean isAnimating) {
        animating = isAnimating;
    }

    public void setAnchor(int anchorX, int anchorY, View anchorView) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.anchorView = anchorView;
        // The window button's position is measured at this call, not when the animation later
        // runs.
        windowItem.getLocationOnScreen(location);
    }

    // Flies the tab count label from the anchor towards the window button while fading it out.
    private void animateTabCount(int tabCount) {
        // Requires anchorView to be a TextView. It is reused as the flying label, shown with the
        // new count.
        final TextView tabView = (TextView) anchorView;
        tabView.setText(String.valueOf(tabCount));
        tabView.setVisibility(View.VISIBLE);
        // Integer maths, then subtracting the start point. Screen width 1080 gives 10800 / 11 =
        // 981, and with anchorX 300 the x delta is 681. Likewise, location[1] 1800 minus anchorY
        // 600 gives a y delta of 1200. The path starts 10 pixels above the label.
        float toXdelta = ScreenUtils.getScreenWidth(Browser.getApplication()) * 10 / 11 - anchorX;
        float toYdelta = (float) location[1] - anchorY;

        BezierTranslateAnimation translateAnimation = new BezierTranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toXdelta,
                Animation.ABSOLUTE, -10, Animation.ABSOLUTE, toYdelta);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
        // With true, the children share one interpolator. setDuration(600) applies to both the
        // move and the fade from full to 0.1 alpha.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(600);
        tabView.setAnimation(set);
        set.startNow();
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The label is hidden and its animation cleared. The listener callback is posted
                // to the main looper, so it runs after this end handling finishes. The badge then
                // gets the real count.
                tabView.setVisibility(View.GONE);
                tabView.clearAnimation();
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAnimationFinished();
                        }
                    }
                });

                updateTabCountText();

                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Called after the tab count changes. It animates only if setAnimating(true) was called, and
     * skips everything if no TabController is registered.
     */
    public void refreshTabCount() {
        if (animating) {
            TabController tc = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
            if (tc != null) {
                animateTabCount(tc.getTabCount());
            }
        } else {
            updateTabCountText();
        }
    }

    private void updateTabCountText() {
        TabController tc = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
        int count = 0;
        if (tc != null) {
            count = tc.getTabCount();
        }

        // A count of zero, including when no controller is registered, is shown as "1".
        if (count == 0) {
            windowItem.setTabSwitchText("1");
        } else {
            windowItem.setTabSwitchText(String.valueOf(count));
        }
    }

    /**
     * In fullscreen, the cached closeIcon is shown and the slot is enabled. That drawable is null
     * until setNightMode or showCloseButton has run. Otherwise the arrow follows hasOverlay.
     * Without a controller, the slot shows a disabled arrow.
     */
    public void updateForwardButton() {
        if (forwardItem == null) {
            return;
        }

        TabController tc = ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
        if (tc != null) {
            if (tc.isFullscreen()) {
                forwardItem.setTopIcon(closeIcon);
                forwardItem.setTopIconEnable(true);
                forwardItem.setEnabled(true);
            } else {
                forwardItem.setEnabled(tc.hasOverlay());
                forwardItem.setTopIconEnable(tc.hasOverlay());
                forwardItem.setTopIcon(forwardIcon);
            }
        } else {
            forwardItem.setEnabled(false);
            forwardItem.setTopIconEnable(false);
            forwardItem.setTopIcon(forwardIcon);
        }
    }

    /**
     * Toggles the menu item's hint indicator.
     */
    public void setMenuHintShown(boolean shown) {
        if (menuItem != null) {
            menuItem.setMenuHintShow(shown);
        }
    }

    /**
     * Marks the menu icon as selected, for example while a menu is open.
     */
    public void setMenuSelected(boolean isSelected) {
        if (menuItem != null) {
            menuItem.setTopIconSelected(isSelected);
        }
    }
}
