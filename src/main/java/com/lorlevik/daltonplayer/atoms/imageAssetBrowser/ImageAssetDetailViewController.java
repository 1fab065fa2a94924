/*
 * Shows the selected image in a detail panel that is driven by the selected-item observable. An
 * item without a bitmap is loaded from its URI through the display handler, which calls
 * configureLayout with the loaded bitmap. An item that already has a bitmap is laid out and shown
 * on the main-thread executor. Only after the image is displayed does the panel show the one-based
 * image number and become visible, and a null item hides the panel.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.SelectedImageItemObservable;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.systemWrappers.ImageAssetDisplayHandler;

import java.util.Locale;
import java.util.concurrent.Executor;

import java9.util.concurrent.CompletableFuture;

public class ImageAssetDetailViewController {
    private final View mDetailView;
    /**
     * -1 means the panel's aspect ratio has not been taken yet; the first configureLayout call
     * caches it from the measured size and it is never recomputed.
     */
    private float mPreviewAvailableAspectRatio = -1.f;

    public ImageAssetDetailViewController(final View pElement,
                                          final Runnable a_closeCallback,
                                          final SelectedImageItemObservable a_selectedImageItemObservable,
                                          final ImageAssetDisplayHandler a_imageBrowserDisplayHandler,
                                          final Executor a_mainThreadExecutor) {
        mDetailView = pElement;
        mDetailView.findViewById(R.id.close_button).setOnClickListener(a_v -> a_closeCallback.run());

        final ImageView imageView = (ImageView) pElement.findViewById(R.id.image_detail_view);
        final TextView imageAssetIdView = (TextView) pElement.findViewById(R.id.image_asset_id);
        final View progress = pElement.findViewById(R.id.dp_image_asset_detail_progress);

        a_selectedImageItemObservable.addConsumer(a_item -> {
            if (a_item != null) {
                final CompletableFuture<Void> displayImageFuture;
                // With no bitmap in hand, the display handler loads the URI and passes the decoded
                // bitmap to configureLayout.
                if (a_item.bitmap == null) {
                    displayImageFuture = a_imageBrowserDisplayHandler
                            .setImageUriToViewWithBitmapCallback(
                                    a_item.uri, imageView, progress, this::configureLayout);
                }
                else {
                    // Layout and image changes touch views, so they run on the main-thread
                    // executor.
                    displayImageFuture = CompletableFuture.runAsync(() -> {
                        configureLayout(a_item.bitmap);
                        imageView.setImageBitmap(a_item.bitmap);
                    }, a_mainThreadExecutor);
                }

                // Waits for the image display so the number and visibility appear together with
                // the image; an item with idx 0 shows "1".
                displayImageFuture.thenRunAsync( () -> {
                    // set the text to the display id = index + 1
                    imageAssetIdView.setText(String.format(Locale.getDefault(), "%d", a_item.idx + 1));
                    pElement.setVisibility(View.VISIBLE);
                }, a_mainThreadExecutor
                );
            }
            else {
                // A null item means nothing is selected, and GONE also removes the panel from the
                // layout.
                pElement.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Configures the mDetailView size to match that of the given Bitmap.
     * @param a_bitmap The Bitmap with which to configure the mDetailView size.
     */
    private void configureLayout(Bitmap a_bitmap) {
        final ViewGroup.LayoutParams
                layoutParams = mDetailView.getLayoutParams();
        // For example, a 1600x900 bitmap gives about 1.78.
        final float bitmapAspectRatio = 1.f * a_bitmap.getWidth() / a_bitmap.getHeight();
        if (mPreviewAvailableAspectRatio == -1.f) {
            mPreviewAvailableAspectRatio = 1.f * mDetailView.getMeasuredWidth() / mDetailView.getMeasuredHeight();
        }
        // For example, with a square panel (1.0) a 1.78 image is wider, so the height wraps its
        // content and the width is 0. A taller image gets the opposite.
        if (bitmapAspectRatio > mPreviewAvailableAspectRatio) {
            // Returns early when the panel is already in this mode, so setLayoutParams is not
            // called again and no new layout is requested.
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                return;
            }
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = 0;
        }
        else {
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                return;
            }
            layoutParams.height = 0;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        mDetailView.setLayoutParams(layoutParams);
    }

};
