package com.facebook.react.bridge;

/**
 * Stand-in for React Native's array passed between JS and native code (React Native can't run on
 * a JVM).
 */
public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);
}
