/*
 * Loads images through Glide on behalf of plugin code, which reaches it through the
 * IGlideDelegator interface. Almost every method takes the context from the PluginHost singleton,
 * builds RequestOptions that use one image as both placeholder and error image, and loads a URL,
 * Drawable or resource id into an ImageView. The listener variants wrap Glide's RequestListener
 * and forward to IRequestListener without the target and data source. The class has no fields, so
 * each call is independent. Bad arguments make a method return early and the view keeps its
 * current image; loading errors are caught and printed.
 */
package com.teltetec.pluginsdk.tool.glide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.common.interactive.tool.glide.IGlideDelegator;
import com.common.interactive.tool.glide.IRequestListener;
import com.teltetec.pluginsdk.annotation.PluginService;
import com.teltetec.pluginsdk.plugin.PluginHost;
import com.teltetec.pluginsdk.utils.Reflector;
import com.teltetec.shell.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * @description glide代理接口实现类
 */
@PluginService
public class GlideDelegatorImp implements IGlideDelegator {


    /**
     * Blocks the calling thread for up to timeOut milliseconds while Glide decodes the URL into a
     * Bitmap. A timeout, an interrupt or a failed load is caught and returns null, so callers must
     * check the result; for example, timeOut 3000 means null after three seconds with no image.
     */
    public Bitmap downloadImg(String imgUrl, long timeOut) {

        try {
            return Glide.with(PluginHost.getInstance().getContext()).asBitmap().load(imgUrl).submit().get(timeOut, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like downloadImg, but downloadOnly returns the cached source File instead of a decoded
     * Bitmap, with the same timeout and null-on-failure rules.
     */
    public File downloadImgByFile(String imgUrl, long timeOut) {
        try {
            return Glide.with(PluginHost.getInstance().getContext()).downloadOnly().load(imgUrl).submit().get(timeOut, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void load(ImageView img, String imgUrl) {
        if (img == null) {
            return;
        }
        // Without a caller-supplied image, the placeholder and the error image are both the shared
        // plugin colour resource.
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.color
                .plugin_news2345_dcdcdc).error(R.color.plugin_news2345_dcdcdc);
        Glide.with(PluginHost.getInstance().getContext()).load(imgUrl).apply(requestOptions).into(img);
    }

    @Override
    public void load(ImageView img, String imgUrl, int errorImgId) {
        // A non-positive resource id is treated as absent and skips the load entirely, rather than
        // loading with no placeholder.
        if (img == null || errorImgId <= 0) {
            return;
        }
        RequestOptions requestOptions = RequestOptions.placeholderOf(errorImgId).error(errorImgId);
        Glide.with(PluginHost.getInstance().getContext()).load(imgUrl).apply(requestOptions).into(img);
    }

    @Override
    public void load(ImageView img, String imgUrl, final Drawable errorDrawable) {
        if (img == null || errorDrawable == null) {
            return;
        }
        RequestOptions requestOptions = RequestOptions.placeholderOf(errorDrawable).error(errorDrawable);
        Glide.with(PluginHost.getInstance().getContext()).load(imgUrl).apply(requestOptions).into(img);
    }

    @Override
    public void load(ImageView img, String imgUrl, final Drawable errorDrawable,
                     final IRequestListener listener) {
        if (img == null || errorDrawable == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        RequestOptions requestOptions = RequestOptions.placeholderOf(errorDrawable).error(errorDrawable);
        // The callbacks return whatever the IRequestListener returns. Under Glide's contract, true
        // means the listener has handled the event and Glide will not set the ImageView itself.
        Glide.with(PluginHost.getInstance().getContext()).load(imgUrl).apply(requestOptions).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target,
                                        boolean b) {
                // The Glide Target is dropped here; IRequestListener receives only the exception,
                // the model and the first-resource flag.
                return listener.onLoadFailed(e, o, b);
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target,
                                           DataSource dataSource, boolean b) {
                return listener.onResourceReady(resource, o, b);
            }
        }).into(img);
    }

    @Override
    public void load(ImageView img, Drawable imgRes) {
        if (img == null) {
            return;
        }
        // A null Drawable model returns early, so the ImageView keeps its previous content instead
        // of showing the placeholder colour.
        if (imgRes == null) {
            return;
        }
        RequestOptions requestOptions = RequestOptions.placeholderOf(R.color
                .plugin_news2345_dcdcdc).error(R.color.plugin_news2345_dcdcdc);
        Glide.with(PluginHost.getInstance().getContext()).load(imgRes).apply(requestOptions).into(img);
    }

    @Override
    public void load(ImageView img, Drawable imgRes, final Drawable errorDrawable) {
        // This variant needs all three of view, source Drawable and error Drawable before it loads
        // anything.
        if (img == null || imgRes == null) {
            return;
        }
        if (errorDrawable == null) {
            return;
        }
        RequestOptions requestOptions = RequestOptions.placeholderOf(errorDrawable).error(errorDrawable);
        Glide.with(PluginHost.getInstance().getContext()).load(imgRes).apply(requestOptions).into(img);
    }

    @Override
    public void load(ImageView img, Drawable imgRes, final Drawable errorDrawable,
                     final IRequestListener listener) {
        if (img == null || imgRes == null) {
            return;
        }
        if (errorDrawable == null) {
            return;
        }
        // A missing listener cancels the whole load instead of loading without callbacks, so
        // passing null here leaves the view unchanged.
        if (listener == null) {
            return;
        }
        RequestOptions requestOptions = RequestOptions.placeholderOf(errorDrawable).error(errorDrawable);
        Glide.with(PluginHost.getInstance().getContext()).load(imgRes).apply(requestOptions).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target,
                                        boolean b) {
                return listener.onLoadFailed(e, o, b);
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target,
                                           DataSource dataSource, boolean b) {
                return listener.onResourceReady(resource, o, b);
            }
        }).into(img);
    }

    @Override
    public void loadNoHolder(ImageView img, Drawable imgRes) {
        if (img == null) {
            return;
        }
        if (imgRes == null) {
            return;
        }

        // No RequestOptions are applied, so nothing is shown while the Drawable is being
        // processed.
        Glide.with(PluginHost.getInstance().getContext()).load(imgRes).into(img);
    }

    public void loadAsBitmap(ImageView img, Drawable imgRes, final Drawable errorDrawable) {
        if (img == null || imgRes == null) {
            return;
        }
        if (errorDrawable == null) {
            return;
        }
        RequestOptions requestOptions = RequestOptions.placeholderOf(errorDrawable).error(errorDrawable);
        // asBitmap makes Glide produce a Bitmap from the Drawable model instead of passing a
        // Drawable through, so any animation is lost.
        Glide.with(PluginHost.getInstance().getContext()).asBitmap().load(imgRes).apply(requestOptions).into(img);
    }

    public void loadAsBitmap(ImageView img, String imgUrl, final Drawable errorDrawable) {
        if (img == null) {
            return;
        }
        if (errorDrawable == null) {
            return;
        }
        RequestOptions requestOptions = RequestOptions.placeholderOf(errorDrawable).error(errorDrawable);
        // The same Bitmap-only pipeline applies to a URL. An animated source shows as a still
        // image.
        Glide.with(PluginHost.getInstance().getContext()).asBitmap().load(imgUrl).apply(requestOptions).into(img);
    }

    @Override
    public void loadWithRGB565(ImageView img, String imgUrl, final Drawable errorDrawable) {
        if (img == null) {
            return;
        }
        if (errorDrawable == null) {
            return;
        }
        // PREFER_RGB_565 uses 2 bytes per pixel instead of 4 when the image has no alpha, so a
        // 1000x1000 image takes about 2 MB instead of 4 MB. disallowHardwareConfig keeps Glide
        // from decoding into a hardware Bitmap.
        RequestOptions requestOptions = RequestOptions.placeholderOf(errorDrawable).error(errorDrawable)
                .format(DecodeFormat.PREFER_RGB_565).disallowHardwareConfig();
        Glide.with(PluginHost.getInstance().getContext()).load(imgUrl).apply(requestOptions).into(img);

    }

    @Override
    public void displayircleCropTransform(ImageView img, String imgUrl, final Drawable errorDrawable) {
        if (img == null) {
            return;
        }

        // errorDrawable is not null-checked here, unlike the sibling methods, so null goes
        // straight into the placeholder and error options. The circle crop applies to the loaded
        // image, not to the placeholder.
        RequestOptions requestOptions = RequestOptions.circleCropTransform().placeholder(errorDrawable)
                .error(errorDrawable);
        Glide.with(PluginHost.getInstance().getContext()).load(imgUrl).apply(requestOptions).into(img);
    }

    @Override
    public void displayCornerImageViewWithListener(ImageView imageView, String url, int radius, IRequestListener listener) {
        // The radius is in pixels and passed to RoundedCorners. A radius of 0 or less, or a null
        // listener, returns before any request is made.
        if (imageView == null || radius <= 0) {
            return;
        }
        if (listener == null) {
            return;
        }

        // bitmapTransform replaces any other transformation, so the image is not centre-cropped
        // first. It is only rounded at the size Glide decoded.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(radius));
        Glide.with(PluginHost.getInstance().getContext())
                .load(url)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return listener.onLoadFailed(e, model, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return listener.onResourceReady(resource, model, isFirstResource);
                    }
                })
                .apply(options)
                .into(imageView);
    }

    @Override
    public void displayGifImageView(int resId, ImageView imageView) {
        // The id must be positive. Glide loads it as a resource and plays it animated if it
        // decodes as a GIF.
        if (imageView == null || resId <= 0) {
            return;
        }
        Glide.with(PluginHost.getInstance().getContext()).load(resId).into(imageView);
    }

    @Override
    public void displayImageViewWithListener(ImageView imageView, String url, final IRequestListener listener) {
        if (imageView == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        // No placeholder or error image is set, so on failure the view shows nothing; any fallback
        // is left to listener.onLoadFailed.
        Glide.with(PluginHost.getInstance().getContext())
                .load(url)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return listener.onLoadFailed(e, model, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return listener.onResourceReady(resource, model, isFirstResource);
                    }
                })
                .into(imageView);
    }

    /**
     * Returns true only when the Drawable is Glide's GifDrawable, for example a resource passed to
     * onResourceReady after an animated image loaded; for null or any other Drawable it returns
     * false.
     */
    public boolean isGifDrawable(Drawable resource) {
        try {
            return resource instanceof GifDrawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Delivers the result to any object that has methods named onResourceReady and onLoadCleared,
     * each taking one Drawable, found by reflection. The caller does not need Glide's Target type.
     */
    public void loadIntoTarget(String url, final Object target) {
        try {
            Glide.with(PluginHost.getInstance().getContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(new CustomTarget<Drawable>() {

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // A null target still lets the request run; the result is then
                            // discarded.
                            if (target != null) {
                                try {
                                    // The method must take exactly Drawable.class as its parameter
                                    // type. If the method is missing or has another signature, the
                                    // reflective call throws, and the error is printed and
                                    // ignored.
                                    Reflector.with(target)
                                            .method("onResourceReady", Drawable.class)
                                            .call(resource);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            if (target != null) {
                                try {
                                    Reflector.with(target)
                                            .method("onLoadCleared", Drawable.class)
                                            .call(placeholder);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void load(final Activity activity, ImageView imageView, String url, final Drawable errorDrawable, final IRequestListener listener) {
        if (imageView == null || errorDrawable == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        RequestOptions requestOptions = RequestOptions.placeholderOf(errorDrawable).error(errorDrawable);
        // Unlike the other methods, this request is tied to the given Activity, so Glide pauses
        // and clears it with that Activity's lifecycle instead of the host context. The activity
        // itself is not null-checked.
        Glide.with(activity).load(url).apply(requestOptions).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target,
                                        boolean b) {
                return listener.onLoadFailed(e, o, b);
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target,
                                           DataSource dataSource, boolean b) {
                return listener.onResourceReady(resource, o, b);
            }
        }).into(imageView);
    }

    public void displayPhotoWithListenerAndOriginal(ImageView imageView, String url, final IRequestListener listener){
        if (imageView == null) {
            return;
        }
        if (listener== null) {
            return;
        }
        // The same callback-forwarding pattern as displayImageViewWithListener. The override below
        // is the only difference.
        Glide.with(PluginHost.getInstance().getContext())
                .load(url)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return listener.onLoadFailed(e, model, isFirstResource);
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource,  Object model,  Target<Drawable> target,  DataSource dataSource,  boolean isFirstResource) {
                        return listener.onResourceReady(resource, model, isFirstResource);
                    }
                })
                .override(Target.SIZE_ORIGINAL)
                .into(imageView);
    }
}
