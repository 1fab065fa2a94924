package com.lorlevik.daltonplayer.atomSDK;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * Stand-in for the engine's future, one class for every value type. Its outcome is set once:
 * success, failure or cancellation. Callbacks run in the order they were added, on the completing
 * thread, or at once on the adding thread when the outcome is already known; they run outside the
 * lock, and one that throws doesn't stop the others.
 */
final class NativeFuture {
    interface Callback {
        void run(Object value, Throwable failure);
    }

    private static final String LOG_TAG = "NativeFuture";

    private boolean done;
    private boolean cancelled;
    private Object value;
    private Throwable failure;
    private List<Callback> callbacks = new ArrayList<>();

    static NativeFuture completed(Object value) {
        final NativeFuture future = new NativeFuture();
        future.complete(value, null, false);
        return future;
    }

    static NativeFuture failed(Throwable failure) {
        final NativeFuture future = new NativeFuture();
        future.complete(null, failure, false);
        return future;
    }

    boolean succeed(Object value) {
        return complete(value, null, false);
    }

    boolean fail(Throwable failure) {
        return complete(null, failure, false);
    }

    boolean cancel() {
        return complete(null, new CancellationException("Cancelled"), true);
    }

    private boolean complete(Object value, Throwable failure, boolean cancelled) {
        final List<Callback> toRun;
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            this.value = value;
            this.failure = failure;
            this.cancelled = cancelled;
            toRun = callbacks;
            callbacks = null;
        }
        for (Callback callback : toRun) {
            run(callback);
        }
        return true;
    }

    void onCompletion(Callback callback) {
        synchronized (this) {
            if (!done) {
                callbacks.add(callback);
                return;
            }
        }
        run(callback);
    }

    private void run(Callback callback) {
        try {
            callback.run(value, failure);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "A future's callback threw", t);
        }
    }

    synchronized boolean isDone() {
        return done;
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }

    synchronized boolean isFailed() {
        return done && failure != null && !cancelled;
    }

    synchronized boolean isSucceeded() {
        return done && failure == null;
    }

    /** A new future fed one way from this one: cancelling it leaves this one as it is. */
    NativeFuture separateChained() {
        final NativeFuture chained = new NativeFuture();
        onCompletion((v, f) -> chained.complete(v, f, isCancelled()));
        return chained;
    }

    /** Cancels this future when the token is cancelled, until the future completes. */
    NativeFuture cancelOnCancellationOf(NativeToken token) {
        if (token != null) {
            final Runnable unregister = token.addCallback(this::cancel);
            onCompletion((v, f) -> unregister.run());
        }
        return this;
    }

    /** Cancels the token once this future completes, whatever the outcome. */
    NativeFuture onCompletionCancel(NativeToken token) {
        if (token != null) {
            onCompletion((v, f) -> token.cancel());
        }
        return this;
    }
}
