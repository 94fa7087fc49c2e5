/*
 * Serves the switch list from a MockWebServer whose dispatcher returns the answer field for
 * /V30/switchList/index and a 404 for anything else. The tests then check where the app keeps the
 * result: the switch_list entry in the KV store, preferences such as sp_can_use_speech_search and
 * sp_show_hot_search, and SwitchListManager. A test sets answer before the load it should affect.
 * The first test shows that the voice-search switch takes effect on the next start, not on the
 * start that fetched it.
 */
package com.veltetor.switchlist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.StartJobs;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.kvstore.KVStoreEntity;
import com.veltetor.kvstore.KVStoreManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feature switches from the server, kept in the KV store and the preferences, read on the next start. */
@RunWith(RobolectricTestRunner.class)
public class SwitchListTest {
    private MockWebServer server;
    /**
     * Set on the test thread and read on the server's dispatch thread.
     */
    private volatile String answer;

    @Before
    public void serve() throws Exception {
        server = StartJobs.server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                boolean switches = request.getPath().startsWith("/V30/switchList/index");
                return switches ? new MockResponse().setBody(answer) : new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void stop() throws Exception {
        StartJobs.stop(server);
    }

    /**
     * Returns null while no switch_list entry is stored.
     */
    private static String stored() {
        KVStoreEntity entity = KVStoreManager.getInstance().findByKey("switch_list");
        return entity == null ? null : entity.getValue();
    }

    @Test
    public void voiceSearchSwitchedOffByTheServerIsGoneOnTheNextStart() throws Exception {
        answer = "{\"stat\":1,\"data\":{\"notificationBarSwitch\":1,\"equipmentPermissionSwitch\":1,"
                + "\"voiceSearchSwitch\":{\"status\":0,\"useSearch\":1}}}";
        BrowserActivity first = AppDriver.startBrowser();
        // The first start still shows the speech icon; the fetched status 0 only reaches the
        // preference afterwards.
        assertTrue(first.findViewById(R.id.home_speech_icon).isShown());
        assertTrue(StartJobs.await(() -> PreferenceUtils.getInt(AppDriver.app(), "sp_can_use_speech_search", 1) == 0));
        // The reply's whole data object is stored, including switches unrelated to voice search.
        assertTrue(stored(), stored().contains("\"equipmentPermissionSwitch\":1"));
        assertTrue(SwitchListManager.isEquipmentPermissionOn());

        // A second launcher start reads the stored switches, so the icon is gone.
        BrowserActivity next = (BrowserActivity) AppDriver.start(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(AppDriver.app(), BrowserActivity.class));
        assertFalse(next.findViewById(R.id.home_speech_icon).isShown());
        assertFalse(SwitchListManager.canUseSpeechSearch());
    }

    @Test
    public void aNewListReplacesTheStoredOne() throws Exception {
        StartJobs.agreed();
        answer = "{\"stat\":1,\"data\":{\"notificationBarSwitch\":0}}";
        SwitchListLoader.loadSwitchList();
        // Waits until the first list is stored before changing the answer, so the second load is
        // the one that replaces it.
        assertTrue(StartJobs.await(() -> stored() != null && stored().contains("\"notificationBarSwitch\":0")));
        answer = "{\"stat\":1,\"data\":{\"notificationBarSwitch\":1,\"h5Search\":{\"searchPageSwitch\":1}}}";
        SwitchListLoader.loadSwitchList();
        // h5Search.searchPageSwitch 1 sets sp_show_hot_search to 1 and creates the
        // hot_search_open_browser entry, while switch_list now holds notificationBarSwitch 1.
        assertTrue(StartJobs.await(() -> PreferenceUtils.getInt(AppDriver.app(), "sp_show_hot_search", 0) == 1));
        assertTrue(stored(), stored().contains("\"notificationBarSwitch\":1"));
        assertNotNull(KVStoreManager.getInstance().findByKey("hot_search_open_browser"));
    }
}
