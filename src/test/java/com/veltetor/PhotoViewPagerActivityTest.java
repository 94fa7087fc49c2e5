/*
 * Opens PhotoViewPagerActivity with a list of picture addresses served by a local MockWebServer
 * and checks paging, title bar toggling, the save button and ImageLoader's cache. open() passes
 * the addresses, selects the last one and sets whether Save is shown; loads are awaited by polling
 * the cache for the address. The saving test denies storage first so the rationale dialog and
 * permission answer run before the toast and the saved file are checked. Each test first marks the
 * user agreement as accepted.
 */
package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.veltetor.base.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import uk.co.senab.photoview.PhotoView;

/** The picture viewer: pages of pictures, a tap hides the title bar, Save asks for storage and keeps the picture. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewPagerActivityTest {
    @Before
    public void agreed() throws Exception {
        StartJobs.agreed();
    }

    /**
     * The position extra is the last index, so with two addresses the viewer opens on the second
     * picture.
     */
    private static PhotoViewPagerActivity open(boolean showDownload, String... urls) throws Exception {
        return (PhotoViewPagerActivity) AppDriver.start(new Intent(AppDriver.app(), PhotoViewPagerActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(urls)))
                .putExtra("position", urls.length - 1).putExtra("isShowDownload", showDownload));
    }

    @Test
    public void showsThePicturesAndSavesTheOneOnScreen() throws Exception {
        MockWebServer server = new MockWebServer();
        // MockWebServer answers queued responses in order, whatever the path, so two pictures need
        // two queued bodies.
        for (int i = 0; i < 2; i++) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(StartJobs.PNG)));
        }
        server.start();
        String shown = server.url("/pic2.png").toString();
        try {
            PhotoViewPagerActivity viewer = open(true, server.url("/pic1.png").toString(), shown);
            ViewPager pager = viewer.findViewById(R.id.imgviewpage);
            assertEquals(2, pager.getAdapter().getCount());
            // Index 1 is the second address, the one that open() selected as position.
            assertEquals(1, pager.getCurrentItem());
            // The cache is looked up with an empty first key and the full address; a non-null
            // bitmap shows the picture arrived.
            assertTrue(StartJobs.await(() -> ImageLoader.getInstance(viewer).getCachedBitmap(viewer, "", shown) != null));

            View titleBar = viewer.findViewById(R.id.toptitlebar);
            PhotoView photo = (PhotoView) pager.getChildAt(0);
            // A first tap hides the title bar and a second tap shows it again.
            photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
            assertFalse(titleBar.isShown());
            photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
            assertTrue(titleBar.isShown());

            // Denied so that Save must go through the runtime permission flow rather than saving
            // at once.
            shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            viewer.findViewById(R.id.downlaodbtn).performClick();
            ShadowLooper.idleMainLooper();
            // Confirms the warning dialog shown before the system permission request.
            StartJobs.dialogView(viewer, R.id.pms_runtime_warning_positive_btn).performClick();
            ShadowLooper.idleMainLooper();
            StartJobs.answerPermissions(viewer, true);
            assertEquals(viewer.getString(R.string.photo_saved), StartJobs.toast());
            // The saved file takes its name from the last segment of the address, pic2.png, in the
            // public Pictures folder.
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic2.png");
            assertTrue(saved.length() > 0);
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aShownPictureStaysSavableAfterItsViewLetsGoOfIt() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(StartJobs.PNG)));
        server.start();
        String shown = server.url("/pic3.png").toString();
        try {
            PhotoViewPagerActivity viewer = open(true, shown);
            assertTrue(StartJobs.await(() -> ImageLoader.getInstance(viewer).getCachedBitmap(viewer, "", shown) != null));
            ViewPager pager = viewer.findViewById(R.id.imgviewpage);
            // Glide releases its hold on the bitmap here, and onLowMemory trims caches, so a
            // bitmap still shared with Glide could be recycled.
            Glide.with(viewer).clear(pager.getChildAt(0));
            AppDriver.app().onLowMemory();
            // The cached bitmap must outlive both steps for Save to still work.
            assertFalse(ImageLoader.getInstance(viewer).getCachedBitmap(viewer, "", shown).isRecycled());
            viewer.findViewById(R.id.downlaodbtn).performClick();
            assertEquals(viewer.getString(R.string.photo_saved), StartJobs.toast());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void aPictureAddressWithoutSchemeIsFetchedOverHttp() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(StartJobs.PNG)));
        server.start();
        String shown = server.url("/pic4.png").toString();
        try {
            // Dropping "http:" leaves an address starting with "//"; finding it cached under the
            // full http address shows it was fetched over http.
            PhotoViewPagerActivity viewer = open(false, shown.substring("http:".length()));
            assertTrue(StartJobs.await(() -> ImageLoader.getInstance(viewer).getCachedBitmap(viewer, "", shown) != null));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void saveIsHiddenUnlessAskedFor() throws Exception {
        // With isShowDownload false the Save button is not visible.
        assertFalse(open(false, "http://img.example/1.jpg").findViewById(R.id.downlaodbtn).isShown());
    }
}
