/*
 * Callback given the current connectivity each time it changes.
 */
package com.lorlevik.daltonplayer;

/**
 * Told of each connectivity update while offline mode is managed.
 */
public interface NetworkOfflineListener {
    void onChange(boolean isConnected);
}
