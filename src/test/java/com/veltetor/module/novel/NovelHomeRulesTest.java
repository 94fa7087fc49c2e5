/*
 * Checks how the novel home behaves against a local server driven through NovelKit: which gender
 * edition it requests, what it shows from the local cache when the server answers 500, how a
 * pull-to-refresh failure is reported, and the reader link a book opens. Each test fills
 * kit.replies before opening the page and clears kit.replies and kit.requests when it wants
 * failures and a fresh request log. The home is always opened through openHome() and its rows are
 * read with awaitRows() and rows().
 */
package com.veltetor.module.novel;

import static com.veltetor.module.novel.NovelKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.veltetor.AppDriver;
import com.veltetor.R;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.database.BookshelfDao;
import com.veltetor.module.novel.model.db.NovelHomeDataEntity;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The novel home's rules: the edition it loads, the cache and the pull when the server fails, links to the reader. */
@RunWith(RobolectricTestRunner.class)
public class NovelHomeRulesTest {
    /**
     * A new kit per test gives each test its own server, replies and request log.
     */
    private NovelKit kit;

    @Before
    public void setUp() throws Exception {
        kit = new NovelKit();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping clears the base-URL override, so a later test's kit can set its own.
        kit.stop();
    }

    /**
     * Resource strings are read from the running app so the reply's list titles match what the
     * page renders.
     */
    private static String title(int id) {
        return AppDriver.app().getString(id);
    }

    @Test
    public void whenTheServerFailsTheLastRowsOfTheEditionShow() throws Exception {
        // The stored gender preference decides which edition the first request asks for.
        PreferenceUtils.putString(AppDriver.app(), "genderType", "female");
        kit.replies.put(HOME_PATH, home(title(R.string.novel_recommendation_girl), "Silver Lake", "female"));
        Activity first = openHome();
        awaitRows(first, "Silver Lake");
        // The cache is written asynchronously, so the test polls the cache for the female edition
        // until its hot node holds the book, before making the server fail.
        await("home page not cached", () -> {
            NovelHomeDataEntity cache = BookshelfDao.getInstance().queryHomeCache("female");
            return cache != null && cache.nodeHot.contains("Silver Lake");
        });

        // With no replies every path gets a 500, and an empty request log means awaitRequest sees
        // only the second page's call.
        kit.replies.clear();
        kit.requests.clear();
        Activity second = openHome();
        assertTrue(kit.awaitRequest(HOME_PATH).contains("gender=female"));
        // The server failed, so the row can only come from the cache stored by the first page.
        awaitRows(second, "Silver Lake");
    }

    @Test
    public void choosingTheGirlsEditionLoadsIt() throws Exception {
        PreferenceUtils.putString(AppDriver.app(), "genderType", "male");
        kit.replies.put(HOME_PATH, home(title(R.string.novel_recommendation_boy), "Iron Fist", "male"));
        Activity home = openHome();
        awaitRows(home, "Iron Fist");
        // Drops the first load's request so the awaited request below is the one the tab click
        // causes.
        kit.requests.clear();

        kit.replies.put(HOME_PATH, home(title(R.string.novel_recommendation_girl), "Moon Garden", "female"));
        home.findViewById(R.id.tv_type_girl).performClick();
        // The click must persist the choice, not only reload the list.
        assertEquals("female", PreferenceUtils.getString(AppDriver.app(), "genderType", "default"));
        assertTrue(kit.awaitRequest(HOME_PATH).contains("gender=female"));
        awaitRows(home, "Moon Garden");
    }

    @Test
    public void aBookOpensTheReaderWithTheChannelParameters() throws Exception {
        PreferenceUtils.putString(AppDriver.app(), "genderType", "male");
        kit.replies.put(HOME_PATH, home(title(R.string.novel_recommendation_boy), "Iron Fist", "male"));
        Activity home = openHome();
        awaitRows(home, "Iron Fist");
        tap(home, "Iron Fist");
        // The shadow records the started intent instead of running the reader, so its extras can
        // be inspected.
        Intent reader = shadowOf(home).getNextStartedActivity();
        assertEquals(NovelReadActivity.class.getName(), reader.getComponent().getClassName());
        String url = reader.getStringExtra("extra_url");
        // The book id b42 comes from home()'s reply; the URL must open chapter 1 of it and carry
        // the promoterId and channelName parameters.
        assertTrue(url, url.startsWith("http://m.zhuishushenqi.com/book/b42/1?promoterId=PROMOTER_ID&channelName=CHANNEL_NAME"));
    }

    @Test
    public void aPullWhileTheServerFailsSaysTheRefreshFailed() throws Exception {
        kit.replies.put(HOME_PATH, home(title(R.string.novel_recommendation_boy), "Iron Fist", "male"));
        Activity home = openHome();
        awaitRows(home, "Iron Fist");
        // From here every request gets a 500.
        kit.replies.clear();
        kit.requests.clear();
        // The first PullToRefreshRecyclerView under the window is the home list.
        PullToRefreshRecyclerView list = views(home.getWindow().getDecorView(), PullToRefreshRecyclerView.class).get(0);
        // The pull only starts when the list is at its top, so it is scrolled there and the looper
        // is run to settle the layout.
        list.getRefreshableView().scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        // The drag goes down at y 100, moves in steps of 30 from 110 to 500 (14 moves) and lifts
        // at 500, about 400 pixels, far enough to trigger a refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 500; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 500, 0));
        // The refresh must actually reach the server, which answers 500.
        kit.awaitRequest(HOME_PATH);
        await("no failure shown", () -> AppDriver.text(list).contains(title(R.string.novel_refresh_fail)));
        // A failed refresh keeps the rows already shown.
        assertTrue(rows(home).contains("Iron Fist"));
    }
}
