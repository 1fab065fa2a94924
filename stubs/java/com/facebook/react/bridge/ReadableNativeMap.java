package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for React Native's natively backed map (its native library can't be loaded on a JVM):
 * the same members, backed by a Java map.
 */
public class ReadableNativeMap implements ReadableMap {
    protected final Map<String, Object> values = new HashMap<>();

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        // A missing key gives null in this stub, unlike React Native, which throws
        // NoSuchKeyException.
        return (String) values.get(name);
    }

    @Override
    public boolean getBoolean(String name) {
        // A missing key throws NullPointerException from unboxing here; React Native throws
        // NoSuchKeyException.
        return (Boolean) values.get(name);
    }

    @Override
    public int getInt(String name) {
        return (Integer) values.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    /** The map's contents, arrays and maps inside it converted too. */
    public HashMap<String, Object> toHashMap() {
        final HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            final Object value = entry.getValue();
            copy.put(entry.getKey(), value instanceof ReadableNativeMap ? ((ReadableNativeMap) value).toHashMap()
                    : value instanceof ReadableNativeArray ? ((ReadableNativeArray) value).toArrayList() : value);
        }
        return copy;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
