/*
 * Wraps an optional value: empty() returns one shared empty instance, and of() builds a present
 * instance after a non-null check on the value.
 */
package net.lorrinex.droidlauncher.remote;

import java.io.Serializable;

/**
 * Override NULL with {@link EmptyMaybe}.
 */
public abstract class Maybe<T> implements Serializable {

    public static <T> Maybe<T> empty() {
        return (Maybe<T>) EmptyMaybe.INSTANCE;
    }

    public static <T> Maybe<T> of(T value) {
        Checks.requireNonNull(value);
        return new PresentMaybe<>(value);
    }

    public abstract T get();

    public abstract boolean isPresent();
}
