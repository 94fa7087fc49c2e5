package com.veltetor.downloadprovider.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.veltetor.download.ui.DownloadEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The download service. Started with an "action" extra: 11 a network change ("isConnect"), 5 a
 * download to fetch again from its start (its id under the extra key the list uses), anything
 * else wakes the downloads left pending. The download list binds to it for the download events.
 */
public class DownloadService extends Service {

    /** The downloads queued or running in this process, by id. */
    public static Map<Long, DownloadManager.DownloadTask> mDownloadsMap = new ConcurrentHashMap<>();

    private final DownloadBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int action = intent == null ? 0 : intent.getIntExtra("action", 0);
        DownloadManager manager = DownloadManager.getInstance();
        if (action == 11) {
            manager.onNetworkChanged(intent.getBooleanExtra("isConnect", false));
        } else if (action == 5) {
            manager.restartTask(intent.getLongExtra("", -1L));
        } else {
            manager.resumePending();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binder.unregisterAll();
    }

    /** Registers download-event listeners; unregisterAll drops those registered through it. */
    public class DownloadBinder extends Binder {
        private final List<DownloadEventListener> listeners = new ArrayList<>();

        public void addListener(DownloadEventListener listener) {
            listeners.add(listener);
            DownloadMonitor.getInstance().addListener(listener);
        }

        public void unregisterAll() {
            for (DownloadEventListener listener : listeners) {
                DownloadMonitor.getInstance().removeListener(listener);
            }
            listeners.clear();
        }
    }
}
