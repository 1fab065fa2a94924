/*
 * Routes engine events to app code. Each created instance sits in a static set, and bound clients
 * reach the instance through ServiceBinder to register listeners by event name. The static
 * onExternalEvent walks every live instance and calls the listener each one holds for that name.
 */
package com.lorlevik.daltonplayer;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the events that a running experience raises (through the engine's external event
 * service, such as "session_joined" with the session id) to the listeners that bound clients
 * registered under the event's name.
 */
public class ExternalEventService extends Service {
    public interface Listener {
        void onEvent(String args);
    }

    public class ServiceBinder extends Binder {
        public ExternalEventService getService() {
            return ExternalEventService.this;
        }
    }

    /**
     * Static so the engine's static callback can reach every live instance; copy-on-write lets it
     * iterate while services are being created or destroyed.
     */
    private static final Set<ExternalEventService> runningServices = new CopyOnWriteArraySet<>();

    private final IBinder binder = new ServiceBinder();
    private final Map<String, Listener> listeners = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        runningServices.add(this);
    }

    @Override
    public void onDestroy() {
        runningServices.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * One listener per name: registering a name again replaces its earlier listener.
     */
    public void registerExternalEvents(Map<String, Listener> eventListeners) {
        listeners.putAll(eventListeners);
    }

    /**
     * Called by the engine for each external event of the running experience.
     */
    public static void onExternalEvent(String eventName, String args) {
        for (ExternalEventService service : runningServices) {
            final Listener listener = service.listeners.get(eventName);
            // A service with no listener for the name drops the event. Listeners run on the
            // calling thread.
            if (listener != null) {
                listener.onEvent(args);
            }
        }
    }
}
