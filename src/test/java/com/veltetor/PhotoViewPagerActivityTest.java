package com.veltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;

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

import uk.co.senab.photoview.PhotoView;

/** The picture viewer: pages of pictures, a tap hides the title bar, Save keeps the shown picture. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewPagerActivityTest {
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Before
    public void agreed() throws Exception {
        StartJobs.agreed();
    }

    static PhotoViewPagerActivity open(boolean showDownload, String... urls) throws Exception {
        return (PhotoViewPagerActivity) AppDriver.start(new Intent(AppDriver.app(), PhotoViewPagerActivity.class)
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(urls)))
                .putExtra("position", urls.length - 1).putExtra("isShowDownload", showDownload));
    }

    @Test
    public void showsThePicturesAndSavesTheOneOnScreen() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(Base64.decode(PNG, Base64.DEFAULT))));
        server.enqueue(new MockResponse().setBody(new Buffer().write(Base64.decode(PNG, Base64.DEFAULT))));
        server.start();
        String shown = server.url("/pic2.png").toString();
        try {
            PhotoViewPagerActivity viewer = open(true, server.url("/pic1.png").toString(), shown);
            ViewPager pager = viewer.findViewById(R.id.imgviewpage);
            assertEquals(2, pager.getAdapter().getCount());
            assertEquals(1, pager.getCurrentItem());
            assertTrue(StartJobs.await(() -> ImageLoader.getInstance(viewer).getCachedBitmap(viewer, "", shown) != null));

            View titleBar = viewer.findViewById(R.id.toptitlebar);
            PhotoView photo = (PhotoView) pager.getChildAt(0);
            photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
            assertFalse(titleBar.isShown());
            photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
            assertTrue(titleBar.isShown());

            viewer.findViewById(R.id.downlaodbtn).performClick();
            assertEquals(viewer.getString(R.string.photo_saved), StartJobs.toast());
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic2.png");
            assertTrue(saved.length() > 0);
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void saveIsHiddenUnlessAskedFor() throws Exception {
        assertFalse(open(false, "http://img.example/1.jpg").findViewById(R.id.downlaodbtn).isShown());
    }
}
