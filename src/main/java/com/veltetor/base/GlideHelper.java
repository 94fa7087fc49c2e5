package com.veltetor.base;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    @NonNull
    public static GlideRequests getRequestManager(@NonNull Context fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

}
