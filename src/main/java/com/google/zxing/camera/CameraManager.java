/*
 * Wraps one shared Camera for the scanner. openDriver opens it and binds the preview surface,
 * startPreview must follow before frame or focus requests do anything, and closeDriver stops and
 * releases it. Frame and focus requests are one-shot: each stores a handler that the camera
 * callback takes and clears under this object's lock, so a request yields at most one message.
 * stopPreview clears both handlers, so late callbacks send nothing.
 */
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The scanner's camera (the platform camera API): opens it on the preview surface in portrait,
 * hands single preview frames to the decoder, keeps auto focus going and switches the torch.
 * The framing rect is the square in the middle of the screen where codes are read.
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    private static final long AUTO_FOCUS_INTERVAL = 1500L;

    /**
     * Shared across the process. The context of the first getInstance call is the one kept, and
     * later ones are ignored.
     */
    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private Rect framingRect;
    private Handler previewHandler;
    private int previewMessage;
    private Handler focusHandler;
    private int focusMessage;

    private CameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CameraManager getInstance(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
        return instance;
    }

    /** Opens the back camera on the surface. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // If the camera is already open, only the surface is rebound, so a new surface keeps the
        // same camera.
        if (camera == null) {
            camera = Camera.open();
            // Camera.open gives null on a device with no back camera.
            if (camera == null) {
                throw new IOException("no camera");
            }
            // Turns only the on-screen preview to portrait; frame bytes stay in sensor
            // orientation, which is why CaptureActivityHandler rotates them.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Auto focus is set only when it is listed as supported; otherwise the default mode
            // stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        // Cleared even when not previewing, so a frame or focus callback already queued finds no
        // handler and sends nothing.
        previewHandler = null;
        focusHandler = null;
    }

    /** The next preview frame is sent to the handler as message "what" (data in obj, size in arg1/arg2). */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera == null || !previewing) {
            return;
        }
        previewHandler = handler;
        previewMessage = what;
        // The camera fires this for the next frame only, so each further frame needs a new
        // request.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera frameCamera) {
                Handler target;
                Camera.Size size;
                synchronized (CameraManager.this) {
                    target = previewHandler;
                    previewHandler = null;
                    // Reads the field rather than the callback's camera, so after closeDriver it
                    // is null and nothing is sent.
                    size = camera == null ? null : camera.getParameters().getPreviewSize();
                }
                if (target != null && size != null && data != null) {
                    target.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                }
            }
        });
    }

    /** Focuses, then sends "what" to the handler after a pause so that focusing goes on. */
    public synchronized void requestAutoFocus(Handler handler, int what) {
        if (camera == null || !previewing) {
            return;
        }
        focusHandler = handler;
        focusMessage = what;
        try {
            // Fires once per autoFocus call, and the message is posted 1.5 s later. A receiver
            // that calls this again on that message keeps focusing roughly every focus time plus
            // 1.5 s.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera focusCamera) {
                    Handler target;
                    synchronized (CameraManager.this) {
                        target = focusHandler;
                        focusHandler = null;
                    }
                    if (target != null) {
                        target.sendMessageDelayed(target.obtainMessage(focusMessage), AUTO_FOCUS_INTERVAL);
                    }
                }
            });
        } catch (RuntimeException e) {
            // If autoFocus throws, the failure is only printed and no message follows, so the
            // focus loop ends there.
            e.printStackTrace();
        }
    }

    /** The square, 5/8 of the screen width, in the middle of the screen. */
    public synchronized Rect getFramingRect() {
        // Cached after the first success. While the display reports no size, null is returned and
        // nothing is cached.
        if (framingRect == null) {
            Point screen = getScreenResolution();
            if (screen.x <= 0 || screen.y <= 0) {
                return null;
            }
            // On a 1080x1920 screen: size = 1080*5/8 = 675, left = (1080-675)/2 = 202, top =
            // (1920-675)/2 = 622, giving Rect(202, 622, 877, 1297).
            int size = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - size) / 2;
            int top = (screen.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    private Point getScreenResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** True when the camera has a torch that can be switched. */
    public synchronized boolean isFlashModeTouch() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized boolean isFlashModeOn() {
        return camera != null
                && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    public synchronized void openFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void closeFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        // Without a camera or torch support, both openFlash and closeFlash do nothing. Other
        // parameters are written back as they were read.
        if (camera == null || !isFlashModeTouch()) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }
}
