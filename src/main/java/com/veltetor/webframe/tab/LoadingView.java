/*
 * Declares a loading overlay that shows progress text and messages on a frame layout and reports
 * whether it is showing, enabled, empty or animating.
 */
package com.veltetor.webframe.tab;

import android.widget.FrameLayout;

public interface LoadingView {
    void showProgress(String text, int progress);

    void setProgressVisible(boolean enable);

    void showMessage(String msg);

    boolean isShowing();

    boolean isEnabled();

    FrameLayout getLayout();

    void clearLayout();

    void resetView();

    boolean isEmpty();

    void refreshView();

    boolean isAnimating();
}
