/*
 * Opens the novel home from the browser's entry and checks that its list renders the server's
 * reply and that the request asks for the male edition. A NovelKit serves the home reply, and the
 * test follows the activity the tap starts.
 */
package com.veltetor.module.novel;

import static com.veltetor.module.novel.NovelKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page's Novels entry opens the novel home, whose rows come from the novel server. */
@RunWith(RobolectricTestRunner.class)
public class NovelHomeTest {
    @Test
    public void homeNovelEntryShowsTheServersRows() throws Exception {
        NovelKit kit = new NovelKit();
        String recommended = AppDriver.app().getString(R.string.novel_recommendation_boy);
        // The reply is set before the browser starts so the first home request already finds it.
        kit.replies.put(HOME_PATH, home(recommended, "Sword of the North", "male"));
        BrowserActivity browser = AppDriver.startBrowser();
        // Taps the browser's entry labelled with this text; the click reaches the nearest
        // clickable ancestor.
        tap(browser, "小说");
        Activity novels = AppDriver.next(browser);
        assertEquals(NovelHomeActivity.class, novels.getClass());

        awaitRows(novels, "Sword of the North");
        String rows = rows(novels);
        // The notice, the channel entry and the book list's title each come out as a bracketed
        // text in the rows.
        assertTrue(rows, rows.contains("[Free reading week]"));
        assertTrue(rows, rows.contains("[Rankings]"));
        assertTrue(rows, rows.contains("[" + recommended + "]"));
        assertTrue(kit.awaitRequest(HOME_PATH).contains("gender=male"));
        kit.stop();
    }
}
