// Stand-in for the mobile2345 magician plugin framework's resource mapper (not served by any registry).
// It maps a resource id to the id of the same name in the host app; the app runs as its own host here,
// so a name found in its package keeps its id.
package com.mobile2345.magician.api;

import android.content.Context;
import android.content.res.Resources;

public class RCompat {

    public static int getHostIdentifier(Context context, int resId) {
        try {
            Resources resources = context.getResources();
            int hostId = resources.getIdentifier(resources.getResourceEntryName(resId),
                    resources.getResourceTypeName(resId), context.getPackageName());
            return hostId != 0 ? hostId : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }
}
