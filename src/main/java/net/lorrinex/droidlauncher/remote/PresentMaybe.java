package net.lorrinex.droidlauncher.remote;

/**
 * A {@link Maybe} that holds a non-null value.
 */
public final class PresentMaybe<T> extends Maybe<T> {
    public final T value;

    public PresentMaybe(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public boolean isPresent() {
        return true;
    }
}
