// Stand-in for the card-stack library's animation helper, which the first commit reaches under obfuscated
// names (com.wirelesspienetwork.overview.views.O0000Oo0); written from its callers (TabSwitcherController,
// HomeUiManager): the stack's easing curve and the card dismiss animation.
package com.wirelesspienetwork.overview.views;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class O0000Oo0 {

    /** Called when a dismiss animation has ended. */
    public interface O000000o {
        void O000000o();
    }

    /** The stack's easing curve: fast start, gentle stop. */
    public static final Interpolator O00000Oo = new DecelerateInterpolator(1.5f);

    private static final int DISMISS_DURATION = 200;

    private O0000Oo0() {
    }

    /** Slides the card out sideways (the way it is already pushed, else to the right) and fades it. */
    public static void O000000o(View card, final O000000o callback) {
        float distance = card.getTranslationX() < 0 ? -card.getWidth() : card.getWidth();
        card.animate()
                .translationX(distance)
                .alpha(0f)
                .setDuration(DISMISS_DURATION)
                .setInterpolator(O00000Oo)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.O000000o();
                        }
                    }
                });
    }
}
