/*
 * Builds the About settings screen: the version line and rows for the privacy policy, licence,
 * website, a contact number and an update check. onCreate inflates the layout before ButterKnife
 * binds the fields, and only then uses them. When BrowserFlavor.isJsBrowser() is true, the website
 * row, the contact row and two divider lines are hidden. All clicks go to the one onClick handler,
 * which dispatches on view id. Rapid taps on the logo, counted across calls in two fields, open
 * BuildConfigActivity and close this screen.
 */
package com.veltetor.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.WebViewActivity;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.setting.config.BuildConfigActivity;
import com.veltetor.update.UpgradeHelper;
import com.veltetor.utils.BrowserFlavor;
import com.veltetor.utils.ClipboardUtils;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.view.TitleBarLayout;
import com.veltetor.widget.CustomToast;

import java.util.List;

public class AboutActivity extends SlidingActivity implements View.OnClickListener {
    /**
     * Wall-clock time in ms of the previous logo tap; starts at 0, so the first tap always counts
     * as slow.
     */
    private long lastClickTime;
    /**
     * Number of consecutive logo taps that each came less than 500 ms after the one before.
     */
    private int clickCount = 0;
    Unbinder unbinder;

    @BindView(R.id.titlebar)
    TitleBarLayout mTitleBarLayout;

    @BindView(R.id.root_view)
    ViewGroup mRootView;
    @BindView(R.id.layout_version)
    View mVersionView;
    @BindView(R.id.layout_url2345)
    View mWebsiteView;
    @BindView(R.id.line_short_2)
    View mLineShort2;
    @BindView(R.id.line_short_1)
    View mLineShort1;
    @BindView(R.id.layout_QQ)
    View mQQView;

    @BindView(R.id.layout_privacy_policy)
    View mPolicyView;
    @BindView(R.id.layout_licence)
    View mLicenceView;

    @BindView(R.id.about_box)
    ViewGroup mAboutBox;
    @BindView(R.id.version_name)
    TextView mVersionName;
    @BindView(R.id.website_text)
    TextView mWebsiteText;
    @BindView(R.id.privacy_policy_text)
    TextView mPolicyText;


    @BindView(R.id.shadow_top)
    View mShadowTop;

    @BindView(R.id.about_logo)
    ImageView mBrowserAuthorityLogo;

    /**
     * line_short_1 and line_short_2 also appear here, so this list holds the same view objects as
     * mLineShort1 and mLineShort2.
     */
    @BindViews({R.id.line_short_1, R.id.line_short_2, R.id.line_short_3, R.id.line_short_4})
    List<View> mDividers;

    @BindViews({R.id.go_arrow_1, R.id.go_arrow_2, R.id.go_arrow_4, R.id.go_arrow_5})
    List<ImageView> mGoArrows;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        updateImmersionBar();

        // Binding must follow setContentView, because the bound views are looked up in the
        // inflated layout.
        unbinder = ButterKnife.bind(this);
        mTitleBarLayout.setTitle(ResourceUtils.getString(Browser.getApplication(), R.string.setting_about));
        // The label string and the version name are joined directly, with no separator added.
        String version = ResourceUtils.getString(Browser.getApplication(), R.string.version_info_text) + AppInfo.getVersionName(Browser.getApplication());
        mVersionName.setText(version);

        if (BrowserFlavor.isJsBrowser()) {
            mLineShort2.setVisibility(View.GONE);
            mQQView.setVisibility(View.GONE);
            mLineShort1.setVisibility(View.GONE);
            mWebsiteView.setVisibility(View.GONE);
        }

        mVersionView.setOnClickListener(this);
        mWebsiteView.setOnClickListener(this);
        mQQView.setOnClickListener(this);
        mPolicyView.setOnClickListener(this);
        mLicenceView.setOnClickListener(this);
        mBrowserAuthorityLogo.setOnClickListener(this);
        // Runs after binding because applyNightMode touches the bound title bar, shadow, root and
        // logo views.
        applyNightMode(mIsModeNight);
        createMask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_privacy_policy:
                WebViewActivity.startPrivacyPage(0);
                break;
            case R.id.layout_licence:
                WebViewActivity.startLicencePage(0);
                break;
            case R.id.layout_url2345:
                IntentLauncher.openWebPage(this, getString(R.string.about_web_url));
                break;
            case R.id.layout_version:
                // A tap judged too fast by ActivityUtils is ignored. Otherwise the update check
                // runs only when a network is available, and a toast explains the failure when
                // there is none.
                if (ActivityUtils.isFastDoubleClick()) {
                    return;
                } else if (NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
                    checkForUpdate();
                } else {
                    CustomToast.makeResourceToast(R.string.app_update_network_unconnected, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_QQ:
                // Copies the contact string resource to the clipboard and confirms with a short
                // toast.
                ClipboardUtils.copyText(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.official_qq_and_wx_number));
                CustomToast.showShortText(getApplicationContext(), ResourceUtils.getString(Browser.getApplication(), R.string.copy_to_clipboard));
                break;
            case R.id.about_logo:
                // Ten quick taps on the logo open the build config screen
                long currentTime = System.currentTimeMillis();
                // Gap since the previous tap. The first tap of a burst resets clickCount to 0, so
                // the count reaches 10 on the eleventh tap, after ten gaps each under 500 ms.
                long clickTime = currentTime - lastClickTime;
                lastClickTime = currentTime;
                if (clickTime < 500) {
                    clickCount++;
                    if (10 == clickCount) {
                        try {
                            // Any exception from starting the screen is swallowed, and finish()
                            // runs either way.
                            startActivity(new Intent(AboutActivity.this, BuildConfigActivity.class));
                        } catch (Exception e) {
                        }
                        finish();
                    }
                } else {
                    // A gap of 500 ms or more starts the count over.
                    clickCount = 0;
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Night mode is shown through the selected state of the shadow and root views and by swapping
     * the logo drawable.
     */
    private void applyNightMode(boolean isModeNight) {
        mTitleBarLayout.setNightMode(isModeNight);
        mShadowTop.setSelected(isModeNight);
        mRootView.setSelected(isModeNight);

        mBrowserAuthorityLogo.setImageResource(isModeNight ? R.drawable.about_logo_text_night : R.drawable.about_logo_text);
    }

    private void checkForUpdate() {
        // Starts the forced update check with this activity and the callback from
        // UpgradeHelper.getUpgradeCallback().
        UpgradeHelper.checkUpdateForced(AboutActivity.this, UpgradeHelper.getUpgradeCallback());
    }
}
