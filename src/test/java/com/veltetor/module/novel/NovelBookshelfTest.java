/*
 * Tests the novel bookshelf page through NovelKit, whose replies map answers the app's requests by
 * path. Each test starts from an empty BookshelfDao and a new kit, and stops the kit afterwards.
 * openShelf opens the novel home, waits for its bookshelf row, clicks "more" and starts the next
 * activity the home started. The shelf content comes either from readerPageAnswers with a built
 * shelf or, once a novels token is saved, from the server's bookshelf replies.
 */
package com.veltetor.module.novel;

import static com.veltetor.module.novel.NovelKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.database.BookshelfDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The novel bookshelf: the reader page's shelf, a tap on a book, edit and delete, and the server's shelf once logged in. */
@RunWith(RobolectricTestRunner.class)
public class NovelBookshelfTest {
    private NovelKit kit;

    @Before
    public void setUp() throws Exception {
        kit = new NovelKit();
        // Clears stored books so rows from an earlier test cannot appear on this shelf.
        BookshelfDao.getInstance().clear();
    }

    @After
    public void tearDown() throws Exception {
        kit.stop();
    }

    /** The bookshelf as the novel home's "more" button opens it. */
    private NovelBookshelfActivity openShelf() throws Exception {
        kit.replies.put(HOME_PATH, home("List", "Any book", "male"));
        Activity home = openHome();
        awaitRows(home, AppDriver.app().getString(R.string.novel_home_my_bookshelf));
        home.findViewById(R.id.btn_more_books).performClick();
        // Casts whatever the home started next; a different activity would fail the cast.
        return (NovelBookshelfActivity) AppDriver.start(shadowOf(home).getNextStartedActivity());
    }

    private static String label(Activity shelf, int id) {
        return ((TextView) shelf.findViewById(id)).getText().toString();
    }

    @Test
    public void theBookshelfShowsTheReaderPagesShelfAndABookOpensTheReader() throws Exception {
        NovelBookshelfActivity shelf = openShelf();
        readerPageAnswers(shelf, shelf("s1", "Old Tales", 3, "s2", "River Song", 0));
        String grid = rows(shelf);
        assertTrue(grid, grid.contains("[Old Tales]") && grid.contains("[River Song]"));
        tap(shelf, "River Song");
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(NovelReadActivity.class.getName(), reader.getComponent().getClassName());
        // The reader's extra_url must start with an address for book "s2", chapter path "/1".
        assertTrue(reader.getStringExtra("extra_url").startsWith("http://m.zhuishushenqi.com/book/s2/1"));
        // The tapped book is stored and comes first in getAll.
        assertEquals("s2", BookshelfDao.getInstance().getAll().get(0).id);
    }

    @Test
    public void booksDeletedInEditModeStayOffTheShelf() throws Exception {
        String pageShelf = shelf("s1", "Old Tales", 3, "s2", "River Song", 0);
        NovelBookshelfActivity shelf = openShelf();
        readerPageAnswers(shelf, pageShelf);
        shelf.findViewById(R.id.tv_bookshelf_editor).performClick();
        assertEquals(AppDriver.app().getString(R.string.novel_book_shelf_edit_title), label(shelf, R.id.tv_bookshelf_title));
        shelf.findViewById(R.id.tv_bookshelf_check_all).performClick();
        // After check-all, the delete label is formatted with the count 2.
        assertEquals(AppDriver.app().getString(R.string.novel_book_shelf_del_and_count, 2), label(shelf, R.id.tv_bookshelf_delete));
        shelf.findViewById(R.id.tv_bookshelf_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ShadowLooper.idleMainLooper();
        // After the confirmed delete, the title returns to the plain shelf title, so edit mode has
        // ended.
        assertEquals(AppDriver.app().getString(R.string.novel_book_shelf), label(shelf, R.id.tv_bookshelf_title));
        assertFalse(rows(shelf).contains("Old Tales"));

        // Feeding the same two-book shelf again, and then to a new shelf page, must not bring the
        // deleted books back.
        readerPageAnswers(shelf, pageShelf);
        assertFalse(rows(shelf).contains("Old Tales"));
        shelf.finish();
        NovelBookshelfActivity again = openShelf();
        readerPageAnswers(again, pageShelf);
        String grid = rows(again);
        assertFalse(grid, grid.contains("Old Tales") || grid.contains("River Song"));
    }

    @Test
    public void loggedInTheServersShelfShowsAndADeleteIsSentToIt() throws Exception {
        // With this token saved, the shelf loads from /V10/novelInfo/bookshelf, and the token is
        // sent as token=tok-1.
        PreferenceUtils.putString(AppDriver.app(), "novels_token", "tok-1");
        kit.replies.put("/V10/novelInfo/bookshelf", "{\"ok\":true,\"bookshelf\":[{\"_id\":\"r1\",\"title\":\"Cloud Road\"},"
                + "{\"_id\":\"r2\",\"title\":\"Deep Sea\"}]}");
        kit.replies.put("/V10/novelInfo/bookshelfDelete", "{\"ok\":true}");
        NovelBookshelfActivity shelf = openShelf();
        awaitRows(shelf, "Deep Sea");
        assertTrue(kit.awaitRequest("/V10/novelInfo/bookshelf").contains("token=tok-1"));

        shelf.findViewById(R.id.tv_bookshelf_editor).performClick();
        // In edit mode a tap selects the book instead of opening the reader.
        tap(shelf, "Cloud Road");
        shelf.findViewById(R.id.tv_bookshelf_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        String sent = kit.awaitRequest("/V10/novelInfo/bookshelfDelete");
        assertTrue(sent, sent.contains("books=r1") && sent.contains("token=tok-1"));
        // The DAO's deleted-book records must empty once the server's delete reply is handled;
        // "r1" must also be gone from getAll and the rows.
        await("removal not confirmed", () -> BookshelfDao.getInstance().queryDeleted().isEmpty());
        assertTrue(BookshelfDao.getInstance().getAll().stream().noneMatch(book -> "r1".equals(book.id)));
        assertFalse(rows(shelf).contains("Cloud Road"));
    }
}
