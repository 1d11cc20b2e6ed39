package net.lorrinex.droidlauncher.remote;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about the device the server runs on.
 */
public class DeviceChecks {
    public static final String AMAZON_FEATURE = "amazon.hardware.fire_tv";

    public static boolean isAmazonDevice(PackageManager pm) {
        return pm.hasSystemFeature(AMAZON_FEATURE);
    }

    /**
     * Where the device's adb daemon is reached, the remote end of the adb connection: the loopback
     * name.
     */
    public static String findRemoteHost(PackageManager pm) {
        return "localhost";
    }

    /**
     * Remote input shows its pointer over other apps, so it needs the overlay permission.
     */
    public static boolean hasRemoteSupport(Context context) {
        return PermissionChecker.hasOverlayPermission(context);
    }
}
