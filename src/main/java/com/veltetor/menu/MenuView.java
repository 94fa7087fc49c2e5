/*
 * Builds the main menu overlay from a layout and forwards its clicks to MainMenuController.
 * refreshViews inflates a fresh layout and rebinds every view field and click listener, so the
 * controller must fetch views again through the getters after each call. The no-image flag is kept
 * in a field and reapplied to each new layout. The setters here only change what the bound views
 * show. onClick hands each action to the controller and then, for most actions, asks it to hide
 * the menu.
 */
package com.veltetor.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.R;
import com.veltetor.base.BaseActivity;
import com.veltetor.base.utils.ImageLoader;
import com.veltetor.base.widget.CheckableImageView;
import com.cunoraz.gifview.library.GifView;

/**
 * 主菜单弹层的视图：遮罩、底部面板（登录头、菜单广告、前进后退刷新按钮和功能项）。点击交给 MainMenuController。
 */
class MenuView implements View.OnClickListener {
    private final BaseActivity activity;
    private final MainMenuController controller;
    private View menuLayout;
    private View maskView;
    private View menuPanel;
    private ImageView avatarView;
    private TextView loginText;
    private GifView adImageView;
    private View backButton;
    private View forwardButton;
    private CheckableImageView refreshButton;
    private View entryMore;
    /**
     * This flag survives refreshViews, which reapplies it to the no-image hint on the new layout.
     */
    private boolean noImageMode;

    MenuView(BaseActivity activity, MainMenuController controller) {
        this.activity = activity;
        this.controller = controller;
        refreshViews();
    }

    /**
     * Inflates the menu again, e.g. after a theme change.
     */
    void refreshViews() {
        // Inflated with a null parent: the caller attaches menuLayout itself, and release detaches
        // it.
        menuLayout = LayoutInflater.from(activity).inflate(R.layout.main_menu_layout, null);
        maskView = menuLayout.findViewById(R.id.menu_mask);
        menuPanel = menuLayout.findViewById(R.id.menu_panel);
        avatarView = (ImageView) menuLayout.findViewById(R.id.menu_avatar);
        loginText = (TextView) menuLayout.findViewById(R.id.menu_login_text);
        adImageView = (GifView) menuLayout.findViewById(R.id.menu_ad_image);
        backButton = menuLayout.findViewById(R.id.menu_back);
        forwardButton = menuLayout.findViewById(R.id.menu_forward);
        refreshButton = (CheckableImageView) menuLayout.findViewById(R.id.menu_refresh);
        entryMore = menuLayout.findViewById(R.id.menu_entry_more);
        // Every id here must exist in the layout, because findViewById(id).setOnClickListener
        // throws on a missing view.
        int[] clickable = {R.id.menu_mask, R.id.menu_login_layout, R.id.menu_ad_image, R.id.menu_back,
                R.id.menu_forward, R.id.menu_refresh, R.id.menu_home, R.id.menu_settings, R.id.menu_history,
                R.id.menu_clear_data, R.id.menu_no_trace, R.id.menu_full_mode, R.id.menu_reload,
                R.id.menu_refresh_page, R.id.menu_share};
        for (int id : clickable) {
            menuLayout.findViewById(id).setOnClickListener(this);
        }
        // This runs after the fields are rebound, so the hint on the new layout gets the
        // remembered state.
        setNoImageMode(noImageMode);
    }

    View getMenuLayout() {
        return menuLayout;
    }

    View getMaskView() {
        return maskView;
    }

    View getMenuPanel() {
        return menuPanel;
    }

    GifView getAdImageView() {
        return adImageView;
    }

    View getBackButton() {
        return backButton;
    }

    View getForwardButton() {
        return forwardButton;
    }

    CheckableImageView getRefreshButton() {
        return refreshButton;
    }

    boolean isEntryMoreVisible() {
        // Returns false before the view exists, and also when the entry is invisible or gone.
        return entryMore != null && entryMore.getVisibility() == View.VISIBLE;
    }

    void setLoginText(boolean loggedIn, String text) {
        // The logged-in state is carried on the text as its selected state.
        loginText.setText(text);
        loginText.setSelected(loggedIn);
    }

    /**
     * The avatar image is loaded only for a logged-in user and when images are allowed.
     */
    void setAvatar(boolean noImageMode, boolean loggedIn, String avatarUrl) {
        // A logged-out user, no-image mode or a null URL each fall back to the default avatar,
        // without loading anything.
        if (loggedIn && !noImageMode && avatarUrl != null) {
            ImageLoader.with(activity).load(avatarUrl, avatarView, R.drawable.menu_avatar_default);
        } else {
            avatarView.setImageResource(R.drawable.menu_avatar_default);
        }
    }

    void setAdVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden ad takes no room in the panel.
        adImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void clearAdView() {
        adImageView.setImageDrawable(null);
    }

    void resetAdView() {
        // The drawable is cleared before hiding, so a later setAdVisible(true) does not show the
        // old ad image before a new one is set.
        clearAdView();
        setAdVisible(false);
    }

    void setNoImageMode(boolean noImageMode) {
        this.noImageMode = noImageMode;
        menuLayout.findViewById(R.id.menu_no_image_hint).setVisibility(noImageMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Disabled buttons are drawn faded.
     */
    void updateButtons() {
        View[] buttons = {backButton, forwardButton, refreshButton};
        for (View button : buttons) {
            // For example, a disabled back button is drawn at 30% opacity, while enabled buttons
            // are drawn at full opacity.
            button.setAlpha(button.isEnabled() ? 1.0f : 0.3f);
        }
    }

    void onHide() {
        // Guards against a layout in which findViewById found no ad view.
        if (adImageView != null) {
            adImageView.clearAnimation();
        }
    }

    void release() {
        // Detaches the layout from whatever ViewGroup holds it, so it can be attached again later.
        // Nothing happens when it has no parent.
        if (menuLayout != null && menuLayout.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) menuLayout.getParent()).removeView(menuLayout);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the mask only schedules the hide and returns, so scheduleHide is not called
        // twice.
        if (id == R.id.menu_mask) {
            controller.scheduleHide();
            return;
        }
        if (id == R.id.menu_login_layout) {
            controller.openUserCenter();
        } else if (id == R.id.menu_ad_image) {
            controller.openMenuAd();
        } else if (id == R.id.menu_back) {
            controller.onBackClick();
        } else if (id == R.id.menu_forward) {
            controller.onNewTab();
        } else if (id == R.id.menu_refresh) {
            // The checked state is flipped locally before the controller is called.
            refreshButton.setChecked(!refreshButton.isChecked());
            controller.onBookmarkClick(v);
        } else if (id == R.id.menu_home) {
            controller.onHomeClick();
        } else if (id == R.id.menu_settings) {
            // Settings returns before the final scheduleHide, so this click does not hide the menu
            // here.
            controller.onSettingsClick();
            return;
        } else if (id == R.id.menu_history) {
            controller.onHistoryClick();
        } else if (id == R.id.menu_clear_data) {
            controller.onAddBookmark();
        } else if (id == R.id.menu_no_trace) {
            controller.onShareClick(v);
        } else if (id == R.id.menu_full_mode) {
            controller.toggleFullMode();
        } else if (id == R.id.menu_reload) {
            controller.toggleVideoFullscreen();
        } else if (id == R.id.menu_refresh_page) {
            controller.reloadPage();
        } else if (id == R.id.menu_share) {
            controller.resetWebState();
        }
        // Every other branch, and any id that matches no branch, ends here with the hide
        // scheduled.
        controller.scheduleHide();
    }
}
