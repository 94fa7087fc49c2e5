// Stand-in for the video player library's GSYMediaPlayerListener (com.shuyu.gsyvideoplayer), written from
// its caller NetBroadcastReceiver: a player told of network changes.
package com.shuyu.gsyvideoplayer.listener;

import android.os.Message;

public interface GSYMediaPlayerListener {

    /** {@code msg.obj} is the new active NetworkInfo, or null when no network is left. */
    void onNetChange(Message msg);
}
