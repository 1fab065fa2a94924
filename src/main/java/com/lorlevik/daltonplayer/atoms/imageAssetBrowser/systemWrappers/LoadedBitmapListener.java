/*
 * A one-method callback, so a lambda can take the loaded bitmap.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser.systemWrappers;

import android.graphics.Bitmap;

/**
 * Receives a bitmap once it has been loaded and shown.
 */
public interface LoadedBitmapListener {
    void onResult(Bitmap bitmap);
}
