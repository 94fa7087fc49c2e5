/*
 * Binds the views of the SettingsActivity layout to its fields, wires six bars to its click
 * methods, and clears it all again in unbind. The constructor looks up each view by id in source.
 * A required lookup throws IllegalStateException naming the field when the id is missing, and a
 * typed lookup also throws when the view has another class. The six clickable bars are also kept
 * in private fields here, so unbind can still reach them and remove their listeners, which hold
 * the target. unbind may run once only.
 */
package com.veltetor.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veltetor.R;
import com.veltetor.base.widget.SwitchButton;
import com.veltetor.view.TitleBarLayout;

/**
 * Implements butterknife's Unbinder; calling unbind releases the activity's bound views and the
 * click listeners that point back at it.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. It is null after unbind, which is how a second unbind is detected.
     */
    private SettingsActivity target;
    /**
     * These six hold the views that got click listeners, only so unbind can reach them after the
     * target's own fields are nulled.
     */
    private View advancedSettingsBarView;
    private View blockAdsBarView;
    private View clipboardBarView;
    private View defaultBrowserSettingBarView;
    private View recoverToggleBarView;
    private View supportPageSlideBarView;

    @UiThread
    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        this.target = target;

        // Reused for each bar that is both a field and a click target.
        View view;
        // The string is only the description used in the exception message when the view is
        // missing.
        target.mFontSizeBar = Utils.findRequiredView(source, R.id.font_size_bar, "field 'mFontSizeBar'");
        target.mFontSizeText = Utils.findRequiredViewAsType(source, R.id.font_size_text, "field 'mFontSizeText'", TextView.class);
        target.mFontSizeStatus = Utils.findRequiredViewAsType(source, R.id.font_size_status, "field 'mFontSizeStatus'", TextView.class);
        target.mUserAgentBar = Utils.findRequiredView(source, R.id.user_agent_bar, "field 'mUserAgentBar'");
        target.mUserAgentText = Utils.findRequiredViewAsType(source, R.id.user_agent_text, "field 'mUserAgentText'", TextView.class);
        target.mUserAgentStatus = Utils.findRequiredViewAsType(source, R.id.user_agent_status, "field 'mUserAgentStatus'", TextView.class);
        target.mOrientationToggleBar = Utils.findRequiredView(source, R.id.screen_orientation_toggle, "field 'mOrientationToggleBar'");
        target.mOrientationText = Utils.findRequiredViewAsType(source, R.id.orientation_text, "field 'mOrientationText'", TextView.class);
        target.mOrientationStatus = Utils.findRequiredViewAsType(source, R.id.orientation_status, "field 'mOrientationStatus'", TextView.class);
        target.mVolumeKeysPagingBar = Utils.findRequiredView(source, R.id.volume_keys_for_paging_bar, "field 'mVolumeKeysPagingBar'");
        target.mVolumeKeysText = Utils.findRequiredViewAsType(source, R.id.volume_keys_for_paging_text, "field 'mVolumeKeysText'", TextView.class);
        // SwitchButton is the app's own widget; the typed lookup accepts only that class or a
        // subclass.
        target.mVolumeCheckbox = Utils.findRequiredViewAsType(source, R.id.volume_keys_checkbox, "field 'mVolumeCheckbox'", SwitchButton.class);
        // A combined lookup: the message names both the field and the method, because this one
        // view serves both.
        view = Utils.findRequiredView(source, R.id.support_page_slide_bar, "field 'mPageSlideBar' and method 'pageSlideClick'");
        // castView checks the class separately, because the view is also needed untyped for the
        // listener and the private copy.
        target.mPageSlideBar = Utils.castView(view, R.id.support_page_slide_bar, "field 'mPageSlideBar'", LinearLayout.class);
        supportPageSlideBarView = view;
        // DebouncingOnClickListener collapses a burst of clicks into one call to doClick, so a
        // quick double tap opens a screen once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The target method takes no argument, unlike onClipboardClick below, so the
                // clicked view is dropped.
                target.pageSlideClick();
            }
        });
        target.mPageSlideText = Utils.findRequiredViewAsType(source, R.id.support_page_slide_text, "field 'mPageSlideText'", TextView.class);
        target.mPageSlideCheckbox = Utils.findRequiredViewAsType(source, R.id.support_page_slide_checkbox, "field 'mPageSlideCheckbox'", SwitchButton.class);
        target.mQuickExitBar = Utils.findRequiredView(source, R.id.quick_exit_bar, "field 'mQuickExitBar'");
        target.mQuickExitText = Utils.findRequiredViewAsType(source, R.id.quick_exit_text, "field 'mQuickExitText'", TextView.class);
        target.mQuickExitCheckbox = Utils.findRequiredViewAsType(source, R.id.quick_exit_checkbox, "field 'mQuickExitCheckbox'", SwitchButton.class);
        target.mMessageManagerBar = Utils.findRequiredView(source, R.id.message_manager_bar, "field 'mMessageManagerBar'");
        target.mMessageManagerText = Utils.findRequiredViewAsType(source, R.id.message_manager_text, "field 'mMessageManagerText'", TextView.class);
        target.mResetBar = Utils.findRequiredView(source, R.id.settings_reset_bar, "field 'mResetBar'");
        target.mResetText = Utils.findRequiredViewAsType(source, R.id.settings_reset_text, "field 'mResetText'", TextView.class);
        target.mClearCacheBar = Utils.findRequiredView(source, R.id.clear_cache_bar, "field 'mClearCacheBar'");
        target.mClearCacheText = Utils.findRequiredViewAsType(source, R.id.clear_cache_text, "field 'mClearCacheText'", TextView.class);
        target.mFeedbackBar = Utils.findRequiredView(source, R.id.feedback_bar, "field 'mFeedbackBar'");
        target.mFeedbackText = Utils.findRequiredViewAsType(source, R.id.feedback_text, "field 'mFeedbackText'", TextView.class);
        target.mFeedBackIndicatorView = Utils.findRequiredViewAsType(source, R.id.feedback_indicator, "field 'mFeedBackIndicatorView'", ImageView.class);
        target.mAboutBar = Utils.findRequiredView(source, R.id.about_bar, "field 'mAboutBar'");
        target.mAboutText = Utils.findRequiredViewAsType(source, R.id.about_text, "field 'mAboutText'", TextView.class);
        // Each clickable bar follows the same four steps: look it up, assign it to the target,
        // keep a copy here, and set the listener.
        view = Utils.findRequiredView(source, R.id.clipboard_bar, "field 'mClipboardBar' and method 'onClipboardClick'");
        // Stored as a plain View, with no cast.
        target.mClipboardBar = view;
        clipboardBarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Here the clicked view p0 is passed on to the target.
                target.onClipboardClick(p0);
            }
        });
        target.mClipboardText = Utils.findRequiredViewAsType(source, R.id.clipboard_text, "field 'mClipboardText'", TextView.class);
        target.mClipboardCheckBox = Utils.findRequiredViewAsType(source, R.id.clipboard_checkbox, "field 'mClipboardCheckBox'", SwitchButton.class);
        // Typed as ScrollView, so a subclass in the layout still passes the check.
        target.mCustomScrollView = Utils.findRequiredViewAsType(source, R.id.custom_scroll_view, "field 'mCustomScrollView'", ScrollView.class);
        target.mShadowTop = Utils.findRequiredView(source, R.id.shadow_top, "field 'mShadowTop'");
        target.mTitleBarLayout = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTitleBarLayout'", TitleBarLayout.class);
        view = Utils.findRequiredView(source, R.id.advanced_settings_bar, "field 'mAdvanceSettingsBar' and method 'onAdvancedSettings'");
        target.mAdvanceSettingsBar = view;
        advancedSettingsBarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdvancedSettings();
            }
        });
        target.mAdvanceSettingsText = Utils.findRequiredViewAsType(source, R.id.advanced_settings_text, "field 'mAdvanceSettingsText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.default_browser_setting_bar, "field 'mDefaultBrowserSettingBar' and method 'defaultBrowserSettingClick'");
        target.mDefaultBrowserSettingBar = view;
        defaultBrowserSettingBarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.defaultBrowserSettingClick();
            }
        });
        target.mDefaultBrowserSettingText = Utils.findRequiredViewAsType(source, R.id.default_browser_setting_text, "field 'mDefaultBrowserSettingText'", TextView.class);
        target.mVersionCheckBar = Utils.findRequiredView(source, R.id.version_check_bar, "field 'mVersionCheckBar'");
        view = Utils.findRequiredView(source, R.id.block_ads_bar, "field 'mBlockAdsBar' and method 'blockAdsBarClick'");
        target.mBlockAdsBar = view;
        blockAdsBarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.blockAdsBarClick();
            }
        });
        target.mBlockAdsText = Utils.findRequiredViewAsType(source, R.id.block_ads_text, "field 'mBlockAdsText'", TextView.class);
        target.mBlockAdsStatus = Utils.findRequiredViewAsType(source, R.id.block_ads_status, "field 'mBlockAdsStatus'", TextView.class);
        // Required and typed as LinearLayout, so a different container class in the layout throws
        // here.
        target.mNewsPushBar = Utils.findRequiredViewAsType(source, R.id.news_push_bar, "field 'mNewsPushBar'", LinearLayout.class);
        target.mNewsPush = Utils.findRequiredViewAsType(source, R.id.news_push_notify_checkbox, "field 'mNewsPush'", SwitchButton.class);
        target.mNewsPushShortLine = Utils.findRequiredView(source, R.id.line_short_12, "field 'mNewsPushShortLine'");
        // line_short_4 is bound twice, to this field and again inside mShortLines below, so both
        // refer to the same view.
        target.mMessageManagerShortLine = Utils.findRequiredView(source, R.id.line_short_4, "field 'mMessageManagerShortLine'");
        target.mNewsPushText = Utils.findRequiredViewAsType(source, R.id.new_push_text, "field 'mNewsPushText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.recover_toggle_bar, "field 'mRecoverToggleBar' and method 'switchRecoveryApp'");
        // Like mPageSlideBar, a LinearLayout field whose untyped view is still kept for the
        // listener.
        target.mRecoverToggleBar = Utils.castView(view, R.id.recover_toggle_bar, "field 'mRecoverToggleBar'", LinearLayout.class);
        recoverToggleBarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.switchRecoveryApp();
            }
        });
        // The name must match the activity's field exactly as spelled.
        target.recoverySwtichCheckbox = Utils.findRequiredViewAsType(source, R.id.recovery_swtich_checkbox, "field 'recoverySwtichCheckbox'", SwitchButton.class);
        target.mRecoverToggleText = Utils.findRequiredViewAsType(source, R.id.recover_toggle_text, "field 'mRecoverToggleText'", TextView.class);
        target.updatestub = Utils.findRequiredViewAsType(source, R.id.update_stub, "field 'updatestub'", ViewStub.class);
        // Utils.listOf builds the list in the given order, so index 0 is divider_1; every listed
        // id is required.
        target.mDividers = Utils.listOf(
                Utils.findRequiredView(source, R.id.divider_1, "field 'mDividers'"),
                Utils.findRequiredView(source, R.id.divider_2, "field 'mDividers'"),
                Utils.findRequiredView(source, R.id.divider_3, "field 'mDividers'"),
                Utils.findRequiredView(source, R.id.divider_4, "field 'mDividers'"),
                Utils.findRequiredView(source, R.id.divider_5, "field 'mDividers'"),
                Utils.findRequiredView(source, R.id.divider_6, "field 'mDividers'"));
        target.mArrowGoes = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.arrow_go_1, "field 'mArrowGoes'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.arrow_go_2, "field 'mArrowGoes'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.arrow_go_3, "field 'mArrowGoes'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.arrow_go_4, "field 'mArrowGoes'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.arrow_go_5, "field 'mArrowGoes'", ImageView.class));
        // Ten entries in this order; line_short_4 here is the same view as
        // mMessageManagerShortLine.
        target.mShortLines = Utils.listOf(
                Utils.findRequiredView(source, R.id.line_short_1, "field 'mShortLines'"),
                Utils.findRequiredView(source, R.id.line_short_2, "field 'mShortLines'"),
                Utils.findRequiredView(source, R.id.line_short_4, "field 'mShortLines'"),
                Utils.findRequiredView(source, R.id.line_short_5, "field 'mShortLines'"),
                Utils.findRequiredView(source, R.id.line_short_6, "field 'mShortLines'"),
                Utils.findRequiredView(source, R.id.line_short_7, "field 'mShortLines'"),
                Utils.findRequiredView(source, R.id.line_short_8, "field 'mShortLines'"),
                Utils.findRequiredView(source, R.id.line_short_9, "field 'mShortLines'"),
                Utils.findRequiredView(source, R.id.line_short_10, "field 'mShortLines'"),
                Utils.findRequiredView(source, R.id.line_short_11, "field 'mShortLines'"));
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsActivity target = this.target;
        // A second call throws, because the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Any field added to the constructor needs a matching null here, or the activity keeps
        // holding that view.
        target.mFontSizeBar = null;
        target.mFontSizeText = null;
        target.mFontSizeStatus = null;
        target.mUserAgentBar = null;
        target.mUserAgentText = null;
        target.mUserAgentStatus = null;
        target.mOrientationToggleBar = null;
        target.mOrientationText = null;
        target.mOrientationStatus = null;
        target.mVolumeKeysPagingBar = null;
        target.mVolumeKeysText = null;
        target.mVolumeCheckbox = null;
        target.mPageSlideBar = null;
        target.mPageSlideText = null;
        target.mPageSlideCheckbox = null;
        target.mQuickExitBar = null;
        target.mQuickExitText = null;
        target.mQuickExitCheckbox = null;
        target.mMessageManagerBar = null;
        target.mMessageManagerText = null;
        target.mResetBar = null;
        target.mResetText = null;
        target.mClearCacheBar = null;
        target.mClearCacheText = null;
        target.mFeedbackBar = null;
        target.mFeedbackText = null;
        target.mFeedBackIndicatorView = null;
        target.mAboutBar = null;
        target.mAboutText = null;
        target.mClipboardBar = null;
        target.mClipboardText = null;
        target.mClipboardCheckBox = null;
        target.mCustomScrollView = null;
        target.mShadowTop = null;
        target.mTitleBarLayout = null;
        target.mAdvanceSettingsBar = null;
        target.mAdvanceSettingsText = null;
        target.mDefaultBrowserSettingBar = null;
        target.mDefaultBrowserSettingText = null;
        target.mVersionCheckBar = null;
        target.mBlockAdsBar = null;
        target.mBlockAdsText = null;
        target.mBlockAdsStatus = null;
        target.mNewsPushBar = null;
        target.mNewsPush = null;
        target.mNewsPushShortLine = null;
        target.mMessageManagerShortLine = null;
        target.mNewsPushText = null;
        target.mRecoverToggleBar = null;
        target.recoverySwtichCheckbox = null;
        target.mRecoverToggleText = null;
        target.updatestub = null;
        target.mDividers = null;
        target.mArrowGoes = null;
        target.mShortLines = null;

        // Each anonymous listener captures target, so removing the listener and dropping the view
        // field lets the activity be collected even if these views live on.
        advancedSettingsBarView.setOnClickListener(null);
        advancedSettingsBarView = null;
        blockAdsBarView.setOnClickListener(null);
        blockAdsBarView = null;
        clipboardBarView.setOnClickListener(null);
        clipboardBarView = null;
        defaultBrowserSettingBarView.setOnClickListener(null);
        defaultBrowserSettingBarView = null;
        recoverToggleBarView.setOnClickListener(null);
        recoverToggleBarView = null;
        supportPageSlideBarView.setOnClickListener(null);
        supportPageSlideBarView = null;
    }
}

