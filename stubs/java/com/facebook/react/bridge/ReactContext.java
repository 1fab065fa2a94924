package com.facebook.react.bridge;

import android.app.Activity;
import android.content.ContextWrapper;
import android.util.Pair;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for React Native's context (React Native can't run on a JVM). It holds what the JS
 * engine would: the registered native modules by name, the host activity and its lifecycle
 * listeners, and every event that native code emits to JS, kept for whoever plays the JS side.
 */
public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> lifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final Map<String, NativeModule> nativeModules = new ConcurrentHashMap<>();
    private final List<Pair<String, Object>> emittedEvents = Collections.synchronizedList(new ArrayList<>());
    private volatile Activity currentActivity;

    public ReactContext(android.content.Context base) {
        super(base);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        // Only adds the listener in this stub; React Native also calls onHostResume on it at once
        // when the host is already resumed.
        lifecycleEventListeners.add(listener);
    }

    public void registerNativeModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            nativeModules.put(module.getName(), module);
        }
    }

    /** The module that JS reaches as NativeModules[name]. */
    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        currentActivity = null;
        for (LifecycleEventListener listener : lifecycleEventListeners) {
            listener.onHostDestroy();
        }
    }

    /** A JS module whose emit calls are kept as events for JS. */
    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        // Only emit calls are kept here, and every other method returns null, unlike React Native,
        // which passes each call of a JS module's methods on to JS.
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(), new Class<?>[] {moduleInterface},
                (proxy, method, args) -> {
                    if (method.getName().equals("emit")) {
                        emittedEvents.add(Pair.create((String) args[0], args[1]));
                    }
                    return null;
                }));
    }

    /** The events emitted to JS so far, as (name, payload). */
    public List<Pair<String, Object>> getEmittedEvents() {
        synchronized (emittedEvents) {
            return new ArrayList<>(emittedEvents);
        }
    }
}
