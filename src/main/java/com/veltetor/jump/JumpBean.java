/*
 * Describes one navigation request: an integer type code that chooses the destination, a login
 * requirement, and text fields such as url, title, backup url and toast that some destinations
 * use. Each type predicate tests one fixed code, and jumpInvalid accepts exactly the codes they
 * cover. The login predicates read loginStatus. JumpRouter relies on these checks to decide
 * whether and where to navigate.
 */
package com.veltetor.jump;

import com.veltetor.base.model.INoProGuard;

import org.parceler.Parcel;

/**
 * 跳转实体
 */
@Parcel
public class JumpBean implements INoProGuard {
    /**
     * 登录状态-不检查
     */
    public static final int LOGIN_STATUS_NOT_CHECK = 2;
    /**
     * 登录状态-检查登录
     */
    public static final int LOGIN_STATUS_CHECK = 1;
    /**
     * 登录状态-检查绑定手机号
     */
    public static final int LOGIN_STATUS_CHECK_PHONE = 0;

    /**
     * 跳转类型
     */
    public int type = -1;
    /**
     * Defaults to no check, so a bean built without setting it navigates directly; only the values
     * 1 and 0 trigger a check.
     */
    public int loginStatus = LOGIN_STATUS_NOT_CHECK;

    /**
     * channel, title, url, backupUrl and toast start as null; each destination in JumpRouter reads
     * only the ones it needs.
     */
    public String channel;
    public String title;
    public String url;
    public String backupUrl;
    public String toast;

    @Override
    public String toString() {
        return "{" +
                "type=" + type +
                ", loginStatus=" + loginStatus +
                ", channel=" + channel +
                ", title=" + title +
                ", url=" + url +
                ", backupUrl=" + backupUrl +
                ", toast=" + toast +
                '}';
    }

    /**
     * True when type is still -1 or matches none of the 22 codes below: 1001–1009, 2001–2005,
     * 3001–3002, 4001–4002 and 9001–9004. For example, type 1010 or 2006 is invalid and 3002 is
     * valid.
     */
    public boolean jumpInvalid() {
        return type == -1
                || (!toHomeTab()
                && !toHomeNewsTab()
                && !toShortVideoTab()
                && !toSmallVideoTab()
                && !toMineTab()
                && !toTaskCenterTab()
                && !toNovelHomeTab()
                && !toXqGameTab()
                && !toH5LiveTab()
                && !toBrowserWeb()
                && !toXqGameH5Page()
                && !toH5LivePage()
                && !toNewsDetailsPage()
                && !toSearchWord()
                && !toNovelHomePage()
                && !toNovelDetailsPage()
                && !toDeepLink()
                && !toXqSdkDeepLink()
                && !toRequestUpgrade()
                && !toUserCenter()
                && !toFeedback()
                && !toSearchInputPage());
    }

    public boolean shouldCheckLoginStatus() {
        return loginStatus == LOGIN_STATUS_CHECK;
    }

    /**
     * Value 0 requests a phone check, and JumpRouter tests this case before the plain login check.
     */
    public boolean shouldCheckPhoneLoginStatus() {
        return loginStatus == LOGIN_STATUS_CHECK_PHONE;
    }

    /**
     * Codes 1001 to 1009 are the tab destinations, which JumpRouter sends through one common
     * launch.
     */
    public boolean toHomeTab() {
        return type == 1001;
    }

    public boolean toHomeNewsTab() {
        return type == 1002;
    }

    public boolean toShortVideoTab() {
        return type == 1003;
    }

    public boolean toSmallVideoTab() {
        return type == 1004;
    }

    public boolean toMineTab() {
        return type == 1005;
    }

    public boolean toTaskCenterTab() {
        return type == 1006;
    }

    public boolean toNovelHomeTab() {
        return type == 1007;
    }

    public boolean toXqGameTab() {
        return type == 1008;
    }

    public boolean toH5LiveTab() {
        return type == 1009;
    }

    public boolean toBrowserWeb() {
        return type == 2001;
    }

    public boolean toXqGameH5Page() {
        return type == 2002;
    }

    public boolean toH5LivePage() {
        return type == 2003;
    }

    public boolean toNewsDetailsPage() {
        return type == 2004;
    }

    public boolean toSearchWord() {
        return type == 2005;
    }

    public boolean toNovelHomePage() {
        return type == 3001;
    }

    public boolean toNovelDetailsPage() {
        return type == 3002;
    }

    public boolean toDeepLink() {
        return type == 4001;
    }

    public boolean toXqSdkDeepLink() {
        return type == 4002;
    }

    public boolean toRequestUpgrade() {
        return type == 9001;
    }

    public boolean toUserCenter() {
        return type == 9002;
    }

    public boolean toFeedback() {
        return type == 9003;
    }

    public boolean toSearchInputPage() {
        return type == 9004;
    }
}
