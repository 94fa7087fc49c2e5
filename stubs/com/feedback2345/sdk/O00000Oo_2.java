// Stand-in for the feedback2345 SDK's permission handler (not served by any registry), under the
// obfuscated name the app implements: O000000o returns true when it handles the permission and answers
// later through the callback.
package com.feedback2345.sdk;

import android.support.v4.app.FragmentActivity;

public interface O00000Oo_2 {

    boolean O000000o(FragmentActivity activity, PermissionEum permission, O00000o0_2 callback);
}
