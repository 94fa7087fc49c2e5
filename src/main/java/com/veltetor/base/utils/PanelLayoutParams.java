package com.veltetor.base.utils;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layout params that make a view fill its FrameLayout parent (the full-screen video holder, the tab panel).
 */
public class PanelLayoutParams {

    public static final FrameLayout.LayoutParams FULL_SCREEN = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public static final FrameLayout.LayoutParams PANEL_PARAMS = FULL_SCREEN;
}
