/*
 * Callback that prepares a URLConnection and may throw IOException to stop the request.
 */
package com.lorlevik.daltonplayer;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Adjusts a connection before it connects, on every hop of a redirect chain.
 */
@FunctionalInterface
public interface URLConnectionConsumer {
    void accept(URLConnection connection) throws IOException;
}
