/*
 * Finds the installed app that would handle a deep-link URL. It parses the URL as an intent URI,
 * adds the browsable category and asks the package manager. The method returns null only for an
 * empty URL. Otherwise the result fields stay unset when parsing fails or nothing resolves.
 */
package com.veltetor.js.appwhite;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.veltetor.Browser;

import java.util.List;

/**
 * Resolves metadata about third-party packages that handle a specific deep-link URL.
 */
public class AppResolver {
    public static AppResolveResult resolveApp(Context context, String url) {
        if (context == null) {
            // A null context falls back to the application context.
            context = Browser.getApplication();
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        AppResolveResult result = new AppResolveResult();

        try {
            PackageManager pm = context.getPackageManager();
            // A malformed URI throws, is caught below, and yields a result with no fields set.
            Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

            // The BROWSABLE category limits matches to activities that declare they can be opened
            // from a browser.
            i.addCategory(Intent.CATEGORY_BROWSABLE);

            // The fallback is read before resolution, so it is kept even when no installed app
            // matches.
            if (url.startsWith("intent://") && url.contains("#Intent;") && url.contains("S.browser_fallback_url")) {
                String fallbackUrl = i.getStringExtra("browser_fallback_url");
                result.fallbackUrl = fallbackUrl;
            }

            List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
            if (list != null && list.size() != 0) {
                // Only the first entry is used, in the order returned by queryIntentActivities.
                ResolveInfo resolveInfo = list.get(0);
                result.packageName = resolveInfo.activityInfo.packageName;
                result.processName = resolveInfo.activityInfo.processName;
                CharSequence label = pm.getApplicationLabel(resolveInfo.activityInfo.applicationInfo);
                result.appName = label != null ? label.toString() : "";
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
