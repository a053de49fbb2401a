// Stand-in for the player SDK: a map from a key to a list of values, in insertion order.
package com.brightcove.player.util.collection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Multimap<K, V> {
    private final Map<K, List<V>> map = new LinkedHashMap<>();

    public void put(K key, V value) {
        List<V> values = map.get(key);
        if (values == null) {
            values = new ArrayList<>();
            map.put(key, values);
        }
        values.add(value);
    }

    /** The values for the key; an empty list, never null, when there are none. */
    public List<V> get(K key) {
        List<V> values = map.get(key);
        return values == null ? new ArrayList<V>() : values;
    }
}
