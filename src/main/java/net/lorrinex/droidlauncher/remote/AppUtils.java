/*
 * Helpers that describe apps and the device: they fetch an app's icon, turn a drawable into PNG
 * bytes, and check for Fire TV hardware and whether accessibility is enabled.
 */
package net.lorrinex.droidlauncher.remote;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;

public class AppUtils {

    /** The app's icon, or null when the package is not installed. */
    public static Drawable loadAppIcon(Context context, PackageManager pm, String packageName) {
        // Returns null instead of throwing, so callers must handle a package that is not
        // installed.
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The drawable as PNG bytes, at its own size. */
    public static byte[] drawableToBytes(Drawable drawable) {
        // Drawables with no intrinsic size, such as plain colour drawables, report -1. Clamping to
        // 1 keeps createBitmap from throwing on a zero or negative size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bounds must be set before draw, or the drawable paints into its default bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static boolean isFireTvDevice(PackageManager pm) {
        return DeviceChecks.isAmazonDevice(pm);
    }

    public static boolean isAccessibilityEnabled(Context context) {
        // Reads 0 when the setting is absent, so only an explicit 1 counts as enabled.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }
}
