package com.veltetor.base.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Cleans the HTML titles of navigation sites and reads hosts of jump URLs.
 */
public class TextFormatter {

    private static final Pattern EMPTY_TAG = Pattern.compile("<(\\w+)[^>]*>\\s*</\\1\\s*>");

    /**
     * The HTML text without elements that hold nothing (e.g. {@code <font color="red"></font>}), trimmed.
     */
    public static String removeEmptyTags(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        String result = html;
        String previous;
        do {
            previous = result;
            result = EMPTY_TAG.matcher(previous).replaceAll("");
        } while (!result.equals(previous));
        return result.trim();
    }

    public static String format(String html) {
        return removeEmptyTags(html);
    }

    /**
     * The host of the URL, or defValue when the URL has none.
     */
    public static String parseHost(String url, String defValue) {
        if (TextUtils.isEmpty(url)) {
            return defValue;
        }
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? defValue : host;
    }
}
