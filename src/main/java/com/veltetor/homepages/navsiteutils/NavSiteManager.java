package com.veltetor.homepages.navsiteutils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.commwebsite.CommWebsite;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存用户的网址导航列表（按显示顺序），存于偏好 sp_nav_site_list。
 * Entries are stored field by field; dbId identifies an entry and is assigned on first save.
 */
public class NavSiteManager {
    private static final String KEY_NAV_SITES = "sp_nav_site_list";
    private static volatile NavSiteManager instance;
    private final SerializeConfig serializeConfig = new SerializeConfig(true);
    private final ParserConfig parserConfig = new ParserConfig(true);

    private NavSiteManager() {
    }

    public static NavSiteManager getInstance() {
        if (instance == null) {
            synchronized (NavSiteManager.class) {
                if (instance == null) {
                    instance = new NavSiteManager();
                }
            }
        }
        return instance;
    }

    /**
     * The stored list in display order; empty when nothing is stored.
     */
    public synchronized List<CommWebsite> load() {
        String json = PreferenceUtils.getString(Browser.getApplication(), KEY_NAV_SITES, "");
        List<CommWebsite> sites = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return sites;
        }
        try {
            List<CommWebsite> stored = JSON.parseObject(json,
                    new com.alibaba.fastjson.TypeReference<List<CommWebsite>>() {
                    }.getType(), parserConfig, Feature.SupportNonPublicField);
            if (stored != null) {
                sites.addAll(stored);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sites;
    }

    /**
     * Replaces the entry with the same dbId, or appends the site when it has none yet.
     */
    public synchronized void save(CommWebsite site) {
        if (site == null) {
            return;
        }
        List<CommWebsite> sites = load();
        replaceOrAppend(sites, site, sites.size());
        store(sites);
    }

    /**
     * Appends the sites in their order; each one is saved like {@link #save(CommWebsite)}.
     */
    public synchronized void save(List<CommWebsite> newSites) {
        if (newSites == null || newSites.isEmpty()) {
            return;
        }
        List<CommWebsite> sites = load();
        int storedCount = sites.size();
        for (CommWebsite site : newSites) {
            if (site == null) {
                continue;
            }
            replaceOrAppend(sites, site, storedCount);
        }
        store(sites);
    }

    /** Replaces the entry among the first storedCount with the site's dbId, or appends the site. */
    private void replaceOrAppend(List<CommWebsite> sites, CommWebsite site, int storedCount) {
        for (int i = 0; site.getDbId() > 0 && i < storedCount; i++) {
            CommWebsite stored = sites.get(i);
            if (stored != null && stored.getDbId() == site.getDbId()) {
                sites.set(i, site);
                return;
            }
        }
        site.setDbId(nextDbId(sites));
        sites.add(site);
    }

    /**
     * The edited list replaces the stored one; each site's index becomes its position.
     */
    public synchronized void saveNavSites(List<CommWebsite> newSites) {
        clear();
        if (newSites == null) {
            return;
        }
        for (int i = 0; i < newSites.size(); i++) {
            if (newSites.get(i) != null) {
                newSites.get(i).setIndex(i);
            }
        }
        save(newSites);
    }

    public synchronized void clear() {
        PreferenceUtils.remove(Browser.getApplication(), KEY_NAV_SITES);
    }

    private int nextDbId(List<CommWebsite> sites) {
        int max = 0;
        for (CommWebsite site : sites) {
            if (site != null && site.getDbId() > max) {
                max = site.getDbId();
            }
        }
        return max + 1;
    }

    private void store(List<CommWebsite> sites) {
        PreferenceUtils.putString(Browser.getApplication(), KEY_NAV_SITES, JSON.toJSONString(sites, serializeConfig));
    }
}
