/*
 * Data model for one navigation grid entry, filled from JSON through fastjson field mappings and
 * carried through Parcels by Parceler. Its int flags record where the entry came from and whether
 * it may be deleted, and isAddedByUser and isLockedFromRemote read those flags. compare matches
 * entries by id. createAddMoreLinksSite builds the entry whose icon URL the grid adapter treats
 * specially when an icon fails to load.
 */
package com.veltetor.homepages.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.veltetor.jump.JumpBean;

import org.parceler.Parcel;

@Parcel
public class NavSite {

    /**
     * 网址
     * */
    @Deprecated
    public static final int JUMPTYPE_WEBSITE_DEF = 0;
    /**
     * 小说
     * */
    @Deprecated
    public static final int JUMPTYPE_NOVEL = 1;

    /**
     * 星球的switch deeplink
     * */
    @Deprecated
    public static final int JUMPTYPE_XINGQIU_DEEPLINK = 2;

    /**
     * 星球娱乐
     * */
    @Deprecated
    public static final int JUMPTYPE_XINGQIU_AMUSEMENT = 3;

    /**
     * 任意通用的deeplink
     * */
    @Deprecated
    public static final int JUMPTYPE_DEEPLINK = 4;

    @Deprecated
    public static final int JUMPTYPE_BUSSINESS_SDK = 5;

    /**
     * 需要登录的业务SDK
     * */
    @Deprecated
    public static final int JUMPTYPE_BUSSINESS_SDK_LOGIN = 6;

    public int _ID;
    public int isScriptShow;
    @JSONField(name = "color")
    public String color;
    public int index;
    @JSONField(name = "id")
    public String id;
    @JSONField(name = "title")
    public String title = "";
    @JSONField(name = "isLocked")
    public int isLocked;//是否可删除0可删除。1不可删除
    @JSONField(name = "scriptType")
    public int scriptType;//快捷方式脚本，0 默认有，1默认没有
    @JSONField(name = "scriptDownUrl")
    public String scriptDownUrl;
    @JSONField(name = "scriptFileMd5")
    public String scriptFileMd5;
    @JSONField(name = "iconType")
    public int iconType = 0; // 图片来源0为云端图片，1为本地默认图片url
    /**
     * The JSON key imgUrl fills this field, not iconUrl. The grid adapter draws a letter icon from
     * the title when it is empty or "default.png".
     */
    @JSONField(name = "imgUrl")
    public String iconUrl;//后台配置的icon
    public int isAddByUser = 0; //0表示进入js的是hotnavsite,1表示js的是叠加数据包里面添加的,2表示数据包+navsite;
    /**
     * The grid adapter hides the remove button when this is 0.
     */
    public int isDelAbled = 0; // 逻辑删除的标志, 叠加数据包为0,配置数据为1;
    public int isDeskTop = 1; // 当前网址是否为常用网址，默认为常用网址true
    @JSONField(name = "jump")
    public JumpBean jumpBean;
    /**
     * The grid adapter sets this to 1 for every entry inside a dragged range.
     */
    public int movedByUser = 0;


    /**
     * Only jumpBean.url and iconUrl get values. The adapter's load-failure handler compares
     * against this same icon URL and leaves such an icon untouched.
     */
    public static NavSite createAddMoreLinksSite() {
        NavSite addLinks = new NavSite();
        addLinks.jumpBean = new JumpBean();
        addLinks.title = "";
        addLinks.jumpBean.url = "http://app.navsite.example/addgrid/index.htm#mod:c=tj";
        addLinks.iconUrl = "http://app.navsite.example/mobile_data/images/hotsites/nav_site_icon_add.png";
        return addLinks;
    }


    @Override
    public String toString() {
        return "NavSite{" +
                "isScriptShow=" + isScriptShow +
                id +
                '\'' +
                ", title='" + title + '\'' +
                ", jumpBean.url='" + (jumpBean !=null? jumpBean.url : null) + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", color='" + color + '\'' +
                ", isLocked=" + isLocked +
                ", scriptType=" + scriptType +
                ", scriptDownUrl='" + scriptDownUrl + '\'' +
                ", scriptFileMd5='" + scriptFileMd5 + '\'' +
                ", iconType=" + iconType +
                ", isAddByUser=" + isAddByUser +
                ", isDelAbled=" + isDelAbled +
                ", isDeskTop=" + isDeskTop +
                ", index=" + index +
                ", movedByUser=" + movedByUser +
                _ID +
                '}';
    }


    /**
     * 是否由用户添加的
     */
    public boolean isAddedByUser() {
        return isAddByUser == 1;
    }

    /**
     * 是否在远程有锁定
     */
    public boolean isLockedFromRemote() {
        // True only when both flags are 0. For example, isAddByUser 2 with isDelAbled 0 gives
        // false.
        return isAddByUser ==0&&isDelAbled ==0;
    }

    /**
     * An empty or null own id never matches, even against another empty id, so entries without ids
     * are never treated as equal here.
     */
    public boolean compare(NavSite another) {
        return another != null && !TextUtils.isEmpty(this.id) && TextUtils.equals(this.id, another.id);
    }

    /**
     * False when jumpBean is null; otherwise the jump bean decides.
     */
    public boolean isNovelSite() {
        return jumpBean != null && jumpBean.toNovelHomePage();
    }
}
