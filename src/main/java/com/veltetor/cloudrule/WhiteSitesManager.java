/*
 * Holds the white-site list in memory and answers whether a URL is on it. The list is loaded from
 * the private file "white_sites", which CloudRuleManager writes. Its version is kept in
 * preferences and reads "0" when nothing is saved.
 */
package com.veltetor.cloudrule;

import android.content.Context;

import com.veltetor.Browser;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.webframe.WebUrlUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class WhiteSitesManager {
    private static ArrayList<String> whiteSites = new ArrayList<>();

    /**
     * Checks the URL's main domain or the full URL first, then its host name. Each lookup is a
     * linear scan, and entries are compared exactly as read, without trimming.
     */
    public static boolean isWhiteSite(String url) {
        if (whiteSites.contains(WebUrlUtils.getMainDomain(url)) || whiteSites.contains(url)) {
            LogUtils.i("WhiteSitesManager", "1匹配到白名单  url:" + url);
            return true;
        } else if (!whiteSites.contains(WebUrlUtils.getHostName(url))) {
            return false;
        } else {
            LogUtils.i("WhiteSitesManager", "2匹配到白名单  url:" + url);
            return true;
        }
    }

    /**
     * The list is cleared before reading, so a missing or unreadable file leaves it empty; read
     * errors are printed and swallowed.
     */
    public static void loadWhiteSites() {
        Context app = Browser.getApplication();
        if (app == null) {
            return;
        }
        clearSites();
        BufferedReader reader = null;
        try {
            FileInputStream stream = app.openFileInput("white_sites");
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                addSite(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps each entry once, so duplicate lines in the file are dropped.
     */
    private static void addSite(String site) {
        if (!whiteSites.contains(site)) {
            whiteSites.add(site);
        }
    }

    private static void clearSites() {
        whiteSites.clear();
    }

    public static void saveVersion(String version) {
        PreferenceUtils.putString(Browser.getApplication(), "white_sites_ver", version);
    }

    public static String getSavedVersion() {
        return PreferenceUtils.getString(Browser.getApplication(), "white_sites_ver", "0");
    }
}
