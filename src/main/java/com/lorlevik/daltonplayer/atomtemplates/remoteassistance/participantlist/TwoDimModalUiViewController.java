/*
 * Subclasses reach the inflated view through mModalView, and setVisibility switches it between
 * shown and hidden.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view shown over the player's other views: its layout is inflated into the modal container,
 * hidden until setVisibility(true).
 */
public class TwoDimModalUiViewController {
    protected final View mModalView;

    public TwoDimModalUiViewController(ViewGroup modalContainer, int modalViewLayoutId) {
        // Uses the container's context and layout params, but attachToRoot is false so the addView
        // below attaches it once.
        mModalView = LayoutInflater.from(modalContainer.getContext()).inflate(modalViewLayoutId, modalContainer, false);
        // Hidden before it is added, so it never appears until setVisibility(true).
        mModalView.setVisibility(View.GONE);
        modalContainer.addView(mModalView);
    }

    public void setVisibility(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden modal takes no space.
        mModalView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
