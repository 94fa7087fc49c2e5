/*
 * Base banner loader for plain ImageView items. createView delegates to createImageView, so
 * subclasses can override that hook to supply another ImageView.
 */
package com.veltetor.module.novel.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createView(Context context) {
        return createImageView(context);
    }

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

}
