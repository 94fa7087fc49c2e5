/*
 * Shows an ongoing status-bar notification with the top unsearched notification-bar hot word and
 * keeps redrawing it. It also routes taps on hot words, from the notification or the search box,
 * to a web page, a search, a jump target or the search screen. A main-looper Handler drives the
 * notification: refreshNotification queues message 1 with the current top word, showNotification
 * builds the views and requeues the same word one minute later, and cancelNotification clears both
 * the notification and every queued message. Clicked words are marked searched and recorded as
 * suggestions in history unless history is disabled.
 */
package com.veltetor.homepages.hotwords;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.veltetor.Browser;
import com.veltetor.BuildConfigValues;
import com.veltetor.HomePageListener;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityHelper;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.base.util.NotificationChannelHelper;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.database.HistoryDatabase;
import com.veltetor.core.ServiceRegistry;
import com.veltetor.services.activity.ActivityService;
import com.veltetor.homepages.hotwords.db.HotWordsEntity;
import com.veltetor.jump.JumpBean;
import com.veltetor.jump.JumpRouter;
import com.veltetor.search.BrowserUrlEnterActivity;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.search.suggest.model.SuggestModel;
import com.veltetor.switchlist.SwitchListManager;
import com.veltetor.utils.NotificationTextColor;
import com.veltetor.webframe.BrowserView;
import com.veltetor.webframe.WebConfig;
import com.veltetor.webframe.WebHistoryManager;
import com.veltetor.webframe.WebUrlUtils;
import com.veltetor.webframe.tab.LoadingView;
import com.mobile2345.magician.api.RCompat;

public class HotWordsNotifier {

    /**
     * The same id is used by notify and by cancel, so each refresh replaces the single
     * notification instead of adding another.
     */
    private static final int HOT_WORDS_NOTIFICATION_ID = 12;

    /**
     * Read once when the class loads. A missing value, or anything other than "true" ignoring
     * case, parses to false, and then refreshNotification cancels instead of showing.
     */
    public static boolean hotWordsEnabled = Boolean.parseBoolean(BuildConfigValues.config.get("HOTWORD_NOTIFICATION_ENABLE"));
    /**
     * Only what == 1 is handled here. Every tick re-checks isNotificationAllowed, so a switch
     * turned off between refreshes cancels on the next tick instead of redrawing. Exceptions from
     * building the notification are printed and swallowed. Because the reschedule is the last step
     * of showNotification, such a failure ends the minute loop until refreshNotification runs
     * again.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isNotificationAllowed()) {
                    try {
                        showNotification(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    cancelNotification();
                }

            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Builds the notification from msg.obj, which may be null. A non-empty title is shown, marked
     * displayed in the repository, and reported when isStatistics is 1. Otherwise the default web
     * title is shown. The intent opens the browser activity with action "notification" and carries
     * the entity as an extra whenever one is present.
     */
    private static void showNotification(Message msg) throws Exception {

        Intent intent = new Intent();
        Context appContext = Browser.getApplication();

        HotWordsEntity hotWordsBean = (HotWordsEntity) msg.obj;

        RemoteViews views = new RemoteViews(appContext.getPackageName(), RCompat.getHostIdentifier(appContext, R.layout.notification_search_bar));
        intent.setComponent(new ComponentName(appContext, "com.veltetor.BrowserActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setAction("notification");
        if (hotWordsBean != null) {
            intent.putExtra("notification_hot_words_info", hotWordsBean);
            if (!TextUtils.isEmpty(hotWordsBean.title)) {
                views.setTextViewText(RCompat.getHostIdentifier(appContext, R.id.notification_urlbar_urltext), hotWordsBean.title);
                HotWordsRepository.updateHotWord(hotWordsBean);

                if (hotWordsBean.isStatistics == 1) {
                    StatsReporter.onEvent("工具栏热词显示");
                    StatsReporter.onEvent("工具栏热词显示", hotWordsBean.title);
                }
            } else {
                views.setTextViewText(RCompat.getHostIdentifier(appContext, R.id.notification_urlbar_urltext), ResourceUtils.getString(Browser.getApplication(), RCompat.getHostIdentifier(appContext, R.string.default_web_title)));
            }

        } else {
            views.setTextViewText(RCompat.getHostIdentifier(appContext, R.id.notification_urlbar_urltext), ResourceUtils.getString(Browser.getApplication(), RCompat.getHostIdentifier(appContext, R.string.default_web_title)));
        }
        // The dark theme uses dark stroke and button drawables over a transparent background. The
        // light branch sets the B010 color as the background together with the light drawables.
        if (NotificationTextColor.isDarkTheme()) {
            views.setInt(RCompat.getHostIdentifier(appContext, R.id.hot_word_notify_stroke), "setBackgroundResource", RCompat.getHostIdentifier(appContext, R.drawable.bg_notification_stroke_dark));
            views.setInt(RCompat.getHostIdentifier(appContext, R.id.btn_notification_search), "setBackgroundResource", RCompat.getHostIdentifier(appContext, R.drawable.bg_notification_search_btn_dark));
            views.setInt(RCompat.getHostIdentifier(appContext, R.id.hot_word_notify_bg), "setBackgroundResource", RCompat.getHostIdentifier(appContext, R.color.transparent));
        } else {
            views.setInt(RCompat.getHostIdentifier(appContext, R.id.hot_word_notify_bg), "setBackgroundResource", RCompat.getHostIdentifier(appContext, R.color.B010));
            views.setInt(RCompat.getHostIdentifier(appContext, R.id.hot_word_notify_stroke), "setBackgroundResource", RCompat.getHostIdentifier(appContext, R.drawable.bg_notification_stroke));
            views.setInt(RCompat.getHostIdentifier(appContext, R.id.btn_notification_search), "setBackgroundResource", RCompat.getHostIdentifier(appContext, R.drawable.bg_notification_search_btn));
        }
        // The search icon follows the current engine as reported by isBaiduSearch.
        if (SearchEngineManager.isBaiduSearch(appContext)) {
            views.setImageViewResource(RCompat.getHostIdentifier(appContext, R.id.notification_search_icon), RCompat.getHostIdentifier(appContext, R.drawable.notification_searchicon_baidu_light));
        } else {
            views.setImageViewResource(RCompat.getHostIdentifier(appContext, R.id.notification_search_icon), RCompat.getHostIdentifier(appContext, R.drawable.btn_home_search));
        }
        // The request code comes from uptime, so successive builds usually get different codes.
        // FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent, so a tap carries the
        // current extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = NotificationChannelHelper.createBuilder(appContext, "10000");
        builder.setSmallIcon(RCompat.getHostIdentifier(appContext, R.drawable.statusbar_search_icon))
                .setTicker(appContext.getString(RCompat.getHostIdentifier(appContext, R.string.app_name)))
                .setAutoCancel(false)
                .setContent(views).setContentIntent(pendingIntent);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Ongoing together with setAutoCancel(false) keeps the notification in the bar after a tap
        // and stops the user from swiping it away.
        builder.setOngoing(true);
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(appContext);
        managerCompat.notify(HOT_WORDS_NOTIFICATION_ID, builder.build()); // 通过通知管理器来发起通知。

        /**
         * 下次刷新时间
         */
        Message newMsg = handler.obtainMessage(1, hotWordsBean);
        // Requeues the same entity 60 000 ms later rather than querying again. Each tick redraws
        // that word and marks it displayed again, so a different word appears only after
        // refreshNotification runs.
        handler.sendMessageDelayed(newMsg, 1000 * 60L);
    }

    /**
     * When the build flag or the permission checks fail, this cancels. Otherwise any pending
     * message 1 is removed, so only one refresh chain runs, and the top type-1 word is posted for
     * immediate display. That word is null when nothing is left unsearched, which shows the
     * default title.
     */
    public static void refreshNotification() {
        if (!isNotificationAllowed() || !hotWordsEnabled) {
            cancelNotification();
            return;
        }
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
        Message msg = handler.obtainMessage(1, HotWordsRepository.getTopHotWord(1));
        handler.sendMessage(msg);
    }

    /**
     * Returns true only when both the notification-bar switch is on and the stored preference is
     * true. The preference defaults to false.
     */
    private static boolean isNotificationAllowed() {
        boolean allow = SwitchListManager.isNotificationBarOn();
        if (!isNotificationEnabled()) {
            return false;
        }
        return allow;
    }

    /**
     * Removing all callbacks and messages also stops the one-minute refresh chain, not just the
     * visible notification.
     */
    private static void cancelNotification() {
        NotificationManagerCompat mgr = NotificationManagerCompat.from(Browser.getApplication());
        if (mgr != null) {
            mgr.cancel(HOT_WORDS_NOTIFICATION_ID);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The choice is stored before acting, so the isNotificationAllowed check inside
     * refreshNotification and the handler already sees the new value. A null context returns
     * without storing anything. The value itself is written through the application context.
     */
    public static void setNotificationEnabled(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        PreferenceUtils.putBoolean(Browser.getApplication(), "key_hot_word_notify_state", enable);
        if (enable) {
            refreshNotification();
        } else {
            cancelNotification();
        }
    }

    public static boolean isNotificationEnabled() {
        return PreferenceUtils.getBoolean(Browser.getApplication(), "key_hot_word_notify_state", false);
    }

    /**
     * Needs a valid activity and a non-null loading view. If a web controller is registered, it is
     * sent to its home page and its view refreshed, and the loading view is reset. The click is
     * then handled as type 1. refreshNotification runs afterwards, so once the click has marked
     * the word searched, the notification moves to the next unsearched word.
     */
    public static void openFromNotification(Activity activity, LoadingView loadingView, HotWordsEntity entity) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (loadingView == null) {
            return;
        }
        BrowserView controller = ServiceRegistry.getInstance().getService("BrowserActivity_web_controller", BrowserView.class);
        if (controller != null) {
            controller.showHomePage();
            controller.isNightMode();
            controller.isFullScreen();
            controller.refreshView();
        }
        if (loadingView.isEmpty()) {
            loadingView.refreshView();
        }
        if (loadingView.isAnimating()) {
            loadingView.resetView();
        }

        handleClick(activity, entity, 1);
        refreshNotification();
        StatsReporter.onEvent("event_started_by_tongzhilan");
    }

    /**
     * Type 1 means a notification tap: it selects source 16 and the toolbar stats events. Any
     * other type selects source 18 and the search-box events. The total-click event is sent for
     * every non-null entity, and the per-title events only when isStatistics is 1. A null entity
     * just opens the search screen, unless the activity is already the URL entry activity.
     */
    public static void handleClick(Activity activity, HotWordsEntity entity, int type) {
        ActivityService service = ServiceRegistry.getInstance().getService("BrowserActivity_Search", ActivityService.class);
        if (entity == null) {
            if (service != null && !(activity instanceof BrowserUrlEnterActivity)) {
                service.start((FragmentActivity) activity, false, "", "", -1L);
            }
            return;
        }
        int source;
        if (type == 1) {
            source = 16;
            StatsReporter.onEvent("工具栏热词点击总次数");
            if (entity.isStatistics == 1) {
                StatsReporter.onEvent("工具栏热词点击");
                StatsReporter.onEvent("工具栏热词点击", entity.title);
            }
        } else {
            source = 18;
            StatsReporter.onEvent("搜索框热词点击总次数");
            if (entity.isStatistics == 1) {
                StatsReporter.onEvent("搜索框热词点击");
                StatsReporter.onEvent("搜索框热词点击", entity.title);
            }
        }

        JumpBean jumpBean = entity.toJumpBean();
        // A null jump bean returns before the word is marked searched or recorded as a suggestion.
        if (jumpBean == null) {
            return;
        }
        HotWordsRepository.saveHotWord(entity);

        ActivityHelper.hideSearchPanel(activity);

        // Browser web targets go to the homepage listener with source 21, and search words are
        // searched with the chosen source. Anything else is offered to JumpRouter, and the search
        // screen opens only when the jump returns false.
        if (jumpBean.toBrowserWeb()) {
            HomePageListener listener = ServiceRegistry.getInstance().getService("BrowserActivity_Homepage", HomePageListener.class);
            if (listener != null) {
                listener.onHotWordClickAt(entity, 21);
            }
            if (service != null) {
                service.show((FragmentActivity) activity);
            }
        } else if (jumpBean.toSearchWord()) {
            searchHotWord(activity, entity, source);
            if (service != null) {
                service.show((FragmentActivity) activity);
            }
        } else if (JumpRouter.jump(jumpBean, null)) {
        } else {
            if (service != null && !(activity instanceof BrowserUrlEnterActivity)) {
                service.start((FragmentActivity) activity, false, "", "", -1L);
            }
        }
        // Whichever branch ran above, the jump title is recorded as a type-3 suggestion.
        SuggestModel suggestModel = new SuggestModel();
        suggestModel.type = 3;
        suggestModel.htmlTitle = jumpBean.title;
        recordSuggestion(suggestModel);
    }

    /**
     * Builds a search URL from the entity title and the current engine's URL, then hands it with
     * the given source value to the homepage listener. Returns early when the activity is invalid,
     * the entity is null or no engine is set.
     */
    private static void searchHotWord(Activity activity, HotWordsEntity entity, int at) {
        if (!ActivityUtils.isActivityValid(activity) || entity == null) {
            return;
        }
        SearchEngineBO searchEngineBO = SearchEngineManager.getCurrentEngine(activity);
        if (searchEngineBO == null) return;
        String mCurrentSearchUrl = WebUrlUtils.getSearchUrl(Browser.getApplication(), entity.title, true, searchEngineBO.url);
        HomePageListener listener = ServiceRegistry.getInstance().getService("BrowserActivity_Homepage", HomePageListener.class);
        if (listener != null) {
            listener.onItemChanged(mCurrentSearchUrl, at);
        }
        StatsReporter.onEvent("toptitlebar_search");
    }

    public static boolean hasTitle(HotWordsEntity entity) {
        if (entity == null) return false;
        return !TextUtils.isEmpty(entity.title);
    }

    public static boolean isHomepageSource(int at) {
        // 21 is the value handleClick passes to onHotWordClickAt for browser web targets.
        return at == 21;
    }

    public static void addSearchSuggestion(String searchText) {
        if (TextUtils.isEmpty(searchText)) return;
        SuggestModel suggestModel = new SuggestModel();
        suggestModel.type = 3;
        suggestModel.htmlTitle = searchText;
        recordSuggestion(suggestModel);
    }

    private static void recordSuggestion(SuggestModel suggestModel) {
        if (suggestModel == null) {
            return;
        }
        // Nothing is recorded while history is disabled in WebConfig.
        if (!WebConfig.getInstance().isHistoryDisabled()) {
            recordAndTrim(suggestModel);
        }
    }

    private static void recordAndTrim(SuggestModel suggestModel) {
        SearchEngineBO engine = SearchEngineManager.getCurrentEngine(Browser.getApplication());
        buildAndRecord(suggestModel, engine.url);
        // The trim runs only when the count goes above 80. For example, at 81 entries trim(40) is
        // called, while at exactly 80 nothing happens.
        if (HistoryDatabase.getInstance().getCount() > 80) {
            HistoryDatabase.getInstance().trim(40);
        }
    }

    /**
     * Splits on whether the title looks like a URL. URL-like input becomes a type-3 row whose url
     * is, in order of preference, a formatted http url, then any other raw url, then the text
     * itself; that row is inserted directly. Other input becomes a type-2 row. For that row the
     * formatted text is turned into a search URL with mCurrentSearchUrl, added to web history,
     * then inserted with that URL as its title. A null search URL records nothing.
     */
    private static void buildAndRecord(SuggestModel suggestModel, String mCurrentSearchUrl) {
        if (suggestModel == null) {
            return;
        }
        String inputText = suggestModel.getTitleText();
        SuggestModel output = new SuggestModel();
        String urlToVisit = null;
        int type;

        if (!TextUtils.isEmpty(inputText) && WebUrlUtils.isUrlLike(inputText)) {
            output.type = 3;
            if (!TextUtils.isEmpty(suggestModel.url) && WebUrlUtils.isHttpUrl(suggestModel.url)) {
                urlToVisit = WebUrlUtils.formatUrl(suggestModel.url);
            } else if (!TextUtils.isEmpty(suggestModel.url)) {
                urlToVisit = suggestModel.url;
            } else {
                urlToVisit = inputText;
            }
            type = 1;
        } else {
            output.type = 2;
            urlToVisit = WebUrlUtils.formatUrl(inputText);
            inputText = urlToVisit;
            type = 0;
        }

        output.description = null;
        output.url = urlToVisit;
        output.htmlTitle = inputText;
        output.tag = suggestModel.getTag();

        if (type != 0) {
            HistoryDatabase.getInstance().insert(output);
        } else {
            String urlToStore = WebUrlUtils.getSearchUrl(Browser.getApplication(),
                    inputText, true, mCurrentSearchUrl);
            if (urlToStore == null) {
                return;
            }
            output.url = urlToStore;
            WebHistoryManager.getInstance().add(output);

            output.htmlTitle = urlToStore;
            HistoryDatabase.getInstance().insert(output);
        }
    }
}
