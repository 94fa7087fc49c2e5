/*
 * Holds one hot-word row: its title and styling, the display and search flags that the trigger and
 * manager read, a type that splits rows into groups, and the fields of a jump target. Equality and
 * hashing rest on the title alone. toJumpBean repackages the jump-related fields for navigation
 * code.
 */
package com.veltetor.homepages.hotwords.db;

import com.veltetor.jump.JumpBean;

import java.io.Serializable;

public class HotWordsEntity implements Serializable{
    private static final long serialVersionUID = 123456L;
    /**
     * display takes FLAG_DISPLAYED or FLAG_UNDISPLAYED, and search takes FLAG_SEARCHED or
     * FLAG_UNSEARCHED. Both pairs use 1 and 0, matching the literal values in the table trigger.
     */
    public static final int FLAG_DISPLAYED = 1;
    public static final int FLAG_UNDISPLAYED = 0;
    public static final int FLAG_SEARCHED = 1;
    public static final int FLAG_UNSEARCHED = 0;
    public static final int FLAG_JUMPTYPE_WEB = 2001; // 打开普通网址
    public static final int FLAG_JUMPTYPE_SEARCH_ENGINE = 2005; // 执行搜索引擎链接


    /**
     * Null until the row is inserted; the table declares it an autoincrement primary key, so the
     * database supplies it.
     */
    public Long _id;
    public String title;
    public String jumpTitle;
    public String jumpUrl;
    public int icon;
    public int isStatistics;
    public int jumpType;
    public int display;
    public int search;
    /**
     * The trigger resets display separately for type 0 and type 1, with a different rule for each.
     */
    public int type;
    public String color;
    public String preIconUrl;
    /**
     * Defaults to 2 when the no-arg constructor is used; toJumpBean passes it through unchanged.
     */
    public int loginStatus = 2;
    public String jumpChannel;
    public String jumpBackupUrl;
    public String jumpToast;

    public HotWordsEntity() {
    }

    /**
     * Arguments follow this order, not the table's column order, so positional calls must match it
     * exactly.
     */
    public HotWordsEntity(Long _id, String title, int icon, int isStatistics,
            int display, int search, int type, String color,
            String preIconUrl, String jumpUrl, String jumpTitle, int jumpType,
            int loginStatus, String jumpChannel, String jumpBackupUrl,
            String jumpToast) {
        this._id = _id;
        this.title = title;
        this.icon = icon;
        this.isStatistics = isStatistics;
        this.display = display;
        this.search = search;
        this.type = type;
        this.color = color;
        this.preIconUrl = preIconUrl;
        this.jumpUrl = jumpUrl;
        this.jumpTitle = jumpTitle;
        this.jumpType = jumpType;
        this.loginStatus = loginStatus;
        this.jumpChannel = jumpChannel;
        this.jumpBackupUrl = jumpBackupUrl;
        this.jumpToast = jumpToast;
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJumpTitle() {
        return jumpTitle;
    }

    public void setJumpTitle(String jumpTitle) {
        this.jumpTitle = jumpTitle;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIsStatistics() {
        return isStatistics;
    }

    public void setIsStatistics(int isStatistics) {
        this.isStatistics = isStatistics;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public int getSearch() {
        return search;
    }

    public void setSearch(int search) {
        this.search = search;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setPreIconUrl(String preIconUrl) {
        this.preIconUrl = preIconUrl;
    }

    public String getPreIconUrl() {
        return preIconUrl;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getJumpChannel() {
        return jumpChannel;
    }

    public void setJumpChannel(String jumpChannel) {
        this.jumpChannel = jumpChannel;
    }

    public String getJumpBackupUrl() {
        return jumpBackupUrl;
    }

    public void setJumpBackupUrl(String jumpBackupUrl) {
        this.jumpBackupUrl = jumpBackupUrl;
    }

    public String getJumpToast() {
        return jumpToast;
    }

    public void setJumpToast(String jumpToast) {
        this.jumpToast = jumpToast;
    }

    /**
     * Hashes only the title so it agrees with equals; a null title hashes to 0.
     */
    @Override
    public int hashCode() {
        return title != null ? title.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof HotWordsEntity) {
            HotWordsEntity tmp = (HotWordsEntity) o;
            if (tmp.getTitle() != null) {
                return tmp.getTitle().equals(this.getTitle());
            }
        }
        return false;
    }

    /**
     * Copies the seven jump fields into a new JumpBean; id, title, icon, color and the flags are
     * not carried over.
     */
    public JumpBean toJumpBean() {
    	JumpBean jumpBean = new JumpBean();
    	jumpBean.backupUrl = this.jumpBackupUrl;
    	jumpBean.channel = this.jumpChannel;
    	jumpBean.loginStatus = this.loginStatus;
    	jumpBean.title = this.jumpTitle;
    	jumpBean.toast = this.jumpToast;
    	jumpBean.type = this.jumpType;
    	jumpBean.url = this.jumpUrl;
    	return jumpBean;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
