/*
 * Runs CloudRuleManager against a local MockWebServer. StartJobs.server points the app's HTTP base
 * at that server, and StartJobs.stop removes the override afterwards. The dispatcher serves the
 * per-test rule list and, by path prefix, the rule file bodies, recording every path it sees. Each
 * list entry is built by rule() with a real MD5 of chosen content, so a test can make a download
 * match or mismatch. Tests then wait, through StartJobs.await, for the white-site, ad-block and
 * night-mode managers to switch to the new versions.
 */
package com.veltetor.cloudrule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltetor.AppDriver;
import com.veltetor.StartJobs;
import com.veltetor.js.adblock.AdBlockManager2;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rule list from the server; each changed rule file is downloaded, checked by md5 and put to use.
 * Rule files download one after another, in the list's order.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRuleManagerTest {
    /**
     * The body served for /rules/white. Its lines hold the domains the white-site check should
     * accept.
     */
    private static final String SITES = "good.example\nfine.example\n";
    private static final String NIGHT = "document.body.style.background='#222';";
    /**
     * The dispatcher adds to this list on the server's thread while the test reads it, hence the
     * copy-on-write list.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    /**
     * Each test sets this list body before CloudRuleManager.init, and the dispatcher reads it on
     * every list request.
     */
    private String list;

    @Before
    public void serve() throws Exception {
        // Agreement comes first, so setup requests made during it are sent before the local server
        // exists.
        StartJobs.agreed();
        server = StartJobs.server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                if (path.startsWith("/V30/cloudRule/whiteDomain")) {
                    return new MockResponse().setBody(list);
                }
                // Any other path, including /rules/abp, gets the body ||ads.example^. A list entry
                // whose MD5 was computed from different text therefore fails its check.
                String file = path.startsWith("/rules/white") ? SITES : path.startsWith("/rules/night") ? NIGHT : "||ads.example^";
                return new MockResponse().setBody(file);
            }
        });
    }

    @After
    public void stop() throws Exception {
        StartJobs.stop(server);
    }

    /**
     * The MD5 is written as 32 lowercase hex digits; %032x keeps the leading zeros that BigInteger
     * would drop. The url points at this test's server.
     */
    private String rule(String name, String version, String file, String content) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        return "{\"name\":\"" + name + "\",\"version\":\"" + version + "\",\"url\":\"" + server.url("/rules/" + file)
                + "\",\"md5\":\"" + String.format("%032x", new BigInteger(1, digest)) + "\"}";
    }

    @Test
    public void aNewWhiteListIsDownloadedAndUsedAndAFileWithTheWrongMd5IsDropped() throws Exception {
        // The abp entry's MD5 is taken from "other rules" while the served body is ||ads.example^,
        // so that file is downloaded and rejected. The white list that follows it still loads.
        list = "{\"stat\":1,\"data\":[" + rule("abp_rule", "3", "abp", "other rules") + ","
                + rule("white_domain", "7", "white", SITES) + "]}";
        assertFalse(WhiteSitesManager.isWhiteSite("http://good.example/page"));
        CloudRuleManager.init();
        assertTrue(StartJobs.await(() -> WhiteSitesManager.isWhiteSite("http://good.example/page")));
        assertEquals("7", WhiteSitesManager.getSavedVersion());
        assertTrue(paths.contains("/rules/abp"));
        // The rejected file is neither saved as the ad-block rules nor recorded under version 3.
        assertFalse(new File(AppDriver.app().getFilesDir(), "libadblockrules.txt").exists());
        assertFalse("3".equals(AdBlockManager2.getAbpVersion()));
    }

    @Test
    public void aRuleWhoseVersionIsUnchangedIsNotFetchedAgain() throws Exception {
        list = "{\"stat\":1,\"data\":[" + rule("white_domain", "7", "white", SITES) + ","
                + rule("abp_rule", "3", "abp", "||ads.example^") + "]}";
        // The saved version 7 equals the listed one, so the white file is skipped. The abp entry
        // after it is still fetched and applied.
        WhiteSitesManager.saveVersion("7");
        CloudRuleManager.init();
        assertTrue(StartJobs.await(() -> "3".equals(AdBlockManager2.getAbpVersion())));
        assertFalse(paths.contains("/rules/white"));
    }

    @Test
    public void aNewNightModeScriptIsUsedAndTheOldFileRemoved() throws Exception {
        // An empty file under the name that buildFileName gives version 1 stands for the script
        // already in use.
        File old = new File(AppDriver.app().getFilesDir(), NightModeManager.buildFileName("1"));
        new FileOutputStream(old).close();
        NightModeManager.saveScriptVersion("1");
        list = "{\"stat\":1,\"data\":[" + rule("night_mode", "2", "night", NIGHT) + "]}";
        CloudRuleManager.init();
        assertTrue(StartJobs.await(() -> "2".equals(NightModeManager.getSavedScriptVersion()) && !old.exists()));
        // The script is compared after trimming, so only its content has to match the served body.
        assertEquals(NIGHT, NightModeManager.getScript().trim());
    }
}
