/*
 * Signals an HTTP answer outside 2xx, keeping the numeric code for callers to branch on.
 */
package com.lorlevik.daltonplayer;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * An HTTP answer outside 2xx, with its response code.
 */
public class HttpResponseException extends IOException {
    public final int httpResponseCode;

    public HttpResponseException(HttpURLConnection connection, int httpResponseCode) {
        // The message reads, for example, "HTTP 404 from" followed by the connection's URL.
        super("HTTP " + httpResponseCode + " from " + connection.getURL());
        this.httpResponseCode = httpResponseCode;
    }
}
