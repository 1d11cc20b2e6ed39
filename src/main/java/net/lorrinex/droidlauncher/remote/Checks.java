/*
 * Throws a NullPointerException with no message, or returns the value unchanged so the call can be
 * chained.
 */
package net.lorrinex.droidlauncher.remote;

public final class Checks {

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
