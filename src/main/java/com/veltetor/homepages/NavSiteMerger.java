/*
 * Merges a freshly fetched list of navigation sites with the stored list and writes the result
 * back through NavSiteManager. mergeAndSave drives every step. It splits the new data by type and
 * loads the stored sites with getNavSites. It then strips names that clash with the locally loaded
 * static sites and sorts the stored sites into pinned, custom and other buckets. mergeSortedSites
 * combines them and saveNavSites stores the result. The helpers change the passed CommWebsite
 * objects and lists in place, so the order of these steps matters.
 */
package com.veltetor.homepages;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.base.utils.CollectionUtils;
import com.veltetor.commwebsite.CommWebsite;
import com.veltetor.commwebsite.CommWebsiteLoader;
import com.veltetor.homepages.navsiteutils.NavSiteManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * 网址导航数据合并
 */
public class NavSiteMerger {

    /***
     * 合并数据并且保存
     * @param newNavSites 新数据
     */
    protected static void mergeAndSave(List<CommWebsite> newNavSites) {
        // Null or empty input returns at once, so the stored list is neither cleared nor
        // rewritten.
        if (CollectionUtils.isEmpty(newNavSites)) {
            return;
        }
        // An exception thrown before saveNavSites runs is caught and printed, and the stored data
        // stays as it was.
        try {
            //要保存的数据
            ArrayList<CommWebsite> allSites = new ArrayList<>();
            //网址导航
            ArrayList<CommWebsite> navSites = new ArrayList<>();
            //推荐站点
            ArrayList<CommWebsite> customSites = new ArrayList<>();

            // Non-type-1 entries get sortIndex values 0, 1, 2 in arrival order, and only those
            // entries are counted; for example types [1, 2, 1, 3] give the second entry 0 and the
            // fourth entry 1.
            int mSiteIndex = 0;
            for (int i = 0; i < newNavSites.size(); i++) {
                CommWebsite navSite = newNavSites.get(i);
                if (navSite == null) {
                    continue;
                }
                // Type 1 entries are saved as they come, ahead of all others, and never take part
                // in the sorting in mergeSortedSites.
                if (navSite.getType() == 1) {
                    navSites.add(navSite);
                } else {
                    navSite.setSortIndex(mSiteIndex);
                    customSites.add(navSite);
                    mSiteIndex++;
                }
            }
            //已存在的普通&推荐站点
            List<CommWebsite> existSites = getNavSites();
            // NavSiteManager.load may hand back null through getNavSites, so a missing list is
            // treated as empty.
            if (existSites == null) {
                existSites = new ArrayList<>();
            }
            //删除与本地配置站点重复的数据
            removeDuplicateSites(customSites, existSites);

            //保存置顶站点
            List<CommWebsite> mPinnedNavSites = new ArrayList<>();
            //保存配置站点
            List<CommWebsite> mCustomeNavSites = new ArrayList<>();
            //保存推荐站点
            List<CommWebsite> mRecommendNavSites = new ArrayList<>();
            // Unnamed pinned entries and custom entries share one counter, so together they get 0,
            // 1, 2 in stored order. The remaining stored entries keep their sortIndex.
            int recommendSortIndex = 0;
            for (int i = 0; i < existSites.size(); i++) {
                CommWebsite navSite = existSites.get(i);
                if (navSite == null) {
                    continue;
                }
                // The pinned bucket needs both an empty name and isPinned; a named pinned site
                // falls through to the custom check or to the remaining bucket.
                if (TextUtils.isEmpty(navSite.getName()) && navSite.isPinned()) {
                    navSite.setSortIndex(recommendSortIndex);
                    mPinnedNavSites.add(navSite);
                    recommendSortIndex++;
                } else if (navSite.isCustom()) {
                    navSite.setSortIndex(recommendSortIndex);
                    mCustomeNavSites.add(navSite);
                    recommendSortIndex++;
                } else {
                    // Entries in this bucket are not added to allSites; below they only supply id
                    // and source to same-named type 1 entries.
                    mRecommendNavSites.add(navSite);
                }
            }
            //同名站点更新id与source
            for (CommWebsite site1 : navSites) {
                if (site1 == null) {
                    continue;
                }
                // Each matching stored entry is copied in turn, so when several share a name, the
                // last one's id and source win.
                for (CommWebsite site2 : mRecommendNavSites) {
                    if (site2 == null) {
                        continue;
                    }
                    boolean isNameEqual = TextUtils.equals(site1.getName(), site2.getName());
                    if (isNameEqual) {//名称相同
                        copyBasicInfo(site1, site2);
                    }
                }
            }
            // Type 1 entries come first in the saved list, so they are the last to be cut off by
            // the 83-entry limit in saveNavSites.
            allSites.addAll(navSites);

            // customSites holds the new non-type-1 data, and entries matched by name are removed
            // from that list inside mergeSortedSites.
            List<CommWebsite> mSortedSites = mergeSortedSites(customSites, mCustomeNavSites, mPinnedNavSites);
            if (!CollectionUtils.isEmpty(mSortedSites)) {
                allSites.addAll(mSortedSites);
            }
            saveNavSites(allSites);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * 删除重复的
     * 1.去除配置资源里面的
     * 2.去除之前保存的重复数据
     *
     * @param customSites 新数据(推荐)
     * @param existSites    已存在的普通网址导航数据
     */
    private static void removeDuplicateSites(List<CommWebsite> customSites, List<CommWebsite> existSites) {
        // Names come from CommWebsiteLoader's static list; if that list is empty, neither list is
        // touched, not even its null entries.
        List<CommWebsite> commStaticSites = CommWebsiteLoader.load(Browser.getApplication());
        if (CollectionUtils.isEmpty(commStaticSites)) {
            return;
        }
        //去除与本地配置站点同名的数据
        for (CommWebsite staticSite : commStaticSites) {
            // Static entries without a name are skipped, so a new or stored site without a name is
            // never removed by name here.
            if (staticSite == null || TextUtils.isEmpty(staticSite.getName())) {
                continue;
            }

            //避免推荐站点重复
            if (!CollectionUtils.isEmpty(customSites)) {
                // Removal goes through the iterator so the list can shrink while it is walked;
                // null entries are also dropped on the first named static site's pass.
                Iterator<CommWebsite> iterator = customSites.iterator();
                while (iterator.hasNext()) {
                    CommWebsite site = iterator.next();
                    if (site == null) {
                        iterator.remove();
                        continue;
                    }
                    boolean isEqual = TextUtils.equals(staticSite.getName(), site.getName());
                    if (isEqual) {
                        iterator.remove();
                    }

                }
            }

            //去除已存在数据中的重复站点
            if (!CollectionUtils.isEmpty(existSites)) {
                // existSites is the list from getNavSites, so removals edit that list directly
                // before it is split into buckets.
                Iterator<CommWebsite> commIterator = existSites.iterator();
                while (commIterator.hasNext()) {
                    CommWebsite comm = commIterator.next();
                    if (comm == null) {
                        commIterator.remove();
                        continue;
                    }
                    boolean isEqual = TextUtils.equals(staticSite.getName(), comm.getName());
                    if (isEqual) {
                        commIterator.remove();
                    }
                }
            }
        }
    }

    /***
     * 网址导航数据合并、排序
     * @param regularSites 新数据
     * @param customSites    已存在的配置站点
     * @param pinnedSites   置顶站点
     */
    private static List<CommWebsite> mergeSortedSites(List<CommWebsite> regularSites,
                                                      List<CommWebsite> customSites,
                                                      List<CommWebsite> pinnedSites) {
        // Before sorting, the order is matched stored custom sites, then unmatched new sites, then
        // pinned sites; the final pass reorders them by getRank.
        List<CommWebsite> result = new ArrayList<>();

        if (!CollectionUtils.isEmpty(customSites)) {
            //与新数据同名的站点，合并数据
            for (CommWebsite customite : customSites) {
                if (customite == null || TextUtils.isEmpty(customite.getName())) {
                    continue;
                }
                // Only the first same-named new entry is matched, and it is taken out of
                // regularSites, the caller's customSites, before the unmatched entries are
                // appended.
                CommWebsite regularSite = findSiteByName(customite.getName(), regularSites);
                if (regularSite == null) {
                    continue;
                }
                regularSites.remove(regularSite);
                //copy
                copyAllFields(regularSite, customite);
                // A source-0 site takes its position from the new entry's rank; for example a new
                // entry with rank 4 gives the stored site sortIndex 4.
                if (customite.getSource() == 0) {
                    customite.setSortIndex(regularSite.getRank());
                }
                result.add(customite);
            }
        }

        if (!CollectionUtils.isEmpty(regularSites)) {
            for (CommWebsite site : regularSites) {
                //排序值后移
                site.setSortIndex(site.getRank() + 10000);
            }
            result.addAll(regularSites);
        }

        //置顶数据最后添加
        if (!CollectionUtils.isEmpty(pinnedSites)) {
            result.addAll(pinnedSites);
        }

        //合并之后，根据sortIndex排序
        for (int i = 0; i < result.size(); i++) {
            for (int j = 0; j < result.size() - i - 1; j++) {
                CommWebsite nav1 = result.get(j);
                CommWebsite nav2 = result.get(j + 1);
                if (nav1 == null || nav2 == null) {
                    continue;
                }
                if (nav1.getRank() > nav2.getRank()) {
                    //交换
                    result.set(j, nav2);
                    result.set(j + 1, nav1);
                } else if (nav1.getRank() == nav2.getRank()) {
                    // On equal rank the pair is swapped unless the left entry is pinned or has
                    // source 1, which keeps such an entry ahead of its equal-ranked neighbour in
                    // that comparison.
                    if (nav1.isPinned() || nav1.getSource() == 1) {
                        //置顶或source为1时，不交换
                    } else {
                        //交换
                        result.set(j, nav2);
                        result.set(j + 1, nav1);
                    }
                }
            }
        }
        return result;
    }

    /***
     * 保存数据，最多83条
     */
    private static void saveNavSites(List<CommWebsite> navSites) {
        if (CollectionUtils.isEmpty(navSites)) {
            return;
        }
        // subList is a view over the first 83 entries of the passed list, and entries beyond that
        // are not saved.
        if (navSites.size() > 83) {
            navSites = navSites.subList(0, 83);
        }

        NavSiteManager manager = NavSiteManager.getInstance();
        if (manager == null) {
            return;
        }
        // The stored list is cleared before saving, so the merged result replaces it rather than
        // being added to it.
        manager.clear();
        manager.save(navSites);
    }

    /***
     * 更新网址导航的基础信息 id、source
     * @param toSite 被更新的站点
     * @param fromSite 数据来源
     */
    private static void copyBasicInfo(CommWebsite toSite, CommWebsite fromSite) {
        // In mergeAndSave, toSite is the new type-1 entry and fromSite the stored one, so the new
        // entry takes over the stored id and source.
        if (toSite == null || fromSite == null) {
            return;
        }
        toSite.setId(fromSite.getId());
        toSite.setSource(fromSite.getSource());
    }

    /***
     * 复制站点数据，id、source不更新
     *
     * @param newSite 数据来源
     * @param oldSite 被更新的站点
     */
    private static void copyAllFields(CommWebsite newSite, CommWebsite oldSite) {
        if (newSite == null || oldSite == null) {
            return;
        }
        // The id and source of oldSite are not touched, so a stored site keeps its identity. Some
        // flags come from differently named getters: pinned from isFeatured(), custom from
        // isCustomSite(), and deletable from isDelAbled().
        oldSite.setTitle(newSite.getTitle());
        oldSite.setUrl(newSite.getUrl());
        oldSite.setIconUrl(newSite.getIconUrl());
        oldSite.setIconRes(newSite.getIconRes());
        oldSite.setType(newSite.getType());
        oldSite.setBadge(newSite.getBadge());
        // This sortIndex can still be replaced by the rank rule at the end of the method.
        oldSite.setSortIndex(newSite.getSortIndex());

        oldSite.setVisits(newSite.getVisits());
        oldSite.setPinned(newSite.isFeatured());
        oldSite.setHidden(newSite.isHidden());
        oldSite.setEnabled(newSite.isEnabled());
        oldSite.setCustom(newSite.isCustomSite());
        oldSite.setDeletable(newSite.isDelAbled());
        oldSite.setGroup(newSite.getGroup());
        oldSite.setOrder(newSite.getOrder());

        // isPinned reads the value just copied from newSite.isFeatured(). Only named, non-pinned,
        // source-0 sites then take newSite's rank as their sortIndex.
        if (!TextUtils.isEmpty(oldSite.getName()) && oldSite.isPinned() == false) {
            if (oldSite.getSource() == 0) {
                oldSite.setSortIndex(newSite.getRank());
            }
        }

    }

    /***
     * 按名称查找站点
     * @param name 名称
     * @param regularSites 查找范围
     * @return 找不到时返回null
     */
    private static CommWebsite findSiteByName(String name, List<CommWebsite> regularSites) {
        if (TextUtils.isEmpty(name) || CollectionUtils.isEmpty(regularSites)) {
            return null;
        }
        // The scan is linear and returns the first match, skipping null entries and entries
        // without a name.
        for (CommWebsite site : regularSites) {
            if (site == null) {
                continue;
            }
            if (TextUtils.isEmpty(site.getName())) {
                continue;
            }
            boolean isEqual = TextUtils.equals(name, site.getName());
            if (isEqual) {
                return site;
            }
        }
        return null;
    }

    /***
     * 网址导航数据
     */
    public static List<CommWebsite> getNavSites() {
        NavSiteManager manager = NavSiteManager.getInstance();
        if (manager == null) {
            return new ArrayList<>();
        }
        // load may return null, and mergeAndSave guards against that.
        List<CommWebsite> navSites = manager.load();
        return navSites;
    }
}
