/*
 * Wraps Glide requests for one context: most public load methods funnel into into(), which turns
 * the res argument into RequestOptions and attaches a listener built by listen. When a load with a
 * String model succeeds, listen stores a copy of the bitmap in a process-wide LRU cache keyed by
 * the URL, which getCachedBitmap reads and saveImage writes to disk as PNG. Calls that bypass
 * listen, such as loadIntoTarget, loadBitmap, loadGif by resource and loadImage with a custom
 * listener, never fill that cache.
 */
package com.veltetor.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.veltetor.base.GlideHelper;
import com.veltetor.base.callback.ImageLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Loads images through Glide, for the context it was made with. A res argument after the view is a placeholder
 * drawable, or, when it names a dimension, the radius of rounded corners. Bitmaps loaded from a URL are kept in
 * memory by URL, for getCachedBitmap and saveImage.
 */
public class ImageLoader {

    /**
     * Capacity is counted in bytes because sizeOf returns each bitmap's byte count: a 256 MB heap
     * limit gives 32 MB, and the least recently used bitmaps are dropped beyond that. Math.min
     * keeps the long within int range.
     */
    private static final LruCache<String, Bitmap> sBitmapCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Each call makes a new instance; instances hold only their context and share nothing but the
     * static cache.
     */
    public static ImageLoader getInstance(Context context) {
        return new ImageLoader(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    private RequestManager glide() {
        return GlideHelper.getRequestManager(context);
    }

    private RequestOptions options(int res) {
        RequestOptions options = new RequestOptions();
        // 0 and -1 both mean no res; a value that names no resource also falls back to empty
        // options through NotFoundException.
        if (res == 0 || res == -1) {
            return options;
        }
        String type;
        try {
            type = context.getResources().getResourceTypeName(res);
        } catch (Resources.NotFoundException e) {
            return options;
        }
        if ("dimen".equals(type)) {
            int radius = context.getResources().getDimensionPixelSize(res);
            // A dimen res is read in pixels: 8dp at density 2 gives radius 16, applied after
            // CenterCrop; a radius of 0 applies no transform and no placeholder.
            return radius > 0 ? options.transforms(new CenterCrop(), new RoundedCorners(radius)) : options;
        }
        // Any other resource type serves as both the placeholder and the error drawable.
        return options.placeholder(res).error(res);
    }

    private RequestListener<Drawable> listen(final Object model, final ImageLoadListener listener) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object m, Target<Drawable> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadFailed();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // Only URL-string loads are cached, so file and resource loads never reach
                // getCachedBitmap or saveImage; drawables that aren't BitmapDrawable, such as
                // GIFs, are skipped too.
                if (model instanceof String && resource instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                    // The cache keeps its own immutable copy rather than the drawable's bitmap,
                    // which stays with Glide; a bitmap without a config is copied as ARGB_8888.
                    Bitmap copy = bitmap == null ? null : bitmap.copy(
                            bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
                    if (copy != null) {
                        sBitmapCache.put((String) model, copy);
                    }
                }
                if (listener != null) {
                    listener.onLoadSuccess();
                }
                // Returning false here and in onLoadFailed lets Glide go on to set the result or
                // error drawable on the target.
                return false;
            }
        };
    }

    private void into(Object model, ImageView view, int res, ImageLoadListener listener) {
        if (view == null) {
            return;
        }
        // A null view makes the call do nothing; Glide's into(view) also replaces any earlier
        // request on the same view.
        glide().load(model).apply(options(res)).listener(listen(model, listener)).into(view);
    }

    public void load(Object model, ImageView view) {
        into(model, view, 0, null);
    }

    public void load(String url, ImageView view, int res) {
        into(url, view, res, null);
    }

    public void load(String url, int res, ImageView view) {
        into(url, view, res, null);
    }

    public void load(String url, ImageView view, ImageLoadListener listener) {
        into(url, view, 0, listener);
    }

    public void loadUrl(String url, ImageView view) {
        into(url, view, 0, null);
    }

    public void loadFile(File file, ImageView view) {
        into(file, view, 0, null);
    }

    public void display(String url, ImageView view) {
        into(url, view, 0, null);
    }

    public void display(String url, ImageView view, int res) {
        into(url, view, res, null);
    }

    public void displayImage(String url, ImageView view) {
        into(url, view, 0, null);
    }

    public void displayImage(String url, ImageView view, int res, ImageLoadListener listener) {
        into(url, view, res, listener);
    }

    public void displayResource(int resId, ImageView view, int res) {
        into(resId, view, res, null);
    }

    public void loadImage(String url, ImageView view) {
        into(url, view, 0, null);
    }

    public void loadImage(String url, int res, ImageView view) {
        into(url, view, res, null);
    }

    public void loadImage(String url, ImageView view, int res, ImageLoadListener listener) {
        into(url, view, res, listener);
    }

    /**
     * Applies no options and uses the caller's listener, so this result is not cached.
     */
    public void loadImage(String url, ImageView view, RequestListener<Drawable> listener) {
        if (view != null) {
            glide().load(url).listener(listener).into(view);
        }
    }

    public void loadImageResource(int resId, ImageView view, int res) {
        into(resId, view, res, null);
    }

    public void loadGif(String url, ImageView view, ImageLoadListener listener) {
        into(url, view, 0, listener);
    }

    public void loadGif(int resId, ImageView view) {
        if (view != null) {
            glide().asGif().load(resId).into(view);
        }
    }

    public void loadIntoTarget(String url, Target<Bitmap> target) {
        glide().asBitmap().load(url).into(target);
    }

    /**
     * An icon of size x size pixels on a background of colour bgColorRes while it loads; when it fails, the
     * view shows defResId at iconSize.
     */
    public void loadIcon(String url, final ImageView view, int bgColorRes, final int defResId, final int iconSize,
                         final int size, final ImageLoadListener listener) {
        if (view == null) {
            return;
        }
        // The view is sized to size before loading and the decode is set to size x size, so a
        // loaded icon fills the square; on failure the view shrinks to iconSize.
        setSize(view, size);
        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(ContextCompat.getColor(context, bgColorRes)))
                .error(defResId)
                .override(size, size);
        glide().load(url).apply(options).listener(listen(url, new ImageLoadListener() {
            @Override
            public void onLoadSuccess() {
                if (listener != null) {
                    listener.onLoadSuccess();
                }
            }

            @Override
            public void onLoadFailed() {
                // Resizes to iconSize and sets defResId directly; the error option also shows
                // defResId, so both paths end on the same drawable.
                setSize(view, iconSize);
                view.setImageResource(defResId);
                if (listener != null) {
                    listener.onLoadFailed();
                }
            }
        })).into(view);
    }

    private static void setSize(ImageView view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params, or a size of 0 or less, keeps its current size.
        if (params != null && size > 0) {
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
        }
    }

    /**
     * Downloads the image and decodes it; call it off the main thread. Null when it can't be loaded.
     */
    public Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // get() blocks until Glide finishes; any failure, including an interrupted wait, is
            // logged and yields null.
            return glide().asBitmap().load(url).submit().get();
        } catch (Exception e) {
            LogUtils.e("ImageLoader", e);
            return null;
        }
    }

    /**
     * The bitmap last loaded from the URL in this process, or null. The group names the caller's icons.
     */
    public Bitmap getCachedBitmap(Context context, String group, String url) {
        // The lookup goes by url alone; an entry exists once a String load through listen has
        // succeeded, until the LRU evicts it.
        return TextUtils.isEmpty(url) ? null : sBitmapCache.get(url);
    }

    /**
     * Writes the image shown from the URL into the folder, under FileUtils2's file name of the URL, and
     * returns its path; null when the image has not been shown yet or can't be written.
     */
    public String saveImage(String url, String folder) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(folder)) {
            return null;
        }
        // folder and name are joined without a separator, so folder must end with one: "/x/img/"
        // and "a.png" give "/x/img/a.png".
        File file = new File(folder + FileUtils2.getFileNameFromUrl(url));
        // An existing file is returned as it is, without checking that it holds this bitmap.
        if (file.isFile()) {
            return file.getPath();
        }
        Bitmap bitmap = sBitmapCache.get(url);
        if (bitmap == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getPath();
        } catch (IOException e) {
            LogUtils.e("ImageLoader", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
