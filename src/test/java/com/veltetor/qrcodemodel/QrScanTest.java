/*
 * Drives the QR scanner screen end to end under Robolectric. Each test opens the scanner from the
 * browser's home page with the camera permission granted. It then feeds the scanner a generated QR
 * picture through the content picker or a synthetic preview frame through the shadowed camera, and
 * checks where the result lands. Picture files are drawn with zxing's QRCodeWriter and written by
 * ImageIO into the app's cache directory, while camera frames are built directly as NV21 byte
 * arrays. Results are read back through Pages (the current page's last loaded URL, the latest
 * toast) and AppDriver's screen text.
 */
package com.veltetor.qrcodemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltetor.AppDriver;
import com.veltetor.BrowserActivity;
import com.veltetor.R;
import com.veltetor.webframe.Pages;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/** QR scan: a picture file picked from the scanner, the text result screen, and the camera. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    /**
     * Static because JUnit makes a new instance for each test method. Its value after the
     * increment is the number of seconds the looper idles before the scan tap, so it grows by one
     * with each test run.
     */
    private static int scannersOpened;
    private BrowserActivity browser;

    /** The home page's scan button: camera permission, then the scanner screen. */
    private QRActivity openScanner() throws Exception {
        browser = AppDriver.startBrowser();
        // Granted on the shadow application before the tap, so the scan button's camera check
        // finds the permission already held.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        // A tap within half a second of the last one counts as a double tap. The last tap is kept in a
        // static, which outlives the test while the clock starts again: each test taps a second later.
        ShadowLooper.idleMainLooper(++scannersOpened, TimeUnit.SECONDS);
        browser.findViewById(R.id.qr_scan_img).performClick();
        // Runs what the click posted, so the start requests are recorded on the browser's shadow
        // before the loop reads them.
        ShadowLooper.idleMainLooper();
        Intent started;
        // Each getNextStartedActivity call removes one recorded intent. If the queue empties
        // before an intent with a component turns up, the null return makes getComponent throw and
        // the test fails there.
        do {
            started = shadowOf(browser).getNextStartedActivity();
        } while (started.getComponent() == null); // the start's permission requests come first
        QRActivity scanner = (QRActivity) AppDriver.start(started);
        // Advances the looper clock a second so work the scanner posted while starting runs before
        // a test acts on it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return scanner;
    }

    /** A PNG of a QR code holding the text, made with zxing's writer. */
    private static File qrPng(String text) throws Exception {
        // The code is scaled to fill the requested 300 by 300 size, so one matrix cell maps to one
        // image pixel in the loop below.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set cells become black pixels and clear cells white, giving a plain two-tone
                // picture the decoder can read.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The name comes from the text's hash, so different texts get different files. For
        // example, a hash of -5 gives "qr-5.png"; Math.abs only keeps the minus sign out.
        File file = new File(AppDriver.app().getCacheDir(), "qr-" + Math.abs(text.hashCode()) + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** "Local photo" in the scanner, then the picker answers with the file. */
    private static void pickPicture(QRActivity scanner, File file) throws Exception {
        scanner.findViewById(R.id.qr_local_phone).performClick();
        ShadowLooper.idleMainLooper();
        // The scanner starts the picker for a result. The two checks pin it to GET_CONTENT with
        // any image type.
        ShadowActivity.IntentForResult picker = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // Answers the pending request as if the user had picked the file, handing its file URI to
        // the scanner's result handling. Reading the picture then goes on without the test
        // waiting.
        shadowOf(scanner).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aPictureOfAnAddressCodeOpensTheAddressInTheBrowser() throws Exception {
        QRActivity scanner = openScanner();
        pickPicture(scanner, qrPng("http://shop.example/item/9"));

        // Polls until the scanner closes itself; only then is the decoded address expected as the
        // current page's last load.
        assertTrue(Pages.await(scanner::isFinishing));
        assertEquals("http://shop.example/item/9", Pages.lastLoaded(Pages.current()));
    }

    @Test
    public void aPictureOfTextShowsTheTextToSearchOrCopy() throws Exception {
        QRActivity scanner = openScanner();
        pickPicture(scanner, qrPng("green tea 250g"));
        // Waits for the text result layout to appear. The screen dump writes each shown text
        // between square brackets, which the next check relies on.
        assertTrue(Pages.await(() -> scanner.findViewById(R.id.qr_result_text) != null));
        assertTrue(AppDriver.screen(scanner), AppDriver.screen(scanner).contains("[green tea 250g]"));

        // Copy puts the raw decoded text on the clipboard and closes the scanner.
        scanner.findViewById(R.id.qr_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) AppDriver.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("green tea 250g", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aPictureWithoutACodeSaysSoAndTheScannerStays() throws Exception {
        QRActivity scanner = openScanner();
        // A new TYPE_INT_RGB image starts with every pixel zero, so the saved PNG is plain black
        // with nothing to decode.
        BufferedImage blank = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        File file = new File(AppDriver.app().getCacheDir(), "blank.png");
        ImageIO.write(blank, "png", file);
        pickPicture(scanner, file);

        // The error string is wrapped in brackets the same way Pages.toast reports the latest
        // toast's text.
        assertTrue(Pages.await(() -> ("[" + scanner.getString(R.string.qr_msg_error_pic) + "]").equals(Pages.toast())));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void leavingTheScannerBeforeAPictureIsReadDoesNotCrash() throws Exception {
        QRActivity scanner = openScanner();
        pickPicture(scanner, qrPng("http://shop.example/late"));
        // A full back press is sent as a down event then an up event while the picked picture is
        // still being read.
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        scanner.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(scanner.isFinishing());
        // The system destroys the finished screen; the picture is still being read meanwhile.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(scanner);
        // Forty rounds of 50 ms give the background reader about two seconds of wall time, running
        // the main looper after each sleep.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(); // runs the reader's answer, which must not crash
        }
    }

    @Test
    public void theCameraPreviewReadsAnAddressCodeAndOpensIt() throws Exception {
        QRActivity scanner = openScanner();
        SurfaceView preview = scanner.findViewById(R.id.qr_preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder does not fire its callbacks by itself. Calling surfaceCreated on each
        // registered one makes the scanner open the camera and start its preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // CameraManager keeps its camera in a private field named "camera", read here by
        // reflection from the instance CameraManager.getInstance returns for this screen.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.getInstance(scanner));
        assertTrue(shadowOf(camera).isPreviewing());

        // The frame is built at the camera's own preview size so its length fits the width and
        // height the decoder reads it with.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The shadow camera hands the bytes to whatever preview callback the scanner registered,
        // as a real preview frame would be.
        shadowOf(camera).invokePreviewCallback(frame("http://shop.example/camera", size.width, size.height));
        assertTrue(Pages.await(scanner::isFinishing));
        assertEquals("http://shop.example/camera", Pages.lastLoaded(Pages.current()));
    }

    /** A camera preview frame (NV21, landscape) that shows the QR code of the text in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // Three quarters of the shorter edge. For example, a 640 by 480 preview gives a side of
        // 360.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luminance plane followed by a half-resolution interleaved chroma
        // plane, so 640 by 480 needs 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 0xFF);
        // Chroma bytes of 128 carry no colour, leaving a grey-scale picture that is white except
        // where modules are drawn.
        java.util.Arrays.fill(data, width * height, data.length, (byte) 128);
        // Centres the code: (640 - 360) / 2 = 140 columns from the left and (480 - 360) / 2 = 60
        // rows from the top.
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    // Dark cells write luminance 0 into the Y plane only, at row top + y and
                    // column left + x.
                    data[(top + y) * width + left + x] = 0;
                }
            }
        }
        return data;
    }
}
