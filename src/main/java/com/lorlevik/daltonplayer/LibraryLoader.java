package com.lorlevik.daltonplayer;

import android.util.Log;

import com.lorlevik.daltonplayer.atomSDK.ActionExecutor;
import com.lorlevik.daltonplayer.atomSDK.CompletableStringFuture;
import com.lorlevik.daltonplayer.atomSDK.CompletableVoidFuture;

import java9.util.concurrent.CompletableFuture;

/**
 * Responsible only for loading libraries.
 *
 * The libraries are loaded in a fixed order: Vuforia Engine first,
 * then collab services, then Dalton Player.
 */
@SuppressWarnings("CanBeFinal")
public final class LibraryLoader {
    private static final String LOG_TAG = LibraryLoader.class.getSimpleName();

    // Must be initialized after previous statics
    private static boolean librariesLoaded = false;

    // Statics initialized after this are free to assume libraries already loaded
    static {
        // librariesLoaded is declared above this block so its false initializer runs first.
        // Declared below, that initializer would reset the true set here.
        loadLibraries();
    }

    /**
     * Loads the native libraries now if the static initializer
     * did not manage to load them.
     */
    public static void load() {
        // Retries only while the flag is false. Once loading has succeeded, calls do nothing.
        if (! librariesLoaded) {
            Log.e(LOG_TAG, "Library load was not triggered -- trying to force load now");
            loadLibraries();
        }
    }

    private static void loadLibraries() {
        try {
            Log.d(LOG_TAG, "Loading native libraries...");
            logAndLoadLibrary("VuforiaEngine");
            logAndLoadLibrary("collab_services");

            // The component library is loaded with this class's class loader as the context class loader
            final Thread currentThread = Thread.currentThread();
            final ClassLoader origClassLoader = currentThread.getContextClassLoader();
            try {
                currentThread.setContextClassLoader(LibraryLoader.class.getClassLoader());
                logAndLoadLibrary("DaltonPlayerComponent");
                // Set before the director preload, so a failure there still leaves the libraries
                // marked loaded.
                librariesLoaded = true;
                preloadSelectSwigDirectors();
            } finally {
                // The thread's original context class loader is restored even when loading throws.
                currentThread.setContextClassLoader(origClassLoader);
            }

            Log.d(LOG_TAG, "Native libraries loaded.");
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Failed to load native libraries", t);
            // Rethrown after logging. From the static initializer this surfaces as
            // ExceptionInInitializerError.
            throw t;
        }
    }

    private static void logAndLoadLibrary(String libraryName) {
        Log.d(LOG_TAG, "Loading " + libraryName + "...");
        System.loadLibrary(libraryName);
    }

    /**
     * Exercises selected SWIG director classes once so they are
     * loaded right after the native libraries.
     */
    private static void preloadSelectSwigDirectors() {
        CompletableStringFuture.fromCompletableFuture(CompletableFuture.completedFuture(""));
        CompletableVoidFuture.fromCompletableFuture(CompletableFuture.completedFuture(null));
        // Runnable::run executes inline, so the empty task finishes before this returns.
        ActionExecutor.fromExecutor(Runnable::run).toExecutor().execute(() -> {});
    }
}
