package net.lorrinex.droidlauncher.remote;

/**
 * Wraps a value of any type.
 */
public class AnyValue {
    public final Object value;

    public AnyValue(Object value) {
        this.value = value;
    }
}
