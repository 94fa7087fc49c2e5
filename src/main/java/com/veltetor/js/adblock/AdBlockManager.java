/*
 * Holds the parsed ad-block rules in one process-wide instance and decides, for each request,
 * whether to block it. Each of the three load methods reads one saved file through readLines. It
 * turns the lines into a RuleSet or a domain list and swaps the result into a volatile field in a
 * single assignment, so a shouldBlock call on another thread sees either the old set or the whole
 * new one. shouldBlock lets every request through when the referring page's host is a white
 * domain. Otherwise an exception from either list wins over any block rule from either list. Until
 * a load finishes, the fields hold empty sets and nothing is blocked.
 */
package com.veltetor.js.adblock;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The ad-block rules that the cloud rules save in the app's files: the main and the extra rule
 * lists, in Adblock Plus filter syntax (block rules, "@@" exceptions, "||", "|", "*" and "^";
 * options after "$" and element-hiding rules are not used), and the white domains, on whose
 * pages nothing is blocked.
 */
public class AdBlockManager {

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile AdBlockManager instance;

    /**
     * These start as empty sets so that shouldBlock works before any load. Each one is replaced
     * whole and never changed in place.
     */
    private volatile RuleSet abpRules = RuleSet.EMPTY;
    private volatile RuleSet exRules = RuleSet.EMPTY;
    /**
     * Lowercase domains with any leading dot removed, matched against the referrer's host.
     */
    private volatile List<String> whiteDomains = Collections.emptyList();

    public static AdBlockManager getInstance() {
        // Double-checked locking: the second check inside the lock keeps two threads that both saw
        // null from each creating an instance.
        if (instance == null) {
            synchronized (AdBlockManager.class) {
                if (instance == null) {
                    instance = new AdBlockManager();
                }
            }
        }
        return instance;
    }

    /**
     * Frees the loaded rules; the next getInstance starts empty until the rules are loaded again.
     */
    public static void release() {
        // A caller that still holds the old instance keeps using that instance's rules.
        instance = null;
    }

    public void loadAbpRules() {
        // A missing or unreadable file gives an empty line list, so the current rules are replaced
        // by an empty set rather than kept.
        abpRules = RuleSet.parse(readLines("libadblockrules.txt"));
    }

    public void loadExRules() {
        exRules = RuleSet.parse(readLines("libadblockextrules.txt"));
    }

    public void loadWhiteDomainRules() {
        List<String> domains = new ArrayList<>();
        for (String line : readLines("libadwhitedomainrules.txt")) {
            // Blank lines and lines starting with '!' or '#' are skipped. A leading dot is
            // dropped, so '.example.com' is stored as 'example.com' and still covers its
            // subdomains through isWhiteDomain.
            String domain = line.trim().toLowerCase();
            if (!domain.isEmpty() && !domain.startsWith("!") && !domain.startsWith("#")) {
                domains.add(domain.startsWith(".") ? domain.substring(1) : domain);
            }
        }
        whiteDomains = domains;
    }

    public boolean isLoaded() {
        // Only block rules count, because RuleSet.isEmpty looks only at blocks; lists that hold
        // nothing but exceptions leave this false.
        return !abpRules.isEmpty() || !exRules.isEmpty();
    }

    /**
     * Whether a request of the page referrer for url is an ad.
     */
    public boolean shouldBlock(String url, String referrer) {
        // A missing referrer, or one without a host, is never white, so the rules alone decide.
        if (TextUtils.isEmpty(url) || isWhiteDomain(hostOf(referrer))) {
            return false;
        }
        // Exceptions from both lists are checked first, so an '@@' rule in the extra list also
        // unblocks a URL that the main list blocks.
        if (abpRules.isException(url) || exRules.isException(url)) {
            return false;
        }
        return abpRules.isBlocked(url) || exRules.isBlocked(url);
    }

    private boolean isWhiteDomain(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String domain : whiteDomains) {
            // With the white domain example.com, the hosts example.com and news.example.com match,
            // but badexample.com does not, because the suffix test includes the dot.
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    private static String hostOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Uri.parse does not validate, and a string without an authority yields a null host, which
        // is passed on as null.
        String host = Uri.parse(url).getHost();
        return host == null ? null : host.toLowerCase();
    }

    private static List<String> readLines(String fileName) {
        List<String> lines = new ArrayList<>();
        Context context = Browser.getApplication();
        // Without the application context there is no file to open, so the caller gets an empty
        // list.
        if (context == null) {
            return lines;
        }
        BufferedReader reader = null;
        try {
            // openFileInput reads from the app's private files directory, and the bytes are
            // decoded as UTF-8.
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (FileNotFoundException e) {
            // no rules of this kind have been saved yet
        } catch (IOException e) {
            // After a read error the lines read so far are still returned, so a rule list may be
            // built from part of a file.
            LogUtils.e("AdBlockManager", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return lines;
    }

    /**
     * The block rules and the exceptions of one rule list.
     */
    private static class RuleSet {
        /**
         * A shared empty set. parse always builds new lists, so nothing is ever added to EMPTY's
         * lists.
         */
        static final RuleSet EMPTY = new RuleSet(Collections.<Pattern>emptyList(), Collections.<Pattern>emptyList());

        private final List<Pattern> blocks;
        private final List<Pattern> exceptions;

        RuleSet(List<Pattern> blocks, List<Pattern> exceptions) {
            this.blocks = blocks;
            this.exceptions = exceptions;
        }

        static RuleSet parse(List<String> lines) {
            List<Pattern> blocks = new ArrayList<>();
            List<Pattern> exceptions = new ArrayList<>();
            for (String raw : lines) {
                String line = raw.trim();
                // Skips '!' comments, '[' header lines and every line containing '#', which drops
                // element-hiding rules and also any URL filter that contains '#'.
                if (line.isEmpty() || line.startsWith("!") || line.startsWith("[") || line.contains("#")) {
                    continue;
                }
                boolean exception = line.startsWith("@@");
                if (exception) {
                    // With '@@' removed, an exception is converted to a pattern exactly like a
                    // block rule.
                    line = line.substring(2);
                }
                Pattern pattern = toPattern(line);
                // Filters that toPattern rejects are dropped quietly, so one bad line does not
                // stop the rest of the list from loading.
                if (pattern != null) {
                    (exception ? exceptions : blocks).add(pattern);
                }
            }
            return new RuleSet(blocks, exceptions);
        }

        boolean isEmpty() {
            return blocks.isEmpty();
        }

        boolean isBlocked(String url) {
            return matches(blocks, url);
        }

        boolean isException(String url) {
            return matches(exceptions, url);
        }

        private static boolean matches(List<Pattern> patterns, String url) {
            for (Pattern pattern : patterns) {
                // find() rather than matches(): a pattern can hit anywhere in the URL unless it
                // carries its own '^' or '$' anchor.
                if (pattern.matcher(url).find()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * One filter as a regular expression; null for a filter that matches nothing useful.
         */
        static Pattern toPattern(String filter) {
            // Everything from the last '$' on is cut off, so 'ads.js$script' is treated as
            // 'ads.js'.
            int options = filter.lastIndexOf('$');
            if (options >= 0) {
                filter = filter.substring(0, options);
            }
            if (filter.isEmpty()) {
                return null;
            }
            try {
                // A filter in '/…/' is used as a raw regular expression. The length test keeps
                // '//' from becoming an empty pattern, and an invalid expression is caught below
                // and gives null.
                if (filter.length() > 2 && filter.startsWith("/") && filter.endsWith("/")) {
                    return Pattern.compile(filter.substring(1, filter.length() - 1), Pattern.CASE_INSENSITIVE);
                }
                StringBuilder regex = new StringBuilder();
                int start = 0;
                int end = filter.length();
                if (filter.startsWith("||")) {
                    regex.append("^[a-z][a-z0-9+.-]*://([^/]*\\.)?");
                    start = 2;
                } else if (filter.startsWith("|")) {
                    // A single leading '|' anchors the filter at the very start of the URL.
                    regex.append('^');
                    start = 1;
                }
                // A trailing '|' anchors the end. The end > start test keeps the '|' of a lone
                // leading anchor from also being read as an end anchor.
                boolean anchoredEnd = end > start && filter.charAt(end - 1) == '|';
                if (anchoredEnd) {
                    end--;
                }
                for (int i = start; i < end; i++) {
                    char c = filter.charAt(i);
                    if (c == '*') {
                        // '*' matches any run of characters, including none.
                        regex.append(".*");
                    } else if (c == '^') {
                        // '^' matches one separator character or the end of the URL. Letters,
                        // digits, '_', '.', '%' and '-' are not separators.
                        regex.append("([^a-zA-Z0-9_.%-]|$)");
                    } else {
                        // Every other character is quoted on its own, so regex metacharacters such
                        // as '.' or '?' stay literal.
                        regex.append(Pattern.quote(String.valueOf(c)));
                    }
                }
                if (anchoredEnd) {
                    regex.append('$');
                }
                return regex.length() == 0 ? null : Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
            } catch (Exception e) {
                // A PatternSyntaxException, or any other failure, turns the filter into null so
                // the caller drops it.
                return null;
            }
        }
    }
}
