/*
 * Keeps a set of blacklisted hosts. The set is loaded from SharedPreferences once, when the
 * singleton is built, and grows through the online check. isBlacklisted only looks in that stored
 * set. verifyOnline tells listeners onBlacklistAdded and sends the url and host under one shared
 * request tag. A reply whose data has blacklisted == 1 stores the host and then triggers
 * onBlacklistChanged, while an error triggers onBlacklistRemoved. The hosts set and the weakly
 * held listener list are each guarded by locking on themselves.
 */
package com.veltetor.blacklist;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.network.http.HttpClient;
import com.network.http.callback.JsonCallback;
import com.veltetor.Browser;
import com.veltetor.webframe.WebUrlUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The list of sites that must not be shown (illegal or harmful pages). Sites found blacklisted by
 * the online check are kept on the device, so isBlacklisted answers at once the next time.
 * Tabs listen: onBlacklistAdded when a site is being checked, onBlacklistRemoved when the check
 * failed and may be repeated, and onBlacklistChanged when a site turned out to be blacklisted.
 */
public class BlacklistManager {

    public interface BlacklistListener {
        void onBlacklistChanged();

        void onBlacklistAdded(@NonNull String url);

        void onBlacklistRemoved(@NonNull String url);
    }

    private static final String CHECK_URL = "https://safe.example/api/blacklist/check";
    private static final String PREFS = "blacklist";
    private static final String KEY_HOSTS = "hosts";
    /**
     * One tag marks every check request, so release can cancel all pending checks with a single
     * call.
     */
    private static final Object REQUEST_TAG = new Object();

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile BlacklistManager instance;

    /**
     * Weak references let a tab that never calls removeListener still be collected; cleared
     * entries are pruned by removeListener and liveListeners.
     */
    private final List<WeakReference<BlacklistListener>> listeners = new ArrayList<>();
    private final Set<String> hosts = new HashSet<>();

    /** The answer of the online check: "blacklisted" is 1 for a site that must not be shown. */
    public static class CheckResult {
        public int code;
        public JSONObject data;
    }

    private BlacklistManager() {
        // The stored hosts are copied into the in-memory set; on a first run the empty default
        // leaves it empty.
        hosts.addAll(prefs().getStringSet(KEY_HOSTS, new HashSet<String>()));
    }

    public static BlacklistManager getInstance() {
        if (instance == null) {
            synchronized (BlacklistManager.class) {
                if (instance == null) {
                    instance = new BlacklistManager();
                }
            }
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return Browser.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Drops the listeners and the pending checks; the stored list stays. */
    public static void release() {
        // Reads the field once and does nothing when no instance exists, so release never creates
        // the singleton.
        BlacklistManager manager = instance;
        if (manager != null) {
            synchronized (manager.listeners) {
                manager.listeners.clear();
            }
            HttpClient.cancelByTag(REQUEST_TAG);
        }
    }

    public void addListener(BlacklistListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public void removeListener(BlacklistListener listener) {
        synchronized (listeners) {
            Iterator<WeakReference<BlacklistListener>> it = listeners.iterator();
            while (it.hasNext()) {
                BlacklistListener held = it.next().get();
                // Matches by identity and also drops entries whose listener was collected, so one
                // pass removes every copy of a listener added twice.
                if (held == null || held == listener) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns a snapshot so callbacks run outside the lock on a copy, and a callback may add or
     * remove listeners without disturbing this iteration.
     */
    private List<BlacklistListener> liveListeners() {
        List<BlacklistListener> live = new ArrayList<>();
        synchronized (listeners) {
            Iterator<WeakReference<BlacklistListener>> it = listeners.iterator();
            while (it.hasNext()) {
                BlacklistListener listener = it.next().get();
                if (listener == null) {
                    it.remove();
                } else {
                    live.add(listener);
                }
            }
        }
        return live;
    }

    /** True when the address's site is on the stored blacklist. */
    public static boolean isBlacklisted(String url) {
        // Empty addresses and those that fail WebUrlUtils.isHttpUrl return false before the
        // singleton is touched.
        if (TextUtils.isEmpty(url) || !WebUrlUtils.isHttpUrl(url)) {
            return false;
        }
        String host = WebUrlUtils.getHost(url);
        BlacklistManager manager = getInstance();
        synchronized (manager.hosts) {
            return !TextUtils.isEmpty(host) && manager.hosts.contains(host);
        }
    }

    /** Asks the safety server about the address's site. */
    public void verifyOnline(final String url) {
        if (TextUtils.isEmpty(url) || !WebUrlUtils.isHttpUrl(url)) {
            return;
        }
        final String host = WebUrlUtils.getHost(url);
        if (TextUtils.isEmpty(host)) {
            return;
        }
        // Listeners hear onBlacklistAdded before the request goes out, and every call sends a new
        // request, even for a host already stored.
        for (BlacklistListener listener : liveListeners()) {
            listener.onBlacklistAdded(url);
        }
        HttpParams params = new HttpParams();
        params.put("url", url);
        params.put("host", host);
        HttpClient.requestWithTag(CHECK_URL, params, new JsonCallback<CheckResult>() {
            @Override
            public void onSuccess(Response<CheckResult> response) {
                CheckResult result = response.body();
                // A missing body, missing data, or a blacklisted value other than 1 (a missing key
                // reads as 0) is taken as not blacklisted, and no listener is told.
                if (result != null && result.data != null && result.data.getIntValue("blacklisted") == 1) {
                    // The host is stored before the listeners are told, so a listener that calls
                    // isBlacklisted inside onBlacklistChanged already sees it.
                    addHost(host);
                    for (BlacklistListener listener : liveListeners()) {
                        listener.onBlacklistChanged();
                    }
                }
            }

            @Override
            public void onError(Response<CheckResult> response) {
                for (BlacklistListener listener : liveListeners()) {
                    listener.onBlacklistRemoved(url);
                }
            }
        }, REQUEST_TAG);
    }

    /**
     * Returns early for a host already present, so nothing is written. The copy is taken inside
     * the lock and saved outside it, so the preferences write never sees the set half changed;
     * apply writes in the background.
     */
    private void addHost(String host) {
        Set<String> copy;
        synchronized (hosts) {
            if (!hosts.add(host)) {
                return;
            }
            copy = new HashSet<>(hosts);
        }
        prefs().edit().putStringSet(KEY_HOSTS, copy).apply();
    }
}
