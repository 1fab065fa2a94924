package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Callback (React Native can't run on a JVM): a JS function that a
 * native module calls back.
 */
public interface Callback {
    void invoke(Object... args);
}
