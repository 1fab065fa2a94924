package com.facebook.react.bridge;

/**
 * Stand-in for React Native's host lifecycle listener (React Native can't run on a JVM).
 */
public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
