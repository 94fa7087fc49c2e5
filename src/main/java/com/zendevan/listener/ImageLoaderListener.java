package com.zendevan.listener;

import android.widget.ImageView;

/**
 * Lets the host load the module's images (avatars) with its own image loader.
 */
public interface ImageLoaderListener {
    void loadImage(ImageView imageView, String url);
}
