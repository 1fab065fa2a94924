/*
 * Wires the image browser's parts around one shared selected-index LiveData, which starts at -1
 * for "nothing selected": the drawer scrolls to the index, the detail view's close button writes
 * -1 back, and a selected-item observable built from it and the image list reports the chosen item
 * outward. A selected index of 0 or more locks the gallery, so the container turns modal, consumes
 * touches and the drawer is reset and locked, while -1 unlocks it. Draw mode swaps the drawer for
 * the annotation drawer, and the send and redo callbacks leave draw mode again. shutdown uses the
 * item observable, so it must run before deinitialize clears that reference.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser;

import java9.util.function.Consumer;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.ImageItemListObservable;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.SelectedImageItemObservable;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.systemWrappers.ImageAssetDisplayHandler;

import java.util.concurrent.Executor;

import java9.util.concurrent.CompletableFuture;

public class ImageAssetBrowserViewControllerImpl implements ImageAssetBrowserViewController
{
    /**
     * Sentinel index meaning no image is selected; the lock observer treats any value of 0 or more
     * as a selection.
     */
    private static final int kResetImageAssetIndex = -1;

    /**
     * Changed only by the index observer, and read by the touch listener to decide whether touches
     * are consumed.
     */
    private boolean mGalleryLocked = false;
    /**
     * Kept so that list updates do not bring the drawer back while the annotation drawer is shown,
     * and so that setDrawMode can ignore repeated requests.
     */
    private boolean mDrawMode = false;
    private boolean mDetailMode = false;
    /**
     * One instance is shared by the drawer, the detail controller and the selected-item
     * observable, so a write from any of them reaches the others.
     */
    private final MutableLiveData<Integer> mSelectedImageIndex = new MutableLiveData<>(kResetImageAssetIndex);
    private final Observer<Integer> mSelectedImageIndexObserver;
    private final ImageAssetAnnotationViewController mImageAssetAnnotationViewController;
    private final ImageAssetDrawerViewController mImageAssetDrawerViewController;
    private SelectedImageItemObservable mSelectedImageItemObservable;
    /**
     * Receives a Boolean: false after entering draw mode and true after leaving it, each only once
     * the animations have finished.
     */
    private final Consumer mSetPauseButtonVisible;

    public ImageAssetBrowserViewControllerImpl(final View mImageAssetBrowserContainer,
                                               final ImageItemListObservable pImageItemListObservable,
                                               final ImageAssetDisplayHandler pImageAssetDisplayHandler,
                                               final Executor pMainThreadExecutor,
                                               final Consumer pOnSelectedImageChanged,
                                               final Runnable pOnSend,
                                               final Runnable pOnRedo,
                                               final Consumer pSetPauseButtonVisible)
    {
        mSetPauseButtonVisible = pSetPauseButtonVisible;
        // Configure Image Detail View
        mSelectedImageItemObservable = new SelectedImageItemObservable(pImageItemListObservable, mSelectedImageIndex);

        // Configure Image Asset Drawer interaction
        final View mGalleryPanel = mImageAssetBrowserContainer.findViewById(R.id.dp_image_asset_drawer_container);
        // Gets the same index LiveData, which it uses to scroll its thumbnails to the selection.
        mImageAssetDrawerViewController = new ImageAssetDrawerViewController(
                mGalleryPanel,
                pMainThreadExecutor,
                pImageItemListObservable,
                pImageAssetDisplayHandler,
                mSelectedImageIndex);

        // The close callback writes -1, which unlocks the gallery through the observer registered
        // at the end of this constructor.
        final ImageAssetDetailViewController image_asset_detail_controller = new ImageAssetDetailViewController(
                mImageAssetBrowserContainer.findViewById(R.id.dp_image_asset_detail_container),
                () -> mSelectedImageIndex.setValue(kResetImageAssetIndex),
                mSelectedImageItemObservable,
                pImageAssetDisplayHandler,
                pMainThreadExecutor);

        // Configure Annotation View
        mImageAssetAnnotationViewController = new ImageAssetAnnotationViewController(
                (ViewGroup) mImageAssetBrowserContainer.findViewById(R.id.dp_image_asset_annotation_drawer),
                () -> {
                    // Leaving draw mode is posted through the main-thread executor, so the drawer
                    // animations start there.
                    pOnSend.run();
                    pMainThreadExecutor.execute(() -> setDrawMode(false));
                },
                () -> {
                    pOnRedo.run();
                    pMainThreadExecutor.execute(() -> setDrawMode(false));
                });

        // Set up the mModalEffectColor and a touch listener that forwards taps as clicks
        final Context context = mImageAssetBrowserContainer.getContext();
        final int mModalEffectColor = context.getResources().getColor(R.color.dp_modal_effect_color, context.getTheme());
        final GestureDetector mDetector = new GestureDetector(context,new OnClickGestureListener());
        // The detector returns true only for a single tap up, which is turned into performClick.
        mImageAssetBrowserContainer.setOnTouchListener((v, a_event) -> {
            if (mDetector.onTouchEvent(a_event)) {
                v.performClick();
            }
            // consume all touch events in this container as long as the gallery is locked
            return mGalleryLocked;
        });

        // Reset the drawer whenever the image list changes, unless in draw mode
        pImageItemListObservable.addConsumer(a_sessionDirectoryUpdate -> {
            // In draw mode the drawer is hidden behind the annotation drawer, and a reset would
            // animate it back into view.
            if (!mDrawMode) {
                mImageAssetDrawerViewController.resetDrawerUI();
            }
        });

        mSelectedImageItemObservable.addConsumer(a_item -> {
            // A null item is reported as -1, which is the same value the index uses for no
            // selection.
            pOnSelectedImageChanged.accept(a_item==null ? kResetImageAssetIndex : (int) a_item.idx);

        });

        mSelectedImageIndexObserver = a_selectedImageIndex -> {
            // For example, index 3 gives true and -1 gives false.
            final boolean a_newGalleryLocked = a_selectedImageIndex >= 0;

            // Moving the selection from image 2 to image 5 leaves the lock unchanged, so the
            // method returns here and the UI is not touched.
            if (a_newGalleryLocked == mGalleryLocked) {
                // Nothing to be done - return early.
                return;
            }
            else {
                // The flag is updated at once so the touch listener sees the change immediately,
                // while the view changes are posted.
                mGalleryLocked = a_newGalleryLocked;
            }

            pMainThreadExecutor.execute(() -> {
                // Reads the field when the posted task runs, not at the moment the change was
                // observed.
                final int modalColor = mGalleryLocked ? mModalEffectColor : Color.TRANSPARENT;
                mImageAssetBrowserContainer.setBackgroundColor(modalColor);
                mImageAssetDrawerViewController.resetDrawerUI();
                mImageAssetDrawerViewController.setGalleryLocked(mGalleryLocked);
            });
        };
        // observeForever has no lifecycle owner, so the observer is removed in shutdown. It fires
        // at once with -1, which matches the unlocked start and returns early.
        mSelectedImageIndex.observeForever(mSelectedImageIndexObserver);
    }

    @Override
    public void deinitialize() {
        mSelectedImageItemObservable = null;
    }

    /**
     * Entering draw mode hides the drawer and then slides in the annotation drawer. Leaving slides
     * the annotation drawer out and then resets the drawer, expanded if there are images. A
     * request for the current mode does nothing.
     */
    public void setDrawMode(boolean a_drawMode)
    {
        if (a_drawMode == mDrawMode){
            return;
        }
        mDrawMode = a_drawMode;
        CompletableFuture<Void> animation;
        Runnable setPauseVisible;
        if (a_drawMode) {
            animation = mImageAssetDrawerViewController.hide()
                    .thenRun(() -> {
                        mImageAssetAnnotationViewController.animateDrawer(true);
                    });
            setPauseVisible = () -> mSetPauseButtonVisible.accept(false);
        }
        else {
            animation= mImageAssetAnnotationViewController.animateDrawer(false)
                    .thenRun(() -> {
                        mImageAssetDrawerViewController.resetDrawerUI();
                    });
            setPauseVisible = () -> mSetPauseButtonVisible.accept(true);
        }
        // The pause button changes only after the whole chain has finished, so it stays hidden for
        // as long as the annotation drawer is open.
        animation.thenRun(setPauseVisible);
    }


    public void setSendButtonEnabled(boolean pSendButtonEnabled)
    {
        mImageAssetAnnotationViewController.setSendButtonEnabled(pSendButtonEnabled);
    }


    @Override
    public void shutdown() {
        // The observer is removed first, so no lock change reaches the drawer while it shuts down.
        mSelectedImageIndex.removeObserver(mSelectedImageIndexObserver);
        mImageAssetDrawerViewController.shutdown();
        mSelectedImageItemObservable.stop();
    }

    /**
     * Only the single tap up is reported as handled; the other gestures keep the base class's
     * false result.
     */
    private static class OnClickGestureListener extends GestureDetector.SimpleOnGestureListener {

        /** The detector returns this on the tap's up event, so the touch listener sees the tap. */
        @Override
        public boolean onSingleTapUp(MotionEvent a_e) {
            return true;
        }
    }
}
