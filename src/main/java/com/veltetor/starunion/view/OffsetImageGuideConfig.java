/*
 * Same kind of guide piece as the plain image config, returning an ImageView of the given icon,
 * but O00000o0 returns the dimen_5 size instead of 0 and O000000o returns 4 instead of 5.
 */
package com.veltetor.starunion.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;

public class OffsetImageGuideConfig implements com.blog.www.guideview.O00000Oo {
    private int iconResId;

    public OffsetImageGuideConfig(int iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public View O000000o(LayoutInflater inflater) {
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
        // Resolved through the application context on every call, not through the inflater's
        // context.
        return ResourceUtils.getDimensionPixelSize(Browser.getApplication(),R.dimen.dimen_5) ;
    }

    @Override
    public int O00000Oo() {
        return 32;
    }

    @Override
    public int O000000o() {
        return 4;
    }
}
