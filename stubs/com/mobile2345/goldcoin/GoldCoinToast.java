// Stand-in for the mobile2345 gold-coin toast (not served by any registry): shows the coins a task
// granted as a plain toast.
package com.mobile2345.goldcoin;

import android.app.Activity;
import android.widget.Toast;

public class GoldCoinToast {

    public static void show(Activity activity, int goldCoin) {
        show(activity, goldCoin, null);
    }

    public static void show(Activity activity, int goldCoin, String moreTimes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String text = "+" + goldCoin;
        if (moreTimes != null && !moreTimes.isEmpty()) {
            text += "  " + moreTimes;
        }
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public static void showWithMultiple(Activity activity, int goldCoin, String moreTimes) {
        show(activity, goldCoin, moreTimes);
    }

    public static void showReward(Activity activity, int goldCoin) {
        show(activity, goldCoin, null);
    }

    public static void showRewardWithMultiple(Activity activity, int goldCoin, String moreTimes) {
        show(activity, goldCoin, moreTimes);
    }
}
