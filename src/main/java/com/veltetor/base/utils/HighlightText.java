/*
 * Wraps a text in a SpannableString with a foreground colour span over each case-insensitive match
 * of a keyword; empty text or keyword comes back unchanged.
 */
package com.veltetor.base.utils;

import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Colours each occurrence of a keyword in a text, ignoring case.
 */
public class HighlightText {

    public static CharSequence highlight(String text, String keyword, int color) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerKeyword);
        while (start >= 0 && lowerKeyword.length() > 0) {
            int end = start + lowerKeyword.length();
            result.setSpan(new ForegroundColorSpan(color), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching again from end keeps matches from overlapping: in "aaa" the keyword "aa"
            // is coloured from 0 to 2 only.
            start = lowerText.indexOf(lowerKeyword, end);
        }
        return result;
    }
}
