package net.lorrinex.droidlauncher.remote;

import java.util.Collection;
import java.util.Map;

/**
 * MultiMap Holder
 *
 * @param <K> key
 * @param <V> value
 */
public class MultiMapHolder<K,V> {

    /**
     * Each key holds a collection, so one key can map to many values.
     */
    public Map<K,Collection<V>> valuesByKey = new BackingMap<>();
}
