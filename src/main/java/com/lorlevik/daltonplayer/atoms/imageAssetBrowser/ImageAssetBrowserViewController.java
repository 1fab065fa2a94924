/*
 * Declares how the image browser's UI is torn down, in two steps.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser;

/**
 * The image browser's UI. Call shutdown before deinitialize.
 */
public interface ImageAssetBrowserViewController {
    void shutdown();

    void deinitialize();
}
