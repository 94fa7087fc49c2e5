/*
 * Holds one app suggestion entry: the display text (title, two content lines, button label, icon),
 * the item and button URLs with their open rules and jump actions, and a nested block of app
 * report data. convert() repackages these fields as a QQAppBodyBO.QQAppInfoBO, and isValid()
 * checks that the fields needed to show and open the entry are present.
 */
package com.veltetor.search.suggest.model;

import android.text.TextUtils;

import com.veltetor.base.model.INoProGuard;
import com.veltetor.jump.JumpBean;
import com.veltetor.qqstore.model.QQAppBodyBO;

public class AssociationItem implements INoProGuard {
   public int id;
    public String title;
    public String contentOne;
    public String contentTwo;
    public String confirmButton; // 按钮文字
    public String iconUrl; // icon url

    public String url;
    public String confirmUrl;

    public AssociationReportData appInfo;
    public int weight;
    public int source;
    public String recomType;

    public JumpBean itemJump; // 内联区域点击动作
    public JumpBean buttonJump; // 下载 按钮部分动作

    public String itemOpenRule;
    public String buttonOpenRule;

    //标识
    public String tag;
    public String deeplinkPackageName;

    /**
     * Builds a new app-info object on each call. appName, fileSize and apkUrl come from title,
     * contentTwo and confirmUrl, so contentTwo is used as the file size. When appInfo is null, the
     * id, package and version fields of the result keep their defaults. Otherwise nine report
     * fields are copied, including appInfo.source rather than the outer source.
     */
    public QQAppBodyBO.QQAppInfoBO convert(){
        QQAppBodyBO.QQAppInfoBO appInfoBO = new QQAppBodyBO.QQAppInfoBO();
        appInfoBO.appName=title;
        appInfoBO.fileSize=contentTwo;
        appInfoBO.apkUrl=confirmUrl;
        if(appInfo!=null){
            appInfoBO.appId=appInfo.appId;
            appInfoBO.apkId=appInfo.apkId;
            appInfoBO.packageName=appInfo.packageName;
            appInfoBO.versionCode=appInfo.versionCode;
            appInfoBO.versionName=appInfo.versionName;
            appInfoBO.recommendId=appInfo.recommendId;
            appInfoBO.source=appInfo.source;
            appInfoBO.channelId=appInfo.channelId;
            appInfoBO.dataAnalysisId=appInfo.dataAnalysisId;
        }
        return  appInfoBO;
    }

    /**
     * True only when title, url, confirmUrl, itemOpenRule and buttonOpenRule are all non-empty.
     * TextUtils.isEmpty treats null and "" alike, so missing any one of them fails. Icon, button
     * text and jumps are not checked.
     */
    public boolean isValid(){
        return !TextUtils.isEmpty(title)&&!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(confirmUrl)&&!TextUtils.isEmpty(itemOpenRule)&&!TextUtils.isEmpty(buttonOpenRule);
    }
    public static class  AssociationReportData implements INoProGuard {
        public long appId;
        public long apkId;
        public String packageName;
        public int versionCode;
        public String versionName;
        public String recommendId;
        public int source;
        public String channelId;
        public String dataAnalysisId; // 统计id

        public String hostVersionCode;

        public String interfaceName;
        public int clickType;
        public String appName;
    }
}
