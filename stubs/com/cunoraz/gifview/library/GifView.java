// Stand-in for the GIF view library's GifView (com.cunoraz.gifview.library), written from its callers
// (GifLoader, UrlEnterListHeadView, StarBubbleManager). An ImageView that plays a GIF resource or file
// through android.graphics.Movie, scaled to fit the view and looped. A source that Movie cannot decode is
// shown as a still image instead.
package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends ImageView {

    private static final int DEFAULT_FRAME_DURATION = 1000;

    private Movie movie;
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Plays the GIF held by a drawable or raw resource; any other image resource is shown still. */
    public void setGifResource(int resId) {
        Movie decoded = null;
        try (InputStream in = getResources().openRawResource(resId)) {
            decoded = Movie.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isPlayable(decoded)) {
            play(decoded);
        } else {
            setImageResource(resId);
        }
    }

    /** Plays the GIF in {@code file}; any other image file is shown still. */
    public void setGifPic(File file) {
        if (file == null || !file.isFile()) {
            return;
        }
        Movie decoded = Movie.decodeFile(file.getAbsolutePath());
        if (isPlayable(decoded)) {
            play(decoded);
        } else {
            setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }

    private static boolean isPlayable(Movie decoded) {
        return decoded != null && decoded.width() > 0 && decoded.height() > 0;
    }

    private void play(Movie decoded) {
        setImageDrawable(null);
        movie = decoded;
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    /** An image set the ImageView way (for example by an image loader) replaces the GIF. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        movie = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        movie = null;
        super.setImageResource(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        int duration = movie.duration() > 0 ? movie.duration() : DEFAULT_FRAME_DURATION;
        movie.setTime((int) ((now - movieStart) % duration));

        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min((float) contentWidth / movie.width(), (float) contentHeight / movie.height());
        float left = getPaddingLeft() + (contentWidth - movie.width() * scale) / 2f;
        float top = getPaddingTop() + (contentHeight - movie.height() * scale) / 2f;
        int saved = canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restoreToCount(saved);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
