/*
 * Login callback carrying a source tag: a success updates UserCenterManager, syncs bookmarks,
 * posts an event, calls the overridable onLoginComplete hook, and reports "<tag>_resultSucc" when
 * the tag is non-empty. Protocol, privacy and operator-agreement clicks each open a
 * WebViewActivity page.
 */
package com.veltetor.login;

import android.os.Handler;
import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.WebViewActivity;
import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncer;
import com.zendevan.callback.ILoginCallBack;
import com.zendevan.library1.model.User;

public class UserCenterLoginCallBack extends ILoginCallBack {
    public String tag;

    public UserCenterLoginCallBack(String tag){
        this.tag = tag;
        LogUtils.debug("UserCenterLoginCallBack", "漏斗事件 - 登录来源:" + tag);
    }

    @Override
    public void onLoginSuccess(String access_token, User user,int loginType) {
        // The token is logged as "***", or as an empty string when absent, so its value never
        // reaches the log.
        LogUtils.debug("ILoginCallBack", "cookie:" + (TextUtils.isEmpty(access_token) ? "" : "***") + "   user:" + user+ "  loginType:" + loginType);

        // User and token are passed on as received here, with no null or empty check before the
        // later steps run.
        UserCenterManager.getInstance().onLoginSuccess(user, access_token);
        syncBookmarks();
        UserCenterManager.getInstance().postLogoutEvent();
        onLoginComplete(access_token, user,loginType);
        if(!TextUtils.isEmpty(tag))
            StatsReporter.reportEvents(new String[]{tag+"_resultSucc"});
    }

    @Override
    public void onProtocolClick(String protocolName) {
        WebViewActivity.startLicencePage(0);
    }

    @Override
    public void onPrivacyClick(String privacyName) {
        WebViewActivity.startPrivacyPage(0);
    }

    @Override
    public void onOperatorProtocolClick(String provider, String operatorProtocolUrl) {
        WebViewActivity.start(operatorProtocolUrl,null,0);
    }

    /**
     * Empty hook for subclasses; it runs after the shared success steps, with the same arguments
     * onLoginSuccess received.
     */
    protected void onLoginComplete(String access_token, User user,int loginType){

    }

    /**
     * A new BookmarkSyncer is built on each call; the no-argument Handler binds to the calling
     * thread's Looper.
     */
    private void syncBookmarks(){
        BookmarkSyncer syncBoom =  new BookmarkSyncer(Browser.getApplication(),new Handler());
        syncBoom.sync();
    }

}
