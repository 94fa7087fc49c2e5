/*
 * Turns each request into a DownloadDatabase record and runs the downloads on a single daemon
 * worker thread, so only one transfers at a time. DownloadService.mDownloadsMap, keyed by record
 * id, holds the task that is queued or running for each download, and every start, pause and
 * removal goes through it. Pausing sets the record's control to 1 and the task's stop flag.
 * Removing, restarting or resuming marks the old task discarded, so its late writes cannot
 * overwrite the record. Each status change is written to the record first, then sent to
 * DownloadMonitor, then shown in the notification.
 */
package com.veltetor.downloadprovider.downloads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.NetworkUtils2;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.database.DownloadDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The download engine. A request becomes a record in DownloadDatabase; the downloads then run one
 * after another on a worker thread, over HttpURLConnection, into the folder DownloadHelpers picks
 * for the file's type. A paused or broken download goes on from the bytes already saved when the
 * server answers a range request. Status codes follow the platform's download provider: 190
 * pending, 192 running, 193 paused, 195 waiting for a network, 196 waiting for Wi-Fi, 200 done,
 * 4xx/5xx failed, 490 removed.
 */
public class DownloadManager {

    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_WAITING_FOR_NETWORK = 195;
    public static final int STATUS_QUEUED_FOR_WIFI = 196;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_CANCELED = 490;
    /**
     * 495 is stored when an I/O or runtime error hits while a network is still there. 494 is
     * stored for a server answer that neither succeeded nor lies in 400–599, for example a 304.
     */
    public static final int STATUS_HTTP_DATA_ERROR = 495;
    public static final int STATUS_UNHANDLED_HTTP_CODE = 494;

    private static final String CHANNEL_ID = "downloads";
    /**
     * Bytes per read in copy; each read sends a progress event, which DownloadMonitor then
     * throttles.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * open follows five hops at most; a sixth 3xx answer is returned as it is, and download then
     * stores 494 because the code is neither 200 nor 4xx/5xx.
     */
    private static final int MAX_REDIRECTS = 5;

    private static volatile DownloadManager instance;

    /**
     * One thread means later downloads wait in the executor's queue behind the running one; the
     * daemon flag keeps the thread from holding the process open.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "download");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Held in memory only, not in the record, and synchronized because insert runs on the caller's
     * thread while updateNotification runs on the worker.
     */
    private final Set<Long> hiddenNotifications = Collections.synchronizedSet(new HashSet<Long>());

    /** Called with a download's latest state, for the address it was registered for. */
    public interface OnDownloadChangeListener {
        void onDownloadChanged(DownloadInfo info);
    }

    public interface DownloadListener extends OnDownloadChangeListener {
    }

    /** What to download and how to file it. */
    public static class DownloadRequest {
        private final Uri uri;
        private CharSequence title;
        private String description;
        private String mimeType;
        private String sourceUrl;
        private int notificationVisibility;
        private int downloadType;
        private String cookie;
        private final List<String> headers = new ArrayList<>();

        public DownloadRequest(Uri uri) {
            this.uri = uri;
        }

        public DownloadRequest setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * A cookie is kept apart, and open sends it as the Cookie header; a second cookie replaces
         * the first. Other headers are stored as "Name: value" lines that open splits again at the
         * first colon.
         */
        public DownloadRequest addRequestHeader(String header, String value) {
            if ("cookie".equalsIgnoreCase(header)) {
                cookie = value;
            } else {
                headers.add(header + ": " + value);
            }
            return this;
        }

        public DownloadRequest setDescription(String description) {
            this.description = description;
            return this;
        }

        /** Extra JSON kept with the download, read back as DownloadInfo.extras. */
        public DownloadRequest setDestination(String extras) {
            // Shares the field with setDescription, so whichever of the two is called last wins.
            this.description = extras;
            return this;
        }

        public DownloadRequest setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /** The address as the page gave it; the record is found by it later. */
        public DownloadRequest setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
            return this;
        }

        /** 2 hides the download's notification; other values show it. */
        public DownloadRequest setNotificationVisibility(int visibility) {
            this.notificationVisibility = visibility;
            return this;
        }

        public DownloadRequest setDownloadType(int downloadType) {
            this.downloadType = downloadType;
            return this;
        }
    }

    /** One download running on the worker thread; kept in DownloadService.mDownloadsMap. */
    public static class DownloadTask implements Runnable {
        private final long id;
        /**
         * True only while download executes; pauseDownload uses it to choose between writing the
         * paused status itself and leaving that to the worker.
         */
        private volatile boolean running;
        /**
         * Read before the run starts and after every read in copy.
         */
        private volatile boolean stopRequested;
        /** Set when the download was removed, restarted or resumed: this run leaves the record alone. */
        private volatile boolean discarded;

        DownloadTask(long id) {
            this.id = id;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            // A task stopped before the executor reached it leaves without touching the record.
            // The two-argument remove drops the map entry only while it still points to this task,
            // so a newer task for the same id stays.
            if (stopRequested) {
                DownloadService.mDownloadsMap.remove(id, this);
                return;
            }
            running = true;
            try {
                getInstance().download(this);
            } finally {
                running = false;
                // The same conditional removal runs after a finished or failed run, so a
                // replacement task submitted meanwhile keeps its entry.
                DownloadService.mDownloadsMap.remove(id, this);
            }
        }
    }

    private DownloadManager() {
        // Where downloads go while no external storage is mounted.
        DownloadHelpers.fallbackStorageDir = Browser.getApplication().getFilesDir();
    }

    /**
     * Double-checked locking on the volatile field creates a single instance even when several
     * threads ask at once.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public long enqueue(DownloadRequest request) {
        return insert(request, STATUS_PENDING);
    }

    /** Adds the download to wait for Wi-Fi; it starts at once when Wi-Fi is already there. */
    public long enqueueSilently(DownloadRequest request) {
        return insert(request, NetworkUtils2.isWifiConnected(Browser.getApplication())
                ? STATUS_PENDING : STATUS_QUEUED_FOR_WIFI);
    }

    private long insert(DownloadRequest request, int status) {
        // Without a request or address, no record, event or task is made, and the caller gets -1.
        if (request == null || request.uri == null) {
            return -1;
        }
        Downloads record = new Downloads();
        // The page's source URL, when given, becomes the record's address. queryByUrl, removeByUri
        // and the listeners added through addListener match on that address, not on the request
        // URI.
        record.uri = !TextUtils.isEmpty(request.sourceUrl) ? request.sourceUrl : request.uri.toString();
        record.title = request.title == null ? null : request.title.toString();
        record.description = request.description;
        record.mimetype = request.mimeType;
        record.cookiedata = request.cookie;
        record.header_value = request.headers;
        record.flag = request.downloadType;
        record.status = status;
        record.lastmod = System.currentTimeMillis();
        long id;
        try {
            // When the insert throws, the caller gets -1, and no event or task follows.
            id = DownloadDatabase.getInstance().insert(record);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
        // Only known after the insert, because the hidden set is keyed by the new id.
        if (request.notificationVisibility == 2) {
            hiddenNotifications.add(id);
        }
        DownloadMonitor.getInstance().notifyAdded(new DownloadInfo(record));
        // A download waiting for Wi-Fi gets no task here; onNetworkChanged starts it later.
        if (status == STATUS_PENDING) {
            submit(id);
        }
        return id;
    }

    public void addListener(String url, OnDownloadChangeListener listener) {
        DownloadMonitor.getInstance().addUrlListener(url, listener);
    }

    public void startDownload(long id) {
        resumeTask(id);
    }

    /** Lets a paused, waiting or failed download go on from where it stopped. */
    public void resumeTask(long id) {
        Downloads record = DownloadDatabase.getInstance().queryById(id);
        // Does nothing for a missing or finished download, or for one already queued or running
        // without a stop request. A task that was asked to stop counts as inactive, so it can be
        // replaced here.
        if (record == null || record.status == STATUS_SUCCESS || isActive(id)) {
            return;
        }
        // Marks the old task discarded, so a paused run still leaving its copy loop cannot write
        // PAUSED over the new PENDING. The new task then continues from the saved file's length.
        stopTask(id);
        // Without this, download would return at once, because it skips records whose control is
        // 1.
        record.control = 0;
        changeStatus(record, STATUS_PENDING);
        submit(id);
    }

    public void pauseDownload(long id) {
        Downloads record = DownloadDatabase.getInstance().queryById(id);
        if (record == null || record.status == STATUS_SUCCESS || DownloadPaths.isErrorCode(record.status)) {
            return;
        }
        // Storing control 1 keeps resumePending and a task that is still queued from starting it.
        record.control = 1;
        DownloadTask task = DownloadService.mDownloadsMap.get(id);
        if (task != null) {
            task.stopRequested = true;
        }
        // When no task exists, or the task is queued but not started, the paused status is written
        // here. A running task only gets control stored; its copy loop stops, and download writes
        // PAUSED itself.
        if (task == null || !task.isRunning()) {
            changeStatus(record, STATUS_PAUSED);
        } else {
            DownloadDatabase.getInstance().update(record);
        }
    }

    /** Downloads the file again from its start, into the same file. */
    public void restartTask(long id) {
        Downloads record = DownloadDatabase.getInstance().queryById(id);
        if (record == null) {
            return;
        }
        stopTask(id);
        // With the partial file gone, download finds no file length and sends no Range header;
        // _data is kept, so the same path is filled again.
        if (!TextUtils.isEmpty(record._data)) {
            new File(record._data).delete();
        }
        record.current_bytes = 0;
        record.total_bytes = 0;
        // Clearing the ETag keeps an old If-Range value off the next request.
        record.etag = null;
        record.numfailed = 0;
        record.control = 0;
        changeStatus(record, STATUS_PENDING);
        submit(id);
    }

    /** Removes the download's record (the file stays). */
    public void deleteTask(long id) {
        Downloads record = DownloadDatabase.getInstance().queryById(id);
        // The task is stopped before the delete, so the worker writes nothing more to this record.
        stopTask(id);
        DownloadDatabase.getInstance().deleteById(id);
        cancelNotification(id);
        if (record != null) {
            // Only the copy in memory gets 490, so listeners hear the removal; the stored record
            // is already gone.
            record.status = STATUS_CANCELED;
            DownloadMonitor.getInstance().notifyStatus(new DownloadInfo(record));
        }
    }

    public void deleteTasks(long[] ids) {
        if (ids == null) {
            return;
        }
        for (long id : ids) {
            deleteTask(id);
        }
    }

    /** Removes every download of this address, before it is downloaded again. */
    public void removeByUri(String uri) {
        Downloads record;
        // Each pass removes the first record found for the address, until none is left.
        while ((record = DownloadDatabase.getInstance().queryByUrl(uri)) != null) {
            deleteTask(record._id);
        }
    }

    /**
     * Gives a finished download's file a new name in the same folder. False when the download is
     * not finished, a file of that name exists already or the file cannot be renamed.
     */
    public boolean renameTask(String newName, String localPath, long id, String mimeType) {
        Downloads record = DownloadDatabase.getInstance().queryById(id);
        if (record == null || record.status != STATUS_SUCCESS || TextUtils.isEmpty(newName)
                || TextUtils.isEmpty(localPath)) {
            return false;
        }
        // The new name sits in the folder of the path the caller passes, which need not be
        // record._data.
        File target = new File(new File(localPath).getParentFile(), newName);
        // The existence check comes first, so an existing file is never replaced by the rename.
        if (target.exists() || !new File(localPath).renameTo(target)) {
            return false;
        }
        record._data = target.getPath();
        record.title = newName;
        if (!TextUtils.isEmpty(mimeType)) {
            record.mimetype = mimeType;
        }
        DownloadDatabase.getInstance().update(record);
        return true;
    }

    /** Network change: downloads waiting for a network (or for Wi-Fi) start again. */
    public void onNetworkChanged(boolean connected) {
        if (!connected) {
            return;
        }
        // Read once for the whole pass: any connection resumes status 195, and only Wi-Fi also
        // resumes 196.
        boolean wifi = NetworkUtils2.isWifiConnected(Browser.getApplication());
        for (Downloads record : DownloadDatabase.getInstance().getAllDownloads()) {
            if (record.status == STATUS_WAITING_FOR_NETWORK
                    || (wifi && record.status == STATUS_QUEUED_FOR_WIFI)) {
                resumeTask(record._id);
            }
        }
    }

    /** Starts the downloads left pending, e.g. when the process was ended while they waited. */
    public void resumePending() {
        for (Downloads record : DownloadDatabase.getInstance().getAllDownloads()) {
            // Running counts too, because a process that ended mid-download leaves its record at
            // 192. Control 1 marks a paused download, and isActive prevents a second task for the
            // same id.
            if ((record.status == STATUS_PENDING || record.status == STATUS_RUNNING) && record.control == 0
                    && !isActive(record._id)) {
                submit(record._id);
            }
        }
    }

    private boolean isActive(long id) {
        DownloadTask task = DownloadService.mDownloadsMap.get(id);
        return task != null && !task.stopRequested;
    }

    private void stopTask(long id) {
        // Removing the entry first makes isActive see nothing at once. The flags make the old
        // run's copy stop and its download and fail calls skip their writes.
        DownloadTask task = DownloadService.mDownloadsMap.remove(id);
        if (task != null) {
            task.discarded = true;
            task.stopRequested = true;
        }
    }

    private void submit(long id) {
        DownloadTask task = new DownloadTask(id);
        // Put into the map before it is queued, so isActive sees it at once; it replaces any
        // earlier entry for the id.
        DownloadService.mDownloadsMap.put(id, task);
        executor.execute(task);
    }

    private void changeStatus(Downloads record, int status) {
        record.status = status;
        record.lastmod = System.currentTimeMillis();
        DownloadDatabase.getInstance().update(record);
        DownloadInfo info = new DownloadInfo(record);
        DownloadMonitor.getInstance().notifyStatus(info);
        updateNotification(record);
    }

    /** Runs on the worker thread: fetches the file and keeps the record up to date. */
    private void download(DownloadTask task) {
        Downloads record = DownloadDatabase.getInstance().queryById(task.id);
        // A download paused between submit and this run is left as it is.
        if (record == null || record.control == 1) {
            return;
        }
        changeStatus(record, STATUS_RUNNING);
        HttpURLConnection connection = null;
        try {
            File file = TextUtils.isEmpty(record._data) ? null : new File(record._data);
            // A first run has no _data, so it starts at 0; a later run resumes from the length of
            // the file already saved.
            long resumeFrom = file != null && file.exists() ? file.length() : 0;
            connection = open(record, resumeFrom);
            int code = connection.getResponseCode();
            // Bytes are appended only when the server answered 206 to a range request. A 200
            // answer to a range request rewrites the file from the start, because FileOutputStream
            // then truncates it.
            boolean append = resumeFrom > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (code != HttpURLConnection.HTTP_OK && !append) {
                fail(task, record, code >= 400 && code < 600 ? code : STATUS_UNHANDLED_HTTP_CODE);
                return;
            }
            long length = connection.getContentLength();
            // For example, 4000 bytes saved and a 206 of 6000 give total 10000 and current 4000.
            // An unknown length gives -1, which is set once the body ends.
            record.total_bytes = length < 0 ? -1 : (append ? resumeFrom + length : length);
            record.current_bytes = append ? resumeFrom : 0;
            // Kept for the next If-Range; a server whose copy changed then sends the whole file
            // with 200, and the download starts over.
            record.etag = connection.getHeaderField("ETag");
            String type = connection.getContentType();
            if (TextUtils.isEmpty(record.mimetype) && !TextUtils.isEmpty(type)) {
                // Drops parameters only when the record has no type yet, for example "text/plain;
                // charset=utf-8" becomes "text/plain".
                int semicolon = type.indexOf(';');
                record.mimetype = (semicolon >= 0 ? type.substring(0, semicolon) : type).trim();
            }
            if (file == null) {
                String name = !TextUtils.isEmpty(record.title) ? record.title
                        : URLUtil.guessFileName(record.uri, connection.getHeaderField("Content-Disposition"), record.mimetype);
                try {
                    // An unknown size (-1) is passed as 0.
                    record._data = DownloadHelpers.resolveSavePath(Browser.getApplication(), record.uri, record.mimetype,
                            Math.max(record.total_bytes, 0), name, record._id);
                } catch (DownloadHelpers.GenerateSaveFileError e) {
                    fail(task, record, e.errorCode);
                    return;
                }
                file = new File(record._data);
                if (TextUtils.isEmpty(record.title)) {
                    record.title = file.getName();
                }
            }
            // Path, size and type are saved before the body arrives, so a later run resumes into
            // the same file.
            DownloadDatabase.getInstance().update(record);
            if (record.total_bytes > 0) {
                DownloadMonitor.getInstance().notifyFileSize(record.total_bytes);
            }
            // A stopped copy becomes PAUSED with control 1, so resumePending skips it. A discarded
            // run writes nothing, because the record now belongs to a newer run or is gone.
            if (!copy(task, record, connection.getInputStream(), file, append)) {
                if (!task.discarded) {
                    record.control = 1;
                    changeStatus(record, STATUS_PAUSED);
                }
                return;
            }
            if (task.discarded) {
                return;
            }
            // With no size from the server, the total becomes the number of bytes received.
            if (record.total_bytes <= 0) {
                record.total_bytes = record.current_bytes;
            }
            record.numfailed = 0;
            changeStatus(record, STATUS_SUCCESS);
            // Forced, so DownloadMonitor's 300 ms limit cannot drop the final figures.
            DownloadMonitor.getInstance().notifyProgress(new DownloadInfo(record), true);
            PreferenceUtils.putBoolean(Browser.getApplication(), "download_completed_tip", true);
            DownloadHelpers.scanFileAsync(Browser.getApplication(), record._data, record.mimetype);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            record.numfailed++;
            fail(task, record, NetworkUtils2.isNetworkAvailable(Browser.getApplication(), false)
                    ? STATUS_HTTP_DATA_ERROR : STATUS_WAITING_FOR_NETWORK);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(Downloads record, long resumeFrom) throws IOException {
        URL url = new URL(record.uri);
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Redirects are followed here, so each hop is sent the same headers again, Range
            // included.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (!TextUtils.isEmpty(record.useragent)) {
                connection.setRequestProperty("User-Agent", record.useragent);
            }
            if (!TextUtils.isEmpty(record.cookiedata)) {
                connection.setRequestProperty("Cookie", record.cookiedata);
            }
            if (!TextUtils.isEmpty(record.referer)) {
                connection.setRequestProperty("Referer", record.referer);
            }
            if (record.header_value != null) {
                for (String header : record.header_value) {
                    int colon = header.indexOf(':');
                    if (colon > 0) {
                        // Split at the first colon only: "X-Token: a:b" sends X-Token with the
                        // value "a:b". A line with no colon, or one starting with a colon, is
                        // skipped.
                        connection.setRequestProperty(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
                    }
                }
            }
            if (resumeFrom > 0) {
                // For example, "bytes=4000-" asks for everything from byte 4000 on.
                connection.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
                if (!TextUtils.isEmpty(record.etag)) {
                    connection.setRequestProperty("If-Range", record.etag);
                }
            }
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Location is resolved against the current URL, so relative targets work; a 3xx
            // without Location is returned as it is.
            if (code >= 300 && code < 400 && location != null && redirects < MAX_REDIRECTS) {
                url = new URL(url, location);
                connection.disconnect();
                continue;
            }
            return connection;
        }
    }

    /** Copies the body into the file; false when a pause or removal stopped it. */
    private boolean copy(DownloadTask task, Downloads record, InputStream in, File file, boolean append)
            throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            // If the folder cannot be made, the FileOutputStream constructor throws, and download
            // stores a failure.
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file, append);
        long lastSaved = System.currentTimeMillis();
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Checked before the write, so the chunk just read is dropped and current_bytes
                // stays equal to the file's length, which the next resume relies on.
                if (task.stopRequested) {
                    return false;
                }
                out.write(buffer, 0, read);
                record.current_bytes += read;
                DownloadMonitor.getInstance().notifyProgress(new DownloadInfo(record), false);
                // The record and notification are written at most once a second, while progress
                // events go out for every chunk.
                if (System.currentTimeMillis() - lastSaved > 1000) {
                    lastSaved = System.currentTimeMillis();
                    DownloadDatabase.getInstance().update(record);
                    updateNotification(record);
                }
            }
            out.flush();
            // A stop that came after the last read still counts as a stop.
            return !task.stopRequested;
        } finally {
            out.close();
            in.close();
            // Saves the byte count even when the copy throws, so a resume has the right figures. A
            // discarded run skips this, keeping old counts off a restarted or removed record.
            if (!task.discarded) {
                DownloadDatabase.getInstance().update(record);
            }
        }
    }

    private void fail(DownloadTask task, Downloads record, int status) {
        if (!task.discarded) {
            changeStatus(record, status);
        }
    }

    /** Shows the download in the notification shade, with a pause or go-on action. */
    private void updateNotification(Downloads record) {
        // No notification for a record without an id or one that asked to stay hidden.
        if (record._id == null || hiddenNotifications.contains(record._id)) {
            return;
        }
        Context context = Browser.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // On API 26 and later, the low-importance channel is created the first time it is needed.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // The same int value that cancelNotification uses, so a removal clears this notification.
        int id = record._id.intValue();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(record.title == null ? record.uri : record.title)
                .setContentIntent(receiverIntent(context, "android.intent.action_DOWNLOAD_PAGER_ACTIVITY", record._id));
        if (record.status == STATUS_SUCCESS) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText(context.getString(R.string.download_notification_done))
                    .setAutoCancel(true);
        } else if (record.status == STATUS_RUNNING || record.status == STATUS_PENDING) {
            // For example, 2500 of 10000 bytes gives 25; an unknown size shows an indeterminate
            // bar at 0.
            int percent = record.total_bytes > 0 ? (int) (record.current_bytes * 100 / record.total_bytes) : 0;
            builder.setProgress(100, percent, record.total_bytes <= 0)
                    .setOngoing(true)
                    .addAction(0, context.getString(R.string.download_action_pause),
                            receiverIntent(context, "android.intent.action_PAUSE_DOWNLOAD_NOTIFY", record._id));
        } else {
            // Paused, waiting and failed downloads all land here, each with a go-on action sent to
            // DownloadReceiver.
            builder.setContentText(context.getString(DownloadPaths.isErrorCode(record.status)
                    ? R.string.download_notification_failed : R.string.download_pause))
                    .addAction(0, context.getString(R.string.download_notification_go_on),
                            receiverIntent(context, "android.intent.action_START_DOWNLOAD_NOTIFY", record._id));
        }
        try {
            manager.notify(id, builder.build());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void cancelNotification(long id) {
        NotificationManager manager = (NotificationManager) Browser.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel((int) id);
        }
    }

    private static PendingIntent receiverIntent(Context context, String action, long id) {
        Intent intent = new Intent(action);
        intent.setClass(context, DownloadReceiver.class);
        intent.putExtra("downloadId", id);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and FLAG_IMMUTABLE
        // is added on API 23 and later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Request code is id times 4 plus the action's length mod 4; for example, id 7 with an
        // action of length 45 gives 28 + 1 = 29.
        return PendingIntent.getBroadcast(context, (int) (id * 4 + action.length() % 4), intent, flags);
    }
}
