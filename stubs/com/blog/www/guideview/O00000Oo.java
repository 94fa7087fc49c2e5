// Stand-in for the guide-overlay library's component interface, which the first commit reaches under
// obfuscated names (com.blog.www.guideview.O00000Oo); written from the classes that implement it
// (SearchGuideConfig, ImageGuideConfig, OffsetImageGuideConfig). A component is a view that the guide
// shows next to the highlighted target.
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface O00000Oo {

    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    int FIT_START = 16;
    int FIT_END = 32;
    int FIT_CENTER = 48;

    /** The component's view. */
    View O000000o(LayoutInflater inflater);

    /** Which side of the target the view goes to: one of the ANCHOR_ values. */
    int O000000o();

    /** How the view lines up along that side: one of the FIT_ values. */
    int O00000Oo();

    /** Horizontal shift of the view, in pixels. */
    int O00000o0();

    /** Vertical shift of the view, in pixels. */
    int O00000o();
}
