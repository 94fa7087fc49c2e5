/*
 * Listens for broadcasts and, on a connectivity change, tells the news SDK whether a network is
 * now usable.
 */
package com.veltetor.module.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.module.sdknews.SdkNewsHelper;

/**
 * Tells the news feed when the network comes and goes.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Availability is checked again here rather than read from the broadcast's extras.
            SdkNewsHelper.onNetworkChanged(NetworkUtils2.isNetworkAvailable(context));
        }
    }
}
