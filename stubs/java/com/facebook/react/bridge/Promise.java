package com.facebook.react.bridge;

/**
 * Stand-in for React Native's Promise (React Native can't run on a JVM): how a native module
 * answers a JS call.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
