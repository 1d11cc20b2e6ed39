package net.lorrinex.droidlauncher.remote;

/**
 * Attribute arrays (sorted by id, as obtainStyledAttributes needs) and their indices.
 */
public final class StyleableRes {
    public static final int[] ViewBackgroundHelper = {
            android.R.attr.background, android.R.attr.backgroundTint, android.R.attr.backgroundTintMode};
    public static final int ViewBackgroundHelper_android_background = 0;
    public static final int ViewBackgroundHelper_backgroundTint = 1;
    public static final int ViewBackgroundHelper_backgroundTintMode = 2;
}
