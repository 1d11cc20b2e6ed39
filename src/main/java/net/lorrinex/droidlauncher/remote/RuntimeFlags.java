package net.lorrinex.droidlauncher.remote;

/**
 * Whether the main screen has been created (active) and shown (visible).
 */
public class RuntimeFlags {
    public static boolean active;
    public static boolean visible;
}
