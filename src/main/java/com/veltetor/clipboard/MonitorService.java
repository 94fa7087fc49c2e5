package com.veltetor.clipboard;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.setting.SettingsActivity;
import com.veltetor.utils.AppForegroundTracker;
import com.veltetor.utils.ClipboardUtils;

/**
 * Watches the clipboard while the browser runs. When a new link is copied in another app and the
 * "show copied links" setting is on, the link is opened on top in the browser.
 */
public class MonitorService extends Service {

    private ClipboardManager clipboardManager;

    private final ClipboardManager.OnPrimaryClipChangedListener clipListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    onClipboardChanged();
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.addPrimaryClipChangedListener(clipListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onClipboardChanged() {
        if (!PreferenceUtils.getBoolean(this, SettingsActivity.CLIPBOARD_DISPLAY_PREF, true)) {
            return;
        }
        // while the browser is in front, its home page shows copied links itself
        if (!AppForegroundTracker.getInstance().getStartedActivities().isEmpty()) {
            return;
        }
        String url = ClipboardUtils.getNewClipboardUrl(this, "CLIPBOARD_URL");
        if (!TextUtils.isEmpty(url)) {
            ClipboardUtils.openClipboardUrlOnTop(url);
        }
    }
}
