/*
 * Turns height changes into a two-state flag: a drop in height is reported as
 * ORIENTATION_LANDSCAPE and any other size change as ORIENTATION_PORTRAIT. The listener hears only
 * when that flag changes.
 */
package com.veltetor.search.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UrlEnterRelativeLayout extends RelativeLayout {

    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private OnResizeListener resizeListener;

    public UrlEnterRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        this.resizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int temp = Configuration.ORIENTATION_PORTRAIT;
        if (h < oldh) {
            temp = Configuration.ORIENTATION_LANDSCAPE;
        }
        if(orientation == temp){
            return;
        }else{
            orientation = temp;
            if (this.resizeListener != null) {
                this.resizeListener.onResize(temp);
            }
        }

    }


    /**
     * Receives one of the two Configuration orientation constants.
     */
    public interface OnResizeListener{
        void onResize(int orientation);
    }
}
