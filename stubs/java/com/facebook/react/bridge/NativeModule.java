package com.facebook.react.bridge;

/**
 * Stand-in for React Native's native module (React Native can't run on a JVM): JS finds it by name.
 */
public interface NativeModule {
    String getName();
}
