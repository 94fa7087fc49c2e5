/*
 * Base of the native side of the JavaScript bridge: methods that open other screens, start tasks
 * or change the host page. Navigation methods build an Intent against the application context from
 * Browser.getApplication(), which is why each adds FLAG_ACTIVITY_NEW_TASK, as Android requires
 * when starting an activity from outside an activity. Most native destinations go to
 * BrowserActivity with action action_js_common_jump and a jumpNativeTag extra naming the target.
 * Page hooks such as reloadPage, updateTitleBar or setRefreshEnabled do nothing here and are
 * overridden by page-bound subclasses like FragmentBridge. The only state is the loading flag,
 * written by setLoading and read by isLoading.
 */
package com.veltetor.jsbridge;

import android.content.Intent;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.ui.UserCenterActivity;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.gamepark.AppLauncher;
import com.veltetor.gamepark.BridgeWebViewActivity;
import com.veltetor.login.UserCenterManager;
import com.veltetor.module.novel.NovelHomeActivity;
import com.veltetor.search.BrowserUrlEnterActivity;
import com.veltetor.starunion.download.activities.StarDownloadActivity;
import com.veltetor.starunion.utils.H5LiveTaskLauncher;
import com.veltetor.update.UpgradeHelper;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.widget.CustomToast;

public abstract class NativeBridge {
    /**
     * Starts false; nothing in this class changes it except setLoading.
     */
    protected boolean loading = false;

    public NativeBridge() {
        super();
    }

    /**
     * Opens the URL in BridgeWebViewActivity; hasTitle travels as an int extra under
     * key_has_titlebar, and the receiving activity decides how to read it.
     */
    public void openH5Url(String url, int hasTitle) {
        final Intent intent = new Intent(Browser.getApplication(), BridgeWebViewActivity.class);
        intent.putExtra("open_h5_url", url);
        intent.putExtra("key_has_titlebar", hasTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Browser.getApplication().startActivity(intent);
    }

    /**
     * Same target as openH5Url, but fullscreen and isDark travel as int extras key_fullscreen and
     * key_backstyle, and no title bar extra is set.
     */
    public void openH5UrlFullscreen(String url, int fullscreen, int isDark) {
        final Intent intent = new Intent(Browser.getApplication(), BridgeWebViewActivity.class);
        intent.putExtra("open_h5_url", url);
        intent.putExtra("key_fullscreen", fullscreen);
        intent.putExtra("key_backstyle", isDark);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Browser.getApplication().startActivity(intent);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    // ------------------- 跳转到原生页 -----------------------------------

    public void openHomepage() {
        // The BrowserActivity jumps below differ only in their jumpNativeTag value, e.g.
        // browser_homepage here, and all share the action action_js_common_jump.
        final Intent intent = new Intent(Browser.getApplication(), BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jumpNativeTag", "browser_homepage");
        intent.setAction("action_js_common_jump");
        Browser.getApplication().startActivity(intent);
    }

    public void openNewsList() {
        final Intent intent = new Intent(Browser.getApplication(), BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jumpNativeTag", "browser_newsList");
        intent.setAction("action_js_common_jump");
        Browser.getApplication().startActivity(intent);
    }


    /**
     * Opens BrowserUrlEnterActivity directly, with no jump tag or action.
     */
    public void openUrlInput() {
        final Intent intent = new Intent();
        intent.setClass(Browser.getApplication(), BrowserUrlEnterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Browser.getApplication().startActivity(intent);
    }

    public void openSdkShortVideo() {
        final Intent intent = new Intent(Browser.getApplication(), BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jumpNativeTag", "browser_sdkShortVideo");
        intent.setAction("action_js_common_jump");
        Browser.getApplication().startActivity(intent);
    }

    public void openSdkSmallVideo() {
        final Intent intent = new Intent(Browser.getApplication(), BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jumpNativeTag", "browser_sdkSmallVideo");
        intent.setAction("action_js_common_jump");
        Browser.getApplication().startActivity(intent);
    }

    public void openWsSmallVideo() {
        final Intent intent = new Intent(Browser.getApplication(), BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jumpNativeTag", "browser_wsSmallVideo");
        intent.setAction("action_js_common_jump");
        Browser.getApplication().startActivity(intent);
    }

    public void openMine() {
        final Intent intent = new Intent(Browser.getApplication(), BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jumpNativeTag", "browser_mine");
        intent.setAction("action_js_common_jump");
        Browser.getApplication().startActivity(intent);
    }

    public void openTaskCenter() {
        final Intent intent = new Intent(Browser.getApplication(), BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jumpNativeTag", "browser_taskCenter");
        intent.setAction("action_js_common_jump");
        Browser.getApplication().startActivity(intent);
    }

    /**
     * The only jump that also carries a URL, under jumpUrl, next to the browser_normalWeb tag.
     */
    public void openNormalWeb(String url) {
        final Intent intent = new Intent(Browser.getApplication(), BrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jumpNativeTag", "browser_normalWeb");
        intent.putExtra("jumpUrl", url);
        intent.setAction("action_js_common_jump");
        Browser.getApplication().startActivity(intent);
    }

    public void openNovelHome() {
        final Intent intent = new Intent(Browser.getApplication(), NovelHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Browser.getApplication().startActivity(intent);
    }

    public void openUserCenter() {
        // Logged-in users go straight to UserCenterActivity; guests get the login flow instead,
        // with a null callback.
        if (AccountManager.getInstance().isLogined()) {//已登录用户
            final Intent intent = new Intent();
            intent.setClass(Browser.getApplication(), UserCenterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Browser.getApplication().startActivity(intent);
        } else {//游客登录
            UserCenterManager.getInstance().toLogin(true,null);
        }
    }
    // ------------------- end 跳转到原生页 -----------------------------------

    public void openFeedback() {
        IntentLauncher.openFeedback();
    }

    /**
     * Empty text is ignored; otherwise it goes to IntentLauncher.openNovelRead with the
     * application context.
     */
    public void openNovelRead(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        IntentLauncher.openNovelRead(Browser.getApplication(), text);
    }

    public void openThirdPartyApp(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A false result from openUrlWithContext means the jump failed, and the app_not_install
        // toast is shown.
        boolean jumpSuccess = IntentLauncher.openUrlWithContext(url, Browser.getApplication());
        if (!jumpSuccess) {
            CustomToast.showShortResource(Browser.getApplication(), R.string.app_not_install);
        }
    }

    public void openGame(String url) {
        // The URL is passed on without an empty check, unlike the other open methods.
        AppLauncher.openH5Page(url);
    }

    public void checkUpdate() {
        // Runs the forced update check with the shared upgrade callback from UpgradeHelper.
        UpgradeHelper.checkUpdateForced(Browser.getApplication(), UpgradeHelper.getUpgradeCallback());
    }

    /**
     * From here on most lifecycle and page hooks are empty defaults; subclasses bound to a page
     * override the ones they support.
     */
    public void onActivityStart() {
    }

    /**
     * 刷新当前页面
     */
    public void reloadPage() {
    }

    public void openLink(String url) {
    }

    public void showLoginPanel() {
    }

    /**
     * Defaults to 1, so a bridge with no fragment reports itself visible.
     */
    public int isFragmentVisible() {
        return 1;
    }

    /**
     * Empty here; FragmentBridge decodes the URL and opens it only when its master switch is on.
     */
    public void openEncodedUrl(String encodedUrl) {
    }

    /**
     * 开始任务
     */
    public void openStarApp(String appPackage, String appName) {
        // An empty package name ends the call; appName may be empty or null and is passed on as
        // is.
        if (TextUtils.isEmpty(appPackage)) {
            return;
        }
        H5LiveTaskLauncher.openH5LiveTask(Browser.getApplication(), appPackage, appName);
    }

    /**
     * 开始任务
     * @param type  文章任务传 h5_draw，趣味问答传"h5_answer"
     * @param packageName  应用包名
     * @param appName  应用名字
     * @param isStatsUnlockTask   统计事件名的后缀
     */
    public void startStarTask(String type, String packageName, String appName, String isStatsUnlockTask) {
        // Without a network only a toast is shown and no task starts.
        if (!NetworkUtils2.isNetworkAvailable(Browser.getApplication())) {
            CustomToast.showShortText(Browser.getApplication(),ResourceUtils.getString(Browser.getApplication(), R.string.star_union_login_fail_no_net));
            return;
        }
        // Only h5_draw and h5_answer are handled; any other type, including null, does nothing
        // after the network check.
        if (TextUtils.equals(type, "h5_draw")) {
            // h5_draw needs a packageName that WebUrlUtils.isValid accepts and a non-empty
            // appName; it reports h5_draw_ plus the suffix, e.g. isStatsUnlockTask "1" gives
            // h5_draw_1, before starting StarDownloadActivity.
            if (WebUrlUtils.isValid(packageName) && !TextUtils.isEmpty(appName)) {
                StatsReporter.reportEvents("h5_draw_" + isStatsUnlockTask);
                StarDownloadActivity.startStarAppActivity(Browser.getApplication(), packageName, appName, type, isStatsUnlockTask);
            } else {
                CustomToast.showShortText(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.star_task_center_start_h5_error_on_task_center));
            }
        } else if (TextUtils.equals(type, "h5_answer")) {
            // h5_answer checks only packageName, passes an empty app name, reports no event and
            // uses the four-argument startStarAppActivity without the suffix.
            if (WebUrlUtils.isValid(packageName)) {
                StarDownloadActivity.startStarAppActivity(Browser.getApplication(), packageName, "", type);
            } else {
                CustomToast.showShortText(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.star_task_center_start_h5_error_on_task_center));
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Empty show and hide hooks for subclasses.
     */
    public void onShow() {

    }

    public void onHide() {

    }


    public void requestLogin(String from) {

    }

    public void setBarColors(String refreshViewBackgroundColor, String titleBarTextColor) {

    }

    public void updateImmersionBar(String customStatusColor, boolean isFontBlack) {

    }

    public void updateTitleBar(int isShow, String title, int isShowBackBtn, int iconType) {

    }

    public void setRefreshEnabled(boolean enabled) {

    }

    /** The floating gold coin of a task page; only pages that show one answer it. */
    public void showFloatingGold(String mode, String jumpUrl, String drawableGold, String fromPage) {

    }

    /**
     * Counterpart to onActivityStart; also empty by default.
     */
    public void onActivityStop() {

    }
}
