package com.facebook.react.bridge;

import android.content.Context;

/**
 * Stand-in for React Native's application-wide React context (React Native can't run on a JVM).
 */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
