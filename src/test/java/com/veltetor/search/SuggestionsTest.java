/*
 * Checks the suggestion paths behind the URL entry page. A MockWebServer stands in for the
 * suggestion service, reached by pointing the "http.base.override" system property at it. History
 * and bookmark rows are written through HistoryDatabase and the bookmarks content provider before
 * SuggestionListUtils is queried directly. A last test fills SuggestionManager.SuggestionResults
 * by hand to check which items it keeps.
 */
package com.veltetor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.widget.EditText;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.database.HistoryDatabase;
import com.veltetor.provider.BrowserProvider2;
import com.veltetor.search.suggest.SuggestionListUtils;
import com.veltetor.search.suggest.SuggestionManager;
import com.veltetor.search.suggest.model.SuggestItemModel;
import com.veltetor.webframe.Pages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Live suggestions while typing on the URL entry page: the suggestion service, history and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        // System properties are process-wide, so the override is cleared before the server goes,
        // or later tests would still be sent to its closed port.
        System.clearProperty("http.base.override");
        server.shutdown();
    }

    /**
     * Returns the first recorded request whose encoded path equals the given path, or null if none
     * does. The query string is not part of the path, so "/su" matches whatever parameters were
     * sent.
     */
    private static RecordedRequest find(List<RecordedRequest> received, String path) {
        for (RecordedRequest request : received) {
            if (path.equals(request.getRequestUrl().encodedPath())) {
                return request;
            }
        }
        return null;
    }

    /**
     * Inserts one bookmark row through the content resolver. The tests pass null as the category
     * for a plain bookmark.
     */
    private static void bookmark(String title, String url, String category) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("category", category);
        AppDriver.app().getContentResolver().insert(BrowserProvider2.BookmarksContract.contentUri, values);
    }

    @Test
    public void typingAsksTheSuggestionServiceButSendsNoAssociationQueryWithoutTheCryptoLibrary() throws Exception {
        // A copy-on-write list because the dispatcher adds requests on the server's threads while
        // the test thread scans the list.
        List<RecordedRequest> received = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                received.add(request);
                // Every path gets the same body: an array holding the typed query and then the
                // list of suggested words.
                return new MockResponse().setBody("[\"robo\",[\"robot\",\"robotics\"]]");
            }
        });
        server.start();
        // The server's base URL, set only after start, becomes the app's request base.
        System.setProperty("http.base.override", server.url("/").toString());
        BrowserActivity browser = AppDriver.startBrowser();
        browser.findViewById(R.id.home_urlbar).performClick();
        BrowserUrlEnterActivity page = (BrowserUrlEnterActivity) AppDriver.next(browser);

        ((EditText) page.findViewById(R.id.url)).setText("robo");
        // Lets the page's 200 ms delay after typing pass, so the suggestion query is sent.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(Pages.await(() -> find(received, "/su") != null));
        // The keyword goes under a parameter name that is blanked in this code, as the charset's.
        assertEquals("opensearch", find(received, "/su").getRequestUrl().queryParameter("action"));
        // The association query carries an AES payload that only the native library can seal.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(find(received, "/V30/association/index"));
    }

    @Test
    public void historyIsMatchedForAnAddressAndBookmarksForAnyWord() throws Exception {
        AppDriver.startBrowser();
        // A type 2 record whose title and URL are both addresses.
        HistoryDatabase.getInstance().save(new SuggestItemModel("news.example/today", "http://news.example/today", 2));
        bookmark("Example News", "http://news.example/", null);
        // The second bookmark also contains the word, but sits in the "news_collect" category.
        bookmark("Collected news.example story", "http://news.example/story", "news_collect");

        List<SuggestItemModel> history = new ArrayList<>();
        List<SuggestItemModel> bookmarks = new ArrayList<>();
        // Fills the two caller-owned lists, with 10 passed as the limit.
        SuggestionListUtils.loadSuggestions("news.example", 10, history, bookmarks);
        assertEquals(1, history.size());
        assertEquals("http://news.example/today", history.get(0).url);
        // Only the bookmark without a category comes back, although the collected one's title also
        // contains "news.example".
        assertEquals(1, bookmarks.size());
        assertEquals("Example News", bookmarks.get(0).getTitle());
        assertEquals(1, bookmarks.get(0).getType());

        history.clear();
        bookmarks.clear();
        // A plain word finds no history record here, while the bookmark titled "Example News"
        // still matches.
        SuggestionListUtils.loadSuggestions("Example", 10, history, bookmarks);
        assertTrue(history.isEmpty());
        assertEquals(1, bookmarks.size());
    }

    @Test
    public void theListDropsRepeatedAddressesCapsLocalRowsAndThirdPartyRepeatsOfATypedWord() {
        // Trace for the asserted list: "a again" repeats a's URL and is dropped, and c is left out
        // after a and b. The type 3 "robot" is kept, and of the type 13 items only "robotics"
        // remains, since "robot" repeats the typed word.
        SuggestionManager.SuggestionResults results = new SuggestionManager.SuggestionResults();
        results.addItem(new SuggestItemModel("a", "http://a.example/", 0));
        results.addItem(new SuggestItemModel("a again", "http://a.example/", 1));
        results.addItem(new SuggestItemModel("b", "http://b.example/", 0));
        results.addItem(new SuggestItemModel("c", "http://c.example/", 0));
        results.addItem(new SuggestItemModel("robot", null, 3));
        results.addItem(new SuggestItemModel("robot", null, 13));
        results.addItem(new SuggestItemModel("robotics", null, 13));
        List<String> titles = new ArrayList<>();
        for (SuggestItemModel item : results.items) {
            titles.add(item.getTitle());
        }
        assertEquals("[a, b, robot, robotics]", titles.toString());
    }
}
