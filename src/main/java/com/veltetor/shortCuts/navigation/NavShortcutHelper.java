/*
 * Publishes a search shortcut and a news shortcut through ShortcutHelper, replacing any dynamic
 * shortcuts set before.
 */
package com.veltetor.shortCuts.navigation;

import android.content.pm.ShortcutInfo;
import android.os.Build;

import com.veltetor.Browser;
import com.veltetor.R;
import com.veltetor.shortCuts.ShortcutHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher shortcuts of the navigation flavor: search and the news list.
 */
public class NavShortcutHelper {

    public static void createShortcuts() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        // Same id and extra as ShortcutHelper's search shortcut, so both flavors share that
        // shortcut's identity.
        shortcuts.add(ShortcutHelper.buildShortcut(Browser.getApplication(), "app_search",
                R.string.shortcut_search, R.drawable.shortcut_search, "app_searchShorcut"));
        // The news shortcut opens BrowserActivity with the "newsShorcut" extra set to true.
        shortcuts.add(ShortcutHelper.buildShortcut(Browser.getApplication(), "news",
                R.string.shortcut_news, R.drawable.shortcut_news, "newsShorcut"));
        ShortcutHelper.publish(Browser.getApplication(), shortcuts);
    }
}
