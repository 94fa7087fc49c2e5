// Stand-in for the pull-to-refresh library's refresh header interface, which the first commit reaches
// under obfuscated names (com.scwang.smartrefresh.layout.O000000o.O0000O0o); written from the methods
// that TwoBallHeader implements. A refresh layout (UIRefreshLayout) drives its header through it.
package com.scwang.smartrefresh.layout.O000000o;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public interface O0000O0o {

    /** The view that the layout shows above its content. */
    View getView();

    void setPrimaryColors(int... colors);

    SpinnerStyle getSpinnerStyle();

    /** Called once the layout knows the header's height and the furthest it can be pulled. */
    void onInitialized(O0000Oo0 kernel, int height, int maxDragHeight);

    /** The refresh has started: the header sits fully open. */
    void onStartAnimator(O0000Oo refreshLayout, int height, int maxDragHeight);

    /** The refresh has finished; returns how many milliseconds to wait before closing the header. */
    int onFinish(O0000Oo refreshLayout, boolean success);

    /** The user pulls: percent is offset / height, above 1 when pulled past the header's height. */
    void onPullingDown(float percent, int offset, int height, int extendHeight);

    /** The header moves back after the user let go. */
    void onReleasing(float percent, int offset, int height, int extendHeight);

    /** The user let go past the threshold: a refresh follows. */
    void onRefreshReleased(O0000Oo refreshLayout, int height, int extendHeight);

    void onStateChanged(O0000Oo refreshLayout, RefreshState oldState, RefreshState newState);

    boolean isSupportHorizontalDrag();

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);
}
