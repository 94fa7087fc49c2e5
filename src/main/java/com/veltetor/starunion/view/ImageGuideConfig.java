/*
 * Gives the guide library an ImageView that shows the icon resource passed to the constructor,
 * with fixed integers from the other interface methods: 0, 0, 32 and 5.
 */
package com.veltetor.starunion.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

public class ImageGuideConfig implements com.blog.www.guideview.O00000Oo {
    private int iconResId;

    public ImageGuideConfig(int iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public View O000000o(LayoutInflater inflater) {
        // The inflater serves only as a source of the context, and no layout is inflated.
        ImageView iv = new ImageView(inflater.getContext());
        iv.setImageResource(iconResId);
        return iv;
    }

    @Override
    public int O00000o() {
        return 0;
    }

    @Override
    public int O00000o0() {
        return 0;
    }

    @Override
    public int O00000Oo() {
        return 32;
    }

    @Override
    public int O000000o() {
        return 5;
    }
}
