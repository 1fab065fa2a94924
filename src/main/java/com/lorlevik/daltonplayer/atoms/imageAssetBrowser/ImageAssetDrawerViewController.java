/*
 * Runs a horizontal thumbnail drawer that has three positions: expanded at 0, collapsed by a
 * resource-defined travel, and hidden by its full height. Taps on the panel, or on empty recycler
 * space, switch between expanded and collapsed unless the drawer is hidden. The shared selected
 * index smooth-scrolls the chosen thumbnail to the center, and list updates are forwarded to the
 * adapter, with each insertion scrolling to the last item. The browser controller drives the rest
 * through hide, resetDrawerUI, setGalleryLocked and shutdown.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser;

import java9.util.function.Consumer;
import java9.util.function.Supplier;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.ImageItemListObservable;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.systemWrappers.ImageAssetDisplayHandler;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.viewLogic.DrawerAnimatorUtility;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.viewLogic.ImageAssetBrowserAdapter;

import java.util.concurrent.Executor;

import java9.util.concurrent.CompletableFuture;

final class ImageAssetDrawerViewController {
    private static final String LOG_TAG = ImageAssetDrawerViewController.class.getSimpleName();

    /**
     * Each state maps to a vertical translation in getTranslateY.
     */
    private enum DrawerState {Expanded, Collapsed, Hidden}

    private final View mGalleryPanel;
    private final View mCaret;
    private final ImageAssetBrowserAdapter mRecyclerAdapter;
    private final RecyclerView.AdapterDataObserver mRecyclerAdapterObserver;
    private final Runnable mRemoveSelectedImageIndexObserver;
    private final Supplier mNumberOfSessionImages;
    private final float mDrawerHeight;
    private final float mCollapsedDrawerTranslation;
    /**
     * Records the target of the latest request, not a finished animation. It starts Hidden to
     * match the translation set at the end of the constructor.
     */
    private DrawerState mLastRequestedDrawerState = DrawerState.Hidden;
    /**
     * Kept so that a new state request can cancel an animation that is still running.
     */
    private CompletableFuture<Void> mCurrentGalleryAnimation;

    ImageAssetDrawerViewController(final View pGalleryPanel,
                                   final Executor pMainThreadExecutor,
                                   final ImageItemListObservable pImageItemListObservable,
                                   final ImageAssetDisplayHandler pImageAssetDisplayHandler,
                                   final MutableLiveData<Integer> pSelectedImageIdx) {
        mGalleryPanel = pGalleryPanel;
        // A hidden drawer ignores taps; only resetDrawerUI can bring it back.
        mGalleryPanel.setOnClickListener(a_v -> {
            if (mLastRequestedDrawerState != DrawerState.Hidden) {
                toggleDrawer();
            }
        });

        // caret showing the drawer state
        mCaret = pGalleryPanel.findViewById(R.id.dp_image_asset_browser_caret);

        // start setting up the Recycler View
        final Context context = pGalleryPanel.getContext();
        Resources resources = context.getResources();
        final RecyclerView recyclerView = (RecyclerView) pGalleryPanel.findViewById(R.id.dp_image_asset_browser_recycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        final CenterSmoothScroller smoothScroller = new CenterSmoothScroller(context);
        recyclerView.setLayoutManager(layoutManager);

        // this handles the drawer click when not scrolling
        recyclerView.addOnItemTouchListener(mOnItemTouchListener);

        /* Scroll to the selected image when the selectedImageIdx changes */
        final Consumer<Integer> onIdxChanged = (idx) -> {
            // Check if index is valid
            if (idx < 0) {
                // Negative values such as the -1 no-selection index do not scroll.
                return;
            }
            smoothScroller.setTargetPosition(idx);
            layoutManager.startSmoothScroll(smoothScroller);
        };
        // keep one observer instance so that it can be removed again
        final Observer<Integer> selectedIdxObserver = onIdxChanged::accept;
        pSelectedImageIdx.observeForever(selectedIdxObserver);
        // Removes this same observer instance again in shutdown; without it the observeForever
        // registration would outlive the drawer.
        mRemoveSelectedImageIndexObserver = () -> pSelectedImageIdx.removeObserver(selectedIdxObserver);

        mRecyclerAdapter = new ImageAssetBrowserAdapter(
                pImageItemListObservable,
                resources,
                pImageAssetDisplayHandler,
                pSelectedImageIdx);

        pImageItemListObservable.addConsumer(a_sessionDirectoryUpdate -> {
            // NEW_ITEM notifies one insertion at the end of the list, so a list grown to 5 items
            // notifies position 4. SETUP notifies the whole list from 0, and other update kinds
            // are ignored.
            switch (a_sessionDirectoryUpdate.second) {
                case NEW_ITEM:
                    mRecyclerAdapter.notifyItemInserted(a_sessionDirectoryUpdate.first.size() - 1);
                    break;
                case SETUP:
                    mRecyclerAdapter.notifyItemRangeInserted(0, a_sessionDirectoryUpdate.first.size());
                    break;
                default:
                    break;
            }
        });
        // A raw Supplier; resetDrawerUI casts its result to Integer.
        mNumberOfSessionImages = () -> pImageItemListObservable.getValue().size();

        recyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int a_positionStart, int a_itemCount) {
                super.onItemRangeInserted(a_positionStart, a_itemCount);
                // After any insertion the drawer scrolls to the last item (item count minus 1);
                // the scroll is posted to the main-thread executor.
                pMainThreadExecutor.execute(() -> onIdxChanged.accept(mRecyclerAdapter.getItemCount() - 1));
            }
        };
        mRecyclerAdapter.registerAdapterDataObserver(mRecyclerAdapterObserver);

        mDrawerHeight = resources.getDimension(R.dimen.dp_image_asset_drawer_height);
        mCollapsedDrawerTranslation = resources.getDimension(R.dimen.dp_image_asset_drawer_partially_closed_travel);

        // Starts off-screen by the full drawer height, which is the Hidden translation.
        mGalleryPanel.setTranslationY(mDrawerHeight);
    }

    private CompletableFuture<Void> animateGallery(final DrawerState a_newDrawerState) {

        // Requesting the current target returns an already completed future, so for example hide
        // on a hidden drawer lets its dependents run at once.
        if (mLastRequestedDrawerState.equals(a_newDrawerState)) {
            return CompletableFuture.completedFuture(null);
        }

        mLastRequestedDrawerState = a_newDrawerState;

        // cancel any ongoing animations and set up the new one
        if (mCurrentGalleryAnimation != null && !mCurrentGalleryAnimation.isDone()) {
            // Cancelling makes the earlier future complete exceptionally, so thenRun stages
            // chained on it do not run.
            mCurrentGalleryAnimation.cancel(true);
        }

        // set the caret drawable depending on the drawer state
        final int caretDrawable = a_newDrawerState == DrawerState.Expanded ?
                R.drawable.dp_image_asset_browser_caret_down : R.drawable.dp_image_asset_browser_caret_up;
        mCaret.setBackground(ContextCompat.getDrawable(mGalleryPanel.getContext(), caretDrawable));

        // Only the Hidden state sets the utility's alpha flag.
        final boolean alpha = a_newDrawerState == DrawerState.Hidden;
        mCurrentGalleryAnimation = DrawerAnimatorUtility.animateView(
                mGalleryPanel,
                getTranslateY(a_newDrawerState),
                alpha);

        return mCurrentGalleryAnimation;
    }


    /**
     * Expanded gives 0, Collapsed the partial travel, and Hidden the full height, which moves the
     * panel fully below its resting place.
     */
    private float getTranslateY(final DrawerState a_state) {
        float returnValue;
        switch (a_state) {
            case Collapsed:
                returnValue = mCollapsedDrawerTranslation;
            break;
            case Hidden:
                returnValue = mDrawerHeight;
            break;
            case Expanded:
            default:
                returnValue = 0;
        }
        return returnValue;
    }

    /**
     * Flips only between Expanded and Collapsed. Hidden is also filtered out by the click
     * listener, so that branch only logs.
     */
    private void toggleDrawer() {
        DrawerState newDrawerState;
        switch (mLastRequestedDrawerState) {
            case Hidden:
                Log.e(LOG_TAG, "Drawer should not be toggled during hidden state. Drawer should be reset first!");
                return;
            case Collapsed:
                newDrawerState = DrawerState.Expanded;
            break;
            case Expanded:
                newDrawerState = DrawerState.Collapsed;
            break;
            default:
                return;
        }
        animateGallery(newDrawerState);
    }


    public CompletableFuture<Void> hide() {
        return animateGallery(DrawerState.Hidden);
    }


    public void resetDrawerUI() {
        // An empty list hides the drawer, and one or more images expand it.
        animateGallery((Integer)mNumberOfSessionImages.get() > 0 ? DrawerState.Expanded : DrawerState.Hidden);
    }


    /**
     * A locked gallery hides the caret and makes the panel unclickable; the recycler's background
     * tap forwarding checks isClickable, so it stops too.
     */
    public void setGalleryLocked(boolean a_newGalleryLocked) {
        if (a_newGalleryLocked) {
            mCaret.setVisibility(View.INVISIBLE);
            mGalleryPanel.setClickable(false);
        } else {
            mCaret.setVisibility(View.VISIBLE);
            mGalleryPanel.setClickable(true);
        }
    }

    /**
     * Undoes the adapter observer, the adapter's own work and the observeForever registration made
     * in the constructor.
     */
    public void shutdown() {
        if (mRecyclerAdapterObserver != null) {
            mRecyclerAdapter.unregisterAdapterDataObserver(mRecyclerAdapterObserver);
        }
        mRecyclerAdapter.shutdown();
        mRemoveSelectedImageIndexObserver.run();
    }

    // Forwards taps on the empty recycler background to the gallery panel
    RecyclerView.OnItemTouchListener mOnItemTouchListener = new RecyclerView.OnItemTouchListener(){

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            // check if we click on the background
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // No child under the touch means it fell on empty space beside the thumbnails;
                // returning true below intercepts the gesture, so the recycler does not handle it.
                if (recyclerView.findChildViewUnder(motionEvent.getX(),motionEvent.getY()) == null){
                    // only when the mGalleryPanel accepts clicks
                    if(mGalleryPanel.isClickable()) {
                        mGalleryPanel.performClick();
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    };

    // this class is responsible for smooth scrolling in the recycler view.
    private static class CenterSmoothScroller extends LinearSmoothScroller {
        public CenterSmoothScroller(Context context) { super(context);}

        @Override
        public int calculateDtToFit(int childStart, int childEnd, int boxStart, int boxEnd, int snapPreference) {
            // Centers the child in the box: with a box of 0..1000 and a child of 700..900, the
            // result is 0-700+500-100 = -300, which moves the child to 400..600, centered on 500.
            return boxStart - childStart + ((boxEnd - boxStart)/2) - ((childEnd - childStart)/2);
        }
        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Every smooth scroll takes 300 ms, whatever the distance.
            return 300;
        }
    }

}
