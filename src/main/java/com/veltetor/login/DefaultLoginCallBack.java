/*
 * Login callback that ignores a success with a null user or empty token, then records the login
 * with UserCenterManager, runs the onLoginComplete hook and reports the tag's success event;
 * unlike its parent it starts no bookmark sync.
 */
package com.veltetor.login;

import android.text.TextUtils;

import com.veltetor.base.stats.StatsReporter;
import com.veltetor.base.utils.LogUtils;
import com.zendevan.library1.model.User;

public class DefaultLoginCallBack extends UserCenterLoginCallBack {

    public DefaultLoginCallBack(String tag){
        super(tag);
    }

    @Override
    public void onLoginSuccess(String access_token, User user,int loginModel) {
        LogUtils.debug("ILoginCallBack", "cookie:" + (TextUtils.isEmpty(access_token) ? "" : "***") + "   user:" + user+ "  loginType:" + loginModel);

        if (user == null || TextUtils.isEmpty(access_token))
            return;

        UserCenterManager.getInstance().onLoginSuccess(user, access_token);
        onLoginComplete(access_token, user,loginModel);
        if(!TextUtils.isEmpty(tag))
            StatsReporter.reportEvents(new String[]{tag+"_resultSucc"});
    }
}
