/*
 * Keeps one lazily created instance that owns the listener the ad SDK's InteractiveModel calls
 * with action strings. On "action_login" it may show a login tip, starts the user-center login,
 * and after a completed login with a user returns that user's id to the SDK with code 200.
 * Re-registering removes the old listener first, so one listener is attached at a time.
 */
package com.veltetor.ads;

import android.text.TextUtils;

import com.veltetor.Browser;
import com.veltetor.login.UserCenterLoginCallBack;
import com.veltetor.login.UserCenterManager;
import com.veltetor.R;
import com.veltetor.account.manager.AccountManager;
import com.veltetor.starunion.adswitch.StarSwitchUtils;
import com.veltetor.base.utils.ResourceUtils;
import com.veltetor.widget.CustomToast;
import com.zendevan.library1.model.User;
import com.we.interfaces.OnMInteractiveListener;
import com.we.model.InteractiveModel;
import com.we.model.InteractiveParams;

public class InteractiveListenerManager {

    /**
     * Double-checked locking: volatile makes a fully constructed instance visible to threads that
     * skip the lock.
     */
    private static volatile InteractiveListenerManager instance;
    private OnMInteractiveListener listener = null;

    public static InteractiveListenerManager getInstance() {
        if (instance == null) {
            synchronized (InteractiveListenerManager.class) {
                if (instance == null) {
                    instance = new InteractiveListenerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Unregisters and clears any previous listener before building a new one, so two calls leave
     * one registered listener.
     */
    public void registerListener() {
        if (listener != null) {
            InteractiveModel.unregisterInteractiveListener(listener);
            listener = null;
        }

        listener = new OnMInteractiveListener() {
            @Override
            public void onInteractive(String action) {
                // Actions other than "action_login" are ignored.
                if (action.equals("action_login")) {
                    // The tip shows only when the master switch is on and no account is logged in;
                    // the login flow starts in every case.
                    if (StarSwitchUtils.isMasterSwitchOn() && !AccountManager.getInstance().isLogined()) {
                        CustomToast.showLongText(Browser.getApplication(), ResourceUtils.getString(Browser.getApplication(), R.string.login_task_tip));
                    }
                    UserCenterManager.getInstance().toLogin(true, new UserCenterLoginCallBack("ld_login_fromOpBusinessSDK") {
                        @Override
                        protected void onLoginComplete(String from, User user, int statusCode) {
                            // Concatenating with "" turns a null phone into "null", so this check
                            // lets through every non-null user.
                            if (user != null && !TextUtils.isEmpty(user.getPhone() + "")) {
                                InteractiveParams interactiveParams = new InteractiveParams();
                                // The SDK receives code 200 and the user id as a string.
                                interactiveParams.setCode(200);
                                interactiveParams.setPassId(user.getId() + "");
                                InteractiveModel.setInteractiveInfo(interactiveParams);
                            }
                        }
                    });
                }
            }
        };
        InteractiveModel.registerInteractiveListener(listener);
    }
}
