package net.lorrinex.droidlauncher.remote;

import java.util.LinkedHashMap;

/**
 * The map behind {@link MultiMapHolder}; keeps keys in insertion order.
 */
public class BackingMap<K, V> extends LinkedHashMap<K, V> {
}
