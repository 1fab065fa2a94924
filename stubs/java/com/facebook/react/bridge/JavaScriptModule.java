package com.facebook.react.bridge;

/**
 * Stand-in for React Native's marker of a JS module that native code calls (React Native can't
 * run on a JVM).
 */
public interface JavaScriptModule {
}
