/*
 * Shows received image bitmaps in a horizontal gallery strip, opens any of them in a large detail
 * panel with a zoom animation, and keeps copies on disk so a session's images come back after a
 * restart. The constructor starts reading the session's cache directory in the background; the
 * restored items are then merged on the UI thread. receiveNewImageAsset waits on that same future
 * before it appends a new item, so restored items take the first adapter positions. Each new
 * bitmap is written to a file off the UI thread, and the item then switches to a file URI. The
 * adapter and the views share imageItems, currentSelectionIdx and galleryCurrentlyShowing, which
 * are touched on the UI thread. setupForSession attaches the views and shutdown detaches them.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser;

import java9.util.function.Consumer;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.DPImageManager;
import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.CancellationToken;
import com.lorlevik.daltonplayer.atomSDK.HttpHeaderProvider;
import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.ImageItem;
import com.lorlevik.daltonplayer.atoms.sessionLobby.SessionLobbyAtom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionException;
import java9.util.Comparators;

/**
 * {@link ImageAssetBrowserViewController} implementation for real wear layout.
 */
final class ImageAssetBrowserViewControllerRealWearImpl implements ImageAssetBrowserViewController {

    /**
     * Shared by the gallery slide in showGallery, the zoom in viewInDetail and the shrink in
     * closeDetailView, so all three move at the same pace.
     */
    private static final long ANIMATION_DURATION_MILLIS = 333;

    /**
     * Stored images are named imageAsset-<idx>.png, and a viewed marker for the same image is
     * imageAsset-<idx>.viewed; readSessionDir relies on this layout to rebuild items from a
     * directory listing.
     */
    private static final String IMAGE_ASSET_FILE_PREFIX = "imageAsset-";
    private static final String IMAGE_ASSET_FILE_SUFFIX = ".png";
    private static final String IMAGE_ASSET_VIEWED_FILE_SUFFIX = ".viewed";
    private static final String LOG_TAG = ImageAssetBrowserViewControllerRealWearImpl.class.getSimpleName();
    /**
     * Precomputed so readSessionDir can cut the index out of a file name: for "imageAsset-12.png"
     * (length 17) the substring runs from 11 to 17 - 4 = 13, which gives "12".
     */
    private static final int IMAGE_ASSET_FILE_PREFIX_LENGTH = IMAGE_ASSET_FILE_PREFIX.length();
    private static final int IMAGE_ASSET_FILE_SUFFIX_LENGTH = IMAGE_ASSET_FILE_SUFFIX.length();
    /**
     * Subdirectory of the app cache dir that holds one folder per session, each named after its
     * connect code.
     */
    private static final String SESSIONS_DIR_NAME = "iabSessions";

    /**
     * Evaluated once at class load; it decides whether the paging buttons, the transparent voice
     * buttons and the extra content descriptions are created at all.
     */
    private static final boolean isOnRealWearDevice = DPUtilities.isOnRealWearDevice();
    private final FragmentActivity activity;
    private final LifecycleOwner viewLifecycleOwner;
    private final Executor asyncExecutor;
    private final CancellationToken cancellationToken;
    private final View detailClose;
    private final TextView detailNumber;
    private final ProgressBar detailProgressBar;
    private final View detailPanel;
    private final DPImageManager dpImageManager;
    private final View galleryPanel;
    private final View galleryShade;
    private final ViewGroup transparentButtonHolder;
    private final Adapter recyclerAdapter;
    private final int detailBorderOffset;
    private final ImageView detailView;
    /**
     * Adapter positions are indices into this list. Items are only appended: restored items first,
     * then received ones. This keeps a position captured at insert time valid later.
     */
    private final List<ImageItem> imageItems = new ArrayList<>();
    /**
     * Wrapped in a synchronized collection because background write tasks add to it while shutdown
     * reads it; iteration still needs an explicit lock on the collection, which shutdown takes.
     */
    private final Collection<File> imageFilesToCleanup = Collections.synchronizedCollection(new ArrayList<>());
    /**
     * Receives Boolean.TRUE when the detail panel opens and false when it closes.
     */
    private final Consumer inDetailModeConsumer;
    /**
     * Receives the shown item's idx as a Long while a detail view is open, and -1L after it
     * closes.
     */
    private final Consumer focusedImageIndexConsumer;
    private final RecyclerView recyclerView;
    /**
     * Kept only so shutdown can unregister the observer that adds transparent buttons; it stays
     * null when those buttons are not used.
     */
    private final RecyclerView.AdapterDataObserver recyclerAdapterObserver;
    private final ViewGroup modalUIContainer;
    private final ViewGroup normalUIContainer;
    /**
     * Created disabled. viewInDetail enables it once the detail panel is showing, and
     * closeDetailView disables it again, so Back closes the detail panel only while one is open.
     */
    private final OnBackPressedCallback onBackPressedCloseDetailView;
    /**
     * Null when isOnRealWearDevice is false. updatePagingButtonStates is reached only through
     * listeners that are registered when the flag is set.
     */
    private final Button pageLeftButton;
    private final Button pageRightButton;
    private final ViewGroup view;
    /**
     * Thumbnail size used to decode gallery images and to scale the closing animation: the item
     * dimension minus padding on both sides, e.g. 100 px minus 2 * 8 px gives 84 px.
     */
    private final int galleryImageWidth;
    private final int galleryImageHeight;
    /**
     * Null when there is no connect code. Images are then not persisted, and their temp files are
     * tracked in imageFilesToCleanup instead.
     */
    private final File sessionDir;
    /**
     * Completes on the UI thread once restored items have been merged, or at once when there is no
     * session dir. It completes exceptionally if reading or cancellation checking throws.
     */
    private final CompletableFuture sessionDirProcessingFuture;
    /**
     * The visibility requested by setVisible; the main view is shown only when this is set and
     * there is at least one item.
     */
    private boolean mVisible = false;
    /**
     * Adapter position of the image open in the detail panel, or -1 when none is open;
     * onBindViewHolder uses it to draw the current-image indicator.
     */
    private int currentSelectionIdx = -1;
    private final Button showHideGalleryButton;
    private final TextView newImageNotice;
    /**
     * Set whenever a new image arrives and cleared when the gallery is hidden; showGallery reads
     * it to decide whether the notice is shown after the slide-in.
     */
    private boolean shouldShowNewImageNotice;
    private boolean galleryCurrentlyShowing;
    /**
     * Not final because deinitialize releases it and sets it to null.
     */
    private RuntimeServices runtimeServices;

    ImageAssetBrowserViewControllerRealWearImpl(FragmentActivity activity, Fragment fragment, ViewGroup normalUIContainer,
                                                ViewGroup modalUIContainer,
                                                RuntimeServices runtimeServices,
                                                CancellationToken cancellationToken,
                                                Consumer inDetailModeConsumer,
                                                Consumer focusedImageIndexConsumer) {
        this.activity = activity;
        viewLifecycleOwner = fragment.getViewLifecycleOwner();
        this.normalUIContainer = normalUIContainer;
        this.modalUIContainer = modalUIContainer;
        this.runtimeServices = runtimeServices;
        this.cancellationToken = cancellationToken;
        this.inDetailModeConsumer = inDetailModeConsumer;
        this.focusedImageIndexConsumer = focusedImageIndexConsumer;
        // Background executor used for disk reads and writes, stale session cleanup and marker
        // files.
        asyncExecutor = runtimeServices.getSystemService().getAsyncThreadExecutor().toExecutor();

        CompletableFuture sessionDirProcessingFuture;
        // An empty connect code is treated as null, so the same null check decides whether images
        // are persisted and which session folders are kept.
        String connectCode = runtimeServices.getEnvParameter(SessionLobbyAtom.getKConnectCode(), "");
        if (Objects.equals(connectCode, "")) {
            connectCode = null;
        }
        File cacheDir = activity.getCacheDir();
        if (connectCode != null) {
            sessionDir = new File(cacheDir, SESSIONS_DIR_NAME + "/" + connectCode);
            // The directory is read on the background executor. The merge runs through
            // runOnUiThread, so imageItems and the adapter change only on the UI thread, and the
            // token is checked before the UI is touched.
            sessionDirProcessingFuture = CompletableFuture.supplyAsync(this::readSessionDir, asyncExecutor)
                    .thenAcceptAsync((existingImageItems) -> {
                            CancellationToken.check(cancellationToken);
                            updateUIForSessionDirData(existingImageItems);
                        }, activity::runOnUiThread);
        } else {
            sessionDir = null;
            sessionDirProcessingFuture = CompletableFuture.completedFuture(null);
        }
        // Assigned through a local because the field is final and each branch builds its own
        // future.
        this.sessionDirProcessingFuture = sessionDirProcessingFuture;
        // Remove all session directories other than the current one
        cleanupStaleSessionsAsync(cacheDir, connectCode);

        Resources resources = activity.getResources();
        // Width and height use the same square item dimension, so thumbnails are decoded as
        // squares.
        galleryImageWidth = resources.getDimensionPixelSize(R.dimen.dp_image_asset_browser_recycler_item_dimen_real_wear)
                - resources.getDimensionPixelOffset(R.dimen.dp_image_asset_browser_recycler_item_padding) * 2;
        galleryImageHeight = resources.getDimensionPixelSize(R.dimen.dp_image_asset_browser_recycler_item_dimen_real_wear)
                - resources.getDimensionPixelOffset(R.dimen.dp_image_asset_browser_recycler_item_padding) * 2;
        detailBorderOffset = resources.getDimensionPixelOffset(R.dimen.dp_image_asset_detail_border);

        dpImageManager = new DPImageManager(activity,
                true,
                asyncExecutor,
                HttpHeaderProvider.toIntf(runtimeServices.getResourceLoaderService().getHttpHeaderProvider()),
                false,
                null,
                null);

        LayoutInflater layoutInflater = fragment.getLayoutInflater();

        //  Inflate main view from XML resource.
        view = (ViewGroup) layoutInflater.inflate(R.layout.dp_real_wear_image_asset_browser,
                modalUIContainer,
                false);
        // Kept hidden until setVisible or an incoming image has something to show.
        setMainViewVisibility(View.GONE);

        galleryShade = view.findViewById(R.id.dp_image_asset_browser_bg_shade);
        galleryPanel = view.findViewById(R.id.dp_image_asset_browser_panel);

        pageLeftButton = isOnRealWearDevice ? view.findViewById(R.id.dp_page_left_button) : null;
        pageRightButton = isOnRealWearDevice ? view.findViewById(R.id.dp_page_right_button) : null;
        recyclerView = view.findViewById(R.id.dp_image_asset_browser_recycler);
        // Horizontal, non-reversed list; ImageAssetMarginDecorator handles right-to-left direction
        // itself when it chooses margins.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerAdapter = new Adapter();
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setItemAnimator(null); // Updating in place, no animations!
        recyclerView.addItemDecoration(new ImageAssetMarginDecorator(activity));
        if (isOnRealWearDevice) {
            // Refreshes the paging arrows when items are inserted, since the strip may become
            // scrollable without any scroll event.
            recyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updatePagingButtonStates();
                }
            });
            // Refreshes the paging arrows after every scroll so each arrow shows only while that
            // direction can still scroll.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    updatePagingButtonStates();
                }
            });
            // Second observer that adds one transparent button per inserted item. The assignment
            // inside the call keeps a reference so shutdown can unregister it.
            recyclerAdapter.registerAdapterDataObserver(recyclerAdapterObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onImageItemsInserted(positionStart, itemCount);
                }
            });
        } else {
            recyclerAdapterObserver = null;
        }

        // The detail panel lives in normalUIContainer rather than in the modal container; addUI
        // inserts it at index 0, behind that container's other children.
        detailPanel = layoutInflater.inflate(R.layout.dp_real_wear_image_asset_detail, normalUIContainer, false);
        detailPanel.setVisibility(View.GONE);
        detailView = detailPanel.findViewById(R.id.dp_image_asset_detail_view);
        detailProgressBar = detailPanel.findViewById(R.id.dp_image_asset_detail_progress);
        // The number label and close bar come from the main view, not the detail panel, so they
        // sit in the modal layer.
        detailNumber = view.findViewById(R.id.dp_image_asset_detail_number);
        detailClose = view.findViewById(R.id.dp_image_asset_detail_close_bar);
        detailClose.setVisibility(View.GONE);
        // Passing true makes closing from the close bar play the shrink animation back toward the
        // gallery.
        detailClose.setOnClickListener((arg) -> closeDetailView(true));

        newImageNotice = view.findViewById(R.id.dp_image_asset_browser_new_image);

        showHideGalleryButton = view.findViewById(R.id.dp_show_hide_gallery_button);

        if (isOnRealWearDevice) {
            // Holder for the 1x1 transparent views from onImageItemsInserted, pinned to the
            // parent's top-start corner.
            FrameLayout transparentButtonHolder = new FrameLayout(activity);
            ConstraintLayout.LayoutParams transparentButtonHolderLayoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            transparentButtonHolderLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            transparentButtonHolderLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            transparentButtonHolder.setLayoutParams(transparentButtonHolderLayoutParams);
            view.addView(transparentButtonHolder);
            this.transparentButtonHolder = transparentButtonHolder;
        } else {
            transparentButtonHolder = null;
        }

        // Passing false registers the callback disabled; it does nothing until a detail view
        // opens.
        onBackPressedCloseDetailView = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                closeDetailView(true);
            }
        };
    }

    /**
     * Attaches the views and the back callback. Because the callback is bound to the fragment's
     * view lifecycle, it is dropped when that lifecycle is destroyed, and removeUI also removes
     * it.
     */
    private void addUI() {
        normalUIContainer.addView(detailPanel, 0/*index*/);
        modalUIContainer.addView(view);
        activity.getOnBackPressedDispatcher().addCallback(viewLifecycleOwner, onBackPressedCloseDetailView);
        updateShowHideGalleryButton();
    }

    private void cleanupStaleSessionsAsync(File cacheDir, String connectCode) {
        asyncExecutor.execute(() -> cleanupStaleSessionsSync(cacheDir, connectCode));
    }

    /**
     * Deletes every entry under the sessions folder whose name differs from connectCode. For
     * example, with entries "A1" and "B2" and code "B2", only "A1" is removed; with a null code
     * both go.
     */
    private static void cleanupStaleSessionsSync(File cacheDir, String connectCode) {
        if (cacheDir == null) { // getCacheDir() can return null in theory
            return;
        }
        File sessionsDir = new File(cacheDir, SESSIONS_DIR_NAME);
        if (!sessionsDir.isDirectory()) {
            return;
        }
        File[] sessionDirs = sessionsDir.listFiles();
        if (sessionDirs == null) { // listFiles() can return null in theory
            return;
        }
        for (File sessionDir : sessionDirs) {
            if (!Objects.equals(sessionDir.getName(), connectCode)) {
                DPUtilities.deleteFile(sessionDir);
            }
        }
    }

    /**
     * Undoes viewInDetail. It disables Back handling, clears the selection and rebinds the old
     * item to drop its indicator, hides the detail views and reports false and -1L to the
     * consumers. With specialAnimationIfLargeView set it also plays a shrink animation.
     */
    private void closeDetailView(boolean specialAnimationIfLargeView) {
        onBackPressedCloseDetailView.setEnabled(false);
        // The field is reset to -1 at once, but the old position is still needed to rebind that
        // item and to pick the image to animate.
        int currentSelectionIdx = this.currentSelectionIdx; // Need to use this below instead of global field this.currentSelectionIdx, because field is cleared right away
        this.currentSelectionIdx = -1;
        if (currentSelectionIdx >= 0) {
            recyclerAdapter.notifyItemChanged(currentSelectionIdx);
        }
        detailClose.setVisibility(View.GONE);
        detailPanel.setVisibility(View.GONE);
        detailProgressBar.setVisibility(View.GONE);
        inDetailModeConsumer.accept(false);
        focusedImageIndexConsumer.accept(-1L);
        if (specialAnimationIfLargeView) {
            // To animate back to gallery view, we create an image view covering the detail area
            // and shrink it toward the image gallery.
            int finalViewWidth = modalUIContainer.getWidth() - detailBorderOffset * 2;
            int finalViewHeight = modalUIContainer.getHeight() - detailBorderOffset * 2;
            ImageView viewToAnimate = new ImageView(activity);
            ImageItem item = imageItems.get(currentSelectionIdx);
            Bitmap bitmap = item.bitmap;
            if (bitmap != null) {
                viewToAnimate.setImageBitmap(bitmap);
            } else {
                viewToAnimate.setBackgroundColor(activity.getColor(android.R.color.darker_gray));
                //  Trigger fetch of the image bitmap at the final size, then cancel the
                //  returned result.
                dpImageManager.setImage(viewToAnimate,
                        item.uri,
                        finalViewWidth,
                        finalViewHeight,
                        false,
                        cancellationToken)
                        .cancel(true);
            }
            // Centered in normalUIContainer at the detail image's size, and added at index 0 like
            // the detail panel, so it appears where the detail image was.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(finalViewWidth, finalViewHeight);
            layoutParams.gravity = Gravity.CENTER;
            viewToAnimate.setLayoutParams(layoutParams);
            viewToAnimate.setScaleType(ImageView.ScaleType.CENTER_CROP);
            normalUIContainer.addView(viewToAnimate, 0/*index*/);
            // Shrinks the detail image down to the thumbnail height; for example a thumbnail of 84
            // px and a detail height of 600 px gives a scale of 0.14.
            float scale = (float)galleryImageHeight / finalViewHeight;
            // Moves the view down by half the container height plus half a thumbnail plus the
            // border; for example a height of 700, a thumbnail of 84 and a border of 10 move it
            // 402 px while it shrinks.
            viewToAnimate.animate()
                    .setDuration(ANIMATION_DURATION_MILLIS)
                    .scaleX(scale)
                    .scaleY(scale)
                    .translationY((normalUIContainer.getHeight() + galleryImageHeight) / 2.0f + detailBorderOffset)
                    .setListener(new Animator.AnimatorListener() {
                        // The temporary view is removed on both end and cancel, so an interrupted
                        // animation does not leave it in the layout.
                        private void onAnimationComplete() {
                            normalUIContainer.removeView(viewToAnimate);
                        }
                        @Override
                        public void onAnimationStart(Animator animator) {}

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            onAnimationComplete();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            onAnimationComplete();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {}
                    }).start();
        }
    }

    /**
     * Writes the marker off the UI thread; viewInDetail calls this only when sessionDir is set.
     */
    private void createHasBeenViewedFileAsync(long idx) {
        asyncExecutor.execute(() -> {
            createHasBeenViewedFileSync(idx);
        });
    }

    private void createHasBeenViewedFileSync(long idx) {
        // An empty file is enough: readSessionDir checks only whether the name exists. If creation
        // fails, only a warning is logged, and the item stays viewed in memory for this run.
        File file = new File(sessionDir, IMAGE_ASSET_FILE_PREFIX + idx + IMAGE_ASSET_VIEWED_FILE_SUFFIX);
        try {
            new FileOutputStream(file).close();
        } catch (Throwable e) {
            Log.w(LOG_TAG, "Failed to create file " + file, e);
        }
    }

    /**
     * Checks the token. If the check throws, it deletes the given file first and then rethrows the
     * same throwable, so a cancelled write does not leave its file behind.
     */
    private void deleteAndThrowIfCancelled(File file) {
        try {
            CancellationToken.check(cancellationToken);
        } catch (Throwable e) {
            DPUtilities.deleteFile(file);
            throw e;
        }
    }

    //  Callback invoked when adapter data changes due to new image assets being added.
    private void onImageItemsInserted(int positionStart, int itemCount) {
        // Fill in transparent buttons on top of images, if appropriate
        for (int insertedItemIdx = 0; insertedItemIdx < itemCount; ++insertedItemIdx) {
            int imageItemIdx = positionStart + insertedItemIdx;
            View transparentButton = new View(activity);
            transparentButton.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
            transparentButton.setContentDescription(
                    activity.getString(R.string.dp_open_item_number, imageItemIdx + 1) +
                            /* Turn off dwell cursor */ "|hf_no_overlay");

            // The lambda captures the position. This is only correct because items are appended
            // and never removed or reordered.
            transparentButton.setOnClickListener(
                    (arg) -> viewItemInDetail(imageItemIdx));
            transparentButtonHolder.addView(transparentButton);
        }
    }

    //  Schedule processing of the bitmap into a loadable URI string in the background.
    private void processImageItemInBackground(final ImageItem item, final int index) {
        // Three stages: the resource loader creates a temp file, the background executor writes
        // the bitmap, then the UI thread points the item at the result. Any failure, including
        // cancellation, skips the later stages and is only logged.
        runtimeServices.getResourceLoaderService().createTempFile(IMAGE_ASSET_FILE_PREFIX, IMAGE_ASSET_FILE_SUFFIX).
                toCompletableFuture().
                thenApplyAsync(fileName -> {
                    File tempFile = new File(fileName);
                    // Without a session dir the temp file is used permanently, so only then
                    // is it tracked for deletion.
                    if (sessionDir == null) {
                        // If already cancelled, the temp file is deleted and the stage fails
                        // before the file is tracked.
                        deleteAndThrowIfCancelled(tempFile);
                        // We are using tempFile permanently, so we need to track it and delete it
                        // when we are shut down!
                        imageFilesToCleanup.add(tempFile);
                    }
                    try {
                        // The persistent copy is named by the asset's idx, not its adapter
                        // position, so readSessionDir can restore it under the same number.
                        File copyFile = (sessionDir != null) ?
                                new File(sessionDir, IMAGE_ASSET_FILE_PREFIX + item.idx + IMAGE_ASSET_FILE_SUFFIX) :
                                null;
                        // The returned URI string becomes item.uri in the next stage.
                        return DPImageManager.writeAndCache(item.bitmap, tempFile, copyFile);
                    } catch (IOException e) {
                        // Wraps the checked exception so the lambda can throw it; the future then
                        // fails and control reaches exceptionally.
                        throw new CompletionException(e);
                    } finally {
                        // The token is checked again after writing, so a cancellation during the
                        // write still removes the temp file.
                        deleteAndThrowIfCancelled(tempFile);
                    }
                }, asyncExecutor).
                thenAcceptAsync(uriString -> {
                    // Runs on the UI thread. Once the URI is set the bitmap reference is dropped,
                    // and rebinding the position makes the holder load the image from the file.
                    CancellationToken.check(cancellationToken);
                    item.uri = uriString;
                    item.bitmap = null;
                    recyclerAdapter.notifyItemChanged(index);
                    Log.d(LOG_TAG, "Switched image item at index " + index + " over to using temp file URI");
                }, activity::runOnUiThread).
                exceptionally(throwable -> {
                    Log.e(LOG_TAG, "Failed to process image at index " + index, throwable);
                    return null;
                });
    }


    //  Read images from the session directory.
    private List<ImageItem> readSessionDir() {
        // Runs on the background executor and only when sessionDir is set. An empty immutable list
        // is returned when the folder is missing or unreadable, and updateUIForSessionDirData
        // returns early on that.
        List<ImageItem> existingItems = Collections.emptyList();
        if (sessionDir.isDirectory()) {
            String[] fileNames = sessionDir.list();
            if (fileNames == null) {
                Log.w(LOG_TAG, "Failed to list existing image files -- received null listing");
            } else {
                existingItems = new ArrayList<>(fileNames.length);
                // Set of all names, so each image can test for its viewed marker without scanning
                // the listing again.
                Set<String> fileNameSet = new HashSet<>(Arrays.asList(fileNames));
                for (String fileName : fileNames) {
                    // Only names with the image prefix and the .png suffix become items; marker
                    // files and anything else are skipped.
                    if (!fileName.endsWith(IMAGE_ASSET_FILE_SUFFIX) ||
                            !fileName.startsWith(IMAGE_ASSET_FILE_PREFIX)) {
                        continue;
                    }
                    long idx;
                    try {
                        // A name such as "imageAsset-x.png" fails to parse, is logged and skipped
                        // instead of aborting the whole restore.
                        idx = Long.parseLong(fileName.substring(IMAGE_ASSET_FILE_PREFIX_LENGTH,
                                fileName.length() - IMAGE_ASSET_FILE_SUFFIX_LENGTH));
                    } catch (NumberFormatException e) {
                        Log.e(LOG_TAG, "Failed to parse index from " + fileName, e);
                        continue;
                    }
                    existingItems.add(new ImageItem(idx,
                            new File(sessionDir, fileName).toURI().toString(),
                            fileNameSet.contains(IMAGE_ASSET_FILE_PREFIX + idx + IMAGE_ASSET_VIEWED_FILE_SUFFIX)));
                }
                // The listing order is not defined, so items are sorted by numeric idx; this puts
                // 10 after 9, which a plain string sort would not.
                Collections.sort(existingItems, Comparators.comparing(ImageItem::getIdx));
            }
        } else if (!sessionDir.mkdirs() && !sessionDir.isDirectory()) {
            Log.w(LOG_TAG, "Failed to create session directory " + sessionDir);
        }
        return existingItems;
    }

    //  Integrates an inbound image asset into the display in the UI.
    private void receiveNewImageAssetInternal(Bitmap imageBitmap, long idx) {
        // The new item's adapter position, taken before it is appended; it is passed to the
        // background stage, which rebinds that position later.
        int position = imageItems.size();

        Log.d(LOG_TAG, "Received image asset with index " + idx);
        final ImageItem item = new ImageItem(idx, imageBitmap);
        processImageItemInBackground(item, position);
        
        imageItems.add(item);
        shouldShowNewImageNotice = true;
        // The first asset (idx 0) gets its own notice text; later ones use the general text.
        newImageNotice.setText(activity.getString((idx == 0) ?
                R.string.dp_new_image_say_open_one : R.string.dp_new_image));
        int newCount = position + 1;
        // When there are at least two items, the old last item is rebound too, so
        // ImageAssetMarginDecorator, which gives the last position the outer margin, recomputes
        // its offsets. For example, a new count of 5 rebinds 3 and inserts 4.
        if (newCount >= 2) {
            recyclerAdapter.notifyItemChanged(newCount - 2/*positionStart*/);
        }
        recyclerAdapter.notifyItemInserted(newCount - 1/*positionStart*/);
        // A new image shows the main view and slides the gallery in only while the controller is
        // visible; otherwise it just joins the list.
        if (mVisible) {
            setMainViewVisibility(View.VISIBLE);
            showGallery(true);
        }
        recyclerView.smoothScrollToPosition(newCount - 1/*position*/);
    }

    /**
     * Reverse of addUI; shutdown posts it to the UI thread.
     */
    private void removeUI() {
        onBackPressedCloseDetailView.remove();
        modalUIContainer.removeView(view);
        normalUIContainer.removeView(detailPanel);
    }

    /**
     * Besides view visibility, sets or clears a marker string on the activity's content root when
     * isOnRealWearDevice is set, tracking whether the browser is shown.
     */
    private void setMainViewVisibility(int visibility) {
        view.setVisibility(visibility);
        if (isOnRealWearDevice) {
            // this is a kludge... this looks only at the content area, not the entire activity
            activity.findViewById(android.R.id.content).setContentDescription(
                    (visibility == View.VISIBLE) ? "hf_hide_help" : "");
        }
    }

    /**
     * Slides the gallery panel to translationY 0 to show it, or down by its own layout height to
     * hide it. When already in the requested state, it returns a future that is already complete;
     * otherwise the future completes in the end action, and viewItemInDetail waits on it.
     */
    private CompletableFuture showGallery(boolean show) {
        if (galleryCurrentlyShowing == show) {
            return CompletableFuture.completedFuture(null);
        }
        galleryCurrentlyShowing = show;
        if (!show) {
            shouldShowNewImageNotice = false;
        }
        CompletableFuture completedFuture = new CompletableFuture();
        galleryPanel.animate()
                .translationY(show ? 0 : galleryPanel.getLayoutParams().height)
                .setDuration(ANIMATION_DURATION_MILLIS)
                .withStartAction(() -> {
                    if (show) {
                        galleryShade.setVisibility(View.VISIBLE);
                        galleryPanel.setVisibility(View.VISIBLE);
                    }
                    if (!show || !shouldShowNewImageNotice) {
                        newImageNotice.setVisibility(View.INVISIBLE);
                    }
                })
                .withEndAction(() -> {
                    if (show) {
                        if (shouldShowNewImageNotice) {
                            newImageNotice.setVisibility(View.VISIBLE);
                        }
                    } else {
                        galleryPanel.setVisibility(View.INVISIBLE);
                        galleryShade.setVisibility(View.INVISIBLE);
                    }
                    completedFuture.complete(null);
                }).start();
        // The button label flips when the animation starts, not when it ends.
        updateShowHideGalleryButton();
        return completedFuture;
    }

    private void updatePagingButtonStates() {
        // -1 tests scrolling toward the start and 1 toward the end; an arrow is INVISIBLE rather
        // than GONE so the layout does not shift.
        pageLeftButton.setVisibility(recyclerView.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
        pageRightButton.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Both the label and the listener are set again on each call; the listener reads
     * galleryCurrentlyShowing at click time, so each tap toggles the current state.
     */
    private void updateShowHideGalleryButton() {
        showHideGalleryButton.setText(activity.getString(galleryCurrentlyShowing ?
                R.string.dp_hide_gallery : R.string.dp_show_gallery));
        showHideGalleryButton.setOnClickListener((view) -> showGallery(!galleryCurrentlyShowing));
    }

    //  Updates the UI with data from the disk cache when the task of obtaining them is completed.
    private void updateUIForSessionDirData(List<ImageItem> existingImageItems) {
        if (existingImageItems.isEmpty()) {
            return;
        }
        imageItems.addAll(existingImageItems);
        int size = imageItems.size();
        recyclerAdapter.notifyItemRangeInserted(0/*positionStart*/, size/*itemCount*/);
        // Restored images show the main view but not the new-image notice, and the gallery slide
        // state is left as it is.
        if (mVisible) {
            newImageNotice.setVisibility(View.INVISIBLE);
            setMainViewVisibility(View.VISIBLE);
        }
        recyclerView.scrollToPosition(size - 1);
    }

    /**
     * Used by the transparent buttons. It shows the gallery, waits for the slide-in, scrolls to
     * the position and waits for the next layout pass so a holder exists for that position, then
     * starts that holder's detail animation.
     */
    private void viewItemInDetail(int imageItemIdx) {
        showGallery(true).
                thenRunAsync(() -> {
                    CancellationToken.check(cancellationToken);
                    recyclerView.scrollToPosition(imageItemIdx);
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first, so it runs only on the first
                            // layout pass after the scroll.
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            if (cancellationToken != null &&
                                    cancellationToken.isCancelled()) {
                                // Cancellation has already occurred, no need to process
                                return;
                            }
                            ViewHolder holder = (ViewHolder)recyclerView.findViewHolderForAdapterPosition(imageItemIdx);
                            if (holder != null) {
                                holder.viewInDetail();
                            } else {
                                // If the position still has no holder after layout, the request is
                                // only logged and the detail view does not open.
                                Log.w(LOG_TAG, "ViewHolder not found for position " + imageItemIdx);
                            }
                        }
                    });
                }, activity::runOnUiThread);
    }

    @Override
    public void deinitialize() {
        runtimeServices.delete();
        runtimeServices = null;
    }

    public void receiveNewImageAsset(final Bitmap imageBitmap,
                                     final long idx) {
        // Image asset received -- update recycler view
        sessionDirProcessingFuture.
                whenCompleteAsync((obj, throwable) -> {
                    CancellationToken.check(cancellationToken);
                    receiveNewImageAssetInternal(imageBitmap, idx);
                }, activity::runOnUiThread);
    }

    /**
     * Repeated calls with the same value do nothing. Hiding, or showing with no items, closes any
     * open detail without the shrink animation and hides the main view. For example,
     * setVisible(true) with no items keeps the view GONE until the first image arrives.
     */
    public void setVisible(boolean visible) {
        if (mVisible == visible) {
            return;
        }
        mVisible = visible;
        if (visible && !imageItems.isEmpty()) {
            setMainViewVisibility(View.VISIBLE); // maintain galleryShowing state and newImageNotice.visibility state
        } else {
            closeDetailView(false);
            setMainViewVisibility(View.GONE);
        }
    }

    /**
     * The session id is not used; the session folder was already chosen from the connect code in
     * the constructor.
     */
    public void setupForSession(String sessionId) {
        addUI();
    }

    @Override
    public void shutdown() {
        activity.runOnUiThread(this::removeUI);

        if (recyclerAdapterObserver != null) {
            recyclerAdapter.unregisterAdapterDataObserver(recyclerAdapterObserver);
        }

        // Schedule deletion of the tracked temp image files.
        Collection<File> imageFilesToCleanup = this.imageFilesToCleanup;
        if (!imageFilesToCleanup.isEmpty()) { // avoid thread hand-off if not needed
            asyncExecutor.execute(() -> {
                // sync on the collection while iterating over it
                synchronized (imageFilesToCleanup) {
                    DPUtilities.deleteFiles(imageFilesToCleanup);
                }
            });
        }
    }

    /**
     * Gives the first and last items the outer list margin on their outer side and every other
     * side the item margin. For example, with 3 items left to right, position 0 gets outer left
     * and item right, and position 2 gets item left and outer right; a single item gets outer
     * margins on both sides.
     */
    private static final class ImageAssetMarginDecorator extends RecyclerView.ItemDecoration {
        private final int itemStartEndMargin;
        private final int overallStartEndMargin;

        ImageAssetMarginDecorator(Context context) {
            Resources resources = context.getResources();
            this.itemStartEndMargin = resources.getDimensionPixelOffset(R.dimen.dp_image_asset_margin_item_start_end);
            this.overallStartEndMargin = resources.getDimensionPixelOffset(R.dimen.dp_image_asset_margin_list_start_end);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.top = 0;
            outRect.bottom = 0;
            int pos = parent.getChildAdapterPosition(view);
            int itemCount = 0;
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            if (adapter != null) {
                itemCount = adapter.getItemCount();
            }
            // In right-to-left layout the first item sits at the right edge, so the tests for the
            // left and right sides swap.
            boolean reverseLayout = ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL;
            outRect.left = (reverseLayout ? (pos == itemCount - 1) : (pos == 0)) ?
                    overallStartEndMargin : itemStartEndMargin;
            outRect.right = (reverseLayout ? (pos == 0) : (pos == itemCount - 1)) ?
                    overallStartEndMargin : itemStartEndMargin;
        }
    }

    /**
     * The item count mirrors imageItems; binding and recycling are handed to ViewHolder.
     */
    private final class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = activity.getLayoutInflater().
                    inflate(R.layout.dp_real_wear_image_asset_browser_card, parent, false/*attachToRoot*/);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int idx) {
            holder.onBindViewHolder(idx);
        }

        @Override
        public int getItemCount() {
            return imageItems.size();
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            holder.onViewRecycled();
        }
    }

    /**
     * Holds one gallery card. A tap on the card, or also on its number label when
     * isOnRealWearDevice is set, opens the item in the detail panel.
     */
    private final class ViewHolder extends RecyclerView.ViewHolder {
        private final View currentImageIndicator;
        private final ImageView imageView;
        private final ProgressBar progressBar;
        private final TextView numberView;
        private final View unviewedIndicator;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.dp_image_asset_view);
            // Clips the image to the view's outline so it follows the card's shape.
            imageView.setClipToOutline(true);
            progressBar = itemView.findViewById(R.id.dp_image_asset_progress_bar);
            numberView = itemView.findViewById(R.id.dp_image_asset_number);
            currentImageIndicator = itemView.findViewById(R.id.dp_image_current_asset_indicator);
            unviewedIndicator = itemView.findViewById(R.id.dp_image_unviewed_asset_indicator);
            View.OnClickListener onViewClickListener = (view) -> viewInDetail();
            itemView.setOnClickListener(onViewClickListener);
            if (isOnRealWearDevice) {
                numberView.setOnClickListener(onViewClickListener);
                itemView.setContentDescription(/* Turn off dwell cursor */ "hf_no_overlay");
            }
        }

        //  Display large image view for an image tapped in the recycler.
        private void viewInDetail() {
            int finalViewWidth = modalUIContainer.getWidth() - detailBorderOffset * 2;
            int finalViewHeight = modalUIContainer.getHeight() - detailBorderOffset * 2;
            ImageView viewToAnimate = new ImageView(activity);
            int idx = getAdapterPosition();
            ImageItem item = imageItems.get(idx);

            Bitmap bitmap = item.bitmap;
            // Null when the bitmap is still in memory. Otherwise it wraps viewToAnimate so the
            // load started now can be switched to detailView when the animation ends.
            final DPImageManager.OperationTarget target;
            if (bitmap != null) {
                viewToAnimate.setImageBitmap(bitmap);
                target = null;
            } else {
                target = new DPImageManager.OperationTarget(viewToAnimate);
                viewToAnimate.setBackgroundColor(activity.getColor(android.R.color.darker_gray));
                //  Trigger fetch of the image bitmap at the correct size, so that it is ready
                //  by the time we complete the animation below.
                DPUtilities.showProgressView(activity,
                        detailProgressBar,
                        dpImageManager.setImage(target,
                        item.uri,
                        finalViewWidth,
                        finalViewHeight,
                        false,
                        cancellationToken));
            }
            //  Get the position of the thumbnail in the recycler relative to the container view.
            int[] locationInWindow1 = new int[2];
            imageView.getLocationInWindow(locationInWindow1);
            int[] locationInWindow2 = new int[2];
            modalUIContainer.getLocationInWindow(locationInWindow2);
            // Thumbnail position relative to the container; for example a thumbnail at window
            // (300, 900) in a container at (0, 100) starts at (300, 800).
            int startingX = locationInWindow1[0] - locationInWindow2[0];
            int startingY = locationInWindow1[1] - locationInWindow2[1];

            int startingWidth = imageView.getWidth();
            int startingHeight = imageView.getHeight();
            // The previous selection is rebound to drop its current indicator, and the new one to
            // show its indicator and hide the unviewed dot.
            int oldCurrentSelectionIdx = currentSelectionIdx;
            currentSelectionIdx = idx;
            if (!item.hasBeenViewed) {
                item.hasBeenViewed = true;
                // A marker file is written only when images are persisted; otherwise the viewed
                // state lasts only for this run.
                if (sessionDir != null) {
                    createHasBeenViewedFileAsync(item.idx);
                }
            }
            if (oldCurrentSelectionIdx >= 0) {
                recyclerAdapter.notifyItemChanged(oldCurrentSelectionIdx);
            }
            recyclerAdapter.notifyItemChanged(idx); // hide unviewed indicator for idx, if currently displayed
            //  Create the view we will animate from the recycler to the detail dialog.
            viewToAnimate.setLayoutParams(new FrameLayout.LayoutParams(imageView.getWidth(), imageView.getHeight()));
            viewToAnimate.setScaleType(ImageView.ScaleType.CENTER_CROP);

            viewToAnimate.setX(startingX);
            viewToAnimate.setY(startingY);
            modalUIContainer.addView(viewToAnimate);

            // Interpolates position from the start point to (border, border) and size from the
            // thumbnail to the final size as t goes from 0 to 1. For example, at t = 0.5 with
            // startX 300 and border 10, x = 300 + (10 - 300) * 0.5 = 155, and a width going from
            // 84 to 680 becomes round(596 * 0.5) + 84 = 382.
            Animation openAnimation = new Animation() {
                @Override
                protected void applyTransformation(float t, Transformation transformation) {
                    viewToAnimate.setX(startingX + (detailBorderOffset - startingX) * t);
                    viewToAnimate.setY(startingY + (detailBorderOffset - startingY) * t);
                    ViewGroup.LayoutParams lp = viewToAnimate.getLayoutParams();
                    lp.width = Math.round((finalViewWidth - startingWidth) * t) + startingWidth;
                    lp.height = Math.round(t * (finalViewHeight - startingHeight)) + startingHeight;
                    viewToAnimate.setLayoutParams(lp);
                }
            };
            openAnimation.setDuration(ANIMATION_DURATION_MILLIS);
            openAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The in-memory bitmap is shown at once. Otherwise the target moves to
                    // detailView and a load at the detail size is started there, with the detail
                    // progress bar shown.
                    if (bitmap != null) {
                        detailView.setImageBitmap(bitmap);
                    } else {
                        target.switchTargetTo(detailView);
                        DPUtilities.showProgressView(activity,
                                detailProgressBar,
                                dpImageManager.setImage(detailView,
                                item.uri,
                                finalViewWidth,
                                finalViewHeight,
                                false,
                                cancellationToken));
                    }
                    // The temporary view is removed only after the detail image is set, so the
                    // image has a place to appear.
                    modalUIContainer.removeView(viewToAnimate);
                    // Numbers are one-based: item idx 4 shows "5", matching the gallery card
                    // labels.
                    detailNumber.setText(String.format(numberView.getTextLocale(), "%d", item.idx + 1));
                    inDetailModeConsumer.accept(true);
                    focusedImageIndexConsumer.accept(item.idx);
                    detailPanel.setVisibility(View.VISIBLE);
                    detailClose.setVisibility(View.VISIBLE);
                    // Back closes the detail panel only from this point, after the panel is on
                    // screen.
                    onBackPressedCloseDetailView.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            viewToAnimate.startAnimation(openAnimation);
            // The gallery slide-out runs at the same time as the zoom.
            showGallery(false);
        }

        //  Update view holder view contents for the newly bound item at position idx.
        void onBindViewHolder(int idx) {
            ImageItem item = imageItems.get(idx);
            Bitmap bitmap = item.bitmap;
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                DPUtilities.showProgressView(activity,
                        progressBar,
                        dpImageManager.setImage(imageView,
                        item.uri,
                        galleryImageWidth,
                        galleryImageHeight,
                        false,
                        cancellationToken));
            }
            // Labels are item idx plus one, so they follow the asset's own number and not its
            // position in the list.
            long displayedIdx = item.idx + 1;
            numberView.setText(String.format(numberView.getTextLocale(), "%d", displayedIdx));
            String contentDescription = activity.getString(
                    R.string.dp_open_item_number, displayedIdx);
            final View contentDescriptionRecipient;
            // When isOnRealWearDevice is set, the label text goes on the number view with extra
            // directives in front of it; otherwise the plain label goes on the whole card.
            if (isOnRealWearDevice) {
                contentDescriptionRecipient = numberView;
                contentDescription = "hf_use_description|hf_no_number|hf_show_text|hf_overlay_offset:3,-16|" +
                        contentDescription;
            } else {
                contentDescriptionRecipient = itemView;
            }
            contentDescriptionRecipient.setContentDescription(contentDescription);

            unviewedIndicator.setVisibility(item.hasBeenViewed ? View.GONE : View.VISIBLE);
            // Compares the adapter position with currentSelectionIdx, which is why viewInDetail
            // and closeDetailView rebind the affected positions.
            currentImageIndicator.setVisibility(idx == currentSelectionIdx ? View.VISIBLE : View.GONE);
        }

        //  Called when the view holder is recycled and its content will no longer display.
        void onViewRecycled() {
            dpImageManager.setImage(imageView,
                    /*uri*/ null,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    false,
                    cancellationToken);
        }
    }
}
