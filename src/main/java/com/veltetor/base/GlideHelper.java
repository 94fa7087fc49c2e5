/*
 * Returns Glide's RequestManager for the given Context, so image loads follow that context's
 * lifecycle.
 */
package com.veltetor.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideHelper {

    @NonNull
    public static RequestManager getRequestManager(@NonNull Context fragment) {
        return Glide.with(fragment);
    }

}
