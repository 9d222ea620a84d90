/*
 * Permission arrays requested as groups; the camera group holds only CAMERA.
 */
package com.uc108.mobile.ctpermission;

import android.Manifest;

public class PermissionGroup {
    public static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
}
