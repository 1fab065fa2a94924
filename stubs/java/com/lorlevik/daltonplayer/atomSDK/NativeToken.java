package com.lorlevik.daltonplayer.atomSDK;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * Stand-in for the engine's cancellation token. Cancelling runs each registered callback once,
 * outside the lock; a callback added after that runs at once.
 */
final class NativeToken {
    private boolean cancelled;
    private final Set<Runnable> callbacks = new LinkedHashSet<>();

    void cancel() {
        final Runnable[] toRun;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            toRun = callbacks.toArray(new Runnable[0]);
            callbacks.clear();
        }
        for (Runnable callback : toRun) {
            callback.run();
        }
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }

    /** True while not cancelled; throws once cancelled. */
    boolean check() {
        if (isCancelled()) {
            throw new CancellationException("Operation cancelled");
        }
        return true;
    }

    /** Registers the callback and gives what unregisters it. */
    Runnable addCallback(Runnable callback) {
        final Runnable registered = () -> callback.run();
        synchronized (this) {
            if (!cancelled) {
                callbacks.add(registered);
                return () -> {
                    synchronized (this) {
                        callbacks.remove(registered);
                    }
                };
            }
        }
        callback.run();
        return () -> { };
    }
}
