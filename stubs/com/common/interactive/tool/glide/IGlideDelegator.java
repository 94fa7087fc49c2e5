// Stand-in for the plugin SDK's image-loading interface (com.common.interactive.tool.glide), derived from
// the methods that the first commit's GlideDelegatorImp overrides. A plugin loads its images through it;
// the host implements it with Glide.
package com.common.interactive.tool.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IGlideDelegator {

    void load(ImageView img, String imgUrl);

    void load(ImageView img, String imgUrl, int errorImgId);

    void load(ImageView img, String imgUrl, Drawable errorDrawable);

    void load(ImageView img, String imgUrl, Drawable errorDrawable, IRequestListener listener);

    void load(ImageView img, Drawable imgRes);

    void load(ImageView img, Drawable imgRes, Drawable errorDrawable);

    void load(ImageView img, Drawable imgRes, Drawable errorDrawable, IRequestListener listener);

    void loadNoHolder(ImageView img, Drawable imgRes);

    void loadWithRGB565(ImageView img, String imgUrl, Drawable errorDrawable);

    void displayircleCropTransform(ImageView img, String imgUrl, Drawable errorDrawable);

    void displayCornerImageViewWithListener(ImageView imageView, String url, int radius, IRequestListener listener);

    void displayGifImageView(int resId, ImageView imageView);

    void displayImageViewWithListener(ImageView imageView, String url, IRequestListener listener);
}
