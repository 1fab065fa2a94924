/*
 * Holds a session image under a fixed index; each constructor fills one form, so the bitmap one
 * leaves uri null and hasBeenViewed false while the URI one leaves bitmap null.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents;

import android.graphics.Bitmap;

/**
 * An image of the session: its bitmap while it is new, or the URI of the file it was saved to.
 */
public class ImageItem {
    public final long idx;
    /**
     * Volatile, so a write on one thread is seen by readers on another.
     */
    public volatile String uri;
    public volatile Bitmap bitmap;
    public boolean hasBeenViewed;

    public ImageItem(long idx, Bitmap bitmap) {
        this.idx = idx;
        this.bitmap = bitmap;
    }

    public ImageItem(long idx, String uri, boolean hasBeenViewed) {
        this.idx = idx;
        this.uri = uri;
        this.hasBeenViewed = hasBeenViewed;
    }

    public long getIdx() {
        return idx;
    }
}
