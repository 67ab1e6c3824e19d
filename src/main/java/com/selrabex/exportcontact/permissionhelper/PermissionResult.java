package com.selrabex.exportcontact.permissionhelper;

/**
 * The answer to ActivityManagePermission.askCompactPermissions.
 */
public interface PermissionResult {
    void permissionGranted();

    void permissionDenied();

    /**
     * At least one permission was denied with "don't ask again": only the settings screen can grant
     * it now.
     */
    void permissionForeverDenied();
}
