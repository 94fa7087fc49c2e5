package com.veltetor.webframe;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Web address helpers of the browser: telling an address from search text, normalizing
 * addresses, building search addresses from an engine template ("%s" stands for the words), host
 * names, and the file name and type of a download.
 */
public class WebUrlUtils {

    /** Host names with a dot, "localhost" or an IP address, an optional port, path and query. */
    private static final Pattern URL_LIKE = Pattern.compile(
            "^((https?|ftp|file)://)?([\\w-]+\\.)+[a-zA-Z]{2,}(:\\d+)?(/\\S*)?$"
                    + "|^((https?)://)?(localhost|\\d{1,3}(\\.\\d{1,3}){3})(:\\d+)?(/\\S*)?$",
            Pattern.CASE_INSENSITIVE);

    private static final String[] SCHEMES = {"http://", "https://", "file://", "about:",
            "javascript:", "data:", "content://", "ftp://"};

    // ---------------- addresses or search text ----------------

    /** True for text that is a web address, with or without its scheme. */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String trimmed = text.trim();
        if (trimmed.contains(" ")) {
            return false;
        }
        if (hasScheme(trimmed)) {
            return URLUtil.isValidUrl(trimmed) || trimmed.startsWith("about:")
                    || trimmed.startsWith("javascript:");
        }
        return URL_LIKE.matcher(trimmed).matches();
    }

    public static boolean isUrlLike(String text) {
        return isUrl(text);
    }

    /** True for an address the WebView can open as it is. */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && URLUtil.isValidUrl(url.trim());
    }

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url.trim());
    }

    public static boolean isWebUrl(String url) {
        return isHttpUrl(url);
    }

    /** A network address of the task centre (any http or https address in this build). */
    public static boolean isStarUnionUrl(String url) {
        return isHttpUrl(url);
    }

    /** Non-empty text without white space. */
    public static boolean isValid(String text) {
        return !TextUtils.isEmpty(text) && !Pattern.compile("\\s").matcher(text).find();
    }

    /** Text that should be searched for rather than opened. */
    public static boolean isSearchText(String text) {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim()) && !isUrl(text);
    }

    private static boolean hasScheme(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String scheme : SCHEMES) {
            if (lower.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /** An address without its scheme gets "http://"; search text is no address. */
    public static boolean needsNormalize(String url) {
        return isUrl(url) && !hasScheme(url.trim());
    }

    /** Trims the address and adds "http://" when it has no scheme. */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.length() > 0 && !hasScheme(trimmed)) {
            return "http://" + trimmed;
        }
        return trimmed;
    }

    /** Trimmed text; an address without a scheme gets "http://", other text stays as it is. */
    public static String formatUrl(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (isUrl(trimmed)) {
            return normalizeUrl(trimmed);
        }
        return trimmed;
    }

    /** The address without scheme, "www." and trailing slash, for matching typed text. */
    public static String simplifyUrl(String url) {
        if (url == null) {
            return "";
        }
        String simple = url.trim();
        int schemeEnd = simple.indexOf("://");
        if (schemeEnd >= 0) {
            simple = simple.substring(schemeEnd + 3);
        }
        if (simple.startsWith("www.")) {
            simple = simple.substring(4);
        }
        if (simple.endsWith("/")) {
            simple = simple.substring(0, simple.length() - 1);
        }
        return simple;
    }

    /** A title for a page that has none: its simplified address. */
    public static String urlToTitle(String url) {
        return simplifyUrl(url);
    }

    public static String toUrlString(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    /** Adds the parameters to the address's query. */
    public static String appendParams(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url) || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.build().toString();
    }

    // ---------------- search addresses ----------------

    /**
     * An address opens as it is (normalized); other text gives the engine's template with the
     * words in place of "%s", URL-encoded when encode is true. A template without "%s" gets the
     * words appended.
     */
    public static String getSearchUrl(Context context, String words, boolean encode, String engineUrl) {
        if (isUrl(words)) {
            return normalizeUrl(words);
        }
        if (TextUtils.isEmpty(engineUrl)) {
            return null;
        }
        String query = words == null ? "" : words.trim();
        if (encode) {
            try {
                query = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (engineUrl.contains("%s")) {
            return engineUrl.replace("%s", query);
        }
        return engineUrl + query;
    }

    // ---------------- hosts ----------------

    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(normalizeUrl(url)).getHost();
        return host == null ? null : host.toLowerCase(Locale.ROOT);
    }

    public static String getHostName(String url) {
        return getHost(url);
    }

    /** The last two labels of the host ("news.example.com" gives "example.com"). */
    public static String getMainDomain(String url) {
        String host = getHost(url);
        if (TextUtils.isEmpty(host) || Patterns.IP_ADDRESS.matcher(host).matches()) {
            return host;
        }
        String[] labels = host.split("\\.");
        if (labels.length <= 2) {
            return host;
        }
        return labels[labels.length - 2] + "." + labels[labels.length - 1];
    }

    // ---------------- downloads ----------------

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    /** ".ext" for a MIME type, or "" when it is unknown. */
    public static String getExtensionForMime(String mimeType) {
        String extension = TextUtils.isEmpty(mimeType) ? null
                : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return TextUtils.isEmpty(extension) ? "" : "." + extension;
    }

    /**
     * The given MIME type, or, when it is empty or generic, the type of the file name's extension.
     */
    public static String resolveMimeType(String mimeType, String url, String contentDisposition) {
        if (!TextUtils.isEmpty(mimeType) && !"application/octet-stream".equalsIgnoreCase(mimeType)) {
            return mimeType;
        }
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (!TextUtils.isEmpty(type)) {
                return type;
            }
        }
        return mimeType;
    }
}
