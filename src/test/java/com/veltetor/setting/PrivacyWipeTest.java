/*
 * Before each test, starts the browser and seeds one trace of each kind: a type 3 input record, a
 * type 2 address record, a bookshelf search record and a visit inserted through HistoryUris. The
 * first test works the traces screen's checkboxes and wipe button; the second calls
 * PrivacyCleaner.clearPrivateData with a map of choices directly. visits and records count what is
 * left after each wipe.
 */
package com.veltetor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;

import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.browser.provider.HistoryUris;
import com.veltetor.database.BookshelfDao;
import com.veltetor.database.HistoryDatabase;
import com.veltetor.search.suggest.model.SuggestItemModel;
import com.veltetor.webframe.Pages;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The privacy wipe: the browsing traces screen and what PrivacyCleaner clears for each choice. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyWipeTest {
    @Before
    public void traces() throws Exception {
        AppDriver.startBrowser();
        HistoryDatabase.getInstance().save(new SuggestItemModel("searched words", "searched words", 3));
        HistoryDatabase.getInstance().save(new SuggestItemModel("typed.example", "http://typed.example", 2));
        BookshelfDao.getInstance().saveSearchRecord("novel words");
        ContentValues visit = new ContentValues();
        visit.put("title", "Visited");
        visit.put("url", "http://visited.example/");
        visit.put("date", System.currentTimeMillis());
        AppDriver.app().getContentResolver().insert(HistoryUris.CONTENT_URI, visit);
    }

    private static int visits() {
        // Null projection, selection and sort ask for every history row. The finally block closes
        // the cursor even if counting throws.
        Cursor cursor = AppDriver.app().getContentResolver().query(HistoryUris.CONTENT_URI, null, null, null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Counts records of one type among those queryHistory(null, 0) returns.
     */
    private static int records(int type) {
        int count = 0;
        for (SuggestItemModel record : HistoryDatabase.getInstance().queryHistory(null, 0)) {
            count += record.getType() == type ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theTracesScreenClearsTheTickedHistoryAndSearches() throws Exception {
        Activity screen = AppDriver.start(new Intent(AppDriver.app(), BrowsingTracesSettingsActivity.class));
        // All five boxes are cleared first, so the wipe button has nothing to do and shows the
        // nothing-selected toast.
        for (int box : new int[]{R.id.wipe_input_history, R.id.wipe_history, R.id.wipe_search, R.id.wipe_cookies,
                R.id.wipe_cache}) {
            ((CheckBox) screen.findViewById(box)).setChecked(false);
        }
        screen.findViewById(R.id.wipe_button).performClick();
        assertEquals("[" + screen.getString(R.string.wipe_nothing_selected) + "]",
                AppDriver.text(ShadowToast.getLatestToast().getView()));

        // An empty file in the cache directory shows whether the cache wipe ran.
        File cached = new File(screen.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());
        // Input history stays unticked, so after the wipe the type 2 record is expected to remain
        // while visits, type 3 records, search records and the cached file go.
        for (int box : new int[]{R.id.wipe_history, R.id.wipe_search, R.id.wipe_cache}) {
            ((CheckBox) screen.findViewById(box)).setChecked(true);
        }
        screen.findViewById(R.id.wipe_button).performClick();
        assertEquals("[" + screen.getString(R.string.wipe_done) + "]",
                AppDriver.text(ShadowToast.getLatestToast().getView()));
        // Polled because the counts are expected to reach zero some time after the click, not at
        // once.
        assertTrue(Pages.await(() -> visits() == 0 && records(3) == 0));
        assertFalse(cached.exists());
        assertTrue(BookshelfDao.getInstance().getSearchRecords().isEmpty());
        assertEquals(1, records(2));
    }

    @Test
    public void onlyTheChosenTracesAreCleared() throws Exception {
        Map<String, Boolean> choice = new HashMap<>();
        // Only input history is chosen. The type 2 record goes, while the type 3 record, the visit
        // and the bookshelf search record all remain.
        choice.put("WIPEInputHistory", true);
        choice.put("WipeHistory", false);
        PrivacyCleaner.clearPrivateData(choice);
        assertEquals(0, records(2));
        assertEquals(1, records(3));
        assertEquals(1, visits());
        assertEquals(1, BookshelfDao.getInstance().getSearchRecords().size());
    }
}
