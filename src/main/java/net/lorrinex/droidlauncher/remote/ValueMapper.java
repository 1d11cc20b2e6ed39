package net.lorrinex.droidlauncher.remote;

public interface ValueMapper<T, R> {
    R map(T value);
}
