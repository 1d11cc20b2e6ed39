/*
 * Binds a class to its value serializer and returns the self type for chaining.
 */
package net.lorrinex.droidlauncher.remote;

public interface Registry<T extends Registry<T>> {

    <U> T register(Class<U> clazz, ValueSerializer<? super U> serializer);
}
