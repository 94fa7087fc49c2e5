// Stand-in for the mobile2345 permission SDK's check callback (not served by any registry).
package com.mobile2345.permissionsdk.callback;

public interface PermissionCheckCallback {

    void onCheckResult(String[] grantedPermissions, String[] deniedPermissions);
}
