/*
 * Adapts a raw Consumer to the browser: each accepted value is cast to int and passed to
 * uiSelectedImage.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser;

import java9.util.function.Consumer;

public final class ImageAssetSelectionListener implements Consumer {

    public final ImageAssetBrowserAndroid browser;

    public ImageAssetSelectionListener(final ImageAssetBrowserAndroid browser) {
        this.browser = browser;
    }

    @Override
    public final void accept(final Object a_idx) {
        this.browser.uiSelectedImage((int) a_idx);
    }
}
