package com.veltetor.downloadprovider.downloads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.veltetor.download.ui.DownloadEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hands the download engine's events to the download list (DownloadEventListener, registered
 * through DownloadService's binder) and to the pages that watch one address
 * (DownloadManager.OnDownloadChangeListener). Events arrive on the main thread. Progress of a
 * watched download is passed on at most every 300 ms; unwatch forgets a download's last report.
 * A page hears a download's end once, from its status.
 */
public class DownloadMonitor {

    private static final long PROGRESS_INTERVAL_MILLIS = 300;
    private static volatile DownloadMonitor instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadEventListener> eventListeners = new ArrayList<>();
    private final Map<String, List<WeakReference<DownloadManager.OnDownloadChangeListener>>> urlListeners = new HashMap<>();
    /** Download id to the time of its last progress report. */
    private final Map<Long, Long> watched = new HashMap<>();

    public static DownloadMonitor getInstance() {
        if (instance == null) {
            synchronized (DownloadMonitor.class) {
                if (instance == null) {
                    instance = new DownloadMonitor();
                }
            }
        }
        return instance;
    }

    public synchronized void addListener(DownloadEventListener listener) {
        if (listener != null && !eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadEventListener listener) {
        eventListeners.remove(listener);
    }

    public synchronized void addUrlListener(String url, DownloadManager.OnDownloadChangeListener listener) {
        if (TextUtils.isEmpty(url) || listener == null) {
            return;
        }
        List<WeakReference<DownloadManager.OnDownloadChangeListener>> list = urlListeners.get(url);
        if (list == null) {
            list = new ArrayList<>();
            urlListeners.put(url, list);
        }
        for (WeakReference<DownloadManager.OnDownloadChangeListener> ref : list) {
            if (ref.get() == listener) {
                return;
            }
        }
        list.add(new WeakReference<>(listener));
    }

    public synchronized void unwatch(long id) {
        watched.remove(id);
    }

    /** A new download was added to the list; the pages watching its address hear of it once it runs. */
    void notifyAdded(final DownloadInfo info) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadEventListener listener : eventListenersCopy()) {
                    listener.onDownloadInfo(info);
                }
            }
        });
    }

    void notifyStatus(final DownloadInfo info) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadEventListener listener : eventListenersCopy()) {
                    listener.onStatusChanged(info.id, info.status);
                }
                notifyUrlListeners(info);
            }
        });
    }

    /** The server told the size of the running download. */
    void notifyFileSize(final long size) {
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadEventListener listener : eventListenersCopy()) {
                    listener.onFileSize(size);
                }
            }
        });
    }

    /** Passes progress on unless the same download reported less than 300 ms ago. */
    void notifyProgress(final DownloadInfo info, boolean force) {
        long now = SystemClock.uptimeMillis();
        synchronized (this) {
            Long last = watched.get(info.id);
            if (!force && last != null && now - last < PROGRESS_INTERVAL_MILLIS) {
                return;
            }
            watched.put(info.id, now);
        }
        final long total = info.totalBytes;
        final long current = info.currentBytes;
        post(new Runnable() {
            @Override
            public void run() {
                for (DownloadEventListener listener : eventListenersCopy()) {
                    listener.onProgressUpdate(info.id, total, current);
                }
                if (info.status != DownloadManager.STATUS_SUCCESS) {
                    notifyUrlListeners(info);
                }
            }
        });
    }

    private synchronized List<DownloadEventListener> eventListenersCopy() {
        return new ArrayList<>(eventListeners);
    }

    private void notifyUrlListeners(DownloadInfo info) {
        DownloadManager.DownloadTask task = DownloadService.mDownloadsMap.get(info.id);
        if (info.status == DownloadManager.STATUS_RUNNING && (task == null || !task.isRunning())) {
            return; // sent before the download ended; the event of its end follows
        }
        List<DownloadManager.OnDownloadChangeListener> targets = new ArrayList<>();
        synchronized (this) {
            List<WeakReference<DownloadManager.OnDownloadChangeListener>> list = urlListeners.get(info.mUrl);
            if (list == null) {
                return;
            }
            Iterator<WeakReference<DownloadManager.OnDownloadChangeListener>> it = list.iterator();
            while (it.hasNext()) {
                DownloadManager.OnDownloadChangeListener listener = it.next().get();
                if (listener == null) {
                    it.remove();
                } else {
                    targets.add(listener);
                }
            }
        }
        for (DownloadManager.OnDownloadChangeListener listener : targets) {
            listener.onDownloadChanged(info);
        }
    }

    private void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
