/*
 * Hosts the user center screen on top of SlidingActivity and adds a LogoutFragment into
 * frame_user_center only when AccountManager reports a logged-in user. onCreate sets the layout
 * before deciding on the fragment, because the container comes from that layout. Activity results
 * are also passed on to the share SDK.
 */
package com.veltetor.account.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.setting.SlidingActivity;
import com.umeng.socialize.UMShareAPI;

public class UserCenterActivity extends SlidingActivity {

    private LogoutFragment logoutFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // On Android 9 (API 28) and later, sliding starts disabled; onSlidingEnable can switch it
        // back on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
            setCanSliding(false);
        }
        updateStatusBarFontColor();
        createMask();
        setkeyboardMode(36);

        showLogoutIfLoggedIn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void showLogoutIfLoggedIn() {
        AccountManager accountManager = AccountManager.getInstance();
        boolean isLogin = accountManager.isLogined();
        // When no user is logged in, nothing is added and the container stays empty.
        if (isLogin) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // 已登录，显示LogoutFragment
            addLogoutFragment();
        }
    }

    private void addLogoutFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After the activity is recreated, the fragment manager may already hold a restored
        // LogoutFragment in the container while this field is null. Reusing that fragment avoids
        // adding a second copy.
        if (logoutFragment == null && fm.findFragmentById(R.id.frame_user_center) instanceof LogoutFragment) {
            logoutFragment = (LogoutFragment) fm.findFragmentById(R.id.frame_user_center);
        }
        if (logoutFragment == null) {
          logoutFragment = LogoutFragment.newInstance();
          transaction.add(R.id.frame_user_center, logoutFragment);
        } else {
            transaction.show(logoutFragment);
        }
        // Allowing state loss lets the commit go through even after state has been saved, though
        // the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public void onSlidingEnable(boolean enable) {
        setCanSliding(enable);
    }
}
