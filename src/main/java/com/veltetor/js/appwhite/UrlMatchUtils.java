/*
 * Implements seven ways to match a URL against a rule target, chosen by type in matchRule. Types
 * 1-4 compare forms normalized by WebUrlUtils.normalizeUrl, and types 5-7 compare raw text. Any
 * other type never matches.
 */
package com.veltetor.js.appwhite;

import android.text.TextUtils;

import com.veltetor.webframe.WebUrlUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility helpers for interacting with deep-link URLs and textual rules.
 */
public class UrlMatchUtils {
    /**
     * 匹配URL域名
     */
    public static boolean matchesDomain(String url, String targetUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        url = WebUrlUtils.normalizeUrl(url);
        targetUrl = WebUrlUtils.normalizeUrl(targetUrl);
        if (TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        Pattern p;
        Matcher m;
        /*
         *属于此类型的都是包含的域名
         */
        String str = "^(\\w+\\.)*" + Pattern.quote(targetUrl) + "(\\.\\w+)*$";
        p = Pattern.compile(str);
        m = p.matcher(url);
        boolean isMatch = m.find();
        if (isMatch) {
            return true;
        }
        return false;
    }

    /**
     * 匹配全部URL
     */
    public static boolean isSameUrl(String url, String targetUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        url = WebUrlUtils.normalizeUrl(url);
        targetUrl = WebUrlUtils.normalizeUrl(targetUrl);
        // Both sides are normalized first, so URLs with the same normalized form count as equal.
        return TextUtils.equals(url, targetUrl);
    }

    /**
     * 包含
     */
    public static boolean containsUrl(String url, String targetUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        url = WebUrlUtils.normalizeUrl(url);
        targetUrl = WebUrlUtils.normalizeUrl(targetUrl);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains(targetUrl);
    }

    /**
     * 开头
     */
    public static boolean startsWithUrl(String url, String targetUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        url = WebUrlUtils.normalizeUrl(url);
        targetUrl = WebUrlUtils.normalizeUrl(targetUrl);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith(targetUrl);
    }

    public static boolean isSameText(String url, String targetUrl) {
        // An exact, null-safe comparison; two nulls count as equal.
        return TextUtils.equals(url, targetUrl);
    }

    //包含
    public static boolean containsText(String url, String targetUrl) {
        // These text matchers use the raw strings without normalization; an empty url never
        // matches.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains(targetUrl);
    }

    //开头
    public static boolean startsWithText(String url, String targetUrl) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith(targetUrl);
    }


    /**
     * The types correspond to the 1-7 range that parseRules accepts in the third field.
     */
    public static boolean matchRule(String url, int ruleType, String targetUrl) {
        switch (ruleType) {
            case 1:
                return matchesDomain(url, targetUrl);
            case 2:
                return isSameUrl(url, targetUrl);
            case 3:
                return containsUrl(url, targetUrl);
            case 4:
                return startsWithUrl(url, targetUrl);
            case 5:
                return isSameText(url, targetUrl);
            case 6:
                return containsText(url, targetUrl);
            case 7:
                return startsWithText(url, targetUrl);
            default:
                return false;
        }
    }

}
