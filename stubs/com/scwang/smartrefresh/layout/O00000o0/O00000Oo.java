// Stand-in for the pull-to-refresh library's density helper, which the first commit reaches under
// obfuscated names (com.scwang.smartrefresh.layout.O00000o0.O00000Oo): dp to pixels.
package com.scwang.smartrefresh.layout.O00000o0;

import android.content.res.Resources;

public class O00000Oo {

    private O00000Oo() {
    }

    public static float O000000o(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
