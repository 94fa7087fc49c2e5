/*
 * Contract for a push integration: initPush takes an Application plus listeners for token or alias
 * delivery and for init completion, while the other methods work per Context or Intent.
 */
package com.veltetor.compats;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

public interface IPushHelper {

    void initPush(Application context, PushIdListener pushIdListener, PushInitCallback pushInitCallback);


    void onActivityCreate(Context context);

    String getPushRedId(Context context);

    void pushSwitch(Context context, boolean enable);

    void cancelNotification(Context context, int pushid);

    boolean fromNewsPush(Intent intent);

}
