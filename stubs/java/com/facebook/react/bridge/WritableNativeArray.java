package com.facebook.react.bridge;

/**
 * Stand-in for React Native's natively backed writable array (its native library can't be loaded
 * on a JVM), backed by a Java list.
 */
public class WritableNativeArray extends ReadableNativeArray {
    public void pushMap(WritableMap map) {
        // Any WritableMap is kept as given; React Native asserts a native map.
        values.add(map);
    }
}
