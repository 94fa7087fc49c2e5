// Stand-in for the mobile2345 permission SDK's permission screen (not served by any registry). The app
// only tests activities against this class; EPermission makes its requests from a headless fragment of
// the calling activity instead, so nothing starts it.
package com.mobile2345.epermission;

import android.support.v4.app.FragmentActivity;

public class PermissionActivity extends FragmentActivity {
}
