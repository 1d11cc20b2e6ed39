package net.lorrinex.droidlauncher.remote;

import android.content.Context;
import android.os.Process;

public class PermissionUtils {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app. */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
