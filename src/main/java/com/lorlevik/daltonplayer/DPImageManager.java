package com.lorlevik.daltonplayer;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lorlevik.daltonplayer.DPUtilities.BitmapInfo;
import com.lorlevik.daltonplayer.atomSDK.CancellationToken;
import com.lorlevik.daltonplayer.atomSDK.HttpHeaderProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

import java9.util.concurrent.CompletableFuture;

/**
 * Helper class to load images asynchronously, with in-memory caching of loaded bitmaps
 * and optional handling of EXIF rotations.
 */
public final class DPImageManager {
    private static final String LOG_TAG = DPImageManager.class.getSimpleName();

    /**
     * Consulted on the I/O executor before the normal load, except when forceRefresh is set.
     * Returning null falls back to DPUtilities.getBitmap.
     */
    @FunctionalInterface
    public interface LocalBitmapSource {
        Bitmap getBitmap(Uri uri, int targetWidth, int targetHeight, CancellationToken cancelToken);
    }

    /**
     * Called on the I/O executor after every asynchronous load, forceRefresh loads included.
     * unmodified is true only when the bitmap is the very object the local source returned.
     */
    @FunctionalInterface
    public interface LocalBitmapConsumer {
        void acceptBitmap(Uri uri, int bitmapTargetWidth, int bitmapTargetHeight, Bitmap bitmap, boolean unmodified);
    }

    /**
     * Mutable holder for the view a pending load will display into. The display step reads
     * imageView when it runs, so switching the target redirects a load that is still in flight.
     */
    public static final class OperationTarget {
        private ImageView imageView;

        public OperationTarget(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Switches only when the current view's tag holds an unfinished future, which then moves
         * with its tag to newImageView. Otherwise the target stays on the current view.
         */
        public void switchTargetTo(ImageView newImageView) {
            if (newImageView == imageView) {
                return;
            }
            final ViewTag newTag = getViewTag(imageView);
            final CompletableFuture <?> currentFuture = newTag != null ? newTag.future : null;
            if (currentFuture != null && ! currentFuture.isDone()) {
                // We will preserve the currently-active operation but switch the target
                setViewTag(imageView, null);
                imageView = newImageView;
                setViewTag(imageView, newTag);
            }
        }
    }


    /**
     * Store this as a tag into every ImageView passed into
     * setImage, retrieved from getViewTag().
     */
    private static final class ViewTag {
        /**
         * Records the last request made for the view. A repeat call with equal uri, width and
         * height may reuse the pending future instead of starting a new load.
         */
        private String imageUri;
        private int targetWidth;
        private int targetHeight;
        /**
         * Null when nothing is pending: the display step ran or the bitmap came from the cache.
         * setImage then has nothing to cancel.
         */
        private CompletableFuture<Void> future;
    }

    /**
     * Create a managed LruCache to cache loaded bitmaps for quicker retrieval.
     *
     * LruCache has protected methods, so a concrete subclass must be used.
     * Keys combine the image URI String with the bitmap dimensions; values
     * are the loaded bitmaps.
     */
    private static final class BitmapCache {
        /**
         * Every key indexed in imageUriToCacheKeysMap is live in bitmapLruCache, and entryRemoved
         * keeps the two in step. Mutations of both happen under the bitmapLruCache monitor.
         */
        private static final String LOG_TAG = BitmapCache.class.getSimpleName();
        /**
         * A quarter of the heap limit, capped at 196 << 20 = 205,520,896 bytes. Example: a 512 MiB
         * heap gives 128 MiB.
         */
        private static final int DEFAULT_MAX_CACHE_BYTES = (int) Math.min(Runtime.getRuntime().maxMemory() / 4, 196 << 20);

        /**
         * Versions of each URI, sorted by width ascending, so get() meets the narrowest adequate
         * version first. Capacity 0 with load factor 0.5 keeps the map empty until first use.
         */
        private final Map<String, SortedMap<BitmapCacheKey, BitmapInfo>> imageUriToCacheKeysMap = new HashMap<>(0, 0.5f);

        private final LruCache<BitmapCacheKey, Bitmap> bitmapLruCache;

        BitmapCache() {
            this(DEFAULT_MAX_CACHE_BYTES);
        }

        BitmapCache(int maxCacheBytes) {
            Log.d(LOG_TAG, "Creating bitmap cache with maximum size: " + maxCacheBytes);
            bitmapLruCache = new BitmapLruCache(maxCacheBytes);
        }

        void evictAll() {
            synchronized (bitmapLruCache) {
                bitmapLruCache.evictAll();
            }
        }

        /**
         * Returns the narrowest cached version of imageUri that is sampled no more coarsely than
         * this request needs, or null if none qualifies.
         */
        Bitmap get(String imageUri, int targetWidth, int targetHeight) {
            BitmapInfo versionBitmapInfo = null;
            Bitmap cacheBitmap;
            int inSampleSize;
            synchronized (bitmapLruCache) {
                SortedMap<BitmapCacheKey, BitmapInfo> versionToBitmapInfoMap = imageUriToCacheKeysMap.get(imageUri);
                if (versionToBitmapInfoMap == null) {
                    return null;
                }
                inSampleSize = 0;  // Used to remember the first inSampleSize calculated during iteration.
                cacheBitmap = null;  // If we find an entry that meets or exceeds the requested dimensions, we'll use this
                for (Map.Entry<BitmapCacheKey, BitmapInfo> versionToBitmapInfoEntry: versionToBitmapInfoMap.entrySet()) {
                    final BitmapInfo entryBitmapInfo = versionToBitmapInfoEntry.getValue();
                    if (inSampleSize == 0) {  // Only calculate this once
                        inSampleSize = DPUtilities.calculateInSampleSize(
                                entryBitmapInfo.originalWidth, entryBitmapInfo.originalHeight,
                                targetWidth, targetHeight);
                    }
                    // A version whose own inSampleSize is at most the required one has at least
                    // the needed detail. The first such version in width order is the smallest
                    // that qualifies.
                    if (inSampleSize >= entryBitmapInfo.inSampleSize) {
                        // This one's good enough
                        versionBitmapInfo = entryBitmapInfo;
                        final BitmapCacheKey bitmapCacheKey = versionToBitmapInfoEntry.getKey();
                        cacheBitmap = bitmapLruCache.get(bitmapCacheKey);
                        break;
                    }
                }
            }
            if (cacheBitmap != null) {
                Log.v(LOG_TAG, "Retrieved " + (versionBitmapInfo.inSampleSize < 2 ? "full size " : ("down-sampled (inSampleSize=" + versionBitmapInfo.inSampleSize + ") ")) + "image from cache for " + imageUri);
            }
            return cacheBitmap;
        }

        int maxSize() {
            return bitmapLruCache.maxSize();
        }

        /**
         * Indexes the bitmap under imageUri at its actual dimensions. Without recorded info, the
         * bitmap's own size stands in for the original size.
         */
        void put(String imageUri, Bitmap bitmap) {
            BitmapInfo bitmapInfo = DPUtilities.getBitmapInfo(bitmap);
            if (bitmapInfo == null) {
                bitmapInfo = new BitmapInfo();
                bitmapInfo.originalWidth = bitmap.getWidth();
                bitmapInfo.originalHeight = bitmap.getHeight();
            }
            synchronized (bitmapLruCache) {
                // The LRU put must come before indexing. Replacing an equal key fires
                // entryRemoved, which drops that key from the index, and the compute below then
                // adds it back.
                final BitmapCacheKey key = new BitmapCacheKey(imageUri, bitmap.getWidth(), bitmap.getHeight());
                bitmapLruCache.put(key, bitmap);
                final BitmapCacheKey newKey = key;
                final BitmapInfo newVersionBitmapInfo = bitmapInfo;
                final SortedMap<BitmapCacheKey, BitmapInfo> cacheKeyMap = MapUtils.compute(
                        imageUriToCacheKeysMap, imageUri, (s, versionBitmapInfoSortedMap) -> {
                            if (versionBitmapInfoSortedMap == null) {
                                // This ordering compares width only, so two keys of equal width
                                // count as the same version here even if their heights differ.
                                versionBitmapInfoSortedMap = new TreeMap<>(BitmapCacheKey::compareWidthsAscending);
                            }
                            versionBitmapInfoSortedMap.put(newKey, newVersionBitmapInfo);
                            return versionBitmapInfoSortedMap;
                        });
                if (cacheKeyMap.size() > 1) {
                    // There's at least one older version in the cache -- purge these
                    Collection<BitmapCacheKey> olderVersionKeys = null;
                    for (Map.Entry<BitmapCacheKey, BitmapInfo> versionBitmapInfoEntry : cacheKeyMap.entrySet()) {
                        final BitmapCacheKey cacheKey = versionBitmapInfoEntry.getKey();
                        if (cacheKey == key) {
                            continue;
                        }
                        final BitmapInfo versionBitmapInfo = versionBitmapInfoEntry.getValue();
                        // Other versions with the same lastModified are current and kept; only the
                        // ones with another lastModified are purged.
                        if (versionBitmapInfo.lastModified == bitmapInfo.lastModified) {
                            continue;
                        }
                        if (olderVersionKeys == null) {
                            olderVersionKeys = new ArrayList<>(cacheKeyMap.size() - 1);
                        }
                        olderVersionKeys.add(cacheKey);
                    }
                    if (olderVersionKeys != null) {
                        // Keys are collected first and removed afterwards. Each remove fires
                        // entryRemoved, which edits cacheKeyMap and would break the iteration
                        // above.
                        for (BitmapCacheKey cacheKey : olderVersionKeys) {
                            bitmapLruCache.remove(cacheKey);
                        }
                    }
                }
            }
        }

        int size() {
            return bitmapLruCache.size();
        }

        void trimToSize(int targetSize) {
            synchronized (bitmapLruCache) {
                bitmapLruCache.trimToSize(targetSize);
            }
        }

        /**
         * Non-static so that entryRemoved can reach the enclosing cache's index.
         */
        private final class BitmapLruCache extends LruCache<BitmapCacheKey, Bitmap> {

            BitmapLruCache(int maxSize) {
                super(maxSize);
            }

            @Override
            protected void entryRemoved(boolean evicted, BitmapCacheKey key, Bitmap oldValue, Bitmap newValue) {
                // Runs for evictions, explicit removes and same-key replacements. Returning null
                // drops the URI from the index once its last version is gone.
                MapUtils.computeIfPresent(imageUriToCacheKeysMap, key.uri, (uri, bitmapInfoMap) -> {
                    bitmapInfoMap.remove(key);
                    return bitmapInfoMap.isEmpty() ? null : bitmapInfoMap;
                });
            }

            @Override
            protected int sizeOf(BitmapCacheKey key, Bitmap value) {
                // Sizes are counted in bytes, so maxSize is a byte budget. Example: a 1000x800
                // ARGB_8888 bitmap counts 3,200,000.
                return value.getByteCount();
            }
        }

        /**
         * Equality and hash use uri, width and height together. The per-URI TreeMap orders by
         * width alone.
         */
        private static final class BitmapCacheKey {
            private final String uri;
            private final int width;
            private final int height;
            private int hashCode;

            BitmapCacheKey(String uri, int width, int height) {
                this.uri = uri;
                this.width = width;
                this.height = height;
            }

            static int compareWidthsAscending(BitmapCacheKey one, BitmapCacheKey two) {
                return Integer.compare(one.width, two.width);
            }

            @Override
            public boolean equals(Object o) {
                // An exact class match, so equality stays symmetric.
                if (o == null || ! BitmapCacheKey.class.equals(o.getClass())) {
                    return false;
                }
                final BitmapCacheKey that = (BitmapCacheKey) o;
                return Objects.equals(uri, that.uri) && this.width == that.width && this.height == that.height;
            }

            @Override
            public int hashCode() {
                // 0 means not yet computed. A hash that really is 0 is recomputed on every call,
                // which is harmless because the fields are final.
                if (hashCode == 0) {
                    hashCode = Objects.hash(uri, width, height);
                }
                return hashCode;
            }

            @SuppressWarnings("StringBufferReplaceableByString")
            @Override
            public String toString() {
                return BitmapCacheKey.class.getSimpleName() + "{" +
                        "uri='" + uri + '\'' +
                        ", targetWidth=" + width +
                        ", targetHeight=" + height +
                        '}';
            }
        }
    }

    /*
     * Static settings
     */
    private static BitmapCache bitmapCache;

    /*
     * Constructor-set fields
     */
    private final Activity activity;
    private final boolean useInMemoryCache;
    private final Executor asyncIoExecutor;
    private final HttpHeaderProvider.Intf httpHeaderProvider;
    private final boolean handleExifRotation;
    private final LocalBitmapSource localBitmapSource;
    private final LocalBitmapConsumer localBitmapConsumer;

    /*
     * Statics
     */
    private static ComponentCallbacks2 componentCallbacks;
    static {
        // One cache shared by every instance and by writeAndCache. setMaxBitmapCacheSize replaces
        // it.
        bitmapCache = new BitmapCache();
    }

    /**
     * Constructs a DPImageManager with the passed-in settings.
     * @param activity main activity
     * @param useInMemoryCache true if in-memory caching is enabled
     * @param asyncIoExecutor executor in which to perform background loading and caching
     */
    public DPImageManager(Activity activity,
                          boolean useInMemoryCache,
                          Executor asyncIoExecutor,
                          HttpHeaderProvider.Intf httpHeaderProvider) {
        // Defaults: EXIF rotation is handled, with no local source and no consumer.
        this(activity, useInMemoryCache, asyncIoExecutor, httpHeaderProvider, true, null, null);
    }

    /**
     * Constructs a DPImageManager with the passed-in settings.
     * @param activity main activity
     * @param useInMemoryCache true if in-memory caching is enabled
     * @param asyncIoExecutor executor in which to perform background loading and caching
     * @param httpHeaderProvider HTTP header provider for requests
     * @param handleExifRotation true if EXIF rotation should be handled
     * @param localBitmapSource optional source consulted before loading a bitmap
     * @param localBitmapConsumer optional consumer notified of every loaded bitmap
     */
    public DPImageManager(Activity activity,
                          boolean useInMemoryCache,
                          Executor asyncIoExecutor,
                          HttpHeaderProvider.Intf httpHeaderProvider,
                          boolean handleExifRotation,
                          LocalBitmapSource localBitmapSource,
                          LocalBitmapConsumer localBitmapConsumer) {
        this.activity = activity;
        this.useInMemoryCache = useInMemoryCache;
        this.asyncIoExecutor = asyncIoExecutor;
        this.httpHeaderProvider = httpHeaderProvider;
        this.handleExifRotation = handleExifRotation;
        this.localBitmapSource = localBitmapSource;
        this.localBitmapConsumer = localBitmapConsumer;
        // Registration is static, so only the first instance's context is used for it.
        initializeComponentCallbacks(activity);
    }

    /**
     * Loads the bitmap referenced by the passed-in {@code imageUri}
     * with the passed-in {@code targetWidth} into the passed-in {@code imageView}.
     *
     * If {@code imageUri} is null, the passed-in {@code imageView} is blanked.
     *
     * @param operationTarget object that lets us operate on an {@link ImageView}
     * @param imageUri the URI of the image to load
     * @param forceRefresh the true if the image should be added from the server even if in cache
     * @param cancellationToken cancellation token
     * @return future that can be used to track completion
     */
    public CompletableFuture<Void> setImage(OperationTarget operationTarget,
                                            String imageUri,
                                            int targetWidth,
                                            int targetHeight,
                                            boolean forceRefresh,
                                            CancellationToken cancellationToken) {
        // The target is read once here. The display step reads it again when it runs, so it sees
        // any switch made in between.
        final ImageView imageView = operationTarget.imageView;
        if (imageUri != null) {
            final ViewTag viewTag = getOrAddViewTag(imageView);
            final CompletableFuture<Void> future = viewTag.future;
            // Reuse needs the same URI and both dimensions, and no forceRefresh.
            if (! forceRefresh && imageUri.equals(viewTag.imageUri) && targetWidth == viewTag.targetWidth && targetHeight == viewTag.targetHeight) {
                // Same image and size as before -- the current operation may be reused
                if (future == null) {
                    // The earlier call finished or was served from the cache.
                    return CompletableFuture.completedFuture(null);
                }
                if (! future.isCompletedExceptionally()) {
                    if (cancellationToken != null && ! future.isDone()) {
                        // Lets the caller's token also cancel the shared operation.
                        cancellationToken.onCancellationCancel(future);
                    }
                    return future;
                }
            }
            // URI or image or view changed
            if (future != null) {
                // Cancelling the display future means its UI action never runs. It also fires the
                // whenComplete below, which cancels the internal token and, through it, the load
                // future.
                future.cancel(true);
            }
            // Recorded before the cache lookup, so a repeat call with the same arguments takes the
            // reuse path even after a cache hit.
            viewTag.imageUri = imageUri;
            viewTag.targetWidth = targetWidth;
            viewTag.targetHeight = targetHeight;

            // The cache is bypassed when disabled or when forceRefresh is set.
            final Bitmap cacheBitmap = useInMemoryCache && ! forceRefresh ? bitmapCache.get(imageUri, targetWidth, targetHeight) : null;
            if (cacheBitmap != null) {
                // Cached!  Use it!
                imageView.setImageBitmap(cacheBitmap);
                viewTag.future = null;
                return CompletableFuture.completedFuture(null);
            }

            // Not cached or explicitly refreshing -- set up an asynchronous retrieval
            final CancellationToken cancellationToken_ = CancellationToken.newInstance();
            // Internal token, separate from the caller's, so this load can be cancelled through
            // its own future chain without touching the caller's token.
            final CompletableFuture<Bitmap> imageLoadFuture = CompletableFuture.supplyAsync(
                    DPUtilities.asSupplier(() -> {
                        final Uri uri_ = Uri.parse(imageUri);
                        // forceRefresh skips the local source and goes straight to
                        // DPUtilities.getBitmap with the refresh option.
                        final Bitmap localBitmap = ! forceRefresh && localBitmapSource != null ? localBitmapSource.getBitmap(uri_, targetWidth, targetHeight, cancellationToken_) : null;
                        Bitmap bitmap = localBitmap;
                        if (bitmap == null) {
                            bitmap = DPUtilities.getBitmap(
                                    activity, uri_, targetWidth, targetHeight,
                                    handleExifRotation,
                                    httpHeaderProvider,
                                    cancellationToken_,
                                    forceRefresh ? DPUtilities::setForceRefresh : null);
                        }
                        // Refreshed bitmaps are cached too. put() also purges older versions of
                        // the same URI.
                        if (useInMemoryCache) {
                            bitmapCache.put(imageUri, bitmap);
                        }
                        if (localBitmapConsumer != null) {
                            localBitmapConsumer.acceptBitmap(uri_, targetWidth, targetHeight, bitmap, bitmap == localBitmap);
                        }
                        return bitmap;
                    }),
                    asyncIoExecutor);
            cancellationToken_.onCancellationCancel(imageLoadFuture);
            final CompletableFuture<Void> displayFuture = imageLoadFuture.thenAcceptAsync(
                    imageView_bitmap -> {
                        // Runs on the UI thread and reads the target at that moment, which honours
                        // switchTargetTo.
                        operationTarget.imageView.setImageBitmap(imageView_bitmap);
                        viewTag.future = null;
                    },
                    activity::runOnUiThread);
            // Releases the internal token whether the display succeeded, failed or was cancelled.
            displayFuture.whenComplete((unused, throwable) -> cancellationToken_.cancel());
            // Logging only. Callers get displayFuture itself, which still completes exceptionally.
            displayFuture.exceptionally(throwable -> {
                if (DPUtilities.isCausedBy(throwable, CancellationException.class)) {
                    Log.d(LOG_TAG, "Bitmap load cancelled: " + imageUri);
                }
                else {
                    Log.e(LOG_TAG, "Failed to load bitmap: " + imageUri, throwable);
                }
                return null;
            });
            if (cancellationToken != null) {
                cancellationToken.onCancellationCancel(displayFuture);
            }
            // Stored so the next call for this view can reuse or cancel it.
            viewTag.future = displayFuture;
            return displayFuture;
        }
        else {
            // Null image URI
            final ViewTag viewTag = getViewTag(imageView);
            CompletableFuture<Void> future = viewTag != null ? viewTag.future : null;
            if (future != null) {
                future.cancel(true);
            }
            imageView.setImageBitmap(null);
            if (viewTag != null) {
                // Removing the tag makes getImageUriFromTag return null and makes the next call
                // start fresh.
                setViewTag(imageView, null);
            }
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * Loads the bitmap referenced by the passed-in {@code imageUri}
     * with the passed-in {@code targetWidth} into the passed-in {@code imageView}.
     *
     * If {@code imageUri} is null, the passed-in {@code imageView} is blanked.
     *
     * @param imageView the ImageView to populate
     * @param imageUri the URI of the image to load
     * @param forceRefresh the true if the image should be added from the server even if in cache
     * @param cancellationToken cancellation token
     * @return future that can be used to track completion
     */
    public CompletableFuture<Void> setImage(ImageView imageView,
                                            String imageUri,
                                            int targetWidth,
                                            int targetHeight,
                                            boolean forceRefresh,
                                            CancellationToken cancellationToken) {
        return setImage(new OperationTarget(imageView), imageUri, targetWidth, targetHeight, forceRefresh, cancellationToken);
    }

    /**
     * Returns the image URI from an ImageView passed into
     * {@link #setImage(ImageView, String, int, int, boolean, CancellationToken)}.
     * If the passed-in {@code imageView} wasn't passed into
     * {@link #setImage(ImageView, String, int, int, boolean, CancellationToken)},
     * this method returns null.
     *
     * @param imageView the ImageView passed into
     *        {@link #setImage(ImageView, String, int, int, boolean, CancellationToken)}
     * @return the image URI, or null if none
     */
    public static String getImageUriFromTag(View imageView) {
        final ViewTag viewTag = getViewTag(imageView);
        return viewTag != null ? viewTag.imageUri : null;
    }

    /**
     * Returns the passed-in view's view tag associated with image operations.
     *
     * If there isn't one yet, this method will create and set one.
     *
     * @param view the view in question
     * @return passed-in view's view tag associated with image operations
     */
    private static ViewTag getOrAddViewTag(View view) {
        // A dedicated tag id leaves any other tags on the view untouched.
        final Object tag = view.getTag(R.id.dp_image_manager_view_tag);
        if (tag instanceof ViewTag) {
            return (ViewTag) tag;
        }
        final ViewTag viewTag = new ViewTag();
        view.setTag(R.id.dp_image_manager_view_tag, viewTag);
        return viewTag;
    }

    /**
     * Returns the passed-in view's view tag associated with image operations.
     *
     * @param view the view in question
     * @return passed-in view's view tag associated with image operations
     */
    private static ViewTag getViewTag(View view) {
        final Object tag = view.getTag(R.id.dp_image_manager_view_tag);
        return tag instanceof ViewTag ? (ViewTag) tag : null;
    }

    /**
     * Initializes the static {@code componentCallbacks} field and registers
     * our component callbacks with the application context.
     *
     * This static method runs only once per execution, and is idempotent
     * in case it runs more than once.
     */
    private static void initializeComponentCallbacks(Context context) {
        // Registers once per process. The application context outlives the activity, so callbacks
        // keep reaching the shared cache.
        if (componentCallbacks == null) {
            componentCallbacks = new ComponentCallbacks2() {
                @Override
                public void onTrimMemory(int level) {
                    DPImageManager.onTrimMemory(level);
                }

                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    // Intentionally blank
                }

                @Override
                public void onLowMemory() {
                    // Intentionally blank
                }
            };
            // Only the shared static cache is acted on, so one registration serves all instances.
            context.getApplicationContext().registerComponentCallbacks(componentCallbacks);
        }
    }

    /**
     * Called when our app passes through new trim memory levels.
     * Based on the level, we try to get rid of cached bitmaps.
     *
     * Low memory trimming levels will empty or reduce our bitmap cache
     * as necessary.
     *
     * @param level level of memory-trimming that caused this method to be invoked
     */
    private static void onTrimMemory(int level) {
        // MODERATE and above empties the cache. Levels below RUNNING_MODERATE change nothing.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            Log.d(LOG_TAG, "Clearing bitmap cache due to low memory");
            bitmapCache.evictAll();
        }
        else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            // Example with maxSize 120 MB and currSize 90 MB: BACKGROUND gives 45,
            // RUNNING_CRITICAL gives min(45, 40) = 40, RUNNING_LOW gives max(45, 40) = 45,
            // RUNNING_MODERATE gives max(60, 60) = 60.
            final int maxSize = bitmapCache.maxSize();
            final int currSize = bitmapCache.size();
            final int newSize;
            final String levelName;
            if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
                levelName = "TRIM_MEMORY_BACKGROUND";
                newSize = currSize / 2;
            }
            else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                levelName = "TRIM_MEMORY_UI_HIDDEN";
                newSize = Math.min(currSize, maxSize / 3);
            }
            else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                levelName = "TRIM_MEMORY_RUNNING_CRITICAL";
                newSize = Math.min(currSize / 2, maxSize / 3);
            }
            else if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                levelName = "TRIM_MEMORY_RUNNING_LOW";
                newSize = Math.max(currSize / 2, maxSize / 3);
            }
            else {
                levelName = "TRIM_MEMORY_RUNNING_MODERATE";
                newSize = Math.max(currSize * 2 / 3, maxSize / 2);
            }
            // Trims only when the target is below the current size.
            if (newSize < currSize) {
                Log.d(LOG_TAG, String.format("Trimming bitmap cache memory; level: %d [%s], currSize: %d, newSize: %d, maxSize: %d", level, levelName, currSize, newSize, maxSize));
                bitmapCache.trimToSize(newSize);
            }
            else {
                Log.d(LOG_TAG, String.format("Received trim memory event %d [%s], but decided not to trim bitmap cache; currSize: %d, maxSize: %d", level, levelName, currSize, maxSize));
            }
        }
    }

    /**
     * Sets the maximum bitmap cache size.
     *
     * Its initial size defaults to a quarter of the VM's maximum
     * memory, capped at 196MB.
     *
     * This is a static method, because the DP Image Manager
     * has static caches shared among all the instances.
     *
     * @param maxCacheSize maximum cache size
     */
    public static void setMaxBitmapCacheSize(int maxCacheSize) {
        // Creates a new empty cache, so bitmaps in the old one are no longer found. All instances
        // see the new cache, since the field is static.
        bitmapCache = new BitmapCache(maxCacheSize);
    }

    /**
     * Sets the passed-in view's view tag associated with image operations.
     *
     * @param view the view in question
     */
    private static void setViewTag(View view, ViewTag viewTag) {
        view.setTag(R.id.dp_image_manager_view_tag, viewTag);
    }

    /**
     * First writes the passed-in bitmap to the passed-in temporary
     * file {@code tempFile}.  If the {@code keeperFile} parameter is
     * non-null, renames {@code tempFile} to {@code keeperFile} and uses
     * {@code keeperFile} as the file to cache this bitmap.  Otherwise
     * the passed-in {@code tempFile} is used for cache purposes.
     *
     * Finally, returns the URI of the saved file to the caller.
     *
     * If for some reason, something goes wrong, this method throws an
     * exception.
     *
     * @param imageBitmap the bitmap to save and cache
     * @param tempFile file to which to initially write the bitmap
     * @param keeperFile file to which to rename {@code tempFile}
     * @return URI to the cached file
     * @throws IOException if something goes wrong that prevents us from completing this operation
     */
    public static String writeAndCache(Bitmap imageBitmap,
                                       File tempFile,
                                       File keeperFile) throws IOException {
        Log.v(LOG_TAG, "Saving Bitmap to file...");
        // Try-with-resources flushes and closes both streams before the rename below.
        try (final OutputStream fos = new FileOutputStream(tempFile);
             final OutputStream outputStream = new BufferedOutputStream(fos)) {
            // PNG is lossless and ignores the quality value.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            Log.v(LOG_TAG, "Bitmap saved to " + tempFile);
        }
        if (keeperFile != null) {
            if (! tempFile.renameTo(keeperFile)) {
                // If the direct rename fails, an existing keeperFile is deleted and the rename
                // retried. The method throws only if that also fails.
                if (! keeperFile.delete() || ! tempFile.renameTo(keeperFile)) {
                    throw new IOException("Could not rename " + tempFile + " to " + keeperFile);
                }
            }
        }
        final File file = keeperFile != null ? keeperFile : tempFile;
        // Cached under the file-URI string, so a later setImage call with this exact string can
        // hit the cache.
        final String imageUri = file.toURI().toString();
        // Cached even if no instance has the in-memory cache enabled.
        bitmapCache.put(imageUri, imageBitmap);
        return imageUri;
    }

    public Activity getActivity() {
        return activity;
    }

    public Executor getAsyncIoExecutor() {
        return asyncIoExecutor;
    }

    public HttpHeaderProvider.Intf getHttpHeaderProvider() {
        return httpHeaderProvider;
    }
}
