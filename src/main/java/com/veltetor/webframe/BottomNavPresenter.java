/*
 * Builds the web page's bottom button row and passes each button press on to a Callback, after
 * closing the main menu if it is open. The constructor creates the button group with the private
 * NavBarListener. When the activity is a BaseActivity and a root view is given, it also creates a
 * MainMenuController, whose visibility changes keep the menu button's selected state up to date.
 * Refreshes read the forward/stop state and the tab count into the group, the menu hint from
 * WebConfig, and the menu content. The expected order is construct, setListener, show, and destroy
 * at the end, which releases the menu controller.
 */
package com.veltetor.webframe;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.veltetor.base.BaseActivity;
import com.veltetor.bottomnav.BottomNavBarLayout;
import com.veltetor.bottomnav.BottomNavBarPresenter;
import com.veltetor.bottomnav.navbargroup.BottomNavBarGroup;
import com.veltetor.bottomnav.navbargroup.NavBarListener;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.menu.MainMenuController;
import com.veltetor.webframe.tab.TabController;

import java.util.Observable;

/**
 * The bottom bar of the web page: back, forward (stop while a page loads), menu, home and the
 * tab switcher with the tab count. The menu is the app's main menu over the page.
 */
public class BottomNavPresenter extends BottomNavBarPresenter {

    /** What the bar's buttons ask of the web page screen. */
    public interface Callback {
        void onBackPressed();

        /** The forward button: false goes forward. */
        void onMenuToggled(boolean shouldOpen);

        void onHomeOpened();

        /** The tab switcher button. */
        void onMenuHidden();

        /** The tab-count animation of a tab opened in the background has ended. */
        void onBadgeCleared();

        void onTabsCleared();
    }

    /**
     * Created once in the constructor with navBarListener, so every button press lands in that
     * listener.
     */
    private final BottomNavBarGroup navBarGroup;
    /**
     * Stays null unless the activity is a BaseActivity and rootView is non-null, so every use
     * checks for null first.
     */
    private MainMenuController menuController;
    /**
     * May be null until setListener is called; each button handler checks before calling it.
     */
    private Callback listener;

    private final NavBarListener navBarListener = new NavBarListener() {
        @Override
        public void onItemClick(int centerX, int centerY) {
        }

        @Override
        public void onBack() {
            // The back, forward, home and tab switcher handlers each close an open menu before
            // acting, so the menu does not stay over the page the action leads to.
            hideMenu();
            if (listener != null) {
                listener.onBackPressed();
            }
        }

        @Override
        public void onForward() {
            hideMenu();
            // Looked up in the registry on each press; when it is null, the press falls through to
            // the listener's forward call.
            TabController controller = tabController();
            if (controller != null && controller.isFullscreen()) {
                // While a page loads the button stops it.
                if (controller.getCurrentPage() != null) {
                    controller.getCurrentPage().stopLoading();
                }
                // After stopping, the forward button and tab count are read again, so the button
                // can switch from stop back to forward.
                refreshState();
            } else if (listener != null) {
                listener.onMenuToggled(false);
            }
        }

        @Override
        public void onHome() {
            hideMenu();
            if (listener != null) {
                listener.onHomeOpened();
            }
        }

        @Override
        public void onMenu() {
            // Without a menu controller, the menu button does nothing.
            if (menuController == null) {
                return;
            }
            // Toggles the menu; the button's selected state is not set here but follows from the
            // visibility listener set up in the constructor.
            if (menuController.isMenuShowing()) {
                menuController.scheduleHide();
            } else {
                menuController.show2();
            }
        }

        @Override
        public void onWindows() {
            hideMenu();
            if (listener != null) {
                listener.onMenuHidden();
            }
        }

        @Override
        public void onAnimationFinished() {
            if (listener != null) {
                listener.onBadgeCleared();
            }
        }
    };

    public BottomNavPresenter(Activity activity, BottomNavBarLayout layout, View rootView) {
        super(activity, layout);
        // Zero width with weight 1 is the LinearLayout way of sharing the row's width by weight
        // among views that get these params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        // nightMode is the base-class value at construction; later changes reach the group through
        // setNightMode.
        navBarGroup = new BottomNavBarGroup(activity, params, navBarListener, nightMode);
        if (activity instanceof BaseActivity && rootView != null) {
            menuController = new MainMenuController((BaseActivity) activity, rootView);
            // Keeps the menu button's selected state equal to the menu's visibility, whether a
            // button, a scheduled hide or an immediate hide changed it.
            menuController.setVisibilityListener(new MainMenuController.MenuVisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean isVisible) {
                    navBarGroup.setMenuSelected(isVisible);
                }
            });
        }
    }

    private static TabController tabController() {
        // Fetched by name on each call, so the presenter holds no reference to the controller;
        // callers handle a null result.
        return ServiceRegistry.getInstance().getService("BrowserActivity_webview_controller", TabController.class);
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /** Puts the buttons into the bar. */
    public void show() {
        // Without a layout the buttons are not attached, but the refresh below still runs.
        if (layout != null) {
            navBarGroup.attachTo(layout.getTabContainer());
        }
        refresh();
    }

    public void destroy() {
        // The base-class unregistration runs before the menu controller is released.
        unregister2();
        if (menuController != null) {
            menuController.release();
        }
    }

    public boolean isMenuShowing() {
        return menuController != null && menuController.isMenuShowing();
    }

    public void hideMenu() {
        // Uses the scheduled hide, like the buttons do; onConfigChanged and pause use the
        // immediate hide instead, so no menu remains when the layout changes or the screen is
        // left.
        if (isMenuShowing()) {
            menuController.scheduleHide();
        }
    }

    public void onConfigChanged() {
        if (menuController != null && menuController.isMenuShowing()) {
            menuController.hideMenuImmediately();
        }
        refreshState();
    }

    /** Updates the forward button and the tab count from the current tab. */
    public void refreshState() {
        // The forward button shows forward or stop, and the tab count follows the current tabs.
        navBarGroup.updateForwardButton();
        navBarGroup.refreshTabCount();
    }

    /** The count label flies from the point to the tab switcher button. */
    public void startOpenAnimation(int x, int y, View view) {
        navBarGroup.setAnchor(x, y, view);
        // The animating flag is set before the count refresh, so the new count flies from the
        // anchor; its end comes back through onAnimationFinished as onBadgeCleared.
        navBarGroup.setAnimating(true);
        navBarGroup.refreshTabCount();
    }

    public void resume() {
        refresh();
    }

    public void pause() {
        if (menuController != null && menuController.isMenuShowing()) {
            menuController.hideMenuImmediately();
        }
    }

    public void setLoading(boolean loading) {
        // Only the forward/stop button depends on loading; the group reads the state itself.
        navBarGroup.updateForwardButton();
    }

    public void onPageChanged() {
        refreshState();
    }

    public void onPageFinished() {
        refreshState();
    }

    public void notifyPageChanged() {
        refreshState();
    }

    /** Enables or disables the bar's buttons. */
    public void refresh(boolean enabled) {
        if (layout != null) {
            // Enables or disables the whole row at once, then does a full refresh.
            layout.setEnabled(enabled);
        }
        refresh();
    }

    @Override
    public void setNightMode(boolean isNightMode) {
        // The field is kept for the base class, and the group restyles its buttons.
        nightMode = isNightMode;
        navBarGroup.setNightMode(isNightMode);
    }

    @Override
    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void refresh() {
        // The full refresh covers the button state, the menu hint dot (shown when WebConfig has a
        // download or setting hint), and the menu's own content.
        refreshState();
        navBarGroup.setMenuHintShown(WebConfig.getInstance().hasMenuHint());
        if (menuController != null) {
            menuController.refresh();
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Any change announced by an Observable leads to a full refresh; the observable and the
        // argument are not looked at.
        refresh();
    }
}
