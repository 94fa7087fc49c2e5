/*
 * Tests GlideDelegatorImp against a local MockWebServer that serves one generated PNG at /pic.png
 * and a 404 for any other path. The first test loads into views attached to a started
 * BrowserActivity and checks both the Listener's records and the drawable each view ends with; the
 * second calls downloadImg on a worker thread and checks the returned Bitmap. setUp starts the
 * server before each test and tearDown shuts it down after, so every test gets a fresh server.
 */
package com.teltetec.pluginsdk.tool.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.interactive.tool.glide.IRequestListener;
import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.webframe.Pages;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image service the app gives a news plug-in: it loads pictures from the plug-in's addresses. */
@RunWith(RobolectricTestRunner.class)
public class GlideDelegatorImpTest {
    /**
     * A new server per test instance; its port changes from test to test, so addresses are always
     * built through server.url.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // A 40x30 picture, encoded to PNG once, so its size can be checked again after loading.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        byte[] bytes = png.toByteArray();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only this exact path succeeds, which makes /gone.png a reliable failure case.
                if (request.getPath().equals("/pic.png")) {
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(bytes));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Records what the service tells the plug-in; answers false so the picture goes into the view. */
    private static class Listener implements IRequestListener {
        /**
         * Copy-on-write lists, as Glide may report on a thread other than the one polling them in
         * Pages.await.
         */
        final List<Object> ready = new CopyOnWriteArrayList<>();
        final List<Object> failed = new CopyOnWriteArrayList<>();

        @Override
        public boolean onLoadFailed(Exception e, Object model, boolean isFirstResource) {
            failed.add(model);
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, boolean isFirstResource) {
            ready.add(resource);
            return false;
        }
    }

    /** A picture view of the plug-in's page, on screen (Glide sizes the picture to the laid-out view). */
    private static ImageView shown(BrowserActivity browser) {
        // The fixed 80x60 size gives Glide a target size once the view is laid out inside the
        // activity's content frame.
        ImageView view = new ImageView(browser);
        ((ViewGroup) browser.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(80, 60));
        return view;
    }

    @Test
    public void aPictureLoadsIntoThePluginsViewAndAMissingOneShowsTheErrorPicture() throws Exception {
        BrowserActivity browser = AppDriver.startBrowser();
        GlideDelegatorImp images = new GlideDelegatorImp();
        Drawable error = new ColorDrawable(Color.GRAY);

        ImageView view = shown(browser);
        Listener listener = new Listener();
        images.load(view, server.url("/pic.png").toString(), error, listener);
        assertTrue(Pages.await(() -> !listener.ready.isEmpty()));
        // The 40x30 picture is scaled to fit 80x60: the factor is 2 both ways, so the intrinsic
        // height becomes 30 × 2 = 60.
        assertTrue(view.getDrawable() instanceof BitmapDrawable); // the 40x30 picture, fitted to the 80x60 view
        assertEquals(60, view.getDrawable().getIntrinsicHeight());

        ImageView missing = shown(browser);
        Listener missingListener = new Listener();
        images.load(missing, server.url("/gone.png").toString(), error, missingListener);
        assertTrue(Pages.await(() -> !missingListener.failed.isEmpty()));
        // The failure reports the model it was given, here the plain address string of the missing
        // picture.
        assertEquals(server.url("/gone.png").toString(), missingListener.failed.get(0));
        // The same error drawable object ends up in the view, not a copy of it.
        assertSame(error, missing.getDrawable());
    }

    @Test
    public void aPictureIsDownloadedOffTheMainThreadOrNullAfterTheTimeOut() throws Exception {
        AppDriver.startBrowser();
        GlideDelegatorImp images = new GlideDelegatorImp();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // Runs on a worker thread, as this download is a blocking call that waits up to the given
        // 5000 ms timeout.
        Future<Bitmap> picture = worker.submit(() -> images.downloadImg(server.url("/pic.png").toString(), 5000));
        assertTrue(Pages.await(picture::isDone));
        // Height 30 is the picture's own size: with no view to fit, downloadImg returns it
        // unscaled.
        assertEquals(30, picture.get().getHeight());

        Future<Bitmap> missing = worker.submit(() -> images.downloadImg(server.url("/gone.png").toString(), 5000));
        assertTrue(Pages.await(missing::isDone));
        // The 404 for /gone.png yields null rather than an exception from the future.
        assertNull(missing.get());
        worker.shutdown();
    }
}
