// Stand-in for the guide-overlay library's builder, which the first commit reaches under obfuscated names
// (com.blog.www.guideview.O00000o); written from its callers (HomePageFragment, GuideManager). It collects
// the target view, the mask's look, the touch behaviour and the components, and creates the guide
// (O00000o0).
package com.blog.www.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class O00000o {

    /** Told when the guide is shown (O000000o) and when it is dismissed (O00000Oo). */
    public interface O000000o {
        void O000000o();

        void O00000Oo();
    }

    View target;
    int maskAlpha = 150;
    int highlightCorner;
    int highlightPadding;
    boolean outsideTouchable;
    boolean autoDismiss = true;
    final List<O00000Oo> components = new ArrayList<>();

    /** The view to highlight. */
    public O00000o O000000o(View target) {
        this.target = target;
        return this;
    }

    /** Opacity of the mask, 0 to 255. */
    public O00000o O000000o(int alpha) {
        maskAlpha = alpha;
        return this;
    }

    /** Corner radius of the highlighted hole, in pixels. */
    public O00000o O00000Oo(int corner) {
        highlightCorner = corner;
        return this;
    }

    /** Space between the target and the edge of the highlighted hole, in pixels. */
    public O00000o O00000o0(int padding) {
        highlightPadding = padding;
        return this;
    }

    /** Whether a touch on the mask outside the hole goes on to the views under the guide. */
    public O00000o O000000o(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /** Whether any tap dismisses the guide. */
    public O00000o O00000Oo(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public O00000o O000000o(O00000Oo component) {
        if (component != null) {
            components.add(component);
        }
        return this;
    }

    /** Creates the guide; it shows when O00000o0.O000000o(Activity) is called. */
    public O00000o0 O000000o() {
        return new O00000o0(this);
    }
}
