package com.facebook.react.bridge;

/**
 * Stand-in for React Native's map that native code fills for JS (React Native can't run on a JVM).
 */
public interface WritableMap extends ReadableMap {
    void putInt(String key, int value);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putArray(String key, ReadableArray value);
}
