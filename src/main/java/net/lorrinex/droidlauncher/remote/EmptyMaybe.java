/*
 * The single empty Maybe: isPresent is false and get throws NoSuchElementException, so callers
 * must check before calling get.
 */
package net.lorrinex.droidlauncher.remote;

import java.util.NoSuchElementException;

/**
 * The one empty {@link Maybe}.
 */
public final class EmptyMaybe extends Maybe<Object> {
    public static final EmptyMaybe INSTANCE = new EmptyMaybe();

    /**
     * Private, so INSTANCE remains the only empty value.
     */
    private EmptyMaybe() {
    }

    @Override
    public Object get() {
        throw new NoSuchElementException("empty");
    }

    @Override
    public boolean isPresent() {
        return false;
    }
}
