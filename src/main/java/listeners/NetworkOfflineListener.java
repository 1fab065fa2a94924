package listeners;

import android.graphics.Bitmap;

/**
 * Receives a bitmap once it has been loaded and shown.
 */
public interface NetworkOfflineListener {
    void onResult(Bitmap bitmap);
}
