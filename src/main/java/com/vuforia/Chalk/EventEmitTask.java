/*
 * Holds back one JS event until a shared ConditionVariable opens. doInBackground blocks a
 * background thread on the condition, then sends the name and params through the React device
 * event emitter. The owner of the condition must open it, or the task keeps waiting.
 */
package com.vuforia.Chalk;

import android.os.AsyncTask;
import android.os.ConditionVariable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Emits an event to JS once its listeners are ready: the task waits on the condition off the UI
 * thread, then emits.
 */
class EventEmitTask extends AsyncTask<Void, Void, Void> {
    private final ReactContext reactContext;
    private final String eventName;
    private final WritableMap params;
    private final ConditionVariable listenersReady;

    EventEmitTask(ReactContext reactContext, String eventName, WritableMap params, ConditionVariable listenersReady) {
        this.reactContext = reactContext;
        this.eventName = eventName;
        this.params = params;
        this.listenersReady = listenersReady;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        // If the condition is already open, block returns at once and the event is sent
        // immediately.
        listenersReady.block();
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        return null;
    }
}
