// Stand-in for the pull-to-refresh library's header view (com.handmark.pulltorefresh.library), written
// from its caller NovelListFragment: a spinner shown while the list is pulled and refreshed, and a text
// line that shows the result of a refresh (for example "refreshed") until the header closes. It is what
// PullToRefreshBase.getLoadingLayoutProxy() returns.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends FrameLayout {

    private static final int TEXT_COLOR_DAY = Color.rgb(0x55, 0x55, 0x55);
    private static final int TEXT_COLOR_NIGHT = Color.rgb(0x99, 0x99, 0x99);

    private final ProgressBar spinner;
    private final TextView resultText;

    public LoadingLayout(Context context) {
        super(context);
        spinner = new ProgressBar(context);
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        addView(spinner, new LayoutParams(size, size, Gravity.CENTER));
        resultText = new TextView(context);
        resultText.setGravity(Gravity.CENTER);
        resultText.setTextColor(TEXT_COLOR_DAY);
        addView(resultText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        reset();
    }

    /** Shows the result of the refresh under way in place of the spinner. */
    public void O000000o(CharSequence result) {
        resultText.setText(result);
        resultText.setVisibility(VISIBLE);
        spinner.setVisibility(GONE);
    }

    boolean isShowingResult() {
        return resultText.getVisibility() == VISIBLE && !TextUtils.isEmpty(resultText.getText());
    }

    /** The list is pulled by {@code percent} of the header's height: the spinner turns with it. */
    void onPull(float percent) {
        spinner.setRotation(percent * 360f);
    }

    void reset() {
        resultText.setText(null);
        resultText.setVisibility(GONE);
        spinner.setRotation(0f);
        spinner.setVisibility(VISIBLE);
    }

    void setNight(boolean night) {
        resultText.setTextColor(night ? TEXT_COLOR_NIGHT : TEXT_COLOR_DAY);
        spinner.setAlpha(night ? 0.6f : 1f);
    }
}
