/*
 * Shows the welcome page at launch: a background image and a begin button, with the countdown skip
 * label hidden. Tapping begin plays an exit animation on the whole content view. When the
 * animation ends, enterHome hides the page and a second OpenScreenEvent is posted. enterHome is
 * the only hide path; it is guarded by isShowing and also stores false under the novel_guide
 * preference.
 */
package com.veltetor.homepages.openscreen;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.bus.BusProvider;
import com.veltetor.utils.eventmodel.OpenScreenEvent;

/**
 * @desc : 欢迎页控制器
 */

public class WelcomeScreenController extends HomepageControllerBase {
    @Override
    public void initViews() {
        final Button button = contentView.findViewById(R.id.bt_open_screen_begin);
        final TextView jumpTV = contentView.findViewById(R.id.open_screen_jump);
        final ImageView backgroundIV = contentView.findViewById(R.id.open_screen_image);
        // The skip label is hidden because this page has no countdown.
        jumpTV.setVisibility(View.GONE);
        try {
            // Catching OutOfMemoryError from the large background image keeps the page usable
            // without it.
            backgroundIV.setImageResource(R.drawable.welcomepage_bg);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        button.setVisibility(View.VISIBLE);
        attachView();

        // The empty listener makes the background consume taps so they do not reach views beneath
        // the page.
        backgroundIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks on the background
            }
        });

        jumpTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterHome();
                StatsReporter.report(new String[]{});
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.report(new String[]{});
                Animation animation = AnimationUtils.loadAnimation(button.getContext(),
                        R.anim.anim_open_screen_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Disabling the button when the animation starts stops a second tap from
                        // starting another animation and exit.
                        button.setClickable(false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posting to the main looper runs the hide after onAnimationEnd returns,
                        // not inside the animation callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                enterHome();
                                // This second event is posted even if enterHome did nothing
                                // because the page was already hidden.
                                BusProvider.getInstance().post(
                                        new OpenScreenEvent(1004,
                                                2003));
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // ignore.
                    }
                });

                // The animation runs on the whole content view, so the entire page animates out,
                // not just the button.
                contentView.startAnimation(animation);
            }
        });

        StatsReporter.report(new String[]{});
    }

    private void enterHome() {
        // The isShowing guard keeps the event and the preference write from repeating if both the
        // skip label and the button end the page.
        if (isShowing()) {
            hideView();
            BusProvider.getInstance().post(new OpenScreenEvent(
                    1003,
                    2003));
            PreferenceUtils.putBoolean(Browser.getApplication(),
                    "novel_guide", false);
        }
    }
}
