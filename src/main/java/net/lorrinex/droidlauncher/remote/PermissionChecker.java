package net.lorrinex.droidlauncher.remote;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * The permissions the server needs: storage for the file requests, overlay for remote input.
 */
public class PermissionChecker {

    public static boolean hasStoragePermission(Context context) {
        return PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Before Android 6 the overlay permission comes with the install. */
    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static boolean hasAllPermissions(Context context) {
        return hasStoragePermission(context) && hasOverlayPermission(context);
    }
}
