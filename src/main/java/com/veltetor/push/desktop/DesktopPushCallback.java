package com.veltetor.push.desktop;

import com.veltetor.compats.PushInitCallback;

/**
 * Tells DesktopPushManager that the push client has finished its set-up.
 */
public class DesktopPushCallback implements PushInitCallback {

    @Override
    public void onInitFinished() {
        DesktopPushManager.onPushReady();
    }
}
