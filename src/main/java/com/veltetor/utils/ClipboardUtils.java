/*
 * Reads, writes and tracks URLs on the system clipboard and opens them in BrowserActivity.
 * getClipboardText is the shared reader behind both URL checks. State sits in the default shared
 * preferences under two keys. "CLIPBOARD_URL_INTERNAL", written by saveClipboardUrl, excludes one
 * URL from counting as new. A caller-chosen key remembers the last URL handed to that caller.
 */
package com.veltetor.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.veltetor.Browser;
import com.veltetor.BrowserActivity;
import com.veltetor.base.utils.PreferenceUtils;

public class ClipboardUtils {

    // Returns the clipboard URL if it is new for the given key and remembers it, otherwise ""
    public static String getNewClipboardUrl(Context context, String key) {
        CharSequence clipboardText = getClipboardText(context, (CharSequence) null);
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        String lastClipboardUrlInternal = share.getString("CLIPBOARD_URL_INTERNAL", "");
        // Returns "" when the text is empty, when it equals the saved internal URL, or when
        // URLUtil does not accept it as a valid URL.
        if (clipboardText == null || clipboardText.length() <= 0 || TextUtils.equals(clipboardText, lastClipboardUrlInternal) || !URLUtil.isValidUrl(clipboardText.toString())) {
            return "";
        }
        String clipboardUrl = clipboardText.toString();
        String lastClipboardUrl = share.getString(key, null);
        if (lastClipboardUrl == null || !TextUtils.equals(lastClipboardUrl, clipboardUrl)) {
            share.edit().putString(key, clipboardUrl).commit();
            return clipboardText.toString();
        }
        return "";
    }

    /**
     * Runs the same checks as getNewClipboardUrl but compares against the URL last shown in the
     * quick address bar. It only reads preferences, so repeated calls keep returning the same URL.
     */
    public static String getQuickAddressBarUrl(Context context, String key) {
        CharSequence clipboardText = getClipboardText(context, (CharSequence) null);
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(context);
        String lastShownUrl = share.getString("last_shown_url_in_quick_address_bar", "");
        if (clipboardText == null || clipboardText.length() <= 0 || TextUtils.equals(clipboardText, lastShownUrl) || !URLUtil.isValidUrl(clipboardText.toString())) {
            return "";
        }
        String clipboardUrl = clipboardText.toString();
        String lastClipboardUrl = share.getString(key, null);
        if (lastClipboardUrl != null && TextUtils.equals(lastClipboardUrl, clipboardUrl)) {
            return "";
        }
        return clipboardText.toString();
    }

    /**
     * Null or empty URLs are ignored, so this method never clears the stored internal URL.
     */
    public static void saveClipboardUrl(String clipboardUrl) {
        if (!TextUtils.isEmpty(clipboardUrl)) {
            PreferenceUtils.putString(Browser.getApplication(), "CLIPBOARD_URL_INTERNAL", clipboardUrl);
        }
    }

    /**
     * Does nothing for a null context or empty content. Exceptions from the clipboard service are
     * caught and printed.
     */
    public static void copyText(Context context, CharSequence content) {
        if (context != null && !TextUtils.isEmpty(content)) {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService("clipboard");
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the text of the last item in the primary clip. It returns def when there is no
     * context, no clip or no item, or when an exception occurs.
     */
    public static CharSequence getClipboardText(Context context, CharSequence def) {
        if (context == null) {
            return def;
        }
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService("clipboard");
            if (clipboardManager != null) {
                ClipData data = clipboardManager.getPrimaryClip();
                if (data != null && data.getItemCount() > 0) {
                    // getText() is null for a non-text item, and that null then replaces def.
                    def = data.getItemAt(data.getItemCount() - 1).getText();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    /**
     * A null context does nothing.
     */
    public static void openUrlInBrowser(Context context, String url) {
        if (context != null) {
            Intent browserIntent = new Intent(context, BrowserActivity.class);
            browserIntent.addFlags(67108864);
            browserIntent.setData(Uri.parse(url));
            browserIntent.putExtra("copyOutUrl", true);
            context.startActivity(browserIntent);
        }
    }

    /**
     * Starts from the application context, so no caller context is needed. Its action and its two
     * extras are what set this launch apart from openUrlInBrowser, which sets only copyOutUrl.
     */
    public static void openClipboardUrlOnTop(String url) {
        Intent browserIntent = new Intent(Browser.getApplication(), BrowserActivity.class);
        browserIntent.setAction("action_clipboard_top");
        browserIntent.putExtra("copyOutUrlTop", true);
        browserIntent.putExtra("copyOutUrlSource", false);
        browserIntent.addFlags(268435456);
        browserIntent.setData(Uri.parse(url));
        Browser.getApplication().startActivity(browserIntent);
    }
}
