package net.lorrinex.droidlauncher.remote;

/**
 * A function from an {@link AnyValue} to an object.
 */
public interface AnyFunction {
    Object apply(AnyValue value);
}
