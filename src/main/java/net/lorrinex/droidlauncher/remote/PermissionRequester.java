package net.lorrinex.droidlauncher.remote;

import android.app.Activity;

public class PermissionRequester {

    /** The result arrives in the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
