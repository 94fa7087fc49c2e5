/*
 * Every event method funnels into record(type, args), which takes args[0] as the id and args[1] as
 * the label, and from there into the four-argument record. That method appends to the bounded
 * EVENTS list, updates lastKey, writes to the debug log when logEnabled is set, and calls handOn
 * when forwarding is allowed. Page and named timers share one TIMERS map, keyed by activity class
 * name or by the caller's key. sContext and sConfig are set by init and read on each call, so
 * events recorded before init stay in memory only and are never forwarded later.
 */
package com.veltetor.base.stats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.statistic2345.WlbInfoUtils;
import com.umeng.analytics.MobclickAgent;
import com.veltetor.base.statistics.StatsConfig;
import com.veltetor.base.utils.AppInfo;
import com.veltetor.base.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's one analytics facade. Every call is kept in an in-memory log (the newest
 * MAX_EVENTS entries); once init has been given a config whose privacy terms are accepted,
 * events with an id are also handed on to the analytics SDK (MobclickAgent).
 * Event methods take the event id, optionally followed by a label: (id), (id, label) or
 * a String[] holding them.
 */
public final class StatsReporter {

    private static final String TAG = "StatsReporter";
    /**
     * When the log is full, the oldest entry is dropped: the 501st event removes the first one.
     */
    private static final int MAX_EVENTS = 500;

    /**
     * Only TYPE_EVENT entries reach the SDK; page, error and user entries stay in the in-memory
     * log.
     */
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_ERROR = "error";
    public static final String TYPE_USER = "user";

    /** The id of the last event reported; crash reports carry it. */
    public static volatile String lastKey;

    /**
     * init overwrites this when given a non-null application; onAppReady and reportUserInfo fill
     * it only while it is still null.
     */
    private static Context sContext;
    /**
     * Each reader copies this into a local first, so one call checks a single config even if init
     * replaces it meanwhile.
     */
    private static StatsConfig sConfig;
    /**
     * The three user fields and sUserInfo are read only by reportUserInfo; sUserId is also
     * returned by getUid.
     */
    private static String sPassId;
    private static String sUserId;
    private static String sUserPhone;
    private static String sUserInfo;

    /**
     * Each of these three collections is guarded by synchronizing on itself.
     */
    private static final List<Event> EVENTS = new ArrayList<>();
    private static final Map<String, Long> TIMERS = new HashMap<>();
    /**
     * Held only in memory, so it empties when the process restarts.
     */
    private static final Set<String> REPORTED_ONCE = new HashSet<>();

    /** One entry of the in-memory log. */
    public static final class Event {
        public final String type;
        public final String id;
        public final String label;
        public final Map<String, String> params;
        public final long time;

        /**
         * The time is taken when record builds the entry; record also wraps any params in an
         * unmodifiable map before they get here.
         */
        Event(String type, String id, String label, Map<String, String> params) {
            this.type = type;
            this.id = id;
            this.label = label;
            this.params = params;
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            // For example, type "event", id "open", label "menu" and params {pos=1} give
            // "event:open=menu{pos=1}"; a null label or null params adds nothing.
            return type + ":" + id + (label == null ? "" : "=" + label) + (params == null ? "" : params.toString());
        }
    }

    private StatsReporter() {
    }

    /**
     * A null application keeps the earlier context, but the config is always replaced; a null
     * config turns off both debug logging and forwarding.
     */
    public static void init(Application application, StatsConfig config) {
        if (application != null) {
            sContext = application.getApplicationContext();
        }
        sConfig = config;
    }

    /** The application context given to init (or to onAppReady / reportUserInfo), null before. */
    public static Context getContext() {
        return sContext;
    }

    /** A copy of the in-memory log, oldest first. */
    public static List<Event> getRecordedEvents() {
        // The copy is made under the lock, so the caller can iterate it while other threads keep
        // recording.
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    // ---- events -------------------------------------------------------------------------

    public static void report(String... args) {
        record(TYPE_EVENT, args);
    }

    /** A report that is a JSON object (task records): logged with the JSON text as its label. */
    public static void report(JSONObject data) {
        // The id is empty, so this entry never updates lastKey and is never forwarded; it lives
        // only in the log.
        record(TYPE_EVENT, "", data == null ? null : data.toString(), null);
    }

    public static void onEvent(String... args) {
        record(TYPE_EVENT, args);
    }

    /**
     * This and every other varargs event method down to reportWithValue behaves exactly like
     * onEvent: args[0] is the id, args[1] is the label text (even for the value variants), and any
     * later elements are ignored.
     */
    public static void reportEvent(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportEvents(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void sendStats(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportKey(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportEventWithKey(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportClick(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void onClickEvent(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportShow(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void onShowEvent(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportShowWithLabel(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportShowWithTitle(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportCount(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportCustomEvent(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportPageEvent(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportDevEvent(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void onPushEvent(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void logStats(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void prepareEvent(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void trackEvent(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void trackEvents(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void onEventValue(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void onEventWithValue(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void onEventWithLabel(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void onEventWithParam(String... args) {
        record(TYPE_EVENT, args);
    }

    public static void reportWithValue(String... args) {
        record(TYPE_EVENT, args);
    }

    /** The event id is the parts joined: ("type_pullrefresh_", "novel_zhuishu"). */
    public static void onPrefixedEvent(String... parts) {
        // For example, ("type_pullrefresh_", "novel_zhuishu") gives the id
        // "type_pullrefresh_novel_zhuishu" with no label; null parts give an empty id, which is
        // logged but not forwarded.
        record(TYPE_EVENT, TextUtils.join("", parts == null ? new String[0] : parts), null, null);
    }

    /** The event id is the parts joined: ("search_click_item_news", "_morepage"). */
    public static void onEventWithPostfix(String... parts) {
        record(TYPE_EVENT, TextUtils.join("", parts == null ? new String[0] : parts), null, null);
    }

    /** Reports an event id at most once while the process lives. */
    public static void reportOnce(String... args) {
        // The key is the id alone: ("a", "x") followed by ("a", "y") records only the first. Null
        // or empty args count as the id "", so only the first such call is recorded.
        String id = idOf(args);
        synchronized (REPORTED_ONCE) {
            // Set.add returns false for a repeat. The lock is released before record, so
            // REPORTED_ONCE and EVENTS are never held together.
            if (!REPORTED_ONCE.add(id)) {
                return;
            }
        }
        record(TYPE_EVENT, args);
    }

    /** Reports an event id at most once per calendar day; the day is kept in the preferences. */
    public static void submitStatIntervalDaily(String... args) {
        // The day is formatted as year, month and day digits in the device's default time zone, so
        // it turns over at local midnight.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        Context context = sContext;
        // Without a context the daily check is skipped, and every such call is recorded.
        if (context != null) {
            String key = "stats_daily_" + idOf(args);
            if (today.equals(PreferenceUtils.getString(context, key, null))) {
                return;
            }
            // The day is stored before recording, so a second call on the same day returns at the
            // check above.
            PreferenceUtils.putString(context, key, today);
        }
        record(TYPE_EVENT, args);
    }

    public static void logError(String tag, String message) {
        record(TYPE_ERROR, tag, message, null);
    }

    public static void reportError(String tag, Throwable throwable) {
        // The whole stack trace becomes the label; as TYPE_ERROR, the entry stays out of the SDK.
        record(TYPE_ERROR, tag, Log.getStackTraceString(throwable), null);
    }

    public static void onAntiCheatReport(JSONObject report) {
        record(TYPE_EVENT, "anti_cheat", report == null ? null : report.toString(), null);
    }

    static void logEvent(String id, Map<String, String> params) {
        // Copies the caller's map, so later changes the caller makes do not alter the logged
        // entry.
        record(TYPE_EVENT, id, null, params == null ? null : new HashMap<>(params));
    }

    // ---- pages and timers ---------------------------------------------------------------

    public static void onActivityResume(Activity activity) {
        // Ignored activities are skipped on both resume and pause, so they never leave a timer
        // behind.
        if (activity == null || isIgnored(activity)) {
            return;
        }
        // Timers are keyed by class name, so two instances of one activity share a key, and a
        // second resume restarts the timer.
        startTimer(activity.getClass().getName());
    }

    public static void onActivityPause(Activity activity) {
        if (activity == null || isIgnored(activity)) {
            return;
        }
        String name = activity.getClass().getName();
        // A pause without an earlier resume finds no timer and records nothing.
        Long duration = stopTimer(name);
        if (duration != null) {
            record(TYPE_PAGE, name, String.valueOf(duration), null);
        }
    }

    public static void onResume(Activity activity) {
        onActivityResume(activity);
    }

    public static void onPause(Activity activity) {
        onActivityPause(activity);
    }

    /**
     * The context is not used, and the key shares the TIMERS map with activity class names, so a
     * key equal to a class name would restart that page's timer.
     */
    public static void onPageStart(Context context, String key) {
        startTimer(key);
    }

    public static void onPageEnd(Context context, String key) {
        endTimer(context, key);
    }

    public static void startTiming(Context context, String key) {
        startTimer(key);
    }

    public static void endTiming(Context context, String key) {
        endTimer(context, key);
    }

    public static void beginTimer(Context context, String key) {
        startTimer(key);
    }

    /** Reports the key with the milliseconds since its timer started; an unstarted key is ignored. */
    public static void endTimer(Context context, String key) {
        Long duration = stopTimer(key);
        if (duration != null) {
            // Unlike page durations, this entry is TYPE_EVENT, so it can be forwarded. For
            // example, a start at 1000 ms and an end at 3500 ms gives the label "2500".
            record(TYPE_EVENT, key, String.valueOf(duration), null);
        }
    }

    private static void startTimer(String key) {
        synchronized (TIMERS) {
            // Starting a key again overwrites its earlier start time.
            TIMERS.put(key, System.currentTimeMillis());
        }
    }

    private static Long stopTimer(String key) {
        Long start;
        synchronized (TIMERS) {
            // remove makes each start time usable once, so a second end for the same key reports
            // nothing.
            start = TIMERS.remove(key);
        }
        // The duration uses wall-clock milliseconds, so changing the device clock between start
        // and end changes the result.
        return start == null ? null : System.currentTimeMillis() - start;
    }

    private static boolean isIgnored(Activity activity) {
        StatsConfig config = sConfig;
        // Matching is by exact class; a subclass of a listed activity is still tracked.
        return config != null && config.ignoredActivities != null
                && config.ignoredActivities.contains(activity.getClass());
    }

    // ---- user ---------------------------------------------------------------------------

    public static void setPassId(String passId) {
        sPassId = passId;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setUserPhone(String phone) {
        sUserPhone = phone;
    }

    /** User info as a JSON object text, e.g. {"passid":"..."}. */
    public static void setUserInfo(String userInfo) {
        sUserInfo = userInfo;
    }

    /** Logs the user info set so far: the stored JSON with passid, userid and phone added. */
    public static void reportUserInfo(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
        JSONObject info;
        try {
            // When sUserInfo is not a JSON object, the constructor throws and the catch leaves an
            // empty object, so passid, userid and phone are dropped from that report as well.
            info = TextUtils.isEmpty(sUserInfo) ? new JSONObject() : new JSONObject(sUserInfo);
            if (sPassId != null) {
                info.put("passid", sPassId);
            }
            if (sUserId != null) {
                info.put("userid", sUserId);
            }
            if (sUserPhone != null) {
                info.put("phone", sUserPhone);
            }
        } catch (JSONException e) {
            info = new JSONObject();
        }
        // Logged as TYPE_USER, so the entry stays local and is never handed to the SDK.
        record(TYPE_USER, "user_info", info.toString(), null);
    }

    /** The app is up: keeps its context for events reported before init. */
    public static void onAppReady(Context context) {
        if (sContext == null && context != null) {
            sContext = context.getApplicationContext();
        }
    }

    // ---- device and app info ------------------------------------------------------------

    public static String getImei(Context context) {
        return WlbInfoUtils.getIMEI(context, "");
    }

    public static String getDeviceId(Context context) {
        return getImei(context);
    }

    public static String getImsi(Context context) {
        return WlbInfoUtils.getIMSI(context, "");
    }

    public static String getWifiMac(Context context) {
        return WlbInfoUtils.getMAC(context, "");
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSecondaryId(Context context) {
        return getAndroidId(context);
    }

    /** The account user id set with setUserId, "" when none is set. */
    public static String getUid(Context context) {
        // The context is not used.
        return sUserId == null ? "" : sUserId;
    }

    /** A random id made on first use and kept in the preferences. */
    public static String getUuid(Context context) {
        // Locking on the class keeps two first-time callers from creating and storing two
        // different ids; the id is 32 hex characters, a random UUID with its four dashes removed.
        synchronized (StatsReporter.class) {
            String uuid = PreferenceUtils.getString(context, "stats_uuid", null);
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString().replace("-", "");
                PreferenceUtils.putString(context, "stats_uuid", uuid);
            }
            return uuid;
        }
    }

    public static String getChannel(Context context) {
        StatsConfig config = sConfig;
        // A non-empty channel in the config takes precedence over the one AppInfo reads.
        if (config != null && !TextUtils.isEmpty(config.channel)) {
            return config.channel;
        }
        return AppInfo.getChannel(context);
    }

    public static String getVersionName(Context context) {
        return AppInfo.getVersionName(context);
    }

    // ---- click positions ----------------------------------------------------------------

    /** Screen position of a point given relative to the view. */
    public static float[] getClickPosition(View view, float x, float y) {
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // For example, a view at screen (100, 200) with x = 10 and y = 5 gives (110, 205).
        return new float[]{location[0] + x, location[1] + y};
    }

    public static float[] locate(View view, float x, float y) {
        return getClickPosition(view, x, y);
    }

    /** A screen point as fractions of the view's width and height. */
    public static float[] getRelativePosition(View view, float rawX, float rawY) {
        // A view with zero width or height would make the division undefined, so it returns null
        // instead.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // For example, a 200 by 50 view at (0, 100) with the raw point (50, 125) gives (0.25,
        // 0.5).
        return new float[]{(rawX - location[0]) / view.getWidth(), (rawY - location[1]) / view.getHeight()};
    }

    // ---- upload encryption --------------------------------------------------------------

    /** The analytics key of the config given to init, "" before init. */
    public static String getEncryptKey() {
        StatsConfig config = sConfig;
        // A null config or a null appKey both give "".
        return config == null || config.appKey == null ? "" : config.appKey;
    }

    /** AES (ECB, PKCS5 padding) of the UTF-8 text under the key's UTF-8 bytes, as Base64. */
    public static String encrypt(String key, String text) throws Exception {
        // AES accepts only 16-, 24- or 32-byte keys; any other length makes cipher.init throw, and
        // the exception passes to the caller.
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    // ---- the log ------------------------------------------------------------------------

    private static String idOf(String[] args) {
        // A null array, an empty array or a null first element all give the empty id.
        return args == null || args.length == 0 || args[0] == null ? "" : args[0];
    }

    private static void record(String type, String[] args) {
        record(type, idOf(args), args != null && args.length > 1 ? args[1] : null, null);
    }

    /**
     * A null id is stored as "", so every entry's toString and later id checks never see null.
     */
    private static void record(String type, String id, String label, Map<String, String> params) {
        if (id == null) {
            id = "";
        }
        Event event = new Event(type, id, label, params == null ? null : Collections.unmodifiableMap(params));
        synchronized (EVENTS) {
            // Drops the oldest entry before adding, so the size never goes past MAX_EVENTS.
            if (EVENTS.size() >= MAX_EVENTS) {
                EVENTS.remove(0);
            }
            EVENTS.add(event);
        }
        // An empty id keeps the previous lastKey, so crash reports keep the last named event.
        if (!TextUtils.isEmpty(id)) {
            lastKey = id;
        }
        StatsConfig config = sConfig;
        if (config != null && config.logEnabled) {
            Log.d(TAG, event.toString());
        }
        // Forwarding needs all four conditions: a config, accepted privacy terms, a context, and a
        // non-empty id.
        if (config != null && config.privacyAccepted && sContext != null && !TextUtils.isEmpty(id)) {
            handOn(event);
        }
    }

    private static void handOn(Event event) {
        // Only the id is sent; the label and params stay in the local log.
        if (TYPE_EVENT.equals(event.type)) {
            MobclickAgent.onEvent(sContext, event.id);
        }
    }
}
