/*
 * Shows a local image file. loadFile reads the whole file into memory and checks its header for
 * GIF. A GIF is decoded with Glide's StandardGifDecoder and animated; anything else is decoded as
 * a still bitmap, sampled down once setMaxSize has been called. Animation runs on the view's
 * message queue through the nextFrame runnable, which reschedules itself while playing is true and
 * a decoder is held. stop, a new load and detaching from the window all clear playing and remove
 * the pending callback.
 */
package com.veltetor.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that shows a local image file: a GIF is played frame by frame (decoded with
 * Glide's GIF decoder), any other image is shown as a still bitmap. The load methods answer
 * whether the file could be decoded.
 */
public class GifView extends AppCompatImageView {

    private GifDecoder decoder;
    private boolean playing;
    private int maxWidth;
    private int maxHeight;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Guards against a run that was already queued when stop or a new load cleared the
            // state.
            if (!playing || decoder == null) {
                return;
            }
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            if (frame != null) {
                setImageBitmap(frame);
            }
            // The GIF's own frame delay is raised to at least 20 ms, so a frame with delay 0 or 10
            // still waits 20 ms.
            postDelayed(this, Math.max(decoder.getNextDelay(), 20));
        }
    };

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The view keeps the image's aspect ratio within this size; stills are decoded no larger. */
    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        setAdjustViewBounds(true);
        setMaxWidth(maxWidth);
        setMaxHeight(maxHeight);
    }

    public boolean loadFile(File file) {
        // Any running animation is stopped first; if the new file then fails to load, the image
        // shown before stays in the view.
        stop();
        decoder = null;
        if (file == null || !file.isFile()) {
            return false;
        }
        byte[] data;
        try {
            data = readAll(file);
        } catch (IOException e) {
            return false;
        }
        if (isGif(data)) {
            StandardGifDecoder gifDecoder = new StandardGifDecoder(new FrameProvider());
            // A file that starts with GIF but fails to parse or has no frames is rejected, not
            // retried as a still.
            if (gifDecoder.read(data) != GifDecoder.STATUS_OK || gifDecoder.getFrameCount() <= 0) {
                return false;
            }
            // advance moves the freshly read decoder onto frame 0, which getNextFrame then
            // renders.
            gifDecoder.advance();
            Bitmap first = gifDecoder.getNextFrame();
            if (first == null) {
                return false;
            }
            setImageBitmap(first);
            // A single-frame GIF is shown like a still: the decoder is not kept and nothing is
            // scheduled.
            if (gifDecoder.getFrameCount() > 1) {
                decoder = gifDecoder;
                playing = true;
                postDelayed(nextFrame, Math.max(gifDecoder.getNextDelay(), 20));
            }
            return true;
        }
        Bitmap bitmap = decodeStill(data);
        if (bitmap == null) {
            return false;
        }
        setImageBitmap(bitmap);
        return true;
    }

    public boolean loadGif(File file) {
        return loadFile(file);
    }

    public boolean loadGifFile(File file) {
        return loadFile(file);
    }

    public boolean setGifFile(File file) {
        return loadFile(file);
    }

    /** Stops the animation on the frame shown. */
    public void stop() {
        playing = false;
        removeCallbacks(nextFrame);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private Bitmap decodeStill(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sampling happens only when both maximums are positive; otherwise the still is decoded at
        // full size.
        if (maxWidth > 0 && maxHeight > 0) {
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Doubles the sample while one more halving still leaves both sides at or above the
            // maximum. E.g. 4000x3000 into 1000x1000 gives sample 2 (2000x1500), because at 4 the
            // height of 750 would fall below the maximum.
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
            // Fresh options drop inJustDecodeBounds, so the second pass decodes real pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static boolean isGif(byte[] data) {
        return data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            while (offset < data.length) {
                int read = in.read(data, offset, data.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
        } finally {
            in.close();
        }
        return data;
    }

    /** Hands the decoder new buffers; frames already shown are left to the garbage collector. */
    private static class FrameProvider implements GifDecoder.BitmapProvider {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }
}
