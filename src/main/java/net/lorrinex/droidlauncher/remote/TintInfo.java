/*
 * Holds a background tint list and a tint mode, each with a flag that tells whether it was set;
 * clear resets all four fields.
 */
package net.lorrinex.droidlauncher.remote;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public class TintInfo {
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintList;
    public boolean hasTintMode;

    public void clear() {
        tintList = null;
        tintMode = null;
        hasTintList = false;
        hasTintMode = false;
    }
}
