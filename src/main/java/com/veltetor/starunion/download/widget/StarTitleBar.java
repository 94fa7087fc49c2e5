package com.veltetor.starunion.download.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.veltetor.starunion.download.UnionAppStatusSource;

/**
 * The loading line under a reward page's title, on the 0–1000 scale of the page helpers. The
 * page helper on screen registers itself so a bar attached later starts at its progress.
 */
public class StarTitleBar extends ProgressBar {
    private static UnionAppStatusSource statusSource;

    public StarTitleBar(Context context) {
        this(context, null);
    }

    public StarTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(1000);
    }

    public static void register(UnionAppStatusSource source) {
        statusSource = source;
    }

    public static void unregister() {
        statusSource = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (statusSource != null) {
            updateStatus(statusSource.getState(), 3);
        }
    }

    /**
     * @param progress 0–1000
     * @param step     1 the page started, 2 it finished, 3 it moved on
     */
    public void updateStatus(int progress, int step) {
        if (step == 1) {
            setProgress(0);
            setVisibility(View.VISIBLE);
        } else if (step == 2 || progress >= 1000) {
            setProgress(1000);
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            setProgress(Math.max(0, progress));
        }
    }
}
