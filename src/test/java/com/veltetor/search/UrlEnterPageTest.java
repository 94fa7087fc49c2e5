/*
 * Drives the URL and search entry page the way a user reaches it. openEntryPage starts the browser
 * at most once per test, drains intents the home page already started, resets the static last-tap
 * time in ActivityUtils and taps the search bar. submit types text, lets the page's 200 ms delay
 * pass and taps go. Tests seed input records, bookmarks and visits, then check the page's lists,
 * the URL Pages reports as last loaded, the engine SearchEngineManager holds and the toasts shown.
 * Expected search URLs come from the engine's template, replacing "%s" when present and appending
 * the words otherwise.
 */
package com.veltetor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.base.utils.ActivityUtils;
import com.veltetor.browser.provider.HistoryUris;
import com.veltetor.database.HistoryDatabase;
import com.veltetor.provider.BrowserProvider2;
import com.veltetor.search.searchengine.SearchEngineManager;
import com.veltetor.search.searchengine.model.SearchEngineBO;
import com.veltetor.search.suggest.model.SuggestItemModel;
import com.veltetor.webframe.Pages;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The URL and search entry page, reached from the home page's search bar. */
@RunWith(RobolectricTestRunner.class)
public class UrlEnterPageTest {
    /**
     * Set by the first openEntryPage call and reused by later calls in the same test instance.
     */
    private BrowserActivity browser;

    /** Starts the app and taps the home page's search bar. */
    private BrowserUrlEnterActivity openEntryPage() throws Exception {
        if (browser == null) {
            browser = AppDriver.startBrowser();
        }
        // Each call removes one recorded intent, so the queue is empty and AppDriver.next
        // afterwards sees the entry page's intent.
        while (shadowOf(browser).getNextStartedActivity() != null) {
            // what the home page asked for before (a permission)
        }
        // The last tap's time is static and outlives a test, while each test's clock starts again.
        Field lastTap = ActivityUtils.class.getDeclaredField("sLastClickTime");
        lastTap.setAccessible(true);
        // The field is static, hence the null target. Zero puts the last tap far in the past, so
        // the next tap is not treated as a quick repeat.
        lastTap.setLong(null, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        browser.findViewById(R.id.home_urlbar).performClick();
        return (BrowserUrlEnterActivity) AppDriver.next(browser);
    }

    /** Types the text and taps the go button; the page acts 200 ms later. */
    private static void submit(BrowserUrlEnterActivity page, String text) {
        ((EditText) page.findViewById(R.id.url)).setText(text);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        page.findViewById(R.id.browser_go_btn).performClick();
        // Gives the go tap's posted work 300 ms of looper time to load the page or save the
        // record.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /**
     * The page holds several lists, one per tab, so the wanted one is picked by its adapter's
     * class. If none matches, an AssertionError naming the class fails the test.
     */
    private static ListView listOf(View root, Class<?> adapterType) {
        for (ListView list : Pages.find(root, ListView.class)) {
            if (adapterType.isInstance(list.getAdapter())) {
                return list;
            }
        }
        throw new AssertionError("no list of " + adapterType.getSimpleName());
    }

    @Test
    public void theThreeTabsShowInputRecordsBookmarksAndHistoryAndABookmarkOpens() throws Exception {
        Context app = AppDriver.app();
        // Title and URL are both the typed words, stored as type 3.
        SuggestItemModel word = new SuggestItemModel("typed words", "typed words", 3);
        HistoryDatabase.getInstance().save(word);
        ContentValues bookmark = new ContentValues();
        bookmark.put("title", "Saved Shop");
        bookmark.put("url", "http://shop.example/");
        app.getContentResolver().insert(BrowserProvider2.BookmarksContract.contentUri, bookmark);
        ContentValues visit = new ContentValues();
        visit.put("title", "Visited News");
        visit.put("url", "http://news.example/");
        // Each visit gets the current time as its date.
        visit.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(HistoryUris.CONTENT_URI, visit);

        BrowserUrlEnterActivity page = openEntryPage();
        // One dump of the screen text is checked for all three tab titles and one bracketed entry
        // from each tab.
        String shown = AppDriver.screen(page);
        assertTrue(shown, shown.contains(page.getString(R.string.url_enter_inputrecord)));
        assertTrue(shown, shown.contains(page.getString(R.string.url_enter_bookmark)));
        assertTrue(shown, shown.contains(page.getString(R.string.url_enter_history)));
        assertTrue(shown, shown.contains("[typed words]"));
        assertTrue(shown, shown.contains("[Saved Shop]"));
        assertTrue(shown, shown.contains("[Visited News]"));

        // Calls the bookmark list's item click handler for position 0, the only bookmark, which
        // should load its URL in the current page.
        listOf(page.getWindow().getDecorView(), BookmarkAdapter.class).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("http://shop.example/", Pages.lastLoaded(Pages.current()));
    }

    @Test
    public void aSearchLoadsTheEnginesResultsInATabAndIsKeptAsAnInputRecord() throws Exception {
        BrowserUrlEnterActivity page = openEntryPage();
        submit(page, "robolectric tests");

        String engine = SearchEngineManager.getCurrentEngine(page).url;
        // For a template ending in "q=%s", the words become "q=robolectric+tests". The space turns
        // into "+" and the expectation is built the same way.
        assertEquals(engine.contains("%s") ? engine.replace("%s", "robolectric+tests") : engine + "robolectric+tests",
                Pages.lastLoaded(Pages.current()));
        assertTrue(page.isFinishing());
        // The submitted words are saved once as a type 3 record, with the words themselves as its
        // URL.
        List<SuggestItemModel> records = HistoryDatabase.getInstance().queryHistory("robolectric", 0);
        assertEquals(1, records.size());
        assertEquals(3, records.get(0).getType());
        assertEquals("robolectric tests", records.get(0).getUrl());
    }

    @Test
    public void pastEightyInputRecordsOnlyTheNewestFortyAreKept() throws Exception {
        // Eighty-one type 3 records, "word 0" to "word 80", are saved before the page opens.
        for (int i = 0; i < 81; i++) {
            HistoryDatabase.getInstance().save(new SuggestItemModel("word " + i, "word " + i, 3));
        }
        BrowserUrlEnterActivity page = openEntryPage();
        submit(page, "one more word");
        // Submitting one more trims the stored records to 40. The next check expects the first
        // record returned by queryHistory(null, 1) to be the one just submitted.
        assertEquals(40, HistoryDatabase.getInstance().getCount());
        assertEquals("one more word", HistoryDatabase.getInstance().queryHistory(null, 1).get(0).getTitle());
    }

    @Test
    public void anAddressOpensAsItIsNotAsASearch() throws Exception {
        BrowserUrlEnterActivity page = openEntryPage();
        submit(page, "www.example.com");
        assertEquals("http://www.example.com", Pages.lastLoaded(Pages.current()));
        assertEquals("http://www.example.com", HistoryDatabase.getInstance().queryHistory("example", 0).get(0).getUrl());
    }

    @Test
    public void offlineASearchOnlyShowsTheNoNetworkToast() throws Exception {
        BrowserUrlEnterActivity page = openEntryPage();
        String before = Pages.lastLoaded(Pages.current());
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the shadow reports the device offline, so the go tap only shows
        // the toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(page, "offline words");
        assertEquals("[" + page.getString(R.string.net_no_geili) + "]", AppDriver.text(ShadowToast.getLatestToast().getView()));
        // The last loaded URL is compared with the one read before the submit, so no new load
        // happened.
        assertEquals(before, Pages.lastLoaded(Pages.current()));
    }

    @Test
    public void theEngineChosenFromTheDropDownIsSavedAndSearchesNext() throws Exception {
        BrowserUrlEnterActivity page = openEntryPage();
        // Tapping the engine icon shows the engine drop-down list.
        page.findViewById(R.id.enter_icon_ll).performClick();
        ListView engines = (ListView) page.findViewById(R.id.searchengine_list);
        assertTrue(engines.isShown());
        // Position 1 is used because the next check proves it differs from the default engine.
        SearchEngineBO second = (SearchEngineBO) engines.getAdapter().getItem(1);
        assertFalse(second.url.equals(SearchEngineManager.getDefaultEngineUrl(page)));
        // Choosing the item hides the list and saves that engine as the current one.
        engines.performItemClick(null, 1, 1);
        assertFalse(engines.isShown());
        assertEquals(second.url, SearchEngineManager.getCurrentEngine(page).url);

        submit(page, "chosen engine");
        // Only the part of the template before "%s" is compared, so word encoding does not matter
        // here.
        assertTrue(Pages.lastLoaded(Pages.current()), Pages.lastLoaded(Pages.current())
                .startsWith(second.url.contains("%s") ? second.url.substring(0, second.url.indexOf("%s")) : second.url));
    }

    @Test
    public void editingAPagesAddressOffersToCopyIt() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        // Opens the page on an existing address. The field shows the URL and the tool row holding
        // the copy button appears.
        BrowserUrlEnterActivity.start(browser, false, "http://news.example/today", "Today", 0);
        BrowserUrlEnterActivity page = (BrowserUrlEnterActivity) AppDriver.next(browser);
        assertEquals("http://news.example/today", ((EditText) page.findViewById(R.id.url)).getText().toString());
        assertTrue(page.findViewById(R.id.url_tool_layout).isShown());

        // Copy puts the field's URL on the clipboard and shows the copy toast.
        page.findViewById(R.id.urlenter_copyurl).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://news.example/today", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("[" + page.getString(R.string.copy_toast_text) + "]",
                AppDriver.text(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void anotherEnginesResultPageIsEditedWithThatEngineForThisSearchOnly() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        SearchEngineBO other = SearchEngineManager.getEngines().get(1);
        // The result page URL of a non-default engine for "cats". The page puts just the search
        // words into the field.
        String results = other.url.contains("%s") ? other.url.replace("%s", "cats") : other.url + "cats";
        BrowserUrlEnterActivity.start(browser, false, results, "cats", 0);
        BrowserUrlEnterActivity page = (BrowserUrlEnterActivity) AppDriver.next(browser);
        assertEquals("cats", ((EditText) page.findViewById(R.id.url)).getText().toString());

        submit(page, "dogs");
        // The new search uses the engine of the page being edited, while the saved current engine
        // stays the default.
        assertEquals(other.url.contains("%s") ? other.url.replace("%s", "dogs") : other.url + "dogs",
                Pages.lastLoaded(Pages.current()));
        assertEquals(SearchEngineManager.getDefaultEngineUrl(page), SearchEngineManager.getCurrentEngine(page).url);
    }
}
