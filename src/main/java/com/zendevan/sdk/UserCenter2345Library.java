/*
 * One shared instance keeps a list of image loaders and passes each load request to all of them,
 * in the order they were added.
 */
package com.zendevan.sdk;

import android.widget.ImageView;

import com.zendevan.listener.ImageLoaderListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the host's image loaders; loadImage hands an image to each of them.
 */
public class UserCenter2345Library {
    private static final UserCenter2345Library INSTANCE = new UserCenter2345Library();
    private final List<ImageLoaderListener> imageLoaderListeners = new ArrayList<>();

    public static UserCenter2345Library getInstance() {
        return INSTANCE;
    }

    public void addImageLoaderListener(ImageLoaderListener listener) {
        // Null and repeated listeners are ignored, so adding the same loader twice does not load
        // an image twice.
        if (listener != null && !imageLoaderListeners.contains(listener)) {
            imageLoaderListeners.add(listener);
        }
    }

    public void loadImage(ImageView imageView, String url) {
        for (ImageLoaderListener listener : imageLoaderListeners) {
            listener.loadImage(imageView, url);
        }
    }
}
