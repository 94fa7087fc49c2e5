/*
 * Guide piece with a fixed search guide image instead of a constructor argument. Its integer
 * methods return the negated dimen_15 size, 0, 48 and 4.
 */
package com.veltetor.starunion.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.ResourceUtils;

public class SearchGuideConfig implements com.blog.www.guideview.O00000Oo {

    @Override
    public View O000000o(LayoutInflater inflater) {
        ImageView iv = new ImageView(inflater.getContext());
        iv.setImageResource(R.drawable.star_guide_search);
        return iv;
    }

    @Override
    public int O00000o() {
        // Negated, so a dimen_15 of 45 px yields -45. The size is looked up anew on each call.
        return -ResourceUtils.getDimensionPixelSize(Browser.getApplication(),R.dimen.dimen_15);
    }
    @Override
    public int O00000o0() {
        return 0;
    }

    @Override
    public int O00000Oo() {
        return 48;
    }

    @Override
    public int O000000o() {
        return 4;
    }
}
