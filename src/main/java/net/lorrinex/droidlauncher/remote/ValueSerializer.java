package net.lorrinex.droidlauncher.remote;

/**
 * Serializes values of type T; registered per class with {@link Registry}.
 */
public interface ValueSerializer<T> {
}
