package app.utils;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A map that makes the value of a key the first time the key is asked for, with the given
 * function, and keeps it. Backed by the given map, or by a map of its own.
 */
public class LazyMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> values;
    private final Function<K, V> factory;

    public LazyMap(Function<K, V> factory) {
        this(new LinkedHashMap<>(), factory);
    }

    public LazyMap(Map<K, V> values, Function<K, V> factory) {
        this.values = values;
        this.factory = factory;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized V get(Object key) {
        return values.computeIfAbsent((K) key, factory);
    }

    @Override
    public synchronized V put(K key, V value) {
        return values.put(key, value);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return values.entrySet();
    }
}
