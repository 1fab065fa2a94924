package com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents;

import android.graphics.Bitmap;
import android.util.Log;

import androidx.core.util.Pair;

import com.lorlevik.daltonplayer.DPImageManager;
import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.atomSDK.CancellationToken;
import com.lorlevik.daltonplayer.atomSDK.ResourceLoaderService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionException;

import java9.util.Comparators;

/**
 * This represents a list of images for the given session. The images of a session are kept in the
 * directory "iabSessions/&lt;qcc code&gt;" and are named "imageAsset-&lt;index&gt;.png".
 * <p>
 * On setup, the directories of other sessions are removed in the background (see
 * {@link #cleanupStaleSessionsSync(File, String)}) and the image files already present in the
 * session directory are read and sorted by their index.
 * <p>
 * New images are appended in the order they are received, once the setup has finished. Each new
 * image is written to a temp file in the background, see {@link #receiveNewImageAssetInternal(Bitmap, long)}
 * and {@link #processImageItemInBackground(ImageItem)}.
 */
public class SessionDirectoryListObservable extends ImageItemListObservable {

    private static final int IMAGE_ASSET_FILE_PREFIX_LENGTH =
            "imageAsset-".length();
    private static final int IMAGE_ASSET_FILE_SUFFIX_LENGTH =
            ".png".length();
    private static final String IMAGE_ASSET_FILE_SUFFIX = ".png";
    private static final String IMAGE_ASSET_FILE_PREFIX = "imageAsset-";
    private static final String LOG_TAG =
            SessionDirectoryListObservable.class.getSimpleName();
    private static final String SESSIONS_DIR_NAME = "iabSessions";

    /**
     * Temp files whose processing failed. They are locked because they are added from the async
     * executor and deleted by stop().
     */
    private final Collection<File> mImageFilesToCleanup = new ArrayList<>();
    private final List<ImageItem> mImageItems = new ArrayList<>();
    private final CompletableFuture<Void> mSetupCalledFuture = new CompletableFuture<>();
    private final CancellationToken mOnStopped = CancellationToken.newInstance();
    private final Executor mAsyncExecutor;
    private final Executor mUIThreadExecutor;
    /**
     * Tail of the serial chain that new images wait on. It starts as the setup future, so images
     * queue until setup completes.
     */
    private CompletableFuture<Void> mSessionDirProcessingFuture = mSetupCalledFuture;
    private File mSessionDir = null;
    private ResourceLoaderService mResourceLoaderService;

    public SessionDirectoryListObservable(
            Executor uiThreadExecutor,
            Executor asyncExecutor,
            ResourceLoaderService resourceLoaderService
    ) {
        mResourceLoaderService = resourceLoaderService;
        mAsyncExecutor = asyncExecutor;
        mUIThreadExecutor = uiThreadExecutor;
    }

    private CompletableFuture<Void>
    cleanupStaleSessionsAsync(File workingDir, String sessionQccCode) {
        return CompletableFuture.runAsync(
                () -> cleanupStaleSessionsSync(workingDir, sessionQccCode),
                mAsyncExecutor
        );
    }

    /**
     * Deletes every entry under iabSessions except the one named after the current code, so the
     * current session survives.
     */
    private static void cleanupStaleSessionsSync(File workingDir, String sessionQccCode) {
        if (workingDir == null) return;
        File sessionDir =
                new File(workingDir, SESSIONS_DIR_NAME);
        if (!sessionDir.isDirectory()) return;
        File[] previousSessions = sessionDir.listFiles();
        if (previousSessions == null) return;
        for (File session : previousSessions) {
            if (!Objects.equals(session.getName(), sessionQccCode)) {
                DPUtilities.deleteFile(session);
            }
        }
    }

    /**
     * Writes the bitmap of the image item to a temp file (and to the session directory, if there
     * is one) in the background.
     * <p>
     * After writing the file we then swap in the Uri of that temporary file, once that happens we
     * can clear out the image bitmap carried by the item.
     */
    private void processImageItemInBackground(ImageItem imageItem) {
        mResourceLoaderService.createTempFile(
                IMAGE_ASSET_FILE_PREFIX,
                IMAGE_ASSET_FILE_SUFFIX
        ).toCompletableFuture().thenApplyAsync((localFilePath) -> {
            File localDestinationFile = new File(localFilePath);
            try {
                File destinationFile =
                        mSessionDir != null ?
                                new File(
                                        mSessionDir,
                                        IMAGE_ASSET_FILE_PREFIX + imageItem.idx + IMAGE_ASSET_FILE_SUFFIX)
                                : null;
                return DPImageManager.writeAndCache(
                        imageItem.bitmap,
                        localDestinationFile,
                        destinationFile
                );
            } catch (IOException err) {
                // Tracked so that stop() deletes the temp file. IOException is checked; wrapping it
                // lets it leave the lambda and reach exceptionally() below.
                trackForFileCleanupOrDump(localDestinationFile);
                throw new CompletionException(err);
            } catch (Throwable err) {
                // Tracked so that stop() deletes the temp file.
                trackForFileCleanupOrDump(localDestinationFile);
                throw err;
            }
        }, mAsyncExecutor).thenAcceptAsync(
                (fileUri) -> {
                    CancellationToken.check(mOnStopped);
                    // Runs on the UI executor, where observers read items. The URI is set before
                    // the bitmap is dropped, so the item always holds one of them.
                    imageItem.uri = fileUri;
                    imageItem.bitmap = null;
                    Log.d(LOG_TAG,
                            "Switched image item at index "
                                    + imageItem.idx
                                    + " over to using temp file URI");
                },
                mUIThreadExecutor
        ).exceptionally((x) -> {
            // Failures are only logged, and the item keeps its bitmap.
            Log.e(LOG_TAG, "Failed to process image at index " + imageItem.idx, x);
            return null;
        });
    }

    private List<ImageItem> readSessionDir() {
        File sessionDir = mSessionDir;
        if (sessionDir == null) return Collections.emptyList();
        String[] fileNames = sessionDir
                .list();
        if (fileNames == null) {
            Log.w(LOG_TAG, "Failed to list existing image files -- received null listing");
            return Collections.emptyList();
        }
        ArrayList<ImageItem> imageItems = new ArrayList<>(fileNames.length);
        for (String fileName : fileNames) {
            if (!fileName.endsWith(IMAGE_ASSET_FILE_SUFFIX) ||
                    !fileName.startsWith(IMAGE_ASSET_FILE_PREFIX)) continue;
            long idx;
            try {
                // The prefix is 11 characters and the suffix 4, so "imageAsset-12.png" gives
                // substring(11, 13) = "12".
                idx = Long.parseLong(
                        fileName.substring(
                                IMAGE_ASSET_FILE_PREFIX_LENGTH,
                                fileName.length() - IMAGE_ASSET_FILE_SUFFIX_LENGTH
                        )
                );
            } catch (NumberFormatException newErr) {
                // A name like imageAsset-x.png is logged and skipped instead of ending the
                // listing.
                Log.e(LOG_TAG, "Failed to parse index from " + fileName, newErr);
                continue;
            }
            imageItems.add(new ImageItem(
                    idx,
                    new File(mSessionDir, fileName).toURI().toString(),
                    true
            ));
        }
        // Directory listings have no defined order; sorting puts items in index order.
        Collections.sort(
                imageItems,
                Comparators.comparing(ImageItem::getIdx)
        );
        return imageItems;
    }

    private void receiveNewImageAssetInternal(Bitmap bitmap, long idx) {
        Log.d(LOG_TAG, "Received image asset with index " + idx);
        ImageItem imageItem = new ImageItem(idx, bitmap);
        // Started before the item is added. The URI swap happens later on the UI executor.
        processImageItemInBackground(imageItem);
        mImageItems.add(imageItem);
        // Observers receive the live list itself, not a copy.
        super.notifyObservers(new Pair(mImageItems, UpdateType.NEW_ITEM));
    }

    private void trackForFileCleanupOrDump(File file) {
        try {
            synchronized (mImageFilesToCleanup) {
                // Checked under the lock that stop()'s cleanup takes after cancelling, so either
                // that cleanup finds this file or this check sees the stop.
                CancellationToken.check(mOnStopped);
                Log.e(LOG_TAG, "Adding " + file.getName() + " to images to cleanup");
                mImageFilesToCleanup.add(file);
            }
        } catch (Throwable x) {
            // If this happens the component was already stopped and the file won't be cleaned up
            // with the others, so delete it right away
            mAsyncExecutor.execute(() -> DPUtilities.deleteFile(file));
        }
    }

    public void addNewImageAsset(Bitmap bitmap, long idx) {
        // Each image chains onto the previous step, so images are appended in call order and only
        // after setup. whenComplete runs even if an earlier step failed.
        mSessionDirProcessingFuture =
                mSessionDirProcessingFuture.whenCompleteAsync((Void ignore, Throwable x) -> {
                    CancellationToken.check(mOnStopped);
                    receiveNewImageAssetInternal(bitmap, idx);
                }, mUIThreadExecutor);
    }

    /**
     * Releases the loader service. Call only once no more images will be added, since processing
     * needs it.
     */
    public void deinitialize() {
        mResourceLoaderService.delete();
        mResourceLoaderService = null;
    }

    @Override
    public List<ImageItem> getValue() {
        // A read-only view; later additions show through it.
        return Collections.unmodifiableList(mImageItems);
    }

    public void setupSessionDirectory(
            File workingDir,
            String sessionQccCode
    ) {
        // The code must be exactly nine digits. Otherwise there is no session directory and images
        // are kept only in temp files.
        boolean missingMeta = sessionQccCode == null || sessionQccCode.isEmpty();
        boolean metaDataIsInvalid = !missingMeta && !sessionQccCode.matches("\\d{9}");
        // Stop the setup work if we're not given a valid value
        if (missingMeta || metaDataIsInvalid) {
            if (missingMeta) {
                Log.w(LOG_TAG, "QCC code unavailable");
            }
            if (metaDataIsInvalid) {
                Log.e(LOG_TAG, "Invalid qcc code provided: " + sessionQccCode);
            }
            mSessionDir = null;
            // Completing setup here releases images already queued by addNewImageAsset.
            mSetupCalledFuture.complete(null);
            return;
        }
        Log.d(LOG_TAG, "Setting up directory for qcc " + sessionQccCode);

        // For code 123456789 this is <workingDir>/iabSessions/123456789.
        File sessionDir =
                new File(workingDir, SESSIONS_DIR_NAME + '/' + sessionQccCode);
        // If the file we plan to load already represents what we're already loaded here (or have
        // begun loading) then stop here
        if (mSessionDir != null
                && sessionDir.getAbsolutePath().equals(mSessionDir.getAbsolutePath())) {
            Log.i(LOG_TAG, "Not loading additional data, setup previously completed for qcc successfully.");
            return;
        }

        // Remove the directories of other sessions in the background
        cleanupStaleSessionsAsync(
                workingDir,
                sessionQccCode
        );

        if (sessionDir.isDirectory()) {
            mSessionDir = sessionDir;
            // Replaces the chain tail so new images wait for the read. Images queued earlier wait
            // on mSetupCalledFuture, which completes only after the loaded items are published.
            mSessionDirProcessingFuture = CompletableFuture.supplyAsync(
                    this::readSessionDir,
                    mAsyncExecutor
            ).thenAcceptAsync((imageItems) -> {
                CancellationToken.check(mOnStopped);
                // With no stored images the list is left unchanged and no SETUP update is sent.
                if (imageItems.isEmpty()) return;
                mImageItems.clear();
                mImageItems.addAll(imageItems);
                super.notifyObservers(new Pair(mImageItems, UpdateType.SETUP));
            }, mUIThreadExecutor).thenRun(
                    () -> mSetupCalledFuture.complete(null)
            );
        } else {
            // If it can't be created, images are written to temp files only.
            mSessionDir = sessionDir.mkdirs() ? sessionDir : null;
            mSetupCalledFuture.complete(null);
        }
    }

    public void stop() {
        // Cancel first so pending UI steps stop before observers are removed.
        mOnStopped.cancel();
        super.deleteObservers();
        // Uses the same lock as trackForFileCleanupOrDump, so no file is added while the
        // collection is being deleted.
        mAsyncExecutor.execute(() -> {
            synchronized (mImageFilesToCleanup) {
                DPUtilities.deleteFiles(mImageFilesToCleanup);
            }
        });
    }

    public enum UpdateType {
        SETUP,
        NEW_ITEM
    }
}
