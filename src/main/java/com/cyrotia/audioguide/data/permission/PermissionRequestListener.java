package com.cyrotia.audioguide.data.permission;

import java.util.List;

public interface PermissionRequestListener {
    void onPermissionsGranted();

    void onPermissionsDenied();

    default void onPermissionsPartiallyGranted(List<String> deniedPermissions, List<String> grantedPermissions) {
    }
}
