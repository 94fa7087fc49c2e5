/*
 * Drives a scan loop between the main thread and a decoding HandlerThread. The constructor sets up
 * the reader, starts the thread and the preview, and asks for the first frame and focus. Each
 * frame is decoded off the main thread and answered with success or failure, and a failure asks
 * for the next frame. After the first result or quitSynchronously, the running flag turns every
 * later message into a no-op.
 */
package com.google.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.fragment.ScanFragment;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the camera scan of a ScanFragment: starts the preview, feeds preview frames one at a time
 * to a decoding thread (zxing's MultiFormatReader) and keeps the camera focusing. A decoded code
 * goes to ScanFragment.handleDecode on the main thread; a frame without one asks for the next.
 */
public class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int AUTO_FOCUS = 4;

    private final ScanFragment fragment;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean running;

    public CaptureActivityHandler(ScanFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper whichever thread constructs it, so handleMessage and the
        // fragment calls run on the main thread.
        super(Looper.getMainLooper());
        this.fragment = fragment;
        this.cameraManager = CameraManager.getInstance(fragment.getActivity());

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        Vector<BarcodeFormat> formats = decodeFormats;
        // Null or empty formats mean seven defaults: QR plus six 1D formats.
        if (formats == null || formats.isEmpty()) {
            formats = new Vector<>();
            formats.add(BarcodeFormat.QR_CODE);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };

        // Set first so the first replies are not dropped. startPreview must come before the
        // requests, which are ignored while the camera is not previewing.
        running = true;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    private void restartPreviewAndDecode() {
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        cameraManager.requestAutoFocus(this, AUTO_FOCUS);
        fragment.drawViewfinder();
    }

    /** Runs on the decoding thread. The frame comes in landscape and is turned to portrait first. */
    private void decode(byte[] data, int width, int height) {
        // Turns the Y plane 90 degrees clockwise: pixel (x, y) of a width-wide frame lands at row
        // x, column height-1-y of a height-wide one. With width 4 and height 3, (1, 0) goes to
        // index 1*3+3-0-1 = 5, which is row 1, column 2.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result result = null;
        try {
            // The rotated image is height wide and width tall, so the sizes are passed swapped and
            // the whole frame is the crop.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0,
                    height, width, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // no code in this frame
        } finally {
            // Reset after each attempt so reader state from one frame does not carry into the
            // next.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        switch (msg.what) {
            case DECODE_SUCCEEDED:
                // Cleared first, so after a result no frame is requested and queued focus messages
                // are ignored.
                running = false;
                fragment.handleDecode((Result) msg.obj);
                break;
            case DECODE_FAILED:
                // Keeps only one frame in flight at a time.
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                break;
            case AUTO_FOCUS:
                cameraManager.requestAutoFocus(this, AUTO_FOCUS);
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decoding thread; no result is delivered afterwards. */
    public void quitSynchronously() {
        // Cleared first, so any reply still posted after this is dropped by handleMessage.
        running = false;
        cameraManager.stopPreview();
        decodeHandler.removeCallbacksAndMessages(null);
        decodeThread.quit();
        try {
            // Waits at most half a second. A decode still running after that can only post a
            // reply, and the running check discards it.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }
}
