/*
 * Banner loader contract: createView builds an item view, and displayImage fills it from an
 * untyped path, by night mode.
 */
package com.veltetor.module.novel.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {

    void displayImage(Context context, Object path, T imageView, boolean isNight);

    T createView(Context context);
}
