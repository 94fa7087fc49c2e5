/*
 * Builds two dynamic shortcuts, each opening BrowserActivity with one boolean extra set to true,
 * and publishes them through ShortcutManager. buildShortcut and publish are also used by
 * NavShortcutHelper.
 */
package com.veltetor.shortCuts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher shortcuts of the app icon (Android 7.1 and later): search and enter a url. Their
 * intents carry the extras that LaunchIntentUtils and IntentHandler read.
 */
public class ShortcutHelper {

    public static void createShortcuts() {
        // ShortcutManager exists only from API 25, so older devices get no shortcuts and no error.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        shortcuts.add(buildShortcut(Browser.getApplication(), "app_search", R.string.shortcut_search,
                R.drawable.shortcut_search, "app_searchShorcut"));
        shortcuts.add(buildShortcut(Browser.getApplication(), "app_url", R.string.shortcut_url,
                R.drawable.shortcut_url, "app_urlShorcut"));
        publish(Browser.getApplication(), shortcuts);
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static ShortcutInfo buildShortcut(Context context, String id, int labelRes, int iconRes, String extra) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // ShortcutInfo requires its intent to have an action, and ACTION_MAIN fills that.
        intent.setAction(Intent.ACTION_MAIN);
        // The extra's name, not its value, tells the shortcuts apart; the value is always true.
        intent.putExtra(extra, true);
        return new ShortcutInfo.Builder(context, id)
                .setShortLabel(context.getString(labelRes))
                .setIcon(Icon.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void publish(Context context, List<ShortcutInfo> shortcuts) {
        try {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                // setDynamicShortcuts replaces the whole dynamic set, so whichever helper
                // publishes last decides which shortcuts show.
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
