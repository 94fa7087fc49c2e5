/*
 * Starts screens inside the browser and hands URLs to other apps, mostly from the context returned
 * by Browser.getApplication(). Most launches sit in try/catch, so a failed start is printed
 * instead of thrown; some also return a boolean or show a toast. Login-gated methods check
 * AccountManager first. A logged-in user gets the action at once; otherwise a tip toast is shown
 * and UserCenterManager.toLogin runs the action from its completion callback. The feedback and
 * news-search paths also read resources, night mode and the current search engine before
 * launching.
 */
package com.veltetor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.account.ui.UserCenterActivity;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.util.WifiInfoUtil;
import com.veltetor.homepages.hotwords.HotWordsNotifier;
import com.veltetor.login.UserCenterLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.module.novel.NovelHomeActivity;
import com.veltetor.module.novel.NovelReadActivity;
import com.veltetor.planet.PlanetSdkManager;
import com.veltetor.push.IntentHandlerActivity;
import com.veltetor.search.BrowserUrlEnterActivity;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.widget.CustomToast;
import com.feedback2345.sdk.FeedbackSdk;
import com.zendevan.library1.model.User;

import java.util.HashMap;

public class IntentLauncher {
    /**
     * Passes the URL as intent data with action "open_web_page". A null context does nothing, and
     * any exception from startActivity reaches the caller.
     */
    public static void openWebPage(Context context, String url) {
        if (context != null) {
            Intent browserIntent = new Intent(context, BrowserActivity.class);
            browserIntent.setData(Uri.parse(url));
            browserIntent.setAction("open_web_page");
            browserIntent.addFlags(268435456);
            context.startActivity(browserIntent);
        }
    }

    /**
     * Routes through IntentHandlerActivity, not BrowserActivity. The launch time, the push id and
     * a fixed push type travel as extras. A null context or an empty URL skips the launch.
     */
    public static void openNewsPush(Context context, String url, String pushId) {
        if (context != null && !TextUtils.isEmpty(url)) {
            Intent handlerIntent = new Intent(context, IntentHandlerActivity.class);
            handlerIntent.setAction("news_push");
            handlerIntent.setData(Uri.parse(url));
            handlerIntent.addFlags(268435456);
            handlerIntent.addFlags(65536);
            handlerIntent.putExtra("time", System.currentTimeMillis());
            handlerIntent.putExtra("push_id", pushId);
            handlerIntent.putExtra("news_push_type", "push_activity");
            context.startActivity(handlerIntent);
        }
    }

    /**
     * Adds channelName and promoterId query parameters through WebUrlUtils.appendParams before
     * starting the reader. Returns false only for an empty URL, and true once the start call
     * returns.
     */
    public static boolean openNovelRead(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        HashMap<String, String> map = new HashMap();
        map.put("channelName", "example");
        map.put("promoterId", "");
        String welfareUrl = WebUrlUtils.appendParams(url, map);
        Intent intent = new Intent(context, NovelReadActivity.class);
        intent.putExtra("extra_url", welfareUrl);
        intent.addFlags(268435456);
        context.startActivity(intent);
        return true;
    }

    /**
     * Lets the system choose a handler for the URL. If the start throws, it shows the start-error
     * toast, and a failure of that toast is caught as well.
     */
    public static void openExternalUrl(String url) {
        try {
            Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            webIntent.setFlags(268435456);
            Browser.getApplication().startActivity(webIntent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Toast.makeText(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.star_task_center_start_error), 0).show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Works like openExternalUrl but on the caller's context, with no toast. It returns true after
     * a start that does not throw and false on any exception.
     */
    public static boolean openUrlWithContext(String url, Context context) {
        try {
            Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            webIntent.setFlags(268435456);
            context.startActivity(webIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Logged-in users get the SDK deeplink at once. Others see the login tip, and the deeplink
     * loads only when login completes, through the callback tagged ld_login_fromOpPlanetSDK; url
     * is final so that callback can capture it.
     */
    public static void openUrlAfterLogin(final String url) {
        if (AccountManager.getInstance().isLogined()) {
            PlanetSdkManager.getInstance().loadDeeplink(Browser.getApplication(), url);
            return;
        }
        if (!AccountManager.getInstance().isLogined()) {
            CustomToast.showShortResource(Browser.getApplication(), R.string.login_task_tip);
        }
        UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_fromOpPlanetSDK") {
            @Override
            protected void onLoginComplete(String event, User user, int f_user_from) {
                PlanetSdkManager.getInstance().loadDeeplink(Browser.getApplication(), url);
            }
        });
    }

    /**
     * Empty URLs are ignored. Unlike openUrlAfterLogin, it opens the URL with a plain VIEW intent,
     * both at once and inside the login callback, and catches start failures on each path.
     */
    public static void openUrlAfterBusinessLogin(final String url) {
        if (!TextUtils.isEmpty(url)) {
            if (AccountManager.getInstance().isLogined()) {
                try {
                    Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    webIntent.addFlags(268435456);
                    Browser.getApplication().startActivity(webIntent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            if (!AccountManager.getInstance().isLogined()) {
                CustomToast.showShortText(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.login_task_tip));
            }
            UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_fromOpBusinessSDK") {
                @Override
                protected void onLoginComplete(String event, User user, int f_user_from) {
                    try {
                        Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        webIntent.addFlags(268435456);
                        Browser.getApplication().startActivity(webIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Acts only on a live activity. It shows the login tip when the user is logged out, then
     * requests login whatever the login state. The callback adds no override, so nothing runs here
     * after completion.
     */
    public static void startPlanetGameLogin(Activity activity) {
        if (ActivityUtils.isActivityAlive(activity)) {
            if (!AccountManager.getInstance().isLogined()) {
                CustomToast.showShortText(activity, ResourceUtils.getString(Browser.getApplication(), R.string.login_task_tip));
            }
            UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_fromPlanetGame"));
        }
    }

    /**
     * openNovelHome, openUserCenter and openUrlEnterPage share one shape: start from the
     * application context and return false if the start throws.
     */
    public static boolean openNovelHome() {
        try {
            Intent intent = new Intent();
            intent.setClass(Browser.getApplication(), NovelHomeActivity.class);
            intent.addFlags(268435456);
            Browser.getApplication().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * If the VIEW start throws, for example because no app handles the URL, the apk-not-installed
     * toast is shown.
     */
    public static void openApkUrl(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.addFlags(268435456);
            Browser.getApplication().startActivity(intent);
        } catch (Exception e) {
            CustomToast.makeToast(ResourceUtils.getString(Browser.getApplication(), R.string.apk_not_install), 0).show();
            e.printStackTrace();
        }
    }

    /**
     * fromLogin travels as the intent_task_center_from_login extra with action
     * com.view.toTaskCenter. Start failures are printed and nothing is returned.
     */
    public static void openTaskCenter(boolean fromLogin) {
        try {
            Intent browserIntent = new Intent();
            browserIntent.setClass(Browser.getApplication(), BrowserActivity.class);
            browserIntent.addFlags(268435456);
            browserIntent.setAction("com.view.toTaskCenter");
            browserIntent.putExtra("intent_task_center_from_login", fromLogin);
            Browser.getApplication().startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean openUserCenter() {
        try {
            Intent intent = new Intent(Browser.getApplication(), UserCenterActivity.class);
            intent.addFlags(268435456);
            Browser.getApplication().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean openUrlEnterPage() {
        try {
            Intent intent = new Intent(Browser.getApplication(), BrowserUrlEnterActivity.class);
            intent.addFlags(268435456);
            Browser.getApplication().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Initializes the feedback SDK from string resources on every call. It then opens the SDK with
     * an extra string holding the device IMEI and memory info.
     */
    public static void openFeedback() {
        String mFeedbcakAppId = ResourceUtils.getString(Browser.getApplication(), R.string.feedback_app_id);
        String mFeedbackAppKey = ResourceUtils.getString(Browser.getApplication(), R.string.feedback_app_key);
        ResourceUtils.getString(Browser.getApplication(), R.string.official_qq_group_number);
        String qqSecretKey = ResourceUtils.getString(Browser.getApplication(), R.string.official_qq_secret_key);
        String extra = "imei:" + StatsReporter.getImei(Browser.getApplication()) + ",memory:" + WifiInfoUtil.getMemoryInfo(Browser.getApplication());
        // Final so the click listener below can capture it.
        final String wechatNumber = ResourceUtils.getString(Browser.getApplication(), R.string.official_wechat_number);
        FeedbackSdk.init(mFeedbcakAppId, mFeedbackAppKey);
        // isJsBrowser() returns false, so the contact setup and the click listener are applied.
        if (!BrowserFlavor.isJsBrowser()) {
            FeedbackSdk.setContact(wechatNumber, qqSecretKey);
            FeedbackSdk.setContactEnabled(false);
            // Tapping the WeChat entry copies the official account number
            FeedbackSdk.setWechatClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ClipboardUtils.copyText(Browser.getApplication(), wechatNumber);
                        CustomToast.showShortText(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.feedback_toast_wechat_copy));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The theme follows reader night mode. The boolean passed is true only with the light
        // theme.
        if (NightModeHelper.isReaderNightMode()) {
            FeedbackSdk.setTheme(R.style.FeedbackNightBaseTheme, false);
        } else {
            FeedbackSdk.setTheme(R.style.FeedbackLightBaseTheme, true);
        }
        FeedbackSdk.open(Browser.getApplication(), null, extra);
    }

    /**
     * Returns null when no current search engine is set. Otherwise WebUrlUtils builds the URL from
     * the key and the engine's url.
     */
    public static String buildSearchUrl(String key) {
        SearchEngineBO searchEngineBO = SearchEngineManager.getCurrentEngine(Browser.getApplication());
        if (searchEngineBO != null) {
            return WebUrlUtils.getSearchUrl(Browser.getApplication(), key, true, searchEngineBO.url);
        }
        return null;
    }

    /**
     * Returns early without the application or with empty keywords. It launches only when a
     * non-empty search URL was built, and it records the hot-word suggestion only after that
     * launch request.
     */
    public static void openSearchFromNews(String keywords) {
        if (Browser.getApplication() == null || TextUtils.isEmpty(keywords)) {
            return;
        }
        String searchUrl = buildSearchUrl(keywords);
        if (!TextUtils.isEmpty(searchUrl)) {
            Intent intent = new Intent(Browser.getApplication(), BrowserActivity.class);
            intent.addFlags(268435456);
            intent.putExtra("task_center_jump_purpose_url", searchUrl);
            intent.setAction("com.view.news.sdk.search");
            Browser.getApplication().startActivity(intent);
            HotWordsNotifier.addSearchSuggestion(keywords);
        }
    }
}
