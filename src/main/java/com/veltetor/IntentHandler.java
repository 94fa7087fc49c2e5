package com.veltetor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.core.ServiceRegistry;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.module.ChannelManager;
import com.veltetor.utils.IntentLauncher;
import com.veltetor.utils.LaunchIntentUtils;

/**
 * Interprets the intents that reach BrowserActivity (launch, links, push taps, deep links,
 * server and page jumps, shortcuts, the hot-words bar) and opens the page each one asks for.
 * While the open-screen ad shows, an intent that opens a page waits (needsDelay) and is handled
 * when the ad ends.
 */
public class IntentHandler {

    private Intent pendingIntent;
    private boolean handled;

    /**
     * A launch that asks for no page: no intent, the launcher, or an intent without action and
     * data.
     */
    public static boolean isPlainLaunch(Intent intent) {
        return intent == null || LaunchIntentUtils.getLaunchType(intent) == 1
                || (intent.getAction() == null && intent.getData() == null
                && !LaunchIntentUtils.isShortcutLaunch(intent) && !LaunchIntentUtils.isAppShortcutLaunch(intent));
    }

    /**
     * Whether the open-screen ad may show before this intent is handled.
     */
    public boolean shouldHandle(Intent intent) {
        return isPlainLaunch(intent) || needsDelay(intent);
    }

    /**
     * True when the intent opens a page, so it must wait for the open-screen ad; the intent is kept
     * for handlePending.
     */
    public boolean needsDelay(Intent intent) {
        if (isPlainLaunch(intent)) {
            return false;
        }
        pendingIntent = intent;
        return true;
    }

    /**
     * Whether the last handled intent opened a page.
     */
    public boolean isHandled() {
        return handled;
    }

    public void handlePending() {
        Intent intent = pendingIntent;
        BrowserActivity.ActivityHost host = ServiceRegistry.getInstance()
                .getService("BrowserActivity_ActivityService", BrowserActivity.ActivityHost.class);
        if (intent != null && host != null && host.getActivity() instanceof BrowserActivity) {
            handle((BrowserActivity) host.getActivity(), intent);
        }
    }

    public void handle(BrowserActivity activity, Intent intent) {
        pendingIntent = null;
        handled = false;
        if (activity == null || intent == null || activity.mHomeController == null) {
            return;
        }
        HomeController home = activity.mHomeController;
        String action = intent.getAction();
        if ("news_push".equals(action)) {
            handled = handlePush(activity, home, intent);
        } else if ("action_deeplink".equals(action)) {
            handled = handleDeeplink(activity, home, intent);
        } else if ("action_common_jump".equals(action)) {
            handled = handleCommonJump(activity, home, intent.getIntExtra("jumpType", -1),
                    intent.getStringExtra("url"));
        } else if ("action_js_common_jump".equals(action)) {
            handled = handleNativeJump(activity, home, intent.getStringExtra("jumpNativeTag"),
                    intent.getStringExtra("jumpUrl"));
        } else if ("com.view.toTaskCenter".equals(action)) {
            openTaskCenter(home);
            handled = true;
        } else if ("com.view.taskCenter".equals(action)) {
            handled = handleTaskCenterJump(home, intent.getIntExtra("task_center_jump", 0),
                    intent.getStringExtra("task_center_jump_purpose_url"));
        } else if ("com.view.news.sdk.search".equals(action)) {
            handled = openUrl(home, intent.getStringExtra("task_center_jump_purpose_url"));
        } else if ("notification".equals(action)) {
            Object hotWord = intent.getSerializableExtra("notification_hot_words_info");
            if (hotWord instanceof HotWordsEntity) {
                home.onHotWordClick((HotWordsEntity) hotWord);
                handled = true;
            }
        } else if (LaunchIntentUtils.isShortcutLaunch(intent) || LaunchIntentUtils.isAppShortcutLaunch(intent)) {
            handled = handleShortcut(home, intent);
        } else {
            // open_web_page, action_clipboard_top, links from other apps (VIEW) and copied urls
            String url = intent.getStringExtra("urlAddress");
            if (TextUtils.isEmpty(url)) {
                url = toUrl(intent.getData());
            }
            handled = openUrl(home, url);
        }
    }

    /**
     * intent_push_type: 1 task center, 2 H5 activity, 3 web page, 4 news detail, 5 short video,
     * 6 small video, 7 home.
     */
    private boolean handlePush(BrowserActivity activity, HomeController home, Intent intent) {
        String url = intent.getStringExtra("intent_push_url");
        switch (intent.getIntExtra("intent_push_type", 0)) {
            case 1:
                openTaskCenter(home);
                return true;
            case 2:
                home.openNewTab(activity, url);
                return true;
            case 3:
                return openUrl(home, url);
            case 4:
                return openNewsDetail(url);
            case 5:
                home.setNightMode(false);
                return true;
            case 6:
                home.setLoading(false);
                return true;
            case 7:
                home.setTabIndex(0);
                return true;
            default:
                return false;
        }
    }

    /**
     * intent_deepLink_type: 0 browser, 1 home page, 2 news list, 3 short video, 4 small video,
     * 5 task center, 6 web page, 7 H5 live page. The task id shows its bubble.
     */
    private boolean handleDeeplink(BrowserActivity activity, HomeController home, Intent intent) {
        String url = intent.getStringExtra("intent_deepLink_url");
        int taskId = intent.getIntExtra("intent_task_id", 0);
        boolean opened = true;
        switch (intent.getIntExtra("intent_deepLink_type", 0)) {
            case 1:
                home.setTabIndex(0);
                break;
            case 2:
                openNewsList(home);
                break;
            case 3:
                home.setNightMode(false);
                break;
            case 4:
                home.setLoading(false);
                break;
            case 5:
                openTaskCenter(home);
                break;
            case 6:
                opened = openUrl(home, url);
                break;
            case 7:
                home.openNewTab(activity, url);
                break;
            default:
                opened = false;
                break;
        }
        if (taskId > 0) {
            home.setPageCount(taskId);
        }
        return opened;
    }

    /**
     * The server-driven tab jumps of JumpRouter (1001-1009) and its web page (2001).
     */
    private boolean handleCommonJump(BrowserActivity activity, HomeController home, int jumpType, String url) {
        switch (jumpType) {
            case 1001:
                home.setTabIndex(0);
                return true;
            case 1002:
                openNewsList(home);
                return true;
            case 1003:
                home.setNightMode(false);
                return true;
            case 1004:
                home.setLoading(false);
                return true;
            case 1005:
                HomeUiManager ui = homeUi(home);
                if (ui != null) {
                    ui.openTypeTwelvePage();
                }
                return true;
            case 1006:
                openTaskCenter(home);
                return true;
            case 1007:
                home.onPause();
                return true;
            case 1008:
                home.onResume();
                return true;
            case 1009:
                home.onStop();
                return true;
            case 2001:
                return openUrl(home, url);
            default:
                return false;
        }
    }

    /**
     * The native pages that web pages open through the bridge (NativeBridge).
     */
    private boolean handleNativeJump(BrowserActivity activity, HomeController home, String tag, String url) {
        if ("browser_homepage".equals(tag)) {
            return handleCommonJump(activity, home, 1001, null);
        } else if ("browser_newsList".equals(tag)) {
            return handleCommonJump(activity, home, 1002, null);
        } else if ("browser_sdkShortVideo".equals(tag)) {
            return handleCommonJump(activity, home, 1003, null);
        } else if ("browser_sdkSmallVideo".equals(tag) || "browser_wsSmallVideo".equals(tag)) {
            return handleCommonJump(activity, home, 1004, null);
        } else if ("browser_mine".equals(tag)) {
            return handleCommonJump(activity, home, 1005, null);
        } else if ("browser_taskCenter".equals(tag)) {
            return handleCommonJump(activity, home, 1006, null);
        } else if ("browser_normalWeb".equals(tag)) {
            return openUrl(home, url);
        }
        return false;
    }

    /**
     * task_center_jump purposes of TaskCenterViewBridge: 1 home, 2 and 4 the news list (sign-in
     * and task guides), 6 a page, 7 the short-video tab.
     */
    private boolean handleTaskCenterJump(HomeController home, int purpose, String url) {
        switch (purpose) {
            case 1:
                home.setTabIndex(0);
                return true;
            case 2:
            case 4:
                openNewsList(home);
                return true;
            case 6:
                return openUrl(home, url);
            case 7:
                home.setNightMode(false);
                return true;
            default:
                return false;
        }
    }

    /**
     * Search shortcuts open the url entry page; url shortcuts open their page, or the url entry
     * page when they carry none; the news shortcut opens the news list.
     */
    private boolean handleShortcut(HomeController home, Intent intent) {
        if (intent.getBooleanExtra("newsShorcut", false)) {
            openNewsList(home);
            return true;
        }
        if (intent.getBooleanExtra("urlShorcut", false) || intent.getBooleanExtra("app_urlShorcut", false)) {
            if (openUrl(home, toUrl(intent.getData()))) {
                return true;
            }
        }
        return IntentLauncher.openUrlEnterPage();
    }

    private static void openTaskCenter(HomeController home) {
        home.setBarsVisible(false, false);
    }

    private static void openNewsList(HomeController home) {
        HomeUiManager ui = homeUi(home);
        if (ui != null) {
            ui.openTypeFivePage();
        }
    }

    private static boolean openNewsDetail(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        ChannelManager.getInstance().openDetail(url, 6, "", -1);
        return true;
    }

    private static boolean openUrl(HomeController home, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        home.onItemChanged(url, 0);
        return true;
    }

    private static HomeUiManager homeUi(HomeController home) {
        return home.getHomeView() instanceof HomeUiManager ? (HomeUiManager) home.getHomeView() : null;
    }

    private static String toUrl(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
