package a6;

/**
 * Told of each connectivity update while offline mode is managed.
 */
public interface NetworkOfflineListener {
    void onChange(boolean isConnected);
}
