/*
 * Serves a task switch answer naming two zips. The menu zip's announced md5 is computed from its
 * own bytes; the task-center zip is announced with an md5 it does not have. The menu page must end
 * up unpacked into a folder named after its md5, with its online URL stored. The task page must
 * raise net_zip_md5_not_match, leave taskcentercache empty, and keep its asset md5, path and
 * default URL. HomeServer.await polls each outcome for up to five seconds while running the main
 * looper.
 */
package com.veltetor.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltetor.AppDriver;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.Md5Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The offline H5 zips (ZipResourceManager): the task switch answer names a newer zip for each page;
 * it is downloaded, and unpacked only when its md5 is the one announced.
 */
@RunWith(RobolectricTestRunner.class)
public class H5ZipUpdateTest {
    @Test
    public void aNewerMenuZipReplacesThePageAndAZipWithAnotherMd5IsRefused() throws Exception {
        // Each zip holds one HTML entry. Only the menu's md5 is taken from its bytes, so only the
        // menu zip can pass the check.
        byte[] menu = zip("menu.html", "<html><body>Mine v2</body></html>");
        byte[] task = zip("task.html", "<html><body>Tasks v2</body></html>");
        String menuMd5 = Md5Utils.getStreamMd5(new ByteArrayInputStream(menu));
        String switches = "{\"stat\":1,\"data\":{"
                + "\"myMenuH5Switch\":{\"md5\":\"" + menuMd5 + "\",\"downloadUrl\":\"http://admin.example/h5/menu2.zip\","
                + "\"onlineUrl\":\"http://admin.example/h5/menu2.html\"},"
                + "\"taskCenterH5Switch\":{\"md5\":\"0123456789abcdef0123456789abcdef\","
                + "\"downloadUrl\":\"http://taskcenter.example/h5/task2.zip\"}}}";
        // HomeServer dispatches on the request path alone, so each answer is registered by path
        // only, whatever host the switch answer names.
        HomeServer server = new HomeServer().answer("/V30/apiTask/switch", switches)
                .answer("/h5/menu2.zip", menu).answer("/h5/task2.zip", task);
        try {
            AppDriver.startBrowser();
            final OfflineWebResource menuPage = OfflineWebResource.getInstance();
            // The stored md5 changing to the menu zip's md5 marks that zip as downloaded, checked
            // and unpacked.
            assertTrue(HomeServer.await(() -> menuMd5.equals(menuPage.getStoredMd5())));
            File html = new File(menuPage.getHtmlPath());
            // The unpacked page lives in a directory named after the zip's md5.
            assertEquals(menuMd5, html.getParentFile().getName());
            assertEquals("<html><body>Mine v2</body></html>", new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8));
            assertEquals("http://admin.example/h5/menu2.html", menuPage.getRemoteUrl());

            TaskCenterResManager taskPage = TaskCenterResManager.getInstance();
            final File downloads = new File(AppDriver.app().getFilesDir(), "taskcentercache");
            // The refused task zip is reported through this stats event. After it, the download
            // cache must hold no files.
            assertTrue(HomeServer.await(() -> StatsReporter.getRecordedEvents().stream()
                    .anyMatch(event -> "net_zip_md5_not_match".equals(event.id))));
            assertEquals(0, downloads.list().length);
            // Refused, the task page stays on its bundled asset: the stored md5, html path and
            // remote URL all match the asset values.
            assertEquals(taskPage.getAssetMd5(), taskPage.getStoredMd5());
            assertTrue(taskPage.getHtmlPath(), taskPage.getHtmlPath().endsWith(taskPage.getAssetMd5() + "/task.html"));
            assertEquals(taskPage.getDefaultUrl(), taskPage.getRemoteUrl());
        } finally {
            server.stop();
        }
    }

    /**
     * Builds an in-memory zip with a single UTF-8 entry. Closing the stream in try-with-resources
     * finishes the archive before its bytes are taken.
     */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }
}
