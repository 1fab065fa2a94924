/*
 * Wires the drawer's Send and Redo buttons to the runnables the caller passes, and lets the caller
 * slide the drawer and enable Send; it keeps no state beyond the views.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser;

import android.view.View;
import android.view.ViewGroup;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.viewLogic.DrawerAnimatorUtility;

import java9.util.concurrent.CompletableFuture;

/**
 * The annotation drawer, with its Send and Redo buttons: it slides in over the bottom of the
 * screen while the user annotates, and out again.
 */
class ImageAssetAnnotationViewController {
    private final ViewGroup mDrawer;
    private final View mSendButton;

    ImageAssetAnnotationViewController(ViewGroup drawer, Runnable onSend, Runnable onRedo) {
        mDrawer = drawer;
        mSendButton = drawer.findViewById(R.id.dp_image_asset_annotation_send);
        mSendButton.setOnClickListener(v -> onSend.run());
        drawer.findViewById(R.id.dp_image_asset_annotation_redo).setOnClickListener(v -> onRedo.run());
    }

    /** Completes once the drawer has slid in (show) or out. */
    CompletableFuture<Void> animateDrawer(boolean show) {
        // Passes 0 when showing and the drawer's layout height when hiding, with the last argument
        // true only when hiding; for a 240-pixel drawer, hiding passes 240.
        return DrawerAnimatorUtility.animateView(mDrawer, show ? 0 : mDrawer.getLayoutParams().height, !show);
    }

    void setSendButtonEnabled(boolean enabled) {
        mSendButton.setEnabled(enabled);
    }
}
