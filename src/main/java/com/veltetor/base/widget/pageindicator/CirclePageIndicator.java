package com.veltetor.base.widget.pageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The home page's pager dots. The home page keeps it hidden and binds no pager to it, so it
 * is a plain view with no content of its own.
 */
public class CirclePageIndicator extends View {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
