/*
 * Drives one shared rotation Animation for refresh icons, loaded lazily from the first non-null
 * context. Start rewinds it and loops it forever on the given view; finish lets the current turn
 * complete and then stop; cancel stops it at once. Because the object is shared, starting it on a
 * second view restarts the same instance there.
 */
package com.veltetor.homepages;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.veltetor.R;

/**
 * 刷新按钮旋转动画设置
 */
public class RefreshAnimator {
    private static Animation refreshAnimation;

    public static void startRefreshAnimation(Context context, ImageView imageView) {
        if(context == null || imageView == null){
            return;
        }

        if (refreshAnimation == null) {
            refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.news_refresh_rotate_anim);
        }

        // Cancelling before reset makes a running spin restart from the beginning instead of
        // continuing.
        if (!refreshAnimation.hasEnded()) {
            refreshAnimation.cancel();
        }
        refreshAnimation.reset();
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(refreshAnimation);

    }

    public static void finishRefreshAnimation(ImageView imageView) {
        if (refreshAnimation != null && !refreshAnimation.hasEnded() && imageView != null) {
            // A repeat count of 0 ends the animation after its current cycle, so the icon is not
            // cut off mid-turn.
            refreshAnimation.setRepeatCount(0);
        }
    }

    public static void cancelRefreshAnimation(ImageView imageView) {
        if (refreshAnimation != null && !refreshAnimation.hasEnded() && imageView != null) {
            refreshAnimation.cancel();
        }
    }
}
