/*
 * Checks which of the adapter's permissions are not yet granted, requests just those, and maps the
 * result to one of the adapter's three outcomes. Each new helper registers itself in a weak map
 * keyed by its activity, replacing any earlier helper there, so the activity's result callback can
 * forward through sendPermissionResult. The two dialogs tell the user about a refusal; the
 * rationale one calls requestPermissions again on confirm.
 */
package com.uc108.mobile.ctpermission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.uc108.mobile.basecontent.dialog.HallAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Asks for the adapter's permissions and reports the outcome to it. The latest helper of an
 * activity also gets the results handed over by sendPermissionResult.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    /**
     * Results with any other request code are ignored, so requests made elsewhere in the activity
     * are not taken as this helper's.
     */
    private static final int REQUEST_CODE = 108;
    /**
     * Weak keys let a destroyed activity and its helper be collected without explicit removal.
     */
    private static final Map<Activity, PermissionHelper> helpers = new WeakHashMap<>();
    private final Activity activity;
    private final PermissionCallbackAdapter callback;

    public PermissionHelper(Activity activity, PermissionCallbackAdapter callback) {
        this.activity = activity;
        this.callback = callback;
        helpers.put(activity, this);
    }

    public static void sendPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Nothing happens if no helper was made for the activity.
        PermissionHelper helper = helpers.get(activity);
        if (helper != null) {
            helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : callback.getUnNecessaryPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing, including an empty permission list, success is reported at once
        // without a system request.
        if (missing.isEmpty()) {
            callback.requestPermissionsSuccess();
            return;
        }
        Log.d(TAG, "request " + missing);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request comes back with empty arrays.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        List<String> refused = new ArrayList<>();
        boolean rationale = false;
        // grantResults and permissions are read in parallel by index.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(permissions[i]);
                // One refused permission that wants a rationale is enough to send all refused ones
                // to the rationale callback; e.g. camera refused with rationale plus another
                // refused permanently still goes to requestUnNecessaryPermissionRationale.
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        Log.d(TAG, "refused " + refused + ", rationale " + rationale);
        String[] refusedArray = refused.toArray(new String[0]);
        // Order of checks: all granted wins, then rationale, else the permanent-refusal callback.
        if (refused.isEmpty()) {
            callback.requestPermissionsSuccess();
        } else if (rationale) {
            callback.requestUnNecessaryPermissionRationale(refusedArray);
        } else {
            callback.requestUnNecessaryPermissionsFail(refusedArray);
        }
    }

    /**
     * Tells that the feature needing the named permission can not be used until it is allowed
     * in the system settings.
     */
    public void showUnNecessaryFailDialog(String name) {
        // The positive button only closes the dialog.
        new HallAlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setDescription("您已拒绝" + name + "权限，该功能暂时无法使用。请在系统设置中允许" + name + "权限。")
                .setPositiveButton("我知道了", null)
                .show();
    }

    /**
     * Tells why the named permission is needed and asks again on confirm.
     */
    public void showUnNecessaryRationaleDialog(String name) {
        new HallAlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setDescription("该功能需要" + name + "权限，请允许使用" + name + "权限。")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions();
                    }
                })
                .show();
    }
}
