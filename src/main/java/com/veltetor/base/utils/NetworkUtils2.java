/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Every
 * check goes through getActiveNetworkInfo, and the many boolean method names all reduce to
 * isNetworkAvailable, with or without a toast.
 */
package com.veltetor.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.veltetor.R;

/**
 * Reads the connection state from ConnectivityManager. The methods with a showToast flag tell the user
 * when there is no connection.
 */
public class NetworkUtils2 {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or there is no active network; callers treat both as no
        // connection.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context, boolean showToast) {
        boolean available = isNetworkAvailable(context);
        // The toast appears only when there is no connection and showToast is true; the result is
        // returned either way.
        if (!available && showToast) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context, boolean showToast) {
        return isNetworkAvailable(context, showToast);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context, boolean showToast) {
        return isNetworkAvailable(context, showToast);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context, boolean showToast) {
        return isNetworkAvailable(context, showToast);
    }

    public static boolean isNetworkAllowed(Context context, boolean showToast) {
        return isNetworkAvailable(context, showToast);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Wi-Fi counts only when it is the active network and is connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "wifi", "mobile" (or the connected network's type name), or "none" without a connection.
     */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // An active network that is not yet connected also reads as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other types give their type name in lower case, e.g. "BLUETOOTH" becomes "bluetooth".
        return String.valueOf(info.getTypeName()).toLowerCase();
    }
}
