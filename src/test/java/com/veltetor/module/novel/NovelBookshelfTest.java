package com.veltetor.module.novel;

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
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The novel bookshelf: the reader page's shelf, a tap on a book, edit and delete, and the server's shelf once logged in. */
@RunWith(RobolectricTestRunner.class)
public class NovelBookshelfTest {
    private NovelKit kit;

    @Before
    public void setUp() throws Exception {
        kit = new NovelKit();
        BookshelfDao.getInstance().clear();
    }

    @After
    public void tearDown() throws Exception {
        kit.stop();
    }

    /** The bookshelf as the novel home's "more" button opens it. */
    private Activity openShelf() throws Exception {
        kit.replies.put(NovelKit.HOME_PATH, NovelKit.home("List", "Any book", "male"));
        Activity home = NovelKit.openHome();
        NovelKit.awaitRows(home, AppDriver.app().getString(R.string.novel_home_my_bookshelf));
        home.findViewById(R.id.btn_more_books).performClick();
        Activity shelf = AppDriver.start(shadowOf(home).getNextStartedActivity());
        assertEquals(NovelBookshelfActivity.class, shelf.getClass());
        return shelf;
    }

    private static String label(Activity shelf, int id) {
        return ((TextView) shelf.findViewById(id)).getText().toString();
    }

    @Test
    public void theBookshelfShowsTheReaderPagesShelf() throws Exception {
        Activity shelf = openShelf();
        NovelKit.readerPageAnswers(shelf, NovelKit.shelf("s1", "Old Tales", 3, "s2", "River Song", 0));
        String grid = NovelKit.rows(shelf);
        assertTrue(grid, grid.contains("[Old Tales]"));
        assertTrue(grid, grid.contains("[River Song]"));
    }

    @Test
    public void aBookOpensTheReaderAtItsChapterAndComesFirst() throws Exception {
        Activity shelf = openShelf();
        NovelKit.readerPageAnswers(shelf, NovelKit.shelf("s1", "Old Tales", 3, "s2", "River Song", 0));
        NovelKit.tap(shelf, "River Song");
        Intent reader = shadowOf(shelf).getNextStartedActivity();
        assertEquals(NovelReadActivity.class.getName(), reader.getComponent().getClassName());
        assertTrue(reader.getStringExtra("extra_url").startsWith("http://m.zhuishushenqi.com/book/s2/1"));
        assertEquals("s2", BookshelfDao.getInstance().getAll().get(0).id);
        NovelKit.tap(shelf, "Old Tales");
        assertTrue(shadowOf(shelf).getNextStartedActivity().getStringExtra("extra_url")
                .startsWith("http://m.zhuishushenqi.com/book/s1/3"));
    }

    @Test
    public void booksDeletedInEditModeStayOffTheShelf() throws Exception {
        String pageShelf = NovelKit.shelf("s1", "Old Tales", 3, "s2", "River Song", 0);
        Activity shelf = openShelf();
        NovelKit.readerPageAnswers(shelf, pageShelf);
        shelf.findViewById(R.id.tv_bookshelf_editor).performClick();
        assertEquals(AppDriver.app().getString(R.string.novel_book_shelf_edit_title), label(shelf, R.id.tv_bookshelf_title));
        shelf.findViewById(R.id.tv_bookshelf_check_all).performClick();
        assertEquals(AppDriver.app().getString(R.string.novel_book_shelf_del_and_count, 2), label(shelf, R.id.tv_bookshelf_delete));
        shelf.findViewById(R.id.tv_bookshelf_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AppDriver.app().getString(R.string.novel_book_shelf), label(shelf, R.id.tv_bookshelf_title));
        assertFalse(NovelKit.rows(shelf).contains("Old Tales"));

        NovelKit.readerPageAnswers(shelf, pageShelf);
        assertFalse(NovelKit.rows(shelf).contains("Old Tales"));
        shelf.finish();
        Activity again = openShelf();
        NovelKit.readerPageAnswers(again, pageShelf);
        String grid = NovelKit.rows(again);
        assertFalse(grid, grid.contains("Old Tales") || grid.contains("River Song"));
    }

    @Test
    public void loggedInTheServersShelfShowsAndADeleteIsSentToIt() throws Exception {
        PreferenceUtils.putString(AppDriver.app(), "novels_token", "tok-1");
        kit.replies.put("/V10/novelInfo/bookshelf", "{\"ok\":true,\"bookshelf\":[{\"_id\":\"r1\",\"title\":\"Cloud Road\"},"
                + "{\"_id\":\"r2\",\"title\":\"Deep Sea\"}]}");
        kit.replies.put("/V10/novelInfo/bookshelfDelete", "{\"ok\":true}");
        Activity shelf = openShelf();
        NovelKit.awaitRows(shelf, "Deep Sea");
        assertTrue(kit.awaitRequest("/V10/novelInfo/bookshelf").getBody().readUtf8().contains("token=tok-1"));

        shelf.findViewById(R.id.tv_bookshelf_editor).performClick();
        NovelKit.tap(shelf, "Cloud Road");
        shelf.findViewById(R.id.tv_bookshelf_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        String sent = kit.awaitRequest("/V10/novelInfo/bookshelfDelete").getBody().readUtf8();
        assertTrue(sent, sent.contains("books=r1") && sent.contains("token=tok-1"));
        NovelKit.await("removal not confirmed", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BookshelfDao.getInstance().queryDeleted().isEmpty();
            }
        });
        for (NovelsBookshelfEntity book : BookshelfDao.getInstance().getAll()) {
            assertFalse(book.id.equals("r1"));
        }
        assertFalse(NovelKit.rows(shelf).contains("Cloud Road"));
    }
}
