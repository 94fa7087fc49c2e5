// Stand-in for the feedback2345 SDK's permission kinds (not served by any registry); the spelling is
// the SDK's.
package com.feedback2345.sdk;

public enum PermissionEum {
    PERMISSION_STORGE
}
