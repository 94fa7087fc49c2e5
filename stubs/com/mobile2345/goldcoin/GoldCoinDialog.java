// Stand-in for the mobile2345 gold-coin dialog (not served by any registry): shows the coins a task
// granted in a plain dialog.
package com.mobile2345.goldcoin;

import android.app.Activity;
import android.app.AlertDialog;

public class GoldCoinDialog {

    public static void show(Activity activity, int goldCoin) {
        show(activity, goldCoin, null);
    }

    public static void show(Activity activity, int goldCoin, String moreTimes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("+" + goldCoin)
                .setPositiveButton(android.R.string.ok, null);
        if (moreTimes != null && !moreTimes.isEmpty()) {
            builder.setMessage(moreTimes);
        }
        builder.show();
    }
}
