// Stand-in for the mobile2345 permission SDK's request item (not served by any registry): one
// permission or a group of them, and the dialogs shown around the system request.
package com.mobile2345.permissionsdk.bean;

import com.mobile2345.permissionsdk.ui.config.PermissionUiConfig;

public class PermissionItem {

    public String[] permissions;
    public String permission;
    public boolean singleDialog;
    /** Whether the warning dialog comes before the request and the setting dialog after a lasting denial. */
    public boolean showDialog;
    public PermissionUiConfig warningConfig;
    public PermissionUiConfig settingConfig;

    /** The group if one is set, else the single permission. */
    public String[] allPermissions() {
        if (permissions != null && permissions.length > 0) {
            return permissions;
        }
        return permission == null ? new String[0] : new String[]{permission};
    }
}
