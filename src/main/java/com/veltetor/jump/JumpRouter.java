/*
 * Turns a JumpBean into an actual navigation. It validates the type and enforces any login or
 * phone-binding requirement by deferring the jump until login completes. It then routes by type to
 * an activity, a browser page, a deep link or another launcher. Callers learn at once only whether
 * the request was accepted; the result of routing reaches JumpCallback as onStart and then
 * onResult, and every launch uses the application context.
 */
package com.veltetor.jump;

import android.content.Intent;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.gamepark.AppLauncher;
import com.veltetor.login.UserCenterLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.module.ChannelManager;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.starunion.utils.H5LiveTaskLauncher;
import com.veltetor.update.UpgradeHelper;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.widget.CustomToast;
import com.zendevan.library1.model.User;

public class JumpRouter {

    public static boolean jumpWithTag(String tagId, JumpBean jumpBean, JumpCallback callback) {
        if (jumpBean != null) {
            // A stats event is reported only for non-null beans; the jump is attempted either way,
            // and jump then rejects null.
            StatsReporter.reportEvent(new String[]{});
        }
        return jump(jumpBean, callback);
    }

    /**
     * Returns false only for a null or invalid bean. It returns true both when routing ran, even
     * if the route failed, and when the jump was deferred behind a login screen.
     */
    public static boolean jump(final JumpBean jumpBean, final JumpCallback jumpCallback) {
        if (isInvalid(jumpBean)) {
            return false;
        }

        LogUtils.log("JumpRouter", "handleJump: " + jumpBean);

        if (jumpBean.shouldCheckPhoneLoginStatus()) {
            if (!AccountManager.getInstance().hasValidPhone()) {
                UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("") {
                    @Override
                    protected void onLoginComplete(String s, User user, int i) {
                        // The phone is checked again after login because login may finish without
                        // a bound phone; in that case only a toast is shown and the callback is
                        // never called.
                        if (AccountManager.getInstance().hasValidPhone()) {
                            dispatchJump(jumpBean, jumpCallback);
                        } else {
                            CustomToast.showShortResource(Browser.getApplication(), R.string.login_task_tip);
                        }
                    }
                });
                return true;
            }

        } else if (jumpBean.shouldCheckLoginStatus()) {
            if (!AccountManager.getInstance().isLogined()) {
                UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("") {
                    @Override
                    protected void onLoginComplete(String s, User user, int i) {
                        // No second login check is made here: dispatch runs whenever the login
                        // flow reports completion.
                        dispatchJump(jumpBean, jumpCallback);
                    }
                });
                return true;
            }
        }

        // Reached when no check is requested, or when the required login or phone is already
        // present.
        dispatchJump(jumpBean, jumpCallback);

        return true;
    }

    /**
     * The callback is optional and receives only the routing result.
     */
    private static void dispatchJump(JumpBean jumpBean, JumpCallback jumpCallback) {
        if (jumpCallback != null) {
            jumpCallback.onStart();
        }

        boolean success = routeJump(jumpBean);

        if (jumpCallback != null) {
            jumpCallback.onResult(success);
        }
    }

    private static boolean routeJump(JumpBean jumpBean) {
        // Checked again because this can run later from a login callback, when the bean's public
        // fields may have changed since jump validated them.
        if (isInvalid(jumpBean)) {
            return false;
        }

        boolean success = false;

        int type = jumpBean.type;
        String url = jumpBean.url;
        if (jumpBean.toHomeTab()
                || jumpBean.toHomeNewsTab()
                || jumpBean.toShortVideoTab()
                || jumpBean.toSmallVideoTab()
                || jumpBean.toMineTab()
                || jumpBean.toTaskCenterTab()
                || jumpBean.toNovelHomeTab()
                || jumpBean.toXqGameTab()
                || jumpBean.toH5LiveTab()) {
            // All nine tab codes share one launch that passes the type code and channel as extras.
            success = openCommonJump(type, jumpBean.channel);

        } else if (jumpBean.toBrowserWeb()) {
            success = openBrowserUrl(url);

        } else if (jumpBean.toXqGameH5Page()) {
            success = AppLauncher.openH5PageWithTitle(jumpBean.title, url);

        } else if (jumpBean.toH5LivePage()) {
            success = H5LiveTaskLauncher.openH5LiveTask(Browser.getApplication(), url, jumpBean.title);
        } else if (jumpBean.toNewsDetailsPage()) {
            success = openContentPage(url);
        } else if (jumpBean.toSearchWord()) {
            success = openSearchWord(jumpBean.title);
        } else if (jumpBean.toNovelHomePage()) {
            success = IntentLauncher.openNovelHome();
        } else if (jumpBean.toNovelDetailsPage()) {
            success = IntentLauncher.openNovelRead(Browser.getApplication(), url);

        } else if (jumpBean.toDeepLink()) {
            success = openDeepLink(url, jumpBean.backupUrl, jumpBean.toast);
        } else if (jumpBean.toXqSdkDeepLink()) {
            // From this branch on, success is set without checking any result from the launch.
            IntentLauncher.openUrlAfterLogin(url);
            success = true;
        } else if (jumpBean.toRequestUpgrade()) {
            UpgradeHelper.checkUpdateForced(Browser.getApplication(), UpgradeHelper.getUpgradeCallback());
            success = true;
        } else if (jumpBean.toUserCenter()) {
            openUserCenter();
            success = true;
        } else if (jumpBean.toFeedback()) {
            IntentLauncher.openFeedback();
            success = true;
        } else if (jumpBean.toSearchInputPage()) {
            success = IntentLauncher.openUrlEnterPage();
        }

        return success;
    }

    private static boolean isInvalid(JumpBean jumpBean) {
        return jumpBean == null || jumpBean.jumpInvalid();
    }

    private static boolean openCommonJump(int type, String channel) {
        Intent intent = new Intent(Browser.getApplication(), BrowserActivity.class);
        // The application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jumpType", type);
        intent.putExtra("channel", channel);
        intent.setAction("action_common_jump");
        Browser.getApplication().startActivity(intent);

        return true;
    }

    private static boolean openBrowserUrl(String url) {
        // Returns false without launching when the url is empty or rejected by
        // WebUrlUtils.isWebUrl. A valid url is sent with jumpType 2001, on the same action as the
        // tab jumps.
        if (!TextUtils.isEmpty(url) && WebUrlUtils.isWebUrl(url)) {
            Intent intent = new Intent(Browser.getApplication(), BrowserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("jumpType", 2001);
            intent.putExtra("url", url);
            intent.setAction("action_common_jump");
            Browser.getApplication().startActivity(intent);

            return true;
        }

        return false;
    }

    private static boolean openContentPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        ChannelManager.getInstance().openNewsPage(url, 6, "", -1);

        return true;
    }

    private static boolean openSearchWord(String word) {
        // Fails when no current search engine is available. Otherwise the word becomes a search
        // url for that engine, which opens like a browser-web jump.
        SearchEngineBO searchEngineBO = SearchEngineManager.getCurrentEngine(Browser.getApplication());
        if (searchEngineBO == null) {
            return false;
        }
        StatsReporter.reportClick(new String[]{"toptitlebar_search"});
        String engineUrl = searchEngineBO.url;
        String searchUrl = WebUrlUtils.getSearchUrl(Browser.getApplication(), word, true, engineUrl);
        return openBrowserUrl(searchUrl);
    }

    /**
     * Tries the deep link first and opens backupUrl in the browser only if that fails. The toast
     * appears only when the fallback fails too; for example, a failed deep link with an empty
     * backupUrl shows backupToast if it is non-empty and returns false.
     */
    private static boolean openDeepLink(String deepLink, String backupUrl, String backupToast) {
        if (TextUtils.isEmpty(deepLink)) {
            return false;
        }

        boolean launchSuccess = IntentLauncher.openUrlWithContext(deepLink, Browser.getApplication());
        if (launchSuccess) {
            return true;
        }

        launchSuccess = openBrowserUrl(backupUrl);
        if (!launchSuccess && !TextUtils.isEmpty(backupToast)) {
            CustomToast.showShortText(Browser.getApplication(), backupToast);
        }

        return launchSuccess;
    }

    private static void openUserCenter() {
        // When logged out, the user center opens from the login callback, by which time routeJump
        // has already reported success.
        if (AccountManager.getInstance().isLogined()) {
            IntentLauncher.openUserCenter();

        } else {
            UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("") {
                @Override
                protected void onLoginComplete(String s, User user, int i) {
                    IntentLauncher.openUserCenter();
                }
            });
        }
    }

    /**
     * Lets a caller observe a jump: onStart runs before routing and onResult receives its result.
     * Neither runs if the bean is rejected as invalid, or if the phone check fails after login.
     */
    public interface JumpCallback {
        void onStart();

        void onResult(boolean success);
    }
}
