/*
 * Carries out native requests from a hosted web page on behalf of the fragment that shows it, by
 * overriding the empty hooks of NativeBridge. Each method first checks with ActivityUtils.isAlive
 * that the fragment is still alive, and every method but setRefreshEnabled checks its activity
 * too. When a check fails the method returns quietly, or reports 0, so calls that arrive after the
 * page is torn down touch no views. Past the checks, the methods change the fragment's title bar,
 * status bar, refresh layout and colors, start login or phone binding, or open links through
 * IntentLauncher. The fragment is set by the constructor and shared by all methods.
 */
package com.veltetor.jsbridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.veltetor.R;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.homepages.MyMenuWebFragment;
import com.veltetor.homepages.TaskCenterWebFragment;
import com.veltetor.login.UserCenterLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.StatusBarHelper;

public class FragmentBridge extends NativeBridge {
    /**
     * Host fragment whose views these methods change; every method reads it and none here
     * reassigns it.
     */
    protected BaseBridgeWebViewFragment fragment;

    public FragmentBridge(BaseBridgeWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // Only the fragment is checked here, not its activity, unlike the other overrides.
        if (!ActivityUtils.isAlive(fragment)) {
            return;
        }
        // refreshLayout may be null when the fragment has none; the same flag goes to O00000Oo,
        // setEnabled and O00000o0 in turn.
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.O00000Oo(enabled);
            fragment.refreshLayout.setEnabled(enabled);
            fragment.refreshLayout.O00000o0(enabled);
        }
    }

    @Override
    public void updateTitleBar(int isShow, String title, int isShowBackBtn, int iconType) {
        if (!ActivityUtils.isAlive(fragment) || !ActivityUtils.isAlive(fragment.getActivity())) {
            return;
    }
        // Only titleLayout is checked; titleText and backButton are used below without their own
        // null checks.
        if (fragment.titleLayout == null) {
            return;
        }
        // The flags are ints: only 1 shows, and any other value, e.g. 0 or 2, hides. iconType is
        // not read here.
        if (isShow == 1) {
            // 显示标题栏
            fragment.titleLayout.setVisibility(View.VISIBLE);
            String h5Title = title == null ? "" : title;
            fragment.titleText.setText(h5Title);
            if (isShowBackBtn == 1) {
                // 显示返回键
                fragment.backButton.setVisibility(View.VISIBLE);
            } else {
                fragment.backButton.setVisibility(View.GONE);
            }
        } else {
            fragment.titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     *
     * @param color         状态栏颜色
     * @param isFontBlack   状态栏文字是否是黑色
     */
    @Override
    public void updateImmersionBar(String color, boolean isFontBlack) {
        if (!ActivityUtils.isAlive(fragment) || !ActivityUtils.isAlive(fragment.getActivity())) {
            return;
        }
        // Status bar changes apply only while the fragment is visible, so a hidden fragment leaves
        // the activity's status bar as it is.
        if (fragment.isVisible()) {
            // With a color the stub view is sized to the status bar and filled with it; with a
            // null or empty color it is only sized, found by R.id.immersion_bar_stub under
            // rootView.
            if (!TextUtils.isEmpty(color)) {
                StatusBarHelper.setHeightToStatusBar(fragment.immersionBarStub);
                StatusBarHelper.setBackgroundColorFromString(fragment.immersionBarStub, color);
            } else {
                StatusBarHelper.setStatusBarHeightById(fragment.rootView, R.id.immersion_bar_stub);
            }

            // The font color is set in both branches.
            StatusBarHelper.setStatusBarFont(fragment.getActivity(),isFontBlack);
        }
    }

    @Override
    public void setBarColors(String refreshViewBackgroundColor, String titleBarTextColor) {
        if (!ActivityUtils.isAlive(fragment) || !ActivityUtils.isAlive(fragment.getActivity())) {
            return;
        }
        // Color.parseColor accepts text like "#FF0000" and throws on text like "abc"; the catch
        // keeps a bad color from crashing, but if the first color throws, the second is not
        // applied.
        try {
            if (!TextUtils.isEmpty(refreshViewBackgroundColor)) {
                fragment.setRefreshBackground(Color.parseColor(refreshViewBackgroundColor));
            }

            if (!TextUtils.isEmpty(titleBarTextColor)) {
                fragment.setHeaderColor(Color.parseColor(titleBarTextColor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
     * 请求登录，即点击登录按钮
     */
    @Override
    public void requestLogin(String from) {
        if (!ActivityUtils.isAlive(fragment) || !ActivityUtils.isAlive(fragment.getActivity())) {
            return;
        }
        // The tag records where login was asked from: MyMenuWebFragment, TaskCenterWebFragment, or
        // empty for any other fragment. The from argument is not used; only this tag reaches the
        // login callback.
        String tag = "";
        if (fragment instanceof MyMenuWebFragment) {
            tag = "ld_login_fromMinePage";
        }else if (fragment instanceof TaskCenterWebFragment) {
            tag = "ld_login_fromTaskCentre";
        }

	    UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack(tag));
    }

    @Override
    public void openEncodedUrl(String encodeUrl) {
        if (!ActivityUtils.isAlive(fragment) || !ActivityUtils.isAlive(fragment.getActivity())) {
            return;
        }
        // Empty input, or the StarSwitchUtils master switch being off, ends the call before any
        // decoding.
        if (TextUtils.isEmpty(encodeUrl)) {
            return;
        }
        if (!StarSwitchUtils.isMasterSwitchOn()) {
            return;
        }
        // 解码url
        try {
            // Decoding uses the default Base64 flags, and the bytes become text in the platform's
            // default charset.
            encodeUrl = new String(Base64.decode(encodeUrl, Base64.DEFAULT));
        } catch (Throwable throwable) {
            // A decode failure is logged and reported as a dev_exception event instead of being
            // thrown.
            LogUtils.log(throwable.getMessage());
            StatsReporter.reportEvent("dev_exception", throwable.getMessage());
        }
        if (TextUtils.isEmpty(encodeUrl)) {
            return;
        }
        IntentLauncher.openUrlAfterLogin(encodeUrl);
    }

    @Override
    public void openLink(String url) {
        if (!ActivityUtils.isAlive(fragment) || !ActivityUtils.isAlive(fragment.getActivity())) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        IntentLauncher.openExternalUrl(url);
    }

    @Override
    public void reloadPage() {
        if (!ActivityUtils.isAlive(fragment) || !ActivityUtils.isAlive(fragment.getActivity())) {
            return;
        }
        fragment.loadPageFromSource();
    }

    /**
     * Returns 1 or 0 rather than a boolean, matching the base class, which returns 1 by default.
     */
    @Override
    public int isFragmentVisible() {
        if (!ActivityUtils.isAlive(fragment) || !ActivityUtils.isAlive(fragment.getActivity())) {
            return 0;
        }
        return fragment.isVisible() ? 1 : 0;
    }

    @Override
    public void showLoginPanel() {
        if (!ActivityUtils.isAlive(fragment) || !ActivityUtils.isAlive(fragment.getActivity())) {
            return;
        }
        // Starts phone binding, not the login flow used by requestLogin, with the fragment's
        // activity as context.
        UserCenterManager.getInstance().bindPhone(fragment.getActivity());
    }
}
