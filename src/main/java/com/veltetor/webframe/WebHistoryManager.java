/*
 * Records page visits in the history content provider, and mirrors each open tab as a row in the
 * tabs table plus a PNG in the cache folder. Callers' threads only check input and, for pictures,
 * copy the bitmap; provider and file work is queued on BackgroundExecutor. Visits are stored by
 * address: an existing row gets one more visit, otherwise a row is inserted. A tab's getLoadTime
 * value is both its row _id and part of its picture file name. Provider errors are printed, never
 * thrown to the caller.
 */
package com.veltetor.webframe;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.thread.BackgroundExecutor;
import com.veltetor.browser.provider.HistoryUris;
import com.veltetor.provider.BrowserProvider2;
import com.veltetor.search.suggest.model.SuggestModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the visited pages to the history of BrowserProvider2 (nothing in private browsing), and
 * keeps one row per open tab in its tabs table with the tab's page picture in the cache folder.
 */
public class WebHistoryManager {
    /**
     * volatile lets double-checked locking work: no thread can see a partly built instance.
     */
    private static volatile WebHistoryManager instance;

    public static WebHistoryManager getInstance() {
        if (instance == null) {
            synchronized (WebHistoryManager.class) {
                // Rechecked under the lock so that two threads that both passed the first check
                // create only one instance.
                if (instance == null) {
                    instance = new WebHistoryManager();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return Browser.getApplication();
    }

    // ---------------- visited pages ----------------

    /** One more visit of the address. */
    public void addUrl(String url) {
        addRecord(url, null);
    }

    /** One more visit of the address, with its title when one is given. */
    public void addRecord(final String url, final String title) {
        // Checked on the caller's thread, so an empty address or disabled history never queues a
        // task.
        if (TextUtils.isEmpty(url) || WebConfig.getInstance().isHistoryDisabled()) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                writeVisit(url, title);
            }
        });
    }

    /** Gives the stored address its page title. */
    public void saveTitle(final String url, final String title) {
        // An empty title is refused so that a stored title is never blanked. This only updates:
        // when no row has the address, no row changes and nothing is stored.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title) || WebConfig.getInstance().isHistoryDisabled()) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("title", title);
                    context().getContentResolver().update(HistoryUris.CONTENT_URI, values, "url = ?",
                            new String[]{url});
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** A search or an entered address, stored with its title. */
    public void record(SuggestModel model) {
        if (model != null) {
            addRecord(model.url, model.htmlTitle);
        }
    }

    public void add(SuggestModel model) {
        record(model);
    }

    private void writeVisit(String url, String title) {
        ContentResolver resolver = context().getContentResolver();
        Cursor cursor = null;
        try {
            // The projection order matters, because column 0 (_id) and column 1 (visits) are read
            // by index below.
            cursor = resolver.query(HistoryUris.CONTENT_URI, new String[]{"_id", "visits"}, "url = ?",
                    new String[]{url}, null);
            long now = System.currentTimeMillis();
            // If several rows share the address, only the first one returned is updated.
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                // For example, a row with 4 visits gets 5, and its date becomes now.
                values.put("visits", cursor.getInt(1) + 1);
                values.put("date", now);
                // An empty title leaves the stored title unchanged.
                if (!TextUtils.isEmpty(title)) {
                    values.put("title", title);
                }
                // Matched by the found _id rather than by address, so only that row changes.
                resolver.update(HistoryUris.CONTENT_URI, values, "_id = ?",
                        new String[]{String.valueOf(cursor.getLong(0))});
            } else {
                ContentValues values = new ContentValues();
                values.put("url", url);
                // A new row without a title takes the address as its title.
                values.put("title", TextUtils.isEmpty(title) ? url : title);
                values.put("date", now);
                values.put("visits", 1);
                resolver.insert(HistoryUris.CONTENT_URI, values);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is released even when the query, update or insert
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ---------------- open tabs ----------------

    private static File snapshotFile(long tabId) {
        // saveSnapshot, removeTab and removeFromHistory all find the picture through this name;
        // for tab id 42 it is "tab_snapshot_42.png", and a later save overwrites it.
        return new File(context().getCacheDir(), "tab_snapshot_" + tabId + ".png");
    }

    /** Stores the tab's row (address, title) and its page picture. */
    public void saveSnapshot(BrowserTab tab) {
        // A negative id gets neither a row nor a file.
        if (tab == null || tab.getLoadTime() < 0) {
            return;
        }
        final long tabId = tab.getLoadTime();
        final String url = tab.getUrl2();
        final String title = tab.getTitle();
        Bitmap screenshot = tab.getScreenshot();
        // The copy is made before the hand-off, so the task owns its own bitmap and recycles it.
        // With no screenshot, or a recycled one, only the row is written.
        final Bitmap copy = screenshot == null || screenshot.isRecycled() ? null
                : screenshot.copy(Bitmap.Config.RGB_565, false);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentResolver resolver = context().getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put("title", title);
                    values.put("url", url);
                    values.put("date", System.currentTimeMillis());
                    // Update first and insert with an explicit _id only when no row matched, so
                    // repeated saves keep one row per tab.
                    if (resolver.update(BrowserProvider2.Tabs.CONTENT_URI, values, "_id = ?",
                            new String[]{String.valueOf(tabId)}) == 0) {
                        values.put("_id", tabId);
                        resolver.insert(BrowserProvider2.Tabs.CONTENT_URI, values);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Database errors are caught above, so the picture is still written when the row
                // failed.
                if (copy != null) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(snapshotFile(tabId));
                        copy.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Recycled in finally, whether or not compress succeeded.
                        copy.recycle();
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        });
    }

    /** Forgets the closed tab: its row and its page picture. */
    public void removeTab(BrowserTab tab) {
        if (tab == null) {
            return;
        }
        // Unlike saveSnapshot, a negative id is not skipped here.
        final long tabId = tab.getLoadTime();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    context().getContentResolver().delete(BrowserProvider2.Tabs.CONTENT_URI, "_id = ?",
                            new String[]{String.valueOf(tabId)});
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // The file is deleted even when the row delete failed; a missing file is ignored.
                snapshotFile(tabId).delete();
            }
        });
    }

    /** Drops the stored page picture of the tab, which no longer shows that page. */
    public void removeFromHistory(BrowserTab tab) {
        if (tab != null) {
            // Runs on the caller's thread and leaves the tab's row in place.
            snapshotFile(tab.getLoadTime()).delete();
        }
    }
}
