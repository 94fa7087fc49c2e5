/*
 * Holds one frequently used site as a plain bean, with one private field per stored column and a
 * getter and setter for each. A second set of accessors reads and writes the very same fields, so
 * both naming schemes always share one state. Several of those second accessors turn int flags
 * into booleans by comparing with exactly 1 or 0. Any other stored value therefore reads as false
 * from them, while the raw getters still return it.
 */
package com.veltetor.commwebsite;

import android.text.TextUtils;

import com.veltetor.base.model.INoProGuard;

/**
 * 常用网址（网址导航的一个站点），NavSiteManager 保存的实体。
 * <p>
 * The merge code (NavSiteMerger) reads the same fields under other names: name is the server site
 * id (empty for sites the user added), id is the database id, source is movedByUser, rank and
 * sortIndex are the position index, type is isLocked (1: locked site kept in server order), url is
 * the jump url, iconRes is iconType, badge is scriptType, visits is isScriptShow, pinned/featured
 * is "added by the user", custom/customSite and the negation of hidden are deskTop, enabled is
 * delAbled, group is the jump channel and order the jump type.
 */
public class CommWebsite implements INoProGuard {
    private int dbId;
    private String siteId;
    private String title;
    private String iconUrl;
    private int addByUser;
    private int delAbled;
    /**
     * Starts at 1, so a freshly built object answers true from isCustom and false from isHidden
     * until a setter changes it.
     */
    private int deskTop = 1;
    private int locked;
    private int index;
    private int scriptType;
    private int scriptShow;
    private String scriptDownUrl;
    private String scriptFileMd5;
    private int iconType;
    private int movedByUser;
    private String jumpUrl;
    /**
     * Starts at -1, which getOrder also returns for an object whose jump type was never set.
     */
    private int jumpType = -1;
    private String backupUrl;
    private String channel;
    private String jumpTitle;
    private String toast;
    private int loginStatus = 2;

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Returns the raw int despite the is prefix; isPinned and isFeatured read the same field but
     * treat only exactly 1 as true.
     */
    public int isAddByUser() {
        return addByUser;
    }

    public void setAddByUser(int addByUser) {
        this.addByUser = addByUser;
    }

    public int isDelAbled() {
        return delAbled;
    }

    public void setDelAbled(int delAbled) {
        this.delAbled = delAbled;
    }

    public int isDeskTop() {
        return deskTop;
    }

    public void setDeskTop(int deskTop) {
        this.deskTop = deskTop;
    }

    public int isLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getScriptType() {
        return scriptType;
    }

    public void setScriptType(int scriptType) {
        this.scriptType = scriptType;
    }

    public int isScriptShow() {
        return scriptShow;
    }

    public void setScriptShow(int scriptShow) {
        this.scriptShow = scriptShow;
    }

    public String getScriptDownUrl() {
        return scriptDownUrl;
    }

    public void setScriptDownUrl(String scriptDownUrl) {
        this.scriptDownUrl = scriptDownUrl;
    }

    public String getScriptFileMd5() {
        return scriptFileMd5;
    }

    public void setScriptFileMd5(String scriptFileMd5) {
        this.scriptFileMd5 = scriptFileMd5;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public int isMovedByUser() {
        return movedByUser;
    }

    public void setMovedByUser(int movedByUser) {
        this.movedByUser = movedByUser;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getJumpTitle() {
        return jumpTitle;
    }

    public void setJumpTitle(String jumpTitle) {
        this.jumpTitle = jumpTitle;
    }

    public String getToast() {
        return toast;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    /**
     * An entry with neither title nor jump url stands for "nothing stored".
     */
    public boolean isPlaceholder() {
        // TextUtils.isEmpty counts both null and the empty string, so an entry that has a site id
        // and icon but no title and no jump url still counts as a placeholder.
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(jumpUrl);
    }

    // ---------------- the merge code's names for the same fields ----------------

    public String getName() {
        // No setter exists under this name; the site id is written only through setSiteId.
        return siteId;
    }

    public int getId() {
        return dbId;
    }

    public void setId(int id) {
        this.dbId = id;
    }

    public int getSource() {
        return movedByUser;
    }

    public void setSource(int source) {
        this.movedByUser = source;
    }

    public int getType() {
        return locked;
    }

    public void setType(int type) {
        this.locked = type;
    }

    /**
     * getRank and getSortIndex both read index, which only setSortIndex and setIndex write.
     */
    public int getRank() {
        return index;
    }

    public int getSortIndex() {
        return index;
    }

    public void setSortIndex(int sortIndex) {
        this.index = sortIndex;
    }

    /**
     * True only for addByUser 1; a stored 2 reads false here and in isFeatured, though isAddByUser
     * still returns 2.
     */
    public boolean isPinned() {
        return addByUser == 1;
    }

    public boolean isFeatured() {
        return addByUser == 1;
    }

    /**
     * Collapses to 0 or 1, so setPinned(isPinned()) turns any other stored value into 0.
     */
    public void setPinned(boolean pinned) {
        this.addByUser = pinned ? 1 : 0;
    }

    /**
     * isCustom and isHidden are not plain opposites: with deskTop 2 both return false, and only
     * the values 1 and 0 make exactly one of them true.
     */
    public boolean isCustom() {
        return deskTop == 1;
    }

    public boolean isCustomSite() {
        return deskTop == 1;
    }

    public void setCustom(boolean custom) {
        this.deskTop = custom ? 1 : 0;
    }

    public boolean isHidden() {
        return deskTop == 0;
    }

    public void setHidden(boolean hidden) {
        this.deskTop = hidden ? 0 : 1;
    }

    public String getUrl() {
        return jumpUrl;
    }

    public void setUrl(String url) {
        this.jumpUrl = url;
    }

    public int getIconRes() {
        return iconType;
    }

    public void setIconRes(int iconRes) {
        this.iconType = iconRes;
    }

    public int getBadge() {
        return scriptType;
    }

    public void setBadge(int badge) {
        this.scriptType = badge;
    }

    public int getVisits() {
        return scriptShow;
    }

    public void setVisits(int visits) {
        this.scriptShow = visits;
    }

    /**
     * Only delAbled 1 is true; setEnabled writes 0 or 1, while setDeletable stores any int
     * unchanged, so a value such as 2 written there reads as false here.
     */
    public boolean isEnabled() {
        return delAbled == 1;
    }

    public void setEnabled(boolean enabled) {
        this.delAbled = enabled ? 1 : 0;
    }

    public void setDeletable(int deletable) {
        this.delAbled = deletable;
    }

    public String getGroup() {
        return channel;
    }

    public void setGroup(String group) {
        this.channel = group;
    }

    /**
     * Reads the same field as getJumpType, so an object whose jump type was never set gives -1.
     */
    public int getOrder() {
        return jumpType;
    }

    public void setOrder(int order) {
        this.jumpType = order;
    }
}
