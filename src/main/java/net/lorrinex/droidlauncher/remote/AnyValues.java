package net.lorrinex.droidlauncher.remote;

public final class AnyValues {

    /**
     * The plain object an {@link AnyValue} wraps.
     */
    public static Object toObject(AnyValue value) {
        return value.value;
    }
}
