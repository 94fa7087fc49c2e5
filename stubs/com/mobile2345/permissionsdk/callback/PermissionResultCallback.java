// Stand-in for the mobile2345 permission SDK's request callback (not served by any registry): the items
// granted, the items still denied at the end, and whether every item was granted.
package com.mobile2345.permissionsdk.callback;

import com.mobile2345.permissionsdk.bean.PermissionItem;

public interface PermissionResultCallback {

    void onRequestPermissionResult(PermissionItem[] granted, PermissionItem[] denied, boolean allGranted);
}
