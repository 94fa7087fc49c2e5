package com.veltetor.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The black layer over the whole window that holds a web page's video while it plays fullscreen.
 * It takes every touch, so the page below cannot be touched.
 */
public class FullscreenHolderLayout extends FrameLayout {

    public FullscreenHolderLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
