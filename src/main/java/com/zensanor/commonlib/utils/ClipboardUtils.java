/*
 * Copies text to, reads text from and clears the primary clip of the system clipboard. Each method
 * looks up ClipboardManager itself, so the methods share no state and need no call order, and a
 * missing service leaves the clipboard unchanged.
 */
package com.zensanor.commonlib.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public class ClipboardUtils {

    private static final String TAG = "ClipboardUtil";


    public static void clipboard(Context context, String text) {

        // Null or empty text and a null context are both skipped, so this method never clears the
        // clipboard; clearClip does that.
        if (!TextUtils.isEmpty(text) && null != context) {
            ClipboardManager clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, text);
            if (null != clipboardManager) {
                clipboardManager.setPrimaryClip(clipData);
            }
        }
    }

    @SuppressLint("NewApi")
    public static CharSequence getClipboardText(Context context, CharSequence defaultText) {
        try {
            ClipboardManager cm = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clip = null;
            if (null != cm) {
                clip = cm.getPrimaryClip();
            }

            // When the clip has several items the last one is returned. getText is null for an
            // item without text, so null can come back even with a non-null default. A null
            // context throws inside the try and yields the default.
            if (clip != null && clip.getItemCount() > 0) {
                defaultText = clip.getItemAt(clip.getItemCount() - 1).getText();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultText;
    }


    public static void clearClip(Context context) {
        try {
            ClipboardManager cm = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Clearing writes a clip holding an empty string rather than removing the clip.
            ClipData clipData = ClipData.newPlainText(null, "");
            if (null != cm) {
                cm.setPrimaryClip(clipData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
