package com.veltetor.module.novel;

import android.widget.ImageView;

import com.veltetor.base.utils.ImageLoader;
import com.veltetor.webframe.WebConfig;

/**
 * Loads the novel pages' covers and banners; in no-image mode only the placeholder shows.
 */
public class NovelImageLoader {

    public static void loadImage(String url, ImageView view, int placeholderRes) {
        if (view == null) {
            return;
        }
        if (WebConfig.getInstance().isNoImageMode()) {
            view.setImageResource(placeholderRes);
            return;
        }
        ImageLoader.with(view.getContext()).load(url, view, placeholderRes);
    }
}
