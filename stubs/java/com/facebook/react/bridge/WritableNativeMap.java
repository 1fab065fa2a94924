package com.facebook.react.bridge;

/**
 * Stand-in for React Native's natively backed writable map (its native library can't be loaded
 * on a JVM), backed by a Java map.
 */
public class WritableNativeMap extends ReadableNativeMap implements WritableMap {
    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        // Any ReadableArray is kept as given; React Native asserts a native array.
        values.put(key, value);
    }
}
