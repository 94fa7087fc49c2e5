/*
 * Converts navigation sites between the stored CommWebsite form and the NavSite display form,
 * keeps at most 83 real sites plus a trailing add button, and splits the list into pages of six
 * columns per row. updateLayoutSize copies the stored row count into rowCount and writes pageSize
 * and maxPages onto HomePageMainFragment; the paging methods read those statics, so it must run
 * after a row-count change before pages are recomputed. saveNavSite converts a site back and
 * persists it through NavSiteManager.
 */
package com.veltetor.homepages;

import com.veltetor.Browser;
import com.veltetor.base.utils.PreferenceUtils;
import com.veltetor.commwebsite.CommWebsite;
import com.veltetor.homepages.model.NavSite;
import com.veltetor.homepages.model.NavSitesEnvelop;
import com.veltetor.jump.JumpBean;
import com.veltetor.homepages.navsiteutils.NavSiteManager;

import java.util.ArrayList;
import java.util.List;

public class NavSiteHelper {

    /**
     * Cached copy of the stored row count; only updateLayoutSize refreshes it, so setRowCount
     * alone leaves it stale. ScreenshotManager reads it to crop screenshots.
     */
    public static int rowCount = 1;

    public static void updateLayoutSize() {

        rowCount = getRowCount();

        // Cells total 84, that is 83 sites plus the add button. One row gives pageSize 6 and
        // maxPages 14; two rows give 12 and 7; five rows give 30 and 84/30 = 2, so only 60 cells
        // fit; more than 14 rows makes maxPages 0.
        HomePageMainFragment.maxPages = 84 / (rowCount * 6);
        HomePageMainFragment.pageSize = rowCount * 6;

    }

    public static int getRowCount() {
        // setRowCount stores any value, but zero, negative or missing values read back as 1, so a
        // pageSize computed from here is never 0.
        int rows = PreferenceUtils.getInt(Browser.getApplication(), "sp_nav_site_row_count", 1);
        if (rows <= 0) {
            rows = 1;
        }

        return rows;
    }

    public static void setRowCount(int rows) {
        PreferenceUtils.putInt(Browser.getApplication(), "sp_nav_site_row_count", rows);
    }

    /**
     * 获取导航数据，最多保留83个，并在末尾加上+号
     */
    public static NavSitesEnvelop loadNavSitesWithAddButton() {
        NavSitesEnvelop localNavSitesData = convertToEnvelop(NavSiteMerger.getNavSites());

        List<NavSite> localNavSites = localNavSitesData.data;
        if (localNavSites == null) {
            localNavSites = new ArrayList<>();
        }

        // Trimming drops entries from the end. With 90 sites, 7 are removed, and the add button
        // makes 84 entries, exactly 14 pages of 6 at one row.
        while (localNavSites.size() > 83) {
            localNavSites.remove(localNavSites.size() - 1);
        }

        localNavSites.add(NavSite.createAddMoreLinksSite());
        localNavSitesData.data = localNavSites;
        return localNavSitesData;
    }

    /**
     * 将我的常用和+号合并
     */
    public static List<NavSite> buildNavSiteList(NavSitesEnvelop loadNavSitesData) {
        List<NavSite> newNavSites = new ArrayList<>();
        // A null or empty envelope yields an empty list with no add button, unlike
        // loadNavSitesWithAddButton, which always appends it.
        if ((loadNavSitesData != null && loadNavSitesData.data != null && loadNavSitesData.data.size() > 0)) {
            if (loadNavSitesData.data.size() > 83) {
                // subList is a view, so its items are copied into a new list and the input stays
                // unchanged.
                List<NavSite> navSiteList = loadNavSitesData.data.subList(0, 83);
                newNavSites.addAll(navSiteList);
            } else {
                newNavSites.addAll(loadNavSitesData.data);
            }

            newNavSites.add(NavSite.createAddMoreLinksSite());
        }
        return newNavSites;
    }

    /**
     * 转化的时候会跟手机里默认的导航数据合并
     */
    public static NavSitesEnvelop convertToEnvelop(List<CommWebsite> navSiteList) {
        NavSitesEnvelop newLoadNavSitesData = new NavSitesEnvelop();
        newLoadNavSitesData.data = new ArrayList<>();

        // The defaults come first; the loop below converts every passed entry except
        // placeholders.
        if (navSiteList == null || navSiteList.size() <= 0 || (navSiteList.get(0) != null && navSiteList.get(0).isPlaceholder())) { // 本地为空，则从默认数据中获取
            // Defaults are used when the list is null, empty, or starts with a placeholder; for
            // the list placeholder, A the result is the defaults followed by A.
            NavSitesEnvelop localNavSitesData = NavSitesLoader.loadLocalEnvelop();
            if (localNavSitesData != null && localNavSitesData.data != null) {
                newLoadNavSitesData.data.addAll(localNavSitesData.data);
            }
        }

        if (navSiteList != null && !navSiteList.isEmpty()) {
            for (CommWebsite loaded : navSiteList) {
                if (loaded.isPlaceholder()) {
                    continue;
                }
                // Each converted site gets its own fresh JumpBean, filled from the flat jump
                // getters of CommWebsite.
                NavSite site = new NavSite();
                site.jumpBean = new JumpBean();

                site._ID = loaded.getDbId();
                site.id = loaded.getSiteId();
                site.title = loaded.getTitle();
                site.iconUrl = loaded.getIconUrl();
                site.isAddByUser = loaded.isAddByUser();
                site.isDelAbled = loaded.isDelAbled();
                site.isDeskTop = loaded.isDeskTop();
                site.isLocked = loaded.isLocked();
                site.index = loaded.getIndex();
                site.scriptType = loaded.getScriptType();
                site.isScriptShow = loaded.isScriptShow();
                site.scriptDownUrl = loaded.getScriptDownUrl();
                site.scriptFileMd5 = loaded.getScriptFileMd5();
                site.iconType = loaded.getIconType();
                site.movedByUser = loaded.isMovedByUser();

                //jumpBean
                site.jumpBean.url = loaded.getJumpUrl();
                site.jumpBean.type = loaded.getJumpType();
                site.jumpBean.backupUrl = loaded.getBackupUrl();
                site.jumpBean.channel = loaded.getChannel();
                site.jumpBean.title = loaded.getJumpTitle();
                site.jumpBean.toast = loaded.getToast();
                site.jumpBean.loginStatus = loaded.getLoginStatus();
                newLoadNavSitesData.data.add(site);
            }
        }

        return newLoadNavSitesData;
    }

    /**
     * Inverse of the mapping in convertToEnvelop; when jumpBean is null the jump fields of the
     * result stay unset.
     */
    public static CommWebsite toCommWebsite(NavSite navSite) {
        if (navSite == null) {
            return null;
        }

        CommWebsite website = new CommWebsite();
        website.setSiteId(navSite.id);

        website.setTitle(navSite.title);
        website.setIconUrl(navSite.iconUrl);
        website.setAddByUser(navSite.isAddByUser);

        website.setDelAbled(navSite.isDelAbled);
        website.setDbId(navSite._ID);
        website.setDeskTop(navSite.isDeskTop);
        website.setLocked(navSite.isLocked);
        website.setIndex(navSite.index);
        website.setScriptType(navSite.scriptType);
        website.setScriptShow(navSite.isScriptShow);
        website.setScriptDownUrl(navSite.scriptDownUrl);
        website.setScriptFileMd5(navSite.scriptFileMd5);
        website.setIconType(navSite.iconType);


        if (navSite.jumpBean != null) {
            website.setJumpUrl(navSite.jumpBean.url);
            website.setJumpType(navSite.jumpBean.type);
            website.setBackupUrl(navSite.jumpBean.backupUrl);
            website.setChannel(navSite.jumpBean.channel);
            website.setJumpTitle(navSite.jumpBean.title);
            website.setToast(navSite.jumpBean.toast);
            website.setLoginStatus(navSite.jumpBean.loginStatus);
        }
        website.setMovedByUser(navSite.movedByUser);

        return website;
    }

    public static List<CommWebsite> toCommWebsiteList(List<NavSite> navSiteList) {
        if (navSiteList == null || navSiteList.size() == 0) {
            // Returns null, not an empty list, for null or empty input; null entries become null
            // items.
            return null;
        }

        List<CommWebsite> websiteList = new ArrayList<>();
        for (NavSite site : navSiteList) {
            websiteList.add(toCommWebsite(site));
        }

        return websiteList;
    }

    /**
     * 转CommWebsite 并把不锁定的变成可删除的
     *
     * @param navSiteList In
     * @return 可删除的List
     */
    static List<CommWebsite> toDeletableCommWebsites(List<NavSite> navSiteList) {
        if (navSiteList == null || navSiteList.size() == 0) {
            return null;
        }

        List<CommWebsite> websiteList = new ArrayList<>();

        for (NavSite navSite : navSiteList) {
            if (navSite == null) {
                continue;
            }
            // Mutates the passed NavSite objects: isLocked 0 makes a site deletable and any other
            // value makes it undeletable. Null entries are skipped rather than mapped.
            if (navSite.isLocked == 0) {
                navSite.isDelAbled = 1;
            } else {
                navSite.isDelAbled = 0;
            }

            websiteList.add(toCommWebsite(navSite));
        }

        return websiteList;
    }

    /**
     * 根据列表判断能有多少页
     */
    public static int getPageCount(List<NavSite> navSiteList) {
        if (navSiteList == null) {
            return 1;
        }

        int pageCount = getTotalPageCount(navSiteList);
        // Example with pageSize 6 and maxPages 14: 20 sites give ceil(20/6) = 4 pages; 100 sites
        // give 17, clamped to 14. An empty list gives 0, a null list 1.
        return pageCount > HomePageMainFragment.maxPages ? HomePageMainFragment.maxPages : pageCount;
    }

    /**
     * 得到实际有总页数，因为可能超出最大页数的限制，但又要判断实际页数
     */
    public static int getTotalPageCount(List<NavSite> navSiteList) {
        if (navSiteList == null) {
            return 1;
        }
        return ceilDivide(navSiteList.size(), HomePageMainFragment.pageSize);
    }

    private static int ceilDivide(int largeNumber, int smallNumber) {
        if (smallNumber == 0) {
            return 1;
        }
        // Rounds up: 13 and 6 give 2 remainder 1, so 3; a zero divisor returns 1 instead of
        // throwing.
        return largeNumber % smallNumber == 0 ? largeNumber / smallNumber : largeNumber / smallNumber + 1;
    }

    public static List<NavSite> getPageItems(int currentPage, List<NavSite> navSiteList) {
        List<NavSite> pageItems;
        if (navSiteList != null) {
            int listSize = navSiteList.size();
            // Example with pageSize 6: page 2 of 14 items starts at 12, its end 18 passes the
            // size, so items 12 and 13 are returned. A start at or past the end gives an empty
            // list; every result is a copy.
            int startIndex = currentPage * HomePageMainFragment.pageSize;
            if (startIndex < listSize) {
                int endIndex = startIndex + HomePageMainFragment.pageSize;
                if (endIndex < listSize) {
                    pageItems = new ArrayList<>(navSiteList.subList(startIndex, endIndex));
                } else {
                    pageItems = new ArrayList<>(navSiteList.subList(startIndex, listSize));
                }
            } else {
                pageItems = new ArrayList<>();
            }
        } else {
            pageItems = new ArrayList<>();
        }

        return pageItems;
    }

    public static void saveNavSite(NavSite navSite) {
        if (navSite == null) {
            return;
        }

        CommWebsite website = toCommWebsite(navSite);
        if (website == null) {
            return;
        }
        // Clicking a site with a script badge marks its script as shown, so the badge stays hidden.
        website.setScriptShow(1);
        // The NavSite passed in keeps its own isScriptShow; only the converted copy is marked and
        // saved.
        NavSiteManager.getInstance().save(website);
    }

    public static int countRowsFor(int i) {
        // Rows needed for i cells at six per row: 7 gives 2, 12 gives 2, 0 gives 0.
        return i % 6 == 0 ? i / 6 : i / 6 + 1;
    }
}
