package com.uc108.mobile.ctpermission;

/**
 * Callbacks of a PermissionHelper request; override the ones needed.
 */
public class PermissionCallbackAdapter {

    /**
     * Permissions a feature asks for; refusing them keeps only that feature from working.
     */
    public String[] getUnNecessaryPermissions() {
        return new String[0];
    }

    /**
     * Refused, and the system will not ask again.
     */
    public void requestUnNecessaryPermissionsFail(String[] permissions) {
    }

    /**
     * Refused, and the system says the reason should be shown before asking again.
     */
    public void requestUnNecessaryPermissionRationale(String[] permissions) {
    }

    /**
     * Every permission is granted.
     */
    public void requestPermissionsSuccess() {
    }
}
