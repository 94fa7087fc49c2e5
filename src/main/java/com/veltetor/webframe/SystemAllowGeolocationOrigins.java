/*
 * Mirrors a whitespace-separated list of origins, read from a secure system setting, into WebView
 * geolocation permissions. register() installs a content observer on that setting and schedules a
 * sync, and each change notification schedules the same sync runnable on a background executor. A
 * sync compares the current setting with the value stored in shared preferences at the previous
 * sync and saves the new value. It then clears the origins that were dropped and allows the ones
 * that were added. The stored string is the only state linking runs, so an unchanged setting leads
 * to no permission calls.
 */
package com.veltetor.webframe;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

import com.veltetor.base.thread.BackgroundExecutor;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps track of system-allowed geolocation origins.
 */
public class SystemAllowGeolocationOrigins {
    /**
     * Preferences key for the setting value seen at the last sync; the next sync diffs against it.
     */
    private static final String LAST_ALLOW_GEOLOCATION_ORIGINS_KEY = "last_read_allow_geolocation_origins";
    /**
     * Name of the secure setting that is both observed and read.
     */
    private static final String ALLOWED_GEOLOCATION_ORIGINS = "allowed_geolocation_origins";

    private final AllowOriginsObserver contentObserver;
    private final Context appContext;

    private class AllowOriginsObserver extends ContentObserver {
        AllowOriginsObserver() {
            // A Handler built without a Looper binds to the calling thread's looper, so the object
            // must be constructed on a thread that has one.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            // A notification only queues a sync; reading and diffing happen off this thread.
            scheduleSync();
        }
    }

    public SystemAllowGeolocationOrigins(Context context) {
        this.appContext = context.getApplicationContext();
        contentObserver = new AllowOriginsObserver();
    }

    public void register() {
        ContentResolver cr = appContext.getContentResolver();
        if (cr != null) {
        	try{
        		// A registration failure is printed and ignored; the sync below still runs, so the
        		// current value is applied once even without notifications.
        		cr.registerContentObserver(Settings.Secure.getUriFor(ALLOWED_GEOLOCATION_ORIGINS), false, contentObserver);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        scheduleSync();
    }

    public void unregister() {
        appContext.getContentResolver().unregisterContentObserver(contentObserver);
    }

    void scheduleSync() {
        BackgroundExecutor.execute(originsSyncTask);
    }

    /**
     * One Runnable instance is reused for every scheduled sync.
     */
    private Runnable originsSyncTask = new Runnable() {
         @Override
         public void run() {
             String allowedOrigins = readOrigins();
             SharedPreferences pref = WebConfig.getInstance().getPreferences();

             String previousOrigins = pref.getString(LAST_ALLOW_GEOLOCATION_ORIGINS_KEY, "");
             // An identical string means nothing is stored or changed; the same origins in another
             // order differ as strings and reach the diff, which then yields two empty sets.
             if (TextUtils.equals(previousOrigins, allowedOrigins)) {
                 return;
            }
            // The new value is saved before permissions change, so if the permission calls are
            // skipped below, the next sync will not retry them.
            pref.edit().putString(LAST_ALLOW_GEOLOCATION_ORIGINS_KEY, allowedOrigins).apply();
            Set<String> previousOriginSet = parseOrigins(previousOrigins);
            Set<String> allowedOriginSet = parseOrigins(allowedOrigins);
            // Example: previous "a b", current "b c" gives addOrigins {c} and removeOrigins {a}.
            Set<String> addOrigins = difference(allowedOriginSet, previousOriginSet);
            Set<String> removeOrigins = difference(previousOriginSet, allowedOriginSet);

            clearOrigins(removeOrigins);
            allowOrigins(addOrigins);
        }
    };

    private <A> Set<A> difference(Set<A> set1, Set<A> set2) {
        if (set1 == null || set2 == null) return new HashSet<A>();
        Set<A> result = new HashSet<A>(set1.size());
        for (A t : set1) {
            if (!set2.contains(t)) {
                result.add(t);
            }
        }
        return result;
    }

    private static HashSet<String> parseOrigins(String allowedOrigins) {
        HashSet<String> result = new HashSet<String>();
        if (!TextUtils.isEmpty(allowedOrigins)) {
            // Splitting on whitespace runs can give an empty first token when the string starts
            // with a space; the check below drops it, and duplicates collapse in the set.
            for (String origin : allowedOrigins.split("\\s+")) {
                if (!TextUtils.isEmpty(origin)) {
                    result.add(origin);
                }
            }
        }
        return result;
    }

    private String readOrigins() {
        String origins = Settings.Secure.getString(
                appContext.getContentResolver(), ALLOWED_GEOLOCATION_ORIGINS);
        // A missing setting becomes "", matching the preferences default, so a first run with no
        // setting returns early.
        return origins == null ? "" : origins;
    }

    private void allowOrigins(Set<String> allowedOrigins) {
        GeolocationPermissions geolocationPermissions = null;
        try {
            // If getInstance throws, the whole batch is skipped after the message is printed.
            geolocationPermissions = GeolocationPermissions.getInstance();
        } catch (AndroidRuntimeException ex) {
            ex.printStackTrace();
        }
        if (geolocationPermissions == null) {
            return;
        }

        for (String origin : allowedOrigins) {
            geolocationPermissions.allow(origin);
        }
    }

    private void clearOrigins(final Set<String> allowedOrigins) {
        GeolocationPermissions geolocationPermissions = null;
        try {
            geolocationPermissions = GeolocationPermissions.getInstance();
        } catch (AndroidRuntimeException ex) {
            ex.printStackTrace();
        }
        if (geolocationPermissions == null) {
            return;
        }

        for (final String origin : allowedOrigins) {
            // getAllowed answers through a callback, so each clear happens later and only for an
            // origin reported as allowed.
            geolocationPermissions.getAllowed(origin, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    // Only clear origins that are currently allowed.
                    if (value != null && value) {
                        GeolocationPermissions.getInstance().clear(origin);
                    }
                }
            });
        }
    }
}
