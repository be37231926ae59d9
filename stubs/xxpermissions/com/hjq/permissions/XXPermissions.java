// Stand-in for XXPermissions (com.hjq.permissions.XXPermissions): answers from the app's current
// permission state instead of showing the system dialog.
package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike XXPermissions, request shows no system dialog: it only checks current grants and always
 * passes never as false.
 */
public final class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            boolean ok = activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
            (ok ? granted : denied).add(p);
        }
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) callback.onDenied(denied, false);
    }
}
