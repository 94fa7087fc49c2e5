/*
 * Builds the browser's main settings screen and keeps each row's switch or status text in step
 * with stored preferences and a few global managers. onCreate binds the views, reads the saved
 * values into the rows, wires click handling and applies flavor-specific row visibility. Clicks
 * arrive through the shared onClick switch or through the annotated handlers. These flip a switch
 * and commit its new state, open a child settings screen, or show one of three choice dialogs that
 * reuse a single Dialog field. onResume and onDestroy register and drop this activity as an
 * observer of the update and feedback hint managers. An update banner is inflated lazily from a
 * ViewStub and slid open with a height animation.
 */
package com.veltetor.setting;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.DensityUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.widget.SwitchButton;
import com.veltetor.js.adblock.AdBlockManager2;
import com.veltetor.push.PushManager;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.setting.config.BuildConfigActivity;
import com.veltetor.update.FeedBackHintManager;
import com.veltetor.update.UpdateHintManager;
import com.veltetor.update.UpgradeHelper;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.webframe.WebConfig;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The activity is its own click listener for rows wired by hand and for views inside the choice
 * dialogs, and its own Observer for the update and feedback hint managers. The Observer
 * registration runs in onResume and is removed in onDestroy.
 */
public class SettingsActivity extends SlidingActivity implements View.OnClickListener, Observer {

    public static final String CLIPBOARD_DISPLAY_PREF = "clipboard_display_pref";
    /**
     * Orientation preference values as stored under "RotateScreenSwitch". The dialog maps "0" to
     * following the system, "1" to locked portrait and "2" to locked landscape; the same strings
     * also index the rotate entries array in onCreate.
     */
    public static final String ROTE_SCREEN_DEFAULT = "0";
    public static final String ROTE_SCREEN_P = "1";
    public static final String ROTE_SCREEN_L = "2";
    public static final int FONT_MODE_NUM = 6;

    public static final int ACTIVITY_CODE = 1022;
    @BindView(R.id.font_size_bar)
    View mFontSizeBar;                             //字体大小base
    @BindView(R.id.font_size_text)
    TextView mFontSizeText;
    @BindView(R.id.font_size_status)
    TextView mFontSizeStatus;

    @BindView(R.id.user_agent_bar)
    View mUserAgentBar;                            //浏览器标识base
    @BindView(R.id.user_agent_text)
    TextView mUserAgentText;                   //浏览器标识
    @BindView(R.id.user_agent_status)
    TextView mUserAgentStatus;

    @BindView(R.id.screen_orientation_toggle)
    View mOrientationToggleBar;                    //屏幕方向切换base
    @BindView(R.id.orientation_text)
    TextView mOrientationText;
    @BindView(R.id.orientation_status)
    TextView mOrientationStatus;

    @BindView(R.id.volume_keys_for_paging_bar)
    View mVolumeKeysPagingBar;                  //音量键翻页base
    @BindView(R.id.volume_keys_for_paging_text)
    TextView mVolumeKeysText;
    @BindView(R.id.volume_keys_checkbox)
    SwitchButton mVolumeCheckbox;

    @BindView(R.id.support_page_slide_bar)
    LinearLayout mPageSlideBar;            //页面滑动
    @BindView(R.id.support_page_slide_text)
    TextView mPageSlideText;
    @BindView(R.id.support_page_slide_checkbox)
    SwitchButton mPageSlideCheckbox;

    @BindView(R.id.quick_exit_bar)
    View mQuickExitBar;                            //快速退出base
    @BindView(R.id.quick_exit_text)
    TextView mQuickExitText;
    @BindView(R.id.quick_exit_checkbox)
    SwitchButton mQuickExitCheckbox;


    @BindView(R.id.message_manager_bar)
    View mMessageManagerBar;                       //消息管理条目
    @BindView(R.id.message_manager_text)
    TextView mMessageManagerText;

    @BindView(R.id.settings_reset_bar)
    View mResetBar;                                //恢复默认base
    @BindView(R.id.settings_reset_text)
    TextView mResetText;

    @BindView(R.id.clear_cache_bar)
    View mClearCacheBar;                        //清除缓存base
    @BindView(R.id.clear_cache_text)
    TextView mClearCacheText;

    @BindView(R.id.feedback_bar)
    View mFeedbackBar;                             //意见反馈base
    @BindView(R.id.feedback_text)
    TextView mFeedbackText;
    @BindView(R.id.feedback_indicator)
    ImageView mFeedBackIndicatorView;

    @BindView(R.id.about_bar)
    View mAboutBar;                                //关于base
    @BindView(R.id.about_text)
    TextView mAboutText;
    @BindView(R.id.clipboard_bar)
    View mClipboardBar;
    @BindView(R.id.clipboard_text)
    TextView mClipboardText;
    @BindView(R.id.clipboard_checkbox)
    SwitchButton mClipboardCheckBox;

    @BindView(R.id.custom_scroll_view)
    ScrollView mCustomScrollView;
    @BindView(R.id.shadow_top)
    View mShadowTop;
    @BindView(R.id.titlebar)
    TitleBarLayout mTitleBarLayout;


    @BindView(R.id.advanced_settings_bar)
    View mAdvanceSettingsBar;                      //高级设置
    @BindView(R.id.advanced_settings_text)
    TextView mAdvanceSettingsText;
    @BindView(R.id.default_browser_setting_bar)
    View mDefaultBrowserSettingBar;
    @BindView(R.id.default_browser_setting_text)
    TextView mDefaultBrowserSettingText;
    @BindView(R.id.version_check_bar)
    View mVersionCheckBar;                   //版本检测

    @BindView(R.id.block_ads_bar)
    View mBlockAdsBar;
    @BindView(R.id.block_ads_text)
    TextView mBlockAdsText;
    @BindView(R.id.block_ads_status)
    TextView mBlockAdsStatus;

    @BindView(R.id.news_push_bar)
    LinearLayout mNewsPushBar;
    @BindView(R.id.news_push_notify_checkbox)
    SwitchButton mNewsPush;

    @BindView(R.id.line_short_12)
    View mNewsPushShortLine;
    @BindView(R.id.line_short_4)
    View mMessageManagerShortLine;

    @BindView(R.id.new_push_text)
    TextView mNewsPushText;

    /**
     * Bound as groups so that a whole set of dividers, arrows or short lines can be handled
     * together.
     */
    @BindViews({R.id.divider_1, R.id.divider_2, R.id.divider_3, R.id.divider_4, R.id.divider_5, R.id.divider_6})
    List<View> mDividers;
    @BindViews({R.id.arrow_go_1, R.id.arrow_go_2, R.id.arrow_go_3, R.id.arrow_go_4, R.id.arrow_go_5})
    List<ImageView> mArrowGoes;
    @BindViews({R.id.line_short_1, R.id.line_short_2, R.id.line_short_4,
            R.id.line_short_5, R.id.line_short_6, R.id.line_short_7, R.id.line_short_8,
            R.id.line_short_9, R.id.line_short_10, R.id.line_short_11})
    List<View> mShortLines;

    @BindView(R.id.recover_toggle_bar)
    LinearLayout mRecoverToggleBar;
    @BindView(R.id.recovery_swtich_checkbox)
    SwitchButton recoverySwtichCheckbox;
    @BindView(R.id.recover_toggle_text)
    TextView mRecoverToggleText;
    private int clickCount = 0;                 //字体对话框标题连续快速点击的次数
    /**
     * Set only when the launching intent asks for the page-slide highlight, and then it points at
     * the page-slide row.
     */
    private LinearLayout toggleContainer;
    private Animation scaleOutAnimation;
    private Animation scaleInAnimation;
    private long lastClickTime;                 //上次点击字体对话框标题的时间
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    public SharedPreferences sharedPreferences;
    private SharedPreferences skinPreferences;
    /**
     * One Dialog instance is shared by the font size, user agent and orientation choosers; each
     * show call swaps in its own content view, so only one of them can be open at a time.
     */
    private Dialog dialog;
    private Unbinder unbinder;

    /**
     * Stub for the update banner. It is inflated at most once in showUpdateBanner, which fills
     * updateBannerView and updateLayout.
     */
    @BindView(R.id.update_stub)
    ViewStub updatestub;
    View updateBannerView;

    View updateLayout;

    /**
     * Binding must come before any use of the annotated fields, because every later step in this
     * method reads or writes bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        unbinder = ButterKnife.bind(this);
        updateImmersionBar();
        //sharedPreference
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            }
        };

        // Preference file for the selected skin, opened in private mode 0, with the listener
        // created just above.
        skinPreferences = getSharedPreferences("selected_skin_img_up", 0);
        skinPreferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        //onclick
        mTitleBarLayout.setTitle(ResourceUtils.getString(Browser.getApplication(), R.string.setting_title));
        mFontSizeBar.setOnClickListener(this);
        mUserAgentBar.setOnClickListener(this);
        mVolumeKeysPagingBar.setOnClickListener(this);
        mOrientationToggleBar.setOnClickListener(this);
        mQuickExitBar.setOnClickListener(this);
        mMessageManagerBar.setOnClickListener(this);
        mResetBar.setOnClickListener(this);
        mClearCacheBar.setOnClickListener(this);
        mFeedbackBar.setOnClickListener(this);
        mAboutBar.setOnClickListener(this);

        //剪贴板
        boolean isClipboardOn = PreferenceUtils.getBoolean(Browser.getApplication(),
                SettingsActivity.CLIPBOARD_DISPLAY_PREF, true);
        // Clipboard row defaults to on when the preference has never been written.
        if (isClipboardOn) {
            mClipboardCheckBox.setChecked(true);
        } else {
            mClipboardCheckBox.setChecked(false);
        }
        //字体大小
        String[] fontSizeList = getResources().getStringArray(R.array.entries_fontsize_list_preference);
        if (WebConfig.getFontSize() > 5) {
        }

        //用户标识
        String[] ua = getResources().getStringArray(R.array.entries_UA_list_preference);
        // The stored user-agent choice is a numeric string used directly as an index into the
        // entries array, for example "2" selects the third entry. A non-numeric value would make
        // parseInt throw, and an index past the array end would throw as well.
        mUserAgentStatus.setText(ua[Integer.parseInt(
                sharedPreferences.getString("Browser_UA", "0"))]);
        //屏幕方向
        String[] rotateArray = getResources().getStringArray(R.array.entries_Rotate_list_preference);
        // Same index scheme as the user agent: the stored "0", "1" or "2" picks the matching
        // rotate entry.
        mOrientationStatus.setText(rotateArray[Integer.parseInt(
                sharedPreferences.getString("RotateScreenSwitch", "0"))]);
        //音量键翻页
        boolean volumePaging = sharedPreferences.getBoolean("GeneralVolumeKeysBehaviour", false);
        mVolumeCheckbox.setChecked(volumePaging);

        //是否支持手势滑动
        boolean isOpenPageSlideSwitch = sharedPreferences.getBoolean("scroll_switch", false);
        mPageSlideCheckbox.setChecked(isOpenPageSlideSwitch);

        // This read goes through PreferenceUtils on the application context, unlike the
        // neighbouring reads through the default SharedPreferences, and it defaults to true.
        boolean isNewsPush = PreferenceUtils.getBoolean(Browser.getApplication(), "news_push", true);
        mNewsPush.setChecked(isNewsPush);

        //快速退出
        boolean quitFast = sharedPreferences.getBoolean("QuickExit", true);
        mQuickExitCheckbox.setChecked(quitFast);

        //判断是否需要播放动画
        Intent intent = getIntent();
        // A caller can ask for the page-slide row to pulse. After a 1000 ms delay the row plays
        // the scale-out animation, and when that ends the listener starts the scale-in animation,
        // so the row shrinks and then grows back once.
        if (null != intent) {
            boolean isOpenWebViewMoveToggle = intent.getBooleanExtra("isOpenWebViewMoveToggle", false);
            if (isOpenWebViewMoveToggle) {
                toggleContainer = mPageSlideBar;

                //缩小动画
                scaleOutAnimation = AnimationUtils.loadAnimation(this, R.anim.setting_webview_toggle_scale_out);
                //放大动画
                scaleInAnimation = AnimationUtils.loadAnimation(this, R.anim.setting_webview_toggle_scale_in);
                scaleOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toggleContainer.startAnimation(scaleInAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                toggleContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleContainer.startAnimation(scaleOutAnimation);
                    }
                }, 1000);
            } else {
                LogUtils.log("", "no animation");
            }
        }
        //恢复应用
        recoverySwtichCheckbox.setChecked(sharedPreferences.getBoolean("recovery_app", true));
        recoverySwtichCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("recovery_app", isChecked).commit();
            }
        });

        //夜间模式
        setNightMode(mIsModeNight);

        createMask();

        // The daohang flavor only hides the default-browser row. The JS and unnamed flavors also
        // hide the About row and show the version check row in its place, with clicks routed to
        // checkVersion through onClick.
        if (BrowserFlavor.isDaohangFlavor()) {
            mDefaultBrowserSettingBar.setVisibility(View.GONE);
        } else if (BrowserFlavor.isJsBrowser() || BrowserFlavor.isUnnamedFlavor()) {
            mDefaultBrowserSettingBar.setVisibility(View.GONE);
            mAboutBar.setVisibility(View.GONE);
            mVersionCheckBar.setVisibility(View.VISIBLE);
            mVersionCheckBar.setOnClickListener(this);
        }

        updateMessageManagerVisibility();
    }

    //"管理"与"推送新闻"
    private void updateMessageManagerVisibility() {
        if (BrowserFlavor.isJsBrowser() || BrowserFlavor.isUnnamedFlavor()) {
            mMessageManagerBar.setVisibility(View.GONE);
            mMessageManagerShortLine.setVisibility(View.GONE);
            mVersionCheckBar.setOnClickListener(this);
            mNewsPushBar.setVisibility(View.VISIBLE);
            mNewsPushBar.setOnClickListener(this);
            mNewsPushShortLine.setVisibility(View.VISIBLE);
        } else {
            mMessageManagerBar.setVisibility(View.VISIBLE);
            mNewsPushBar.setVisibility(View.GONE);
            mNewsPushShortLine.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.advanced_settings_bar)
    public void onAdvancedSettings() {
        startActivity(new Intent(SettingsActivity.this, AdvancedSettingsActivity.class));
    }

    /**
     * Reads the current state before flipping it, so the stored value is the negation of what was
     * shown. For example a checked switch becomes unchecked and false is written.
     */
    @OnClick(R.id.clipboard_bar)
    public void onClipboardClick(View v) {
        mClipboardCheckBox.setAnimationDuration(300);
        boolean currentValue = mClipboardCheckBox.isChecked();
        mClipboardCheckBox.setChecked(!currentValue);
        PreferenceUtils.putBoolean(Browser.getApplication(), SettingsActivity.CLIPBOARD_DISPLAY_PREF, !currentValue);
    }

    /**
     * The feedback dot is refreshed on every resume. An update check is only started when no
     * banner is showing yet, meaning it was never inflated or was set to GONE. This avoids
     * re-checking while the banner is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshAdBlockStatus();
        mFeedBackIndicatorView.setVisibility(FeedBackHintManager.getInstance().hasNewFeedback() ? View.VISIBLE : View.GONE);
        if (updateBannerView == null || updateBannerView.getVisibility() == View.GONE) {
            loadUpdateInfo();
        }
        UpdateHintManager.getInstance().addObserver(this);
        FeedBackHintManager.getInstance().addObserver(this);
    }

    /**
     * Removes the observers added in onResume so the singleton managers stop calling back into a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateHintManager.getInstance().deleteObserver(this);
        FeedBackHintManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_font_title:
                handleHiddenTap();
                break;
            case R.id.font_size_bar:
                showFontSizeDialog();
                break;

            case R.id.user_agent_bar:
                StatsReporter.report(new String[]{});
                showUserAgentDialog();
                break;

            case R.id.screen_orientation_toggle:
                StatsReporter.report(new String[]{});
                showOrientationDialog();
                break;

            case R.id.quick_exit_bar:
                StatsReporter.report(new String[]{});
                // The switch is flipped first and its new state is read back for the commit, so
                // the stored value always matches what the user now sees.
                mQuickExitCheckbox.setAnimationDuration(300);
                mQuickExitCheckbox.setChecked(!mQuickExitCheckbox.isChecked());
                sharedPreferences.edit().putBoolean("QuickExit", mQuickExitCheckbox.isChecked()).commit();
                break;

            case R.id.volume_keys_for_paging_bar:
                StatsReporter.report(new String[]{});
                mVolumeCheckbox.setAnimationDuration(300);
                mVolumeCheckbox.setChecked(!mVolumeCheckbox.isChecked());
                sharedPreferences.edit().putBoolean("GeneralVolumeKeysBehaviour", mVolumeCheckbox.isChecked()).commit();
                break;
            case R.id.message_manager_bar:

                Intent messageManagerIntent = new Intent(this, MessageManagerActivity.class);
                startActivity(messageManagerIntent);
                break;

            // Dialog options map to font levels 1 (small) to 4 (extra); applyFontSize stores the
            // level and closes the shared dialog.
            case R.id.fontsize_extra:
                applyFontSize(4);
                break;
            case R.id.fontsize_big:
                applyFontSize(3);
                break;
            case R.id.fontsize_normal:
                applyFontSize(2);
                break;
            case R.id.fontsize_small:
                applyFontSize(1);
                break;
            case R.id.settings_reset_bar:
                StatsReporter.report(new String[]{});
                // The dialog is shown before its text is set. Settings are only reset when the
                // positive button is pressed, and the dialog is dismissed first.
                final CustomDialog customDialog = new CustomDialog(this);
                customDialog.show();
                customDialog.setMessage(ResourceUtils.getString(Browser.getApplication(), R.string.is_restore_default_setting));
                customDialog.setPositiveText(ResourceUtils.getString(Browser.getApplication(), R.string.restore_text));
                customDialog.setOnPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialog.dismiss();
                        resetSettings();
                    }
                });
                break;
            case R.id.clear_cache_bar:
                //清理浏览痕迹
                StatsReporter.report(new String[]{});
                Intent intent = new Intent(this, BrowsingTracesSettingsActivity.class);
                startActivity(intent);
                break;

            case R.id.feedback_bar:
                StatsReporter.report(new String[]{});
                IntentLauncher.openFeedback();
                break;

            case R.id.about_bar:
                StatsReporter.report(new String[]{});
                Intent aboutIntent = new Intent();
                aboutIntent.setClass(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;

            case R.id.version_check_bar:
                checkVersion();
                break;

            // Only the switch and the push helper change here. The new state goes to the helper
            // when one exists, and the "news_push" preference is not written on this path.
            case R.id.news_push_bar:
                mNewsPush.setAnimationDuration(300);
                mNewsPush.setChecked(!mNewsPush.isChecked());
                if (PushManager.getPushHelper() != null) {
                    PushManager.getPushHelper().pushSwitch(this, mNewsPush.isChecked());
                }
                break;

            // A click on the inflated update banner skips the network check that checkVersion does
            // and forces an update check directly, subject to the fast-click guard.
            case R.id.update_layout:
                if (ActivityUtils.isFastClick()) {
                    return;
                }
                startUpdate();
                StatsReporter.report(new String[]{});
                break;
            default:
                break;
        }
    }

    // 500ms内连续点击10次打开构建配置页
    private void handleHiddenTap() {
        // Tap counting for the font dialog title. A tap within 500 ms of the previous one
        // increments the count, and a slower tap resets it to 0. From a cold start the first tap
        // resets and the next ten quick taps take the count from 1 to 10, so the build config
        // screen opens on the eleventh tap. Further quick taps push the count past 10 without
        // reopening it until a slow tap resets the count.
        long thisClickTime = System.currentTimeMillis();
        long duration = thisClickTime - lastClickTime;
        lastClickTime = thisClickTime;
        if (duration < 500) {
            clickCount++;
            if (10 == clickCount) {
                // A failure to start the build config screen is printed rather than allowed to
                // crash the settings screen.
                try {
                    startActivity(new Intent(this, BuildConfigActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            clickCount = 0;
        }
    }

    //检查版本更新
    private void checkVersion() {
        // Repeated taps are dropped by the fast-click guard, and without a network connection a
        // toast is shown instead of starting the check.
        if (ActivityUtils.isFastClick()) {
            return;
        }
        if (NetworkUtils2.isNetworkConnected(Browser.getApplication())) {
            startUpdate();
        } else {
            CustomToast.makeResourceToast(R.string.app_update_network_unconnected, Toast.LENGTH_SHORT).show();
        }
    }

    // 升级检查
    private void startUpdate() {
        UpgradeHelper.checkUpdateForced(SettingsActivity.this, UpgradeHelper.getUpgradeCallback());
    }

    //字体大小对话框
    private void showFontSizeDialog() {
        // The dialog is created once and kept. If it is already showing or the activity is
        // finishing, the method returns before replacing the content view, so an open chooser is
        // never swapped out from under the user.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog);
        }
        dialog.setCanceledOnTouchOutside(true);

        //activity是否正在结束，dialog是否正在显示。
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        } else {
            return;
        }

        dialog.setContentView(R.layout.dialog_setting_fontsize);

        // Levels 0 and 2 both mark Normal, because 0 is what resetSettings stores. Any level
        // outside 0 to 4 leaves every option unchecked.
        switch (WebConfig.getFontSize()) {
            case 0:
            case 2:
                ((CheckedTextView) dialog.findViewById(R.id.text_normal)).setChecked(true);
                break;
            case 1:
                ((CheckedTextView) dialog.findViewById(R.id.text_small)).setChecked(true);
                break;
            case 3:
                ((CheckedTextView) dialog.findViewById(R.id.text_big)).setChecked(true);
                break;
            case 4:
                ((CheckedTextView) dialog.findViewById(R.id.text_extra)).setChecked(true);
                break;
            default:
                break;
        }
        dialog.findViewById(R.id.fontsize_small).setOnClickListener(this);
        dialog.findViewById(R.id.fontsize_normal).setOnClickListener(this);
        dialog.findViewById(R.id.fontsize_big).setOnClickListener(this);
        dialog.findViewById(R.id.fontsize_extra).setOnClickListener(this);
        // The hidden tap target on the dialog title is only wired in the JS and unnamed flavors.
        if (BrowserFlavor.isJsBrowser() || BrowserFlavor.isUnnamedFlavor()) {
            dialog.findViewById(R.id.dialog_font_title).setOnClickListener(this);
        }
        applyNightModeToDialog();
    }

    /**
     * Must run after setContentView, because it looks up views in the layout that was just set.
     * Nothing changes in day mode; in night mode the root is marked selected, the title divider is
     * recoloured and the masking view is shown if the layout has one.
     */
    private void applyNightModeToDialog() {
        if (mIsModeNight) {
            dialog.findViewById(R.id.root_view).setSelected(true);
            dialog.findViewById(R.id.dialog_title_divider).setBackgroundColor(
                    ResourceUtils.getColor(Browser.getApplication(), R.color.B051));
            showView(dialog.findViewById(R.id.masking_view));

        }
    }

    /**
     * Assumes the shared dialog exists, which holds because this is only reached from views inside
     * that dialog.
     */
    private void applyFontSize(int size) {
        StatsReporter.report(new String[]{});
        WebConfig.setFontSize(size);
        dialog.dismiss();
    }

    private void showUserAgentDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog);
        }
        dialog.setCanceledOnTouchOutside(true);

        //activity是否正在结束，dialog是否正在显示。
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        } else {
            return;
        }

        dialog.setContentView(R.layout.dialog_setting_ua);

        // Pre-checks the option matching the stored index; a value other than 0, 1 or 2 leaves all
        // options unchecked.
        switch (Integer.parseInt(sharedPreferences.getString("Browser_UA", "0"))) {
            case 0:
                ((CheckedTextView) dialog.findViewById(R.id.ua_android_title)).setChecked(true);
                break;
            case 1:
                ((CheckedTextView) dialog.findViewById(R.id.ua_iphone_title)).setChecked(true);
                break;
            case 2:
                ((CheckedTextView) dialog.findViewById(R.id.ua_pc_title)).setChecked(true);
                break;
        }

        // Each option dismisses the dialog, updates the row's status text and commits the matching
        // index string that onCreate later parses.
        dialog.findViewById(R.id.ua_android_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mUserAgentStatus.setText(ResourceUtils.getString(Browser.getApplication(), R.string.setting_browser_sign_android));
                sharedPreferences.edit().putString("Browser_UA", "0").commit();
            }
        });
        dialog.findViewById(R.id.ua_iphone_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mUserAgentStatus.setText(ResourceUtils.getString(Browser.getApplication(), R.string.setting_browser_sign_iphone));
                sharedPreferences.edit().putString("Browser_UA", "1").commit();
            }
        });
        dialog.findViewById(R.id.ua_pc_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mUserAgentStatus.setText(ResourceUtils.getString(Browser.getApplication(), R.string.setting_browser_sign_pc));
                sharedPreferences.edit().putString("Browser_UA", "2").commit();
            }
        });

        applyNightModeToDialog();
    }

    private void showOrientationDialog() {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.dialog);
        }
        //activity是否正在结束，dialog是否正在显示。
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        } else {
            return;
        }

        dialog.setContentView(R.layout.dialog_setting_screen);

        // Switching on the string constants keeps the dialog's checked option in line with the
        // values its buttons commit below.
        switch (sharedPreferences.getString("RotateScreenSwitch", "0")) {
            case ROTE_SCREEN_DEFAULT:
                ((CheckedTextView) dialog.findViewById(R.id.follow_system_title)).setChecked(true);
                break;
            case ROTE_SCREEN_P:
                ((CheckedTextView) dialog.findViewById(R.id.portrait_mode_title)).setChecked(true);
                break;
            case ROTE_SCREEN_L:
                ((CheckedTextView) dialog.findViewById(R.id.landscape_mode_title)).setChecked(true);
                break;
        }

        dialog.findViewById(R.id.follow_system_config_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mOrientationStatus.setText(ResourceUtils.getString(Browser.getApplication(), R.string.setting_rotate_screen_follow_system));
                sharedPreferences.edit().putString("RotateScreenSwitch", "0").commit();
            }
        });
        dialog.findViewById(R.id.portrait_mode_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mOrientationStatus.setText(ResourceUtils.getString(Browser.getApplication(), R.string.setting_rotate_screen_lock_portrait));
                sharedPreferences.edit().putString("RotateScreenSwitch", "1").commit();
            }
        });
        dialog.findViewById(R.id.landscape_mode_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mOrientationStatus.setText(ResourceUtils.getString(Browser.getApplication(), R.string.setting_rotate_screen_lock_landscape));
                sharedPreferences.edit().putString("RotateScreenSwitch", "2").commit();
            }
        });

        applyNightModeToDialog();
    }

    /**
     * Null-safe so a dialog layout without the given view is left untouched.
     */
    private void showView(View view) {
        if (null != view) {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each setting is written through PreferenceUtils, and the matching on-screen control is
     * updated when it is bound, so the screen shows the defaults without reloading. Font size goes
     * back to 0, which the font dialog displays as Normal. The four wipe flags for browsing traces
     * are set to true, and ad blocking is re-enabled and its status text refreshed.
     */
    private void resetSettings() {
        WebConfig.setFontSize(0);
        if (mUserAgentStatus != null) {
            mUserAgentStatus.setText(ResourceUtils.getString(Browser.getApplication(), R.string.setting_browser_sign_android));
        }
        PreferenceUtils.putString(Browser.getApplication(), "Browser_UA", "0");
        if (mOrientationStatus != null) {
            mOrientationStatus.setText(ResourceUtils.getString(Browser.getApplication(), R.string.setting_rotate_screen_follow_system));
        }
        PreferenceUtils.putString(Browser.getApplication(), "RotateScreenSwitch", "0");
        if (mVolumeCheckbox != null) {
            mVolumeCheckbox.setChecked(false);
        }
        PreferenceUtils.putBoolean(Browser.getApplication(), "GeneralVolumeKeysBehaviour", false);
        if (mQuickExitCheckbox != null) {
            mQuickExitCheckbox.setChecked(true);
        }
        PreferenceUtils.putBoolean(Browser.getApplication(), "QuickExit", true);
        PreferenceUtils.putBoolean(Browser.getApplication(), "WIPEWebViewCache", true);
        PreferenceUtils.putBoolean(Browser.getApplication(), "WIPECookies", true);
        PreferenceUtils.putBoolean(Browser.getApplication(), "WipeHistory", true);
        PreferenceUtils.putBoolean(Browser.getApplication(), "WipeSearch", true);

        AdBlockManager2.setEnabled(true);
        refreshAdBlockStatus();

        if (mClipboardCheckBox != null) {
            mClipboardCheckBox.setChecked(true);
        }
        PreferenceUtils.putBoolean(Browser.getApplication(), CLIPBOARD_DISPLAY_PREF, true);
        // The page-slide and recovery rows are reset in the same pattern: store the default, then
        // mirror it on the switch.
        PreferenceUtils.putBoolean(Browser.getApplication(), "scroll_switch", false);
        if (mPageSlideCheckbox != null) {
            mPageSlideCheckbox.setChecked(false);
        }
        PreferenceUtils.putBoolean(Browser.getApplication(), "recovery_app", true);
        if (recoverySwtichCheckbox != null) {
            recoverySwtichCheckbox.setChecked(true);
        }
        PreferenceUtils.putBoolean(Browser.getApplication(), "gov_sites_display_pref", false);
        PreferenceUtils.putBoolean(Browser.getApplication(), "recommend_operate_ad", true);

        PreferenceUtils.putBoolean(Browser.getApplication(), "news_push", true);

        PreferenceUtils.putBoolean(Browser.getApplication(), "programmed_advertising_dis_pref", false);

        // The news push switch is only on screen in these flavors, so it is only updated here; the
        // preference above is written for all flavors.
        if (BrowserFlavor.isJsBrowser() || BrowserFlavor.isUnnamedFlavor()) {
            mNewsPush.setChecked(true);
        }

        // 搜索引擎恢复默认
        SearchEngineManager.setSearchEngine(this, SearchEngineManager.getDefaultSearchEngine());

        CustomToast.showShortResource(this, R.string.pref_restored);
    }

    /**
     * Reads the state from AdBlockManager2 each time, so changes made on the ad block settings
     * screen show up when this screen resumes.
     */
    private void refreshAdBlockStatus() {
        int textId = AdBlockManager2.isEnabled() ? R.string.status_open_text : R.string.status_close_text;
        mBlockAdsStatus.setText(textId);
    }

    /**
     * Flips the switch and commits the new state under "scroll_switch", the key onCreate reads
     * back, then sends a stats report for whichever direction was chosen.
     */
    @OnClick(R.id.support_page_slide_bar)
    public void pageSlideClick() {
        mPageSlideCheckbox.setAnimationDuration(300);
        mPageSlideCheckbox.setChecked(!mPageSlideCheckbox.isChecked());
        sharedPreferences.edit().putBoolean("scroll_switch",
                mPageSlideCheckbox.isChecked()).commit();
        if (!mPageSlideCheckbox.isChecked()) {
            StatsReporter.report(new String[]{});
        } else {
            StatsReporter.report(new String[]{});

        }
    }

    /**
     * Only the title bar, scroll view and top shadow are themed here; dialogs and the update
     * banner apply night mode themselves from mIsModeNight.
     */
    public void setNightMode(Boolean isModeNight) {
        mTitleBarLayout.setNightMode(isModeNight);
        mCustomScrollView.setSelected(isModeNight);
        mShadowTop.setSelected(isModeNight);
    }

    @OnClick(R.id.block_ads_bar)
    public void blockAdsBarClick() {
        StatsReporter.report(new String[]{});
        startActivity(new Intent(this, AdsBlockSettingsActivity.class));
    }

    @OnClick(R.id.default_browser_setting_bar)
    public void defaultBrowserSettingClick() {
        StatsReporter.report(new String[]{});
        Intent intent = new Intent(SettingsActivity.this, DefaultBrowserSettingsActivity.class);
        intent.putExtra("is_other_browser_set_as_default", false);
        intent.putExtra("", false);
        startActivity(intent);
    }

    /**
     * Only the switch is flipped here. Saving the value relies on the checked-change listener set
     * in onCreate, which commits "recovery_app".
     */
    @OnClick(R.id.recover_toggle_bar)
    public void switchRecoveryApp() {
        recoverySwtichCheckbox.setAnimationDuration(300);
        boolean closed = recoverySwtichCheckbox.isChecked();
        recoverySwtichCheckbox.setChecked(!closed);
        if (recoverySwtichCheckbox.isChecked()) {
            StatsReporter.report(new String[]{});
        } else {
            StatsReporter.report(new String[]{});
        }
    }

    /**
     * The callback is given this activity; showUpdateBanner is public so that code outside this
     * class can open the banner.
     */
    private void loadUpdateInfo() {
        UpgradeHelper.checkOnly(this, new UpgradeHelper.UpgradeCheckCallback(this));

    }

    @Override
    public void update(Observable observable, Object arg) {
        if (observable instanceof FeedBackHintManager) {
            mFeedBackIndicatorView.setVisibility(FeedBackHintManager.getInstance().hasNewFeedback() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Requires updateBannerView to be inflated; it is only called from showUpdateBanner right
     * after inflation.
     */
    private void applyUpdateBannerTheme(boolean isModeNight) {
        updateBannerView.setBackgroundResource(isModeNight ? R.color.B011 : R.color.B010);
        ((TextView) updateBannerView.findViewById(R.id.update_title))
                .setTextColor(ResourceUtils.getColor(Browser.getApplication(),
                        isModeNight ? R.color.C011 : R.color.C010));
        ((TextView) updateBannerView.findViewById(R.id.update_desc))
                .setTextColor(ResourceUtils.getColor(Browser.getApplication(),
                        isModeNight ? R.color.C031 : R.color.C030));
        updateBannerView.findViewById(R.id.update_line1).setBackgroundResource(isModeNight ? R.color.B041 : R.color.B040);
        updateBannerView.findViewById(R.id.update_line2).setBackgroundResource(isModeNight ? R.color.B041 : R.color.B040);
        updateBannerView.findViewById(R.id.update_splite).setBackgroundResource(isModeNight ? R.color.B031 : R.color.B030);
    }


    /**
     * A ViewStub has a parent only until it is inflated, so the inflate, click wiring, theming and
     * stats report happen at most once. Later calls skip to the animation step.
     */
    public void showUpdateBanner() {
        if (updatestub != null && updatestub.getParent() != null) {
            updateBannerView = updatestub.inflate();
            updateLayout = findViewById(R.id.update_layout);
            updateLayout.setOnClickListener(this);

            applyUpdateBannerTheme(mIsModeNight);
            StatsReporter.report(new String[]{});
        }

        // The banner is only animated in when it is not already visible. The target height is 57 +
        // 56 = 113 dp, converted to pixels by DensityUtils.dip2px. After a 500 ms start delay the
        // height grows from 0 to that value over 400 ms.
        if (updateBannerView != null && updateBannerView.getVisibility() != View.VISIBLE) {
            int updateBannerHeight = DensityUtils.dip2px(this, 57 + 56);
            ValueAnimator animator = ValueAnimator.ofInt(0, updateBannerHeight);
            animator.setDuration(400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // These layout params are captured when the listener is created and are then
                // mutated on every frame, so each step only changes the height.
                LinearLayout.LayoutParams layoutParams
                        = (LinearLayout.LayoutParams) updateBannerView.getLayoutParams();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.height = (int) animation.getAnimatedValue();
                    updateBannerView.setLayoutParams(layoutParams);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The height is zeroed before the banner becomes visible, so it does not flash
                    // at full size before the first animation frame.
                    LinearLayout.LayoutParams layoutParams
                            = (LinearLayout.LayoutParams) updateBannerView.getLayoutParams();
                    layoutParams.height = 0;
                    updateBannerView.setLayoutParams(layoutParams);
                    updateBannerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The banner is only reported as shown once the slide-in finishes.
                    UpdateHintManager.getInstance().markBannerShown();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.setStartDelay(500);
            animator.start();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.hot_slide_out_right);
    }

}
