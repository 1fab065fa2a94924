package com.facebook.react.bridge;

/**
 * Stand-in for React Native's map passed between JS and native code (React Native can't run on a
 * JVM).
 */
public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    ReadableArray getArray(String name);
}
