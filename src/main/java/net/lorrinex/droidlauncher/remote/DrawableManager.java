package net.lorrinex.droidlauncher.remote;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Finds the tint a background resource carries and applies tints to drawables.
 */
public class DrawableManager {
    private static final DrawableManager INSTANCE = new DrawableManager();

    public static DrawableManager get() {
        return INSTANCE;
    }

    /**
     * The colour state list of a colour resource, or null for any other resource (or none).
     */
    public ColorStateList getTintList(Context context, int resId) {
        try {
            return context.getResources().getColorStateList(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Tints with the list's colour for the given state (no list clears the tint), in the info's
     * mode or SRC_IN.
     */
    public static void tintDrawable(Drawable drawable, TintInfo info, int[] state) {
        ColorStateList list = info.hasTintList ? info.tintList : null;
        drawable.setTintList(list == null ? null
                : ColorStateList.valueOf(list.getColorForState(state, list.getDefaultColor())));
        drawable.setTintMode(info.hasTintMode && info.tintMode != null ? info.tintMode : PorterDuff.Mode.SRC_IN);
    }
}
