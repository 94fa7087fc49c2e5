/*
 * Frees the framework's static cache of preloaded drawables when the system reports memory
 * pressure. It reads the static field sPreloadedDrawables by reflection, from ResourcesImpl on API
 * 24 and up and from Resources below that, and empties each LongSparseArray in it. Any reflection
 * or cast failure is printed and ignored.
 */
package com.veltetor.memory;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.LongSparseArray;

import com.veltetor.Browser;

import java.lang.reflect.Field;

/**
 * 系统预加载的图片(sPreloadedDrawables)清理
 */
public class PreloadedDrawableCleaner implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {
        // Running and background trim levels clear the cache; TRIM_MEMORY_UI_HIDDEN and any
        // unlisted level do nothing.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_CRITICAL:
                clear();
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                break;
            case TRIM_MEMORY_BACKGROUND:
            case TRIM_MEMORY_MODERATE:
            case TRIM_MEMORY_COMPLETE:
                clear();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {
        clear();
    }

    /**
     * Public entry point that can also be called directly, outside the memory callbacks.
     */
    public void clear() {
        clearPreloadedDrawables();
    }

    private void clearPreloadedDrawables() {
        // The field is static, so Field.get ignores the res argument and reads the shared array.
        Resources res = Browser.getApplication().getResources();
        try {
            Field field_sPreloadedDrawables;
            if (Build.VERSION.SDK_INT >= 24) {
                Class clz_ResourcesImpl = Class.forName("android.content.res.ResourcesImpl");
                field_sPreloadedDrawables = clz_ResourcesImpl.getDeclaredField("sPreloadedDrawables");
            } else {
                field_sPreloadedDrawables = Resources.class.getDeclaredField("sPreloadedDrawables");
            }
            field_sPreloadedDrawables.setAccessible(true);

            LongSparseArray<Drawable.ConstantState>[] preloadedDrawables = (LongSparseArray<Drawable.ConstantState>[]) field_sPreloadedDrawables.get(res);
            for (LongSparseArray<Drawable.ConstantState> constantStateLongSparseArray : preloadedDrawables) {
                // clear() is called only on API 16 and up; below that the arrays are left as they
                // are.
                if (Build.VERSION.SDK_INT >= 16) {
                    constantStateLongSparseArray.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
