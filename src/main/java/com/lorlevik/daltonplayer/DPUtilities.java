package com.lorlevik.daltonplayer;

import java9.util.function.Supplier;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.lorlevik.daltonplayer.atomSDK.CancellationToken;
import com.lorlevik.daltonplayer.atomSDK.HttpHeaderProvider;
import com.lorlevik.daltonplayer.atomSDK.ResourceLoaderService;
import com.lorlevik.daltonplayer.atomSDK.StringMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionException;

/**
 * Provides DP/atom-SDK static utility methods.
 * This class is not, and should never be, thread-synchronized.
 */
public final class DPUtilities
{
    
    public static final class BitmapInfo
    {
        /**
         * Dimensions of original bitmap, NOT yet adjusted for the inSampleSize.
         */
        int originalWidth, originalHeight;
        
        /**
         * The inSampleSize passed to BitmapFactory which created the bitmap.
         */
        int inSampleSize = 1;
        
        /**
         * The resource's last-modified date, as epoch time in milliseconds.
         */
        long lastModified;
    }
    
    
    private static final String LOG_TAG = DPUtilities.class.getSimpleName();
    
    private static final int INITIAL_DEFAULT_BUFFER_SIZE = 32768;
    
    private static final int MAX_REDIRECTS = 20;
    
    /**
     * A ByteArrayOutputStream whose internal buffer can be read into directly
     * and returned without copying when it is exactly full.
     */
    private static final class ExtendedByteArrayOutputStream
    extends ByteArrayOutputStream
    {
        
        ExtendedByteArrayOutputStream(
                final int capacity)
        {
            super(capacity);
        }
        
        /**
         * When the returned array is the internal buffer itself, it is shared with this stream.
         * Nothing may be written to the stream after this call.
         */
        byte[] getByteArrayAvoidingUnnecessaryCopy()
        {
            return
                buf.length == count ?
                    buf :
                    toByteArray();
        }
        
        /**
         * Reads directly into the remaining capacity of the internal buffer.
         * 
         * @param is The input stream to read.
         * @param cancelToken The cancellation token.
         * @throws IOException If an I/O error occurs.
         */
        void readDirectlyIntoExistingBuffer(
                final InputStream is,
                final CancellationToken cancelToken)
        throws
            IOException
        {
            // Fills only the capacity already allocated and never grows the buffer. Reading stops
            // at end of stream, when the buffer is full, or when the cancellation check returns
            // false.
            int remaining = buf.length - count;
            while (CancellationToken.check(cancelToken) && (remaining > 0))
            {
                final int n = is.read(buf, count, remaining);
                if (n == -1)
                {
                    break;
                }
                
                count += n;
                
                remaining -= n;
            }
        }
        
    }
    
    private static final char[] hexArray =
        "0123456789abcdef".toCharArray();
    
    private static final AtomicBoolean offlineMode =
        new AtomicBoolean(false);
    
    private static final class TransparentPlaceholderDrawable
    extends ColorDrawable
    {
        
        private final int width, height;
        
        TransparentPlaceholderDrawable(
                final int w,
                final int h)
        {
            super(Color.TRANSPARENT);
            
            width = w;
            height = h;
        }
        
        /**
         * ColorDrawable otherwise reports -1 for its size, so these fixed dimensions let layouts
         * reserve space for the placeholder.
         */
        @Override
        public int getIntrinsicHeight()
        {
            return height;
        }
        
        @Override
        public int getIntrinsicWidth()
        {
            return width;
        }
        
    }
    
    private static final String DEFAULT_USER_AGENT =
        System.getProperty("http.agent");
    
    private static final String USER_AGENT_PREFIX =
        //
        // System.getProperty("http.agent") may return null.
        //
        ((DEFAULT_USER_AGENT == null) ? "" : DEFAULT_USER_AGENT + " ") +
            "DaltonPlayer/" +
            "1.1.1";
    
    /**
     * Static fields initialize in declaration order. LOG_TAG, declared above, is already set if
     * augmentUserAgentSystemInfo logs. Manufacturer info is added first, so display info ends up
     * last inside the parentheses.
     */
    private static final String DEFAULT_AUGMENTED_USER_AGENT =
        augmentUserAgentSystemInfo(
                augmentUserAgentSystemInfo(
                    USER_AGENT_PREFIX,
                    getManufacturerStringForUserAgentAugmentation()),
                getDisplaySizeStringForUserAgentAugmentation());
    
    private static String userAgent =
        DEFAULT_AUGMENTED_USER_AGENT;
    
    private static final class NamedThreadFactory
    implements
        ThreadFactory
    {
        
        private final ThreadFactory defaultThreadFactory =
            Executors.defaultThreadFactory();
        
        private final String prefix;
        
        private final AtomicInteger threadNumber =
            new AtomicInteger();
        
        NamedThreadFactory(
                final String prefix)
        {
            this.prefix = prefix;
        }
        
        @Override
        public Thread newThread(
                final Runnable runnable)
        {
            final Thread thread =
                defaultThreadFactory.newThread(runnable);
            
            // Threads are numbered from 1, for example "prefix-1" and "prefix-2".
            thread.setName(prefix + '-' + threadNumber.incrementAndGet());
            
            return thread;
        }
        
    }
    
    private static Context applicationContext;
    
    /**
     * Weak keys tie each info object's lifetime to its bitmap. The synchronized wrapper lets
     * decode threads and readers share the map.
     */
    private static final Map<Bitmap, BitmapInfo> bitmapInfoMap =
        Collections.synchronizedMap(new WeakHashMap<Bitmap, BitmapInfo>(0, 0.6f));
    
    private static final Object offlineModeManagerLock =
        new Object();
    
    private static OfflineModeManager offlineModeManager;
    
    private static final CopyOnWriteArrayList<NetworkOfflineListener>
    networkOfflineListeners = new CopyOnWriteArrayList<>();
    
    /**
     * When true, DP treats itself as being on a RealWear device.
     */
    private static boolean fakeOnRealWearDevice = false;
    
    /**
     * True when DP knows itself to be really on a RealWear device.
     */
    private static final boolean isReallyOnRealWearDevice =
        "RealWear inc.".equals(Build.MANUFACTURER);
    
    
    private DPUtilities()
    {
    }
    
    /**
     * Picks a power-of-2 sample factor that keeps both decoded dimensions at or above the
     * requested ones. A requested dimension that is zero or negative is ignored, and if neither is
     * given the result is 1. For example, a 4000x3000 source with a 1000x750 request gives halves
     * of 2000 and 1500. Factor 2 passes (1000 >= 1000, 750 >= 750) and factor 4 fails (375 < 750),
     * so the result is 4 and the decode is 1000x750.
     */
    static int calculateInSampleSize(
            final int width,
            final int height,
            final int reqWidth,
            final int reqHeight)
    {
        int result = 1;
        
        final boolean haveReqWidth = reqWidth > 0;
        final boolean haveReqHeight = reqHeight > 0;
        
        if (
            (haveReqHeight && (height > reqHeight)) ||
            (haveReqWidth && (width > reqWidth)))
        {
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Keep doubling while the halved dimensions still meet the
            // requested ones, so the result stays at least as large as
            // requested.
            while (
                (!haveReqHeight || ((heightRatio / result) >= reqHeight)) &&
                (!haveReqWidth || ((widthRatio / result) >= reqWidth)))
            {
                // The loop is entered only when at least one requested dimension is present and
                // exceeded, so at least one clause of its condition always constrains it and it
                // ends.
                result *= 2;
            }
        }
        
        return result;
    }
    
    /**
     * Rewrites an app-user URI into a file URI under the app files directory. For example, a path
     * of "/img/a.png" becomes "<filesDir>/img/a.png". Other schemes are returned unchanged.
     */
    private static Uri convertAppUserResourceUris(
            final Context context,
            final Uri uri)
    {
        if (!Objects.equals(uri.getScheme(), ResourceLoaderService.getKAppUserResource()))
        {
            return uri;
        }
        
        final StringBuilder path =
            new StringBuilder(context.getFilesDir().getAbsolutePath());
        
        // Makes sure exactly one slash joins the directory and the path, which has had any leading
        // slash removed.
        if (path.charAt(path.length() - 1) != '/')
        {
            path.append('/');
        }
        
        final String specifiedPath = uri.getPath();
        return
            uri
                .buildUpon()
                .scheme("file")
                .path(
                    path
                        .append(
                            specifiedPath.startsWith("/") ?
                                specifiedPath.substring(1) :
                                specifiedPath)
                        .toString())
                .build();
    }
    
    /**
     * Converts tightly packed RGB888 pixel data into an ARGB_8888 Bitmap.
     * 
     * @param buffer The pixel data, read from its current position.
     * @param width The bitmap width.
     * @param height The bitmap height.
     * @return The bitmap.
     */
    public static Bitmap convertRGB888BufferToBitmap(
            final ByteBuffer buffer,
            final int width,
            final int height)
    {
        final int pixelCount = width * height;
        
        final int byteCount = pixelCount * 3;
        
        final byte[] bytes = new byte[byteCount];
        
        // Advances the buffer position by width * height * 3 bytes. It throws if fewer remain. For
        // example, 2x2 pixels need 12 bytes in R, G, B order.
        buffer.get(bytes, 0, byteCount);
        
        final int[] pixels = new int[pixelCount];
        
        for (int i = 0; i < pixelCount; i++)
        {
            final int offset = i * 3;
            
            // Color.rgb sets alpha to 255, so every pixel is opaque.
            pixels[i] =
                Color.rgb(
                    bytes[offset] & 0xFF,
                    bytes[offset + 1] & 0xFF,
                    bytes[offset + 2] & 0xFF);
        }
        
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
    
    /**
     * The regex greedily matches from the first "(" up to the last ")". The info is inserted
     * there, so "A (B; C) D" becomes "A (B; C; info) D". Input without "(" is returned unchanged,
     * which is the case when http.agent is null.
     */
    private static String augmentUserAgentSystemInfo(
            final String initialUserAgent,
            final String userAgentExtraSystemInfo)
    {
        if (initialUserAgent.isEmpty())
        {
            Log.w(LOG_TAG, "initialUserAgent is empty, cannot augment it");
            
            return initialUserAgent;
        }
        
        // Inserts the extra info before the last closing parenthesis.
        return
            initialUserAgent
                .replaceFirst(
                    "(\\(.*(?=\\)))",
                    "$1; " + userAgentExtraSystemInfo);
    }
    
    /**
     * @param bytes The byte array to convert.
     * @return The hex string.
     */
    private static String bytesToHex(
            final byte[] bytes)
    {
        final char[] hexChars = new char[bytes.length * 2];
        
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking removes sign extension. Without it, byte 0xA5 would be negative, and v >>> 4
            // would index far outside the table. With it, v is 165, which gives "a5".
            final int v = bytes[i] & 0xFF;
            
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        
        return new String(hexChars);
    }
    
    /**
     * Obtains a Bitmap which is as large as is practical, but it is guaranteed
     * to be large enough to meet the specified dimensions, based on a
     * power-of-2 approach.
     * 
     * @param displayName Resource name for logging purposes.
     * @param byteArray The raw data to decode into a Bitmap.
     * @param width If &lt;= 0 will not factor into computation.
     * @param height If &lt;= 0 will not factor into computation.
     * @param bitmapInfoOut (Optional) Filled with the original dimensions and the sample size used.
     * @return The bitmap.
     */
    private static Bitmap decodeSampledBitmap(
            final String displayName,
            final byte[] byteArray,
            final int width,
            final int height,
            final BitmapInfo bitmapInfoOut)
    {
        // Initial decode to establish source dimensions.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the header to get outWidth and outHeight. For undecodable data
        // these stay negative, the computed factor is 1, and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(
                byteArray,
                0,
                byteArray.length,
                options);
        
        // Second decode to down-sample etc.
        options.inSampleSize =
            calculateInSampleSize(
                    options.outWidth,
                    options.outHeight,
                    width,
                    height);
        
        if (bitmapInfoOut != null)
        {
            // No reorientation, if any, has occurred yet at this point.
            
            bitmapInfoOut.originalWidth = options.outWidth;
            
            bitmapInfoOut.originalHeight = options.outHeight;
            
            bitmapInfoOut.inSampleSize = options.inSampleSize;
        }
        
        if (options.inSampleSize > 1)
        {
            Log.d(
                LOG_TAG,
                String
                .format(
                    "Down-sampling bitmap from %s by factor of %s",
                    displayName,
                    options.inSampleSize));
        }
        
        // Must be reset before the second decode, or BitmapFactory would again return only bounds
        // and no bitmap.
        options.inJustDecodeBounds = false;

        // TODO Consider inBitmap to avoid bit-map coping penalty.
        
        return
            BitmapFactory.decodeByteArray(
                    byteArray,
                    0,
                    byteArray.length,
                    options);
    }
    
    public static void deleteFile(
            final File file)
    {
        final boolean isDirectory = file.isDirectory();
        
        if (isDirectory)
        {
            // Children are deleted first because File.delete fails on a non-empty directory. A
            // null listing leaves the directory in place, and the failure to delete it is logged.
            final File[] listedFiles = file.listFiles();
            
            if (listedFiles != null)
            {
                deleteFiles(listedFiles);
            }
        }
        
        final String entryDescription =
            isDirectory ?
                "directory" :
                "file";
        
        // A file that has already gone is not reported as a failure.
        if (file.delete())
        {
            Log.v(
                LOG_TAG,
                String.format("Deleted %s: %s", entryDescription, file));
        }
        else if (file.exists())
        {
            Log.e(
                LOG_TAG,
                String.format("Failed to delete %s: %s", entryDescription, file));
        }
        // else not existing not considered an error here
    }
    
    public static void deleteFiles(
            final Collection<File> collection)
    {
        for (final File file : collection)
        {
            deleteFile(file);
        }
    }
    
    public static void deleteFiles(
            final File[] array)
    {
        // A null array is ignored, unlike the Collection overload.
        if (array == null)
        {
            return;
        }
        
        for (final File file : array)
        {
            deleteFile(file);
        }
    }
    
    /**
     * Invokes HTTP-HEAD on the specified resource, honoring caching and
     * header-provider, among other things.
     * 
     * @param uri The resource URI.
     * @param executor A submission mechanism.
     * @param headerProvider A (highly abstract) HTTP-header provider.
     * @return A CompletableFuture which allows management of the computation.
     */
    @SuppressWarnings("PMD.UseTryWithResources")
    public static CompletableFuture
    doHeadRequest(
            final Uri uri,
            final Executor executor,
            final HttpHeaderProvider.Intf headerProvider)
    {
        // Non-HTTP URIs complete immediately with null and no request is made.
        if (!isHttpOrHttpsUri(uri))
        {
            return CompletableFuture.completedFuture(null);
        }
        
        final CancellationToken cancelToken =
            CancellationToken.newInstance();
        
        // A URL rejected by isUrlAllowed yields a null connection. throwOnNonSuccessResponse
        // passes null through, so the future completes with null instead of failing.
        final CompletableFuture<?>
        r =
            CompletableFuture
                .supplyAsync(
                    asSupplier(
                        () ->
                        (HttpURLConnection)
                            throwOnNonSuccessResponse(
                                openConnection(
                                    uri.toString(),
                                    headerProvider,
                                    cancelToken,
                                    (final URLConnection con) ->
                                        ((HttpURLConnection)con).setRequestMethod("HEAD")))),
                    executor);
        
        // Cancels the token once the request ends, whether it succeeded or failed.
        r.whenComplete((c, ex) -> cancelToken.cancel());
        
        return r;
    }
    
    public static SimpleDateFormat getISO8601DateFormat()
    {
        // A new instance is made on each call because SimpleDateFormat is not thread-safe. The
        // literal 'Z' is accurate only because the zone is set to GMT below.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        
        return dateFormat;
    }
    
    /**
     * <p>Supports {@code http(s)}, {@code file}, app-bundle and app-user
     * resource URIs.</p>
     * 
     * @param context If {@code null} specified, the application context will be used.
     * @param uri The URI to process.
     * @param headerProvider An optional HTTP-headers provider.
     * @param cancelToken Cancellation token.
     * @param uc Optional consumer for opened URL connections.
     * @param contentLengthOut Optional container for the backing content Length, if known.
     * @return An input stream, or {@code null} if the URL is not allowed.
     * @throws IOException If an I/O error occurs.
     * @throws InterruptedException If the thread has been interrupted, for example, by {@link Thread#interrupt()}.
     * @throws ExecutionException If the header-provider computation failed.
     */
    private static InputStream getInputStream_internal(
            final Context context,
            final Uri uri,
            final HttpHeaderProvider.Intf headerProvider,
            final CancellationToken cancelToken,
            final URLConnectionConsumer uc,
            final long[] contentLengthOut)
    throws
        IOException,
        InterruptedException,
        ExecutionException
    {
        final Context effectiveContext =
            (context == null) ?
                getApplicationContext() :
                context;
        
        final String scheme = uri.getScheme();
        
        if (scheme == null)
        {
            throw new IOException("Cannot get input stream from relative uri " + uri);
        }
        
        // App-bundle URIs read from the APK assets, whose paths are relative, so any leading slash
        // is removed.
        if (scheme.equals(ResourceLoaderService.getKAppBundleResource()))
        {
            final String path = uri.getPath();
            
            final InputStream is =
                effectiveContext
                    .getAssets()
                    .open(
                        path.startsWith("/") ?
                            path.substring(1) :
                            path);
            
            // available() is only an estimate of readable bytes. It is used only if no length was
            // already supplied.
            if (
                (contentLengthOut != null) &&
                (contentLengthOut[0] == -1))
            {
                contentLengthOut[0] = is.available();
            }
            
            return is;
        }
        
        // App-user URIs become file URIs here. Every other scheme goes through openConnection and
        // its allow check.
        final URLConnection con =
            openConnection(
                    convertAppUserResourceUris(effectiveContext, uri).toString(),
                    headerProvider,
                    cancelToken,
                    uc);
        
        // Null means the URL was not allowed. The public getInputStream turns this into an
        // IOException.
        if (con == null)
        {
            return null;
        }
        
        if (contentLengthOut != null)
        {
            contentLengthOut[0] = getContentLength(con);
        }
        
        CancellationToken.check(cancelToken);
        
        return getInputStream(con);
    }
    
    private static String getManufacturerStringForUserAgentAugmentation()
    {
        return "Manufacturer/" + Build.MANUFACTURER;
    }
    
    private static String getDisplaySizeStringForUserAgentAugmentation()
    {
        final DisplayMetrics displayMetrics =
            Resources.getSystem().getDisplayMetrics();
        
        final float widthInInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        
        final float heightInInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        
        // Locale.US keeps '.' as the decimal separator whatever the device locale. For example,
        // 1080 px at 420 dpi prints as 2.6.
        return String.format(Locale.US, "Display/%.1fx%.1fin", widthInInches, heightInInches);
    }
    
    public static ThreadFactory getNamedThreadFactory(
            final String prefix)
    {
        return new NamedThreadFactory(prefix);
    }
    
    /**
     * @param data The data to evaluate.
     * @return The hex SHA-1 of the data.
     */
    public static String getSha1(
            final ByteBuffer data)
    {
        final MessageDigest md = getSha1MessageDigestInstance();
        
        // Consumes the buffer from its position to its limit, leaving the position at the limit.
        // The result is 40 lowercase hex characters.
        md.update(data);
        
        return bytesToHex(md.digest());
    }
    
    private static MessageDigest getSha1MessageDigestInstance()
    {
        try
        {
            return MessageDigest.getInstance("SHA-1");
        }
        catch (final NoSuchAlgorithmException e)
        {
            throw new Error("Android 1.0 and higher support SHA-1, yet algorithm was unavailable!", e);
        }
    }
    
    public static long getAvailableMemoryInBytes(final Context context)
    {
        final ActivityManager activityManager =
            (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        
        final ActivityManager.MemoryInfo memoryInfo =
            new ActivityManager.MemoryInfo();
        
        activityManager.getMemoryInfo(memoryInfo);
        
        return memoryInfo.availMem;
    }
    
    public static long getUsedMemoryInKb(final Context context)
    {
        final ActivityManager usedMemoriesActivityManager =
            (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        
        final Debug.MemoryInfo memInfo =
            usedMemoriesActivityManager.
                getProcessMemoryInfo(
                    new int[]{ android.os.Process.myPid() })[0];
        
        // All three values are PSS in kilobytes, while getAvailableMemoryInBytes reports
        // system-wide memory in bytes.
        return
            memInfo.nativePss + memInfo.dalvikPss + memInfo.otherPss; // Size (in KB) of process's used memory
    }
    
    private static int getExifOrientation(
            final String displayName,
            final byte[] byteArray)
    {
        try
        {
            return
                new ExifInterface(new ByteArrayInputStream(byteArray))
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        }
        catch (final IOException e)
        {
            Log.e(
                LOG_TAG,
                String.format("Failed to read exif orientation for %s", displayName));
            
            return 0;
        }
    }
    
    /**
     * @param context The Android context.
     * @param uri The URI to convert to a Bitmap.
     * @param width If &lt;= 0 (or {@link Integer#MAX_VALUE}) will not factor into bitmap-scaling function.
     * @param height If &lt;= 0 (or {@link Integer#MAX_VALUE}) will not factor into bitmap-scaling function.
     * @param applyOrientation Whether to apply the image's EXIF orientation.
     * @param headerProvider An optional HTTP-headers provider.
     * @param cancelToken Cancellation token.
     * @param uc Optional consumer for opened URL connections.
     * @return A Bitmap.
     * @throws ImageFormatNotSupportedException If the image could not be decoded.
     * @throws IOException If an I/O error occurs.
     * @throws InterruptedException If the thread executing this method was interrupted.
     * @throws ExecutionException If the header-provider computation threw an exception.
     */
    public static Bitmap getBitmap(
            final Context context,
            final Uri uri,
            final int width,
            final int height,
            final boolean applyOrientation,
            final HttpHeaderProvider.Intf headerProvider,
            final CancellationToken cancelToken,
            final URLConnectionConsumer uc)
    throws
        ImageFormatNotSupportedException,
        IOException,
        InterruptedException,
        ExecutionException
    {
        // Integer.MAX_VALUE in either dimension disables scaling entirely, even if the other
        // dimension is positive.
        final boolean scaling =
            (width != Integer.MAX_VALUE) &&
            (height != Integer.MAX_VALUE) &&
            ((width > 0) || (height > 0));
        
        final String longDisplayName = uri.toString();
        
        final BitmapInfo bitmapInfo = new BitmapInfo();
        
        Bitmap result;
        
        int orientation = 0;
        
        final long[] contentLengthOut = new long[]{ -1L };
        
        final URLConnection[] connectionOut = new URLConnection[]{ null };
        
        try
            (final InputStream is =
                getInputStream(
                    context,
                    uri,
                    headerProvider,
                    cancelToken,
                    (URLConnection con) ->
                    {
                        connectionOut[0] = con;
                        
                        if (uc != null)
                        {
                            uc.accept(con);
                        }
                    },
                    contentLengthOut);)
        {
            if (connectionOut[0] != null)
            {
                // Stays 0 for app-bundle assets, which are read without a URL connection.
                bitmapInfo.lastModified = connectionOut[0].getLastModified();
            }
            
            // Decodes straight from the stream with no buffering, because neither EXIF parsing nor
            // a two-pass decode needs to re-read the data.
            if (!applyOrientation && !scaling)
            {
                result = BitmapFactory.decodeStream(is);
                
                if (result != null)
                {
                    bitmapInfo.originalWidth = result.getWidth();
                    bitmapInfo.originalHeight = result.getHeight();
                }
            }
            else
            {
                // EXIF parsing and the bounds-then-decode passes each read the data from the
                // start, so the whole payload is buffered first.
                final byte[] byteArray =
                    readAsByteArray(longDisplayName, is, contentLengthOut[0], cancelToken);
                
                // Closes the source as soon as the bytes are in memory, before the costly decode.
                // The try-with-resources block closes it again on exit.
                is.close();
                
                orientation =
                    applyOrientation ?
                        getExifOrientation(longDisplayName, byteArray) :
                        0;
                
                if (scaling)
                {
                    int widthParam = width;
                    int heightParam = height;
                    
                    boolean transposed = false;
                    
                    // EXIF orientations 5 to 8 include a quarter turn. The stored image is
                    // therefore transposed relative to how it is shown, so the requested size is
                    // swapped before sampling the unrotated data.
                    switch (orientation)
                    {
                        // These orientations swap width and height.
                        case 5: case 6: case 7: case 8:
                        {
                            widthParam = height;
                            heightParam = width;
                            
                            transposed = true;
                            
                            break;
                        }
                    }
                    
                    result =
                        decodeSampledBitmap(
                                longDisplayName,
                                byteArray,
                                widthParam,
                                heightParam,
                                bitmapInfo);
                    
                    // Swaps the reported original size back so it describes the image as
                    // displayed, matching the reoriented bitmap.
                    if (transposed)
                    {
                        final int originalWidth = bitmapInfo.originalWidth;
                        
                        bitmapInfo.originalWidth = bitmapInfo.originalHeight;
                        
                        bitmapInfo.originalHeight = originalWidth;
                    }
                }
                else
                {
                    result = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    
                    if (result != null)
                    {
                        bitmapInfo.originalWidth = result.getWidth();
                        
                        bitmapInfo.originalHeight = result.getHeight();
                    }
                }
            }
        }
        
        if (result == null)
        {
            throw new ImageFormatNotSupportedException();
        }
        
        switch (orientation)
        {
            case 0: case 1: // NOOP
            {
                break;
            }
            
            default:
            {
                // Reorientation allocates a full second bitmap, so cancellation is checked first
                // to skip that work.
                CancellationToken.check(cancelToken);
                
                result = reorientBitmap(longDisplayName, orientation, result);
                
                break;
            }
        }
        
        // Only down-sampled bitmaps are recorded, so getBitmapInfo returns null for any bitmap
        // decoded at full size.
        setBitmapInfo(result, bitmapInfo);
        
        return result;
    }
    
    public static BitmapInfo getBitmapInfo(
            final Bitmap b)
    {
        return bitmapInfoMap.get(b);
    }
    
    public static String getAsUtf8String(
            final Context context,
            final Uri uri,
            final HttpHeaderProvider.Intf headerProvider,
            final CancellationToken cancelToken,
            final URLConnectionConsumer uc)
    throws
        IOException,
        InterruptedException,
        ExecutionException
    {
        final String longDisplayName = uri.toString();
        
        final long[] contentLengthOut = new long[]{ -1L };
        
        try
            (final InputStream is =
                getInputStream(
                    context,
                    uri,
                    headerProvider,
                    cancelToken,
                    uc,
                    contentLengthOut);)
        {
            return
                readAsUtf8String(longDisplayName, is, contentLengthOut[0], cancelToken);
        }
    }
    
    public static byte[] getAsByteArray(
            final Context context,
            final Uri uri,
            final HttpHeaderProvider.Intf headerProvider,
            final CancellationToken cancelToken,
            final URLConnectionConsumer uc)
    throws
        IOException,
        InterruptedException,
        ExecutionException
    {
        final long[] contentLengthOut = new long[]{ -1L };
        
        try
            (final InputStream is =
                getInputStream(
                    context,
                    uri,
                    headerProvider,
                    cancelToken,
                    uc,
                    contentLengthOut);)
        {
            return
                readAsByteArray(uri.toString(), is, contentLengthOut[0], cancelToken);
        }
    }
    
    public static InputStream getInputStream(
            final Context context,
            final Uri uri,
            final HttpHeaderProvider.Intf headerProvider,
            final CancellationToken cancelToken,
            final URLConnectionConsumer uc,
            final long[] contentLengthOut)
    throws
        IOException,
        InterruptedException,
        ExecutionException
    {
        final InputStream result =
            getInputStream_internal(
                    context,
                    uri,
                    headerProvider,
                    cancelToken,
                    uc,
                    contentLengthOut);
        
        if (result == null)
        {
            // Turns the null "URL not allowed" result into an IOException, so callers of this
            // method never get a null stream.
            throw new IOException(new NullPointerException("Null InputStream produced for " + uri));
        }
        
        return result;
    }
    
    static InputStream getInputStream(
            final URLConnection urlContext)
    throws
    IOException
    {
        throwOnNonSuccessResponse(urlContext);
        
        final InputStream result =
            wrapInputStreamAsNeeded(urlContext, urlContext.getInputStream());
        
        return result;
    }
    
    /**
     * @return The Android context.
     */
    static Context getApplicationContext()
    {
        // Stays null until recordApplicationContext has been called.
        if (applicationContext == null)
        {
            Log.w(LOG_TAG, "getApplicationContext() returning null");
        }
        
        return applicationContext;
    }
    
    /**
     * @param e The exception to examine.
     * @return The HTTP response code if any, or -1 otherwise.
     */
    public static int getHttpErrorCode(
            Throwable e)
    {
        // Walks the cause chain, so a wrapped HttpResponseException, such as one inside a
        // CompletionException, is still found.
        while (e != null)
        {
            if (e instanceof HttpResponseException)
            {
                return ((HttpResponseException) e).httpResponseCode;
            }
            
            e = e.getCause();
        }
        
        return -1;
    }
    
    /**
     * @param <T> The runtime-context class.
     * @param runtimeClassToken Query fragment class to match.
     * @param context The fragment context to query.
     * @return The fragment itself or the nearest parent fragment of the type, or {@code null} if not found.
     */
    public static <T>
    T getFragmentOfType(
            Fragment context,
            final Class<T> runtimeClassToken)
    {
        Fragment result;
        
        while (context != null)
        {
            // Tests the fragment itself before walking up its parents. The unchecked cast matches
            // the isInstance test above.
            if (runtimeClassToken.isInstance(context))
            {
                result = context;
                
                return (T) result;
            }
            
            context = context.getParentFragment();
        }
        
        return null;
    }
    
    public static long getContentLength(
            final URLConnection con)
    {
        // Returns -1 when the length is unknown, which readToByteArrayOutputStream treats as no
        // expected size.
        return con.getContentLengthLong();
    }
    
    /**
     * @param clazz A class to instantiate.
     * @param constructorParameterTypes Constructor parameter types.
     * @param constructorParameterValues Constructor parameter values.
     * @return An instance of the specified class, or {@code null} on failure.
     */
    public static <T> T instantiate(
            final Class<T> clazz,
            final Class<?>[] constructorParameterTypes,
            final Object... constructorParameterValues)
    {
        if (clazz == null)
        {
            return null;
        }
        
        final T result;
        
        try
        {
            // Only public constructors are found. Any failure, including an Error thrown by the
            // constructor, is logged and gives null.
            result =
                clazz
                    .getConstructor(constructorParameterTypes)
                    .newInstance(constructorParameterValues);
            
            Log.v(LOG_TAG, "Created instance of " + clazz + ": " + result);
        }
        catch (final Throwable e)
        {
            Log.e(
                LOG_TAG,
                "Failed to instantiate " + clazz,
                e);
            
            return null;
        }
        
        return result;
    }
    
    /**
     * @param className Fully qualified class name.
     * @return Whether class is allowed as per this method.
     */
    private static boolean isAllowed(
            final String className)
    {
        final String myPackageName =
            DPUtilities.class.getPackage().getName();
        
        // The trailing '.' makes a package whose name merely starts with the same text fail this
        // test.
        if (className.startsWith(myPackageName + '.'))
        {
            return true;
        }
        
        final Iterator<String> permittedPackageFragmentsIterator =
            Arrays.asList(
                "java.util.",
                "java.lang.",
                "java.io.")
                    .iterator();
        
        while (permittedPackageFragmentsIterator.hasNext())
        {
            final String permittedPackageFragment = permittedPackageFragmentsIterator.next();
            
            if (className.startsWith(permittedPackageFragment))
            {
                return true;
            }
        }
        
        Log.e(LOG_TAG, "Attempted to load non-allowed class! " + className);
        
        return false;
    }
    
    public static boolean isCausedBy(
            Throwable e,
            final Class<?>... matchingExceptionClasses)
    {
        while (e != null)
        {
            for (final Class<?> possibleMatch : matchingExceptionClasses)
            {
                if (possibleMatch.isInstance(e))
                {
                    return true;
                }
            }
            
            e = e.getCause();
        }
        
        return false;
    }
    
    public static boolean isRedirectResponseCode(
            final int code)
    {
        // 304 is not in this list, so it ends the loop in openConnection like any other status.
        switch (code)
        {
            case 300:
            case 301:
            case 302:
            case 303:
            case 307:
            case 308:
                
                return true;
            
            default:
                
                return false;
        }
    }
    
    public static boolean isHttpOrHttpsUri(
            final Uri uri)
    {
        if (uri == null)
        {
            return false;
        }
        
        final String scheme = uri.getScheme();
        
        if (scheme == null)
        {
            return false;
        }
        
        return
            scheme.equals("http") ||
            scheme.equals("https");
    }
    
    public static boolean isHttpOrHttpsUri(
            final String uri)
    {
        return
            (uri == null) ?
                false :
                isHttpOrHttpsUri(Uri.parse(uri));
    }
    
    public static boolean isNetworkAvailable(
            final Context context)
    {
        final ConnectivityManager
        cm = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if (cm == null)
        {
            return false;
        }
        
        final NetworkInfo activeNetwork =
            cm.getActiveNetworkInfo();
        
        // Returns false when the connectivity service or an active network is absent.
        return
            (activeNetwork != null) &&
            activeNetwork.isConnected();
    }
    
    public static boolean isOfflineMode()
    {
        return offlineMode.get();
    }
    
    public static boolean isOnRealWearDevice()
    {
        // The override flag makes the device check true even when the manufacturer string does not
        // match.
        return isReallyOnRealWearDevice || fakeOnRealWearDevice;
    }
    
    public static boolean isUrlAllowed(
            final URL url)
    {
        // Any query or fragment is rejected, even an empty one, and so is any ".." in the path.
        if (
            (url.getPath().contains("..")) ||
            (url.getQuery() != null) ||
            (url.getRef() != null)
        )
        {
            return false;
        }
        
        final String host = url.getHost();
        
        // Only https is allowed for remote hosts. The host must equal the listed domain or end
        // with a dot plus that domain, so a longer name that merely ends in the same letters does
        // not match.
        if (
            url.getProtocol().equals("https") &&
            (host.equals("vuforia.com") || host.endsWith(".vuforia.com"))
        )
        {
            return true;
        }
        
        // File URLs must have no host and lie under the app cache directory or, as app-user
        // resources do, under the app files directory.
        return
            url.getProtocol().equals("file") &&
            url.getHost().isEmpty() &&
            (url
            .getPath()
            .startsWith(getApplicationContext().getCacheDir().toString()) ||
            url
            .getPath()
            .startsWith(getApplicationContext().getFilesDir().toString()));
    }
    
    public static boolean isUsingTabletUI(
            final Context context)
    {
        return context.getResources().getBoolean(R.bool.dp_use_tablet_ui);
    }
    
    /**
     * @param className Fully-qualified class name.
     * @param forClass Type to compare with loaded class.
     * @return The loaded class, or {@code null} if it is not allowed, could
     *  not be loaded, or is not compatible with the specified {@code forClass}.
     */
    public static <T> Class<T> loadClass(
            final String className,
            final Class<T> forClass)
    {
        if (
            (className == null) ||
            className.isEmpty() ||
            !isAllowed(className))
        {
            return null;
        }
        
        try
        {
            final Class result =
                Class.forName(className);
            
            // This ClassCastException is caught below, logged, and turned into null.
            if (!forClass.isAssignableFrom(result))
            {
                throw new ClassCastException(forClass.getName() + " is not assignable from " + className);
            }
            else
            {
                return result;
            }
        }
        catch (final Throwable e)
        {
            Log.e(
                LOG_TAG,
                "Failed to load class " + className,
                e);
            
            return null;
        }
    }
    
    /**
     * Logs processing of entire-length completion of InputStream read to
     * ByteArrayOutputStream. Factors out processing.
     * 
     * @param longDisplayName Resource identifier for logging purposes.
     * @param expectedSize Expected payload size in bytes.
     * @param baos The byte-array to read.
     */
    private static void logReadToByteArrayOutputStreamCompletion(
            final String longDisplayName,
            final long expectedSize,
            final ByteArrayOutputStream baos)
    {
        // Negative sizes mean unknown and are not compared.
        if (
            (expectedSize >= 0) &&
            (expectedSize != baos.size()))
        {
            Log.w(
                LOG_TAG,
                "Specified content length " +
                expectedSize +
                " differs from actual, " +
                baos.size() +
                ", for " +
                longDisplayName);
        }
        
        Log.d(
            LOG_TAG,
            "Loaded " + baos.size() + " bytes from " + longDisplayName);
    }
    
    /**
     * Records the application context for later use by
     * {@link #getApplicationContext()}.
     * 
     * @param context Any context of the application.
     */
    static void recordApplicationContext(
            final Context context)
    {
        // Keeps only the application context, so no Activity passed in is retained.
        applicationContext = context.getApplicationContext();
    }
    
    public static Drawable newTransparentPlaceholderDrawable(
            final int width,
            final int height)
    {
        return new TransparentPlaceholderDrawable(width, height);
    }
    
    /**
     * @param urlAsString URL external form.
     * @param headerProvider Optional HTTP-headers provider.
     * @param cancelToken Cancellation token.
     * @param uc Optional consumer for opened URL connections.
     * @return The opened URL connection, or {@code null} if the URL is not allowed.
     * @throws IOException If an I/O error occurs.
     * @throws InterruptedException If the thread has been interrupted, for example, by {@link Thread#interrupt()}.
     * @throws ExecutionException If the header-provider computation failed.
     */
    @SuppressWarnings({ "PMD.UseTryWithResources" })
    protected static URLConnection openConnection(
            String urlAsString,
            final HttpHeaderProvider.Intf headerProvider,
            final CancellationToken cancelToken,
            final URLConnectionConsumer uc)
    throws
        IOException,
        InterruptedException,
        ExecutionException
    {
        // fixURL runs before the allow check, so file URLs with a non-empty query or fragment have
        // it removed rather than being rejected.
        URL url =
            fixURL(
                new URL(urlAsString));
        
        if (!isUrlAllowed(url))
        {
            Log.e(LOG_TAG, "Input URL not valid: " + urlAsString);
            return null;
        }
        
        Log.d(LOG_TAG, "Opening connection to " + urlAsString + " ...");
        
        int redirectCount = 0;
        
        while (true)
        {
            CancellationToken.check(cancelToken);
            
            final URLConnection result = url.openConnection();
            
            // Redirect following is switched off here, so each hop returns to this loop and is
            // checked again against isUrlAllowed and the protocol rule below.
            adjustURLConnection(result);
            
            if (headerProvider != null)
            {
                // Fails fast on an already-interrupted thread, rather than starting a header
                // computation that the blocking get() below would abandon.
                if (Thread.interrupted()) // Clear interruption status; throw InterruptedException.
                {
                    throw new InterruptedException();
                }

                // Headers are requested for every hop, using the URL of that hop.
                final CompletableFuture<StringMap>
                headerProviderFuture =
                    headerProvider
                        .call(urlAsString)
                        .cancelOnCancellationOf(cancelToken)
                        .toCompletableFuture();

                final StringMap headers;

                // The rethrow keeps the checked type, either InterruptedException or
                // ExecutionException, that get() raised.
                try
                {
                    headers = headerProviderFuture.get();
                }
                catch (final Throwable e)
                {
                    // Don't leave the header computation running.
                    headerProviderFuture.cancel(true);
                    
                    throw e;
                }

                if (headers != null)
                {
                    for (final Map.Entry<String, String> headerAsEntry : headers.entrySet())
                    {
                        result.setRequestProperty(headerAsEntry.getKey(), headerAsEntry.getValue());
                    }
                }
            }
            
            // Runs after adjustURLConnection and before connecting, so the consumer can override
            // any default, such as the redirect flag or cache headers.
            if (uc != null)
            {
                uc.accept(result);
            }
            
            if (!(result instanceof HttpURLConnection))
            {
                result.connect();
                
                Log.d(LOG_TAG, "Connection opened to " + urlAsString);
                
                return result;
            }
            
            final HttpURLConnection conn = (HttpURLConnection) result;
            
            // This call sends the request. Any non-redirect status, including errors, is returned
            // as is, and callers decide through throwOnNonSuccessResponse.
            final int responseCode = conn.getResponseCode();
            
            Log.d(LOG_TAG, "Received response code " + responseCode + " for " + urlAsString);
            
            if (!isRedirectResponseCode(responseCode))
            {
                return result;
            }
            
            final String redirectLocation =
                result.getHeaderField("Location");
            
            // A 3xx without a Location is returned unchanged, and throwOnNonSuccessResponse then
            // rejects it as 300 or above.
            if (
                (redirectLocation == null) ||
                redirectLocation.isEmpty())
            {
                return result;
            }
            
            // At most 20 hops are followed. The 21st redirect response is handed back unchanged.
            if (redirectCount >= MAX_REDIRECTS)
            {
                Log.w(
                        LOG_TAG,
                        String
                            .format(
                                "Maximum redirect count reached on response to %s; returning current connection",
                                urlAsString));
                
                return result;
            }
            
            final URL redirectUrl;
            
            // Location must be an absolute URL. A relative one fails to parse, and the redirect
            // response is returned as is.
            try
            {
                redirectUrl = new URL(redirectLocation);
            }
            catch (final MalformedURLException e)
            {
                Log.e(
                    LOG_TAG,
                    "Redirect location (" + redirectLocation + ")" +
                    " returned by " + urlAsString + " is invalid; returning current connection",
                    e);
                
                return result;
            }
            
            final String redirectProtocol = redirectUrl.getProtocol();
            final String protocol = url.getProtocol();
            
            // Only a change from http to https is followed. Every other protocol change stops
            // here.
            if (!Objects.equals(protocol, redirectProtocol))
            {
                // Only an http to https cross-protocol redirect is followed.
                if (!"http".equals(protocol) || !"https".equals(redirectProtocol))
                {
                    Log.w(
                        LOG_TAG,
                        String
                        .format(
                            "Inappropriate cross-protocol redirect from %s to %s; returning current connection",
                            urlAsString,
                            redirectLocation));
                    
                    return result;
                }
            }
            else if (conn.getInstanceFollowRedirects())
            {
                Log.w(LOG_TAG, "Connection set to follow redirects but still returned a normal redirect!");
            }
            
            if (!isUrlAllowed(redirectUrl))
            {
                Log.w(
                    LOG_TAG,
                    String
                    .format(
                        "Redirect from %s to %s is not allowed; returning current connection",
                        urlAsString,
                        redirectLocation));
                
                return result;
            }
            
            Log.d(LOG_TAG, "Redirecting to " + redirectLocation + " ...");
            
            ++redirectCount;
            
            // The next iteration logs, fetches headers and checks cancellation for the new
            // location.
            urlAsString = redirectLocation;
            
            url = redirectUrl;
        }
    }
    
    /**
     * Reads specified input stream into a byte array.
     * 
     * @param longDisplayName Name for logging.
     * @param is The input stream to read.
     * @param expectedSize Expected payload size in bytes.
     * @param cancelToken Cancellation token.
     * @return The input stream as a byte array.
     * @throws IOException If an I/O error occurs.
     */
    public static byte[] readAsByteArray(
            final String longDisplayName,
            final InputStream is,
            final long expectedSize,
            final CancellationToken cancelToken)
    throws
        IOException
    {
        return
            readToByteArrayOutputStream(longDisplayName, is, expectedSize, cancelToken)
                .getByteArrayAvoidingUnnecessaryCopy();
    }
    
    /**
     * Reads the specified input stream as a UTF-8 String.
     * 
     * @param longDisplayName Name for logging.
     * @param is The input stream to read.
     * @param expectedSize Expected payload size in bytes.
     * @param cancelToken Cancellation token.
     * @return The input stream as a UTF-8 String.
     * @throws IOException If an I/O error occurs.
     */
    public static String readAsUtf8String(
            final String longDisplayName,
            final InputStream is,
            final long expectedSize,
            final CancellationToken cancelToken)
    throws
        IOException
    {
        return
            readToByteArrayOutputStream(longDisplayName, is, expectedSize, cancelToken)
                .toString("UTF-8");
    }
    
    /**
     * @param longDisplayName Name for logging.
     * @param is The input stream to read.
     * @param expectedSize Expected payload size in bytes.
     * @param cancelToken Cancellation token.
     * @throws IOException If an I/O error occurs.
     */
    private static ExtendedByteArrayOutputStream
    readToByteArrayOutputStream(
            final String longDisplayName,
            final InputStream is,
            final long expectedSize,
            final CancellationToken cancelToken)
    throws
        IOException
    {
        // The content length is a long, but a byte array is indexed by int, so anything above
        // Integer.MAX_VALUE cannot be buffered.
        if (expectedSize > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("Content too long for byte array: " + expectedSize);
        }
        
        final ExtendedByteArrayOutputStream baos;
        
        if (expectedSize > 0)
        {
            // A positive expected size pre-sizes the buffer exactly. If the stream delivers that
            // many bytes and then ends, the internal buffer is handed back with no copy.
            baos = new ExtendedByteArrayOutputStream((int) expectedSize);

            // Fill the pre-sized buffer, then check for any data beyond it.
            baos.readDirectlyIntoExistingBuffer(is, cancelToken);
            
            // Probes one byte past the expected size to find streams longer than their declared
            // length. A stream shorter than declared leaves the buffer partly filled, and
            // toByteArray then returns a trimmed copy.
            int i = is.read();
            
            if (i == -1)
            {
                logReadToByteArrayOutputStreamCompletion(longDisplayName, expectedSize, baos);
                return baos;
            }
            
            // Writing the probe byte grows the buffer, and the chunk loop below reads the rest.
            // The size-mismatch warning is then logged.
            baos.write(i);
        }
        else
        {
            // An expected size of 0 or -1 (unknown, as getContentLength reports) starts with 32768
            // bytes and grows as needed.
            baos = new ExtendedByteArrayOutputStream(INITIAL_DEFAULT_BUFFER_SIZE);
        }
        
        CancellationToken.check(cancelToken);
        
        final byte[] buff = new byte[READ_CHUNK_SIZE];
        
        int len;
        
        while ((len = is.read(buff)) != -1)
        {
            CancellationToken.check(cancelToken);
            
            baos.write(buff, 0, len);
        }
        
        logReadToByteArrayOutputStreamCompletion(longDisplayName, expectedSize, baos);
        
        return baos;
    }
    
    /**
     * Hides the system bars in sticky immersive mode.
     * 
     * @param act The activity.
     * @return The old system-UI bit flags.
     */
    public static int enterImmersiveMode(
            final Activity act)
    {
        return setSystemUiVisibility(
            act,
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    
    private static URL fixURL(
            URL url)
    throws
    MalformedURLException
    {
        // Only file URLs are rewritten. Redirect targets are not passed through here.
        if ("file".equals(url.getProtocol()))
        {
            if (
                (
                    (url.getQuery() != null) &&
                    !url.getQuery().isEmpty()
                ) ||
                (
                    (url.getRef() != null) &&
                    !url.getRef().isEmpty()
                )
            )
            {
                // Strip query and fragment from file URLs.
                url =
                    new URL(
                            url.getProtocol(),
                            url.getHost(),
                            url.getPath());
            }
        }
        
        return url;
    }
    
    public static void removeNetworkOfflineListener(
            final NetworkOfflineListener networkOfflineListener)
    {
        networkOfflineListeners.remove(networkOfflineListener);
    }
    
    private static Bitmap reorientBitmap(
            final String longDisplayName,
            final int orientation,
            Bitmap result)
    {
        // Skip:
        // ORIENTATION_UNDEFINED
        // ORIENTATION_NORMAL
        if (
            (orientation == ExifInterface.ORIENTATION_NORMAL) ||
            (orientation == ExifInterface.ORIENTATION_UNDEFINED))
        {
            return result;
        }
        
        Log.d(LOG_TAG, "Reorienting bitmap " + longDisplayName + " ...");
        
        final Matrix matrix = new Matrix();
        
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
            {
                matrix.setScale(-1, 1);
                
                break;
            }
            
            case ExifInterface.ORIENTATION_ROTATE_180:
            {
                matrix.setRotate(180);
                
                break;
            }
            
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
            {
                // A half turn followed by a horizontal mirror equals a vertical flip.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                
                break;
            }
            
            case ExifInterface.ORIENTATION_TRANSPOSE:
            {
                // A quarter turn followed by a mirror gives the transpose, swapping width and
                // height.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);

                break;
            }
            
            case ExifInterface.ORIENTATION_ROTATE_90:
            {
                matrix.setRotate(90);
                
                break;
            }
            
            case ExifInterface.ORIENTATION_TRANSVERSE:
            {
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);

                break;
            }
            
            case ExifInterface.ORIENTATION_ROTATE_270:
            {
                matrix.setRotate(-90);
                
                break;
            }
            
            default:
            {
                return result;
            }
        }
        
        try
        {
            final Bitmap bmRotated =
                Bitmap.createBitmap(
                        result,
                        0,
                        0,
                        result.getWidth(),
                        result.getHeight(),
                        matrix,
                        true);
            
            // The source is recycled only after the copy succeeds. The caller must not use the
            // bitmap it passed in once this returns a different one.
            result.recycle();
            
            result = bmRotated;
            
            Log.d(LOG_TAG, "Bitmap reoriented " + longDisplayName);
        }
        catch (final OutOfMemoryError e)
        {
            Log.e(
                LOG_TAG,
                "Exception while doing EXIF Bitmap rotation operation for " + longDisplayName,
                e);
        }
        
        return result;
    }
    
    private final static int READ_CHUNK_SIZE = 8192; // bytes
    
    /**
     * Records the bitmap info for the bitmap if it was down-sampled.
     * 
     * @param b The bitmap to decorate
     * @param bitmapInfo The bitmap info
     */
    public static void setBitmapInfo(
            final Bitmap b,
            final BitmapInfo bitmapInfo)
    {
        // The map holds bitmaps weakly, so an entry vanishes once its bitmap is garbage-collected.
        if (bitmapInfo.inSampleSize > 1)
        {
            bitmapInfoMap.put(b, bitmapInfo);
        }
    }
    
    public static void setFakeOnRealWearDevice(
            final boolean b)
    {
        fakeOnRealWearDevice = b;
    }
    
    public static void setForceRefresh(
            final URLConnection connection)
    {
        connection.setRequestProperty("Cache-Control", "max-age=0");
    }
    
    private static void adjustURLConnection(
            final URLConnection conn)
    {
        conn.setUseCaches(true);
        
        // Reads userAgent on each call, so a later setUserAgentAddOn affects only connections
        // opened afterwards.
        conn.setRequestProperty("User-Agent", userAgent);
        
        // Because Accept-Encoding is set explicitly, HttpURLConnection will not decompress the
        // body itself. wrapInputStreamAsNeeded does that.
        conn
            .addRequestProperty(
                "Accept-Encoding",
                "gzip");
        
        if (conn instanceof HttpURLConnection)
        {
            ((HttpURLConnection) conn).setInstanceFollowRedirects(false);
        }
        
        // 30 days is 2592000 seconds of acceptable staleness for cached responses.
        if (offlineMode.get())
        {
            // Accept stale cached responses while offline.
            conn.addRequestProperty(
                "Cache-Control",
                "max-stale=" + TimeUnit.DAYS.toSeconds(30));
        }
    }
    
    /**
     * @param offlineModeIsEnabled Whether offline mode is enabled.
     */
    public static void setOfflineMode(
            final boolean offlineModeIsEnabled)
    {
        Log.d(LOG_TAG, "setOfflineMode(" + offlineModeIsEnabled + ") called");
        
        offlineMode.set(offlineModeIsEnabled);
    }
    
    public static void addNetworkOfflineListener(
            final NetworkOfflineListener networkOfflineListener)
    {
        // Read without the lock, so this warning is advisory only. The listener is added either
        // way.
        if (offlineModeManager == null)
        {
            Log.w(LOG_TAG, "addNetworkOfflineListener called prior to calling enableOfflineModeManagement");
        }
        
        networkOfflineListeners.add(networkOfflineListener);
    }
    
    /**
     * <p>
     * <b>Note</b>: It's OK for a host-code consumer to call this method
     * repetitively as no actual changes (including superfluous notifications)
     * are made after initial invocation.
     * </p>
     * 
     * @param context Application context.
     */
    public static void enableOfflineModeManagement(
            final Context context)
    {
        synchronized (offlineModeManagerLock)
        {
            // Only the first call registers a receiver, and only its context is used. Later calls
            // do nothing, under the lock, so no second receiver is ever registered.
            if (offlineModeManager == null)
            {
                final Context appContext =
                    context.getApplicationContext();
                
                final OfflineModeManager manager =
                    new OfflineModeManager(appContext);
                
                // Registers on the application context, so the receiver is not tied to the
                // lifetime of any Activity passed in.
                appContext
                    .registerReceiver(
                        manager,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                
                offlineModeManager = manager;
            }
        }
    }
    
    private static final class OfflineModeManager
    extends
        BroadcastReceiver
    {
        private final ConnectivityManager networkConnectivityManager;
        
        OfflineModeManager(
                final Context context)
        {
            networkConnectivityManager =
                (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            // A manual setOfflineMode value is overwritten here and on every later connectivity
            // broadcast.
            updateOfflineMode(); // initialize based on current connected-ness
        }
        
        private void updateOfflineMode()
        {
            final NetworkInfo networkInfo =
                (networkConnectivityManager != null) ?
                    networkConnectivityManager.getActiveNetworkInfo() :
                    null;
            
            final boolean isConnected =
                (networkInfo != null) &&
                networkInfo.isConnectedOrConnecting();
            
            // offlineMode always ends equal to !isConnected. The swap succeeds, and so logs, only
            // when the stored value was stale. For example, when connected it expects true and
            // sets false.
            final boolean exchanged =
                offlineMode.compareAndSet(isConnected, !isConnected);
            
            if (exchanged)
            {
                Log.d(
                    LOG_TAG,
                    "updateOfflineMode: offlineMode is now " + offlineMode);
            }
            
            // TODO Only notify if there were a state change?
            for (final NetworkOfflineListener networkOfflineListener : networkOfflineListeners)
            {
                // Listeners are told on every update, even when nothing changed, including the
                // first update made from the constructor. The argument is true when connected, the
                // opposite of offlineMode.
                networkOfflineListener.onChange(isConnected);
            }
        }

        @Override
        public void onReceive(
                final Context context,
                final Intent intent)
        {
            // Broadcasts without extras are ignored and do not update the offline state.
            if (
                (intent != null) &&
                (intent.getExtras() != null))
            {
                updateOfflineMode();
            }
        }
    }
    
    public static int setSystemUiVisibility(
            final Activity act,
            final int flags)
    {
        final View decorView =
            act.getWindow().getDecorView();
        
        // The previous flags are returned so the caller can restore them later.
        final int result =
            decorView.getSystemUiVisibility();
        
        // Keep in sync with listener too
        decorView.setSystemUiVisibility(flags);
        
        // Replaces any earlier listener on the decor view. Whenever the system changes visibility,
        // for example by showing bars after a swipe, the same flags are reapplied.
        decorView.setOnSystemUiVisibilityChangeListener((visibility) ->
        {
            decorView.setSystemUiVisibility(flags);
        });
        
        return result;
    }
    
    public static String getUserAgent()
    {
        return userAgent;
    }
    
    public static void setUserAgentAddOn(
            final String userAgentAddOn)
    {
        // Null or empty restores the default agent. Otherwise exactly one space separates the
        // add-on, so "Foo/2" gives the default agent followed by " Foo/2".
        final String effectiveUserAgentAddOn =
            ((userAgentAddOn == null) || userAgentAddOn.isEmpty()) ?
                null :
                ' ' + userAgentAddOn;
        
        userAgent =
            (effectiveUserAgentAddOn == null) ?
                DEFAULT_AUGMENTED_USER_AGENT :
                DEFAULT_AUGMENTED_USER_AGENT +
                    (
                        effectiveUserAgentAddOn.startsWith(" ") ?
                            effectiveUserAgentAddOn :
                            " " + effectiveUserAgentAddOn);
        
        Log.d(
            LOG_TAG,
            "DP user agent is now: " + userAgent);
    }
    
    public static <T>
    Supplier<T>
    asSupplier(
            final Callable<T> callable)
    {
        return
            () ->
            {
                try
                {
                    // RuntimeExceptions and Errors pass through unwrapped. Checked exceptions are
                    // wrapped in CompletionException so they can leave a Supplier, and the
                    // original stays reachable as the cause for getHttpErrorCode and isCausedBy.
                    return callable.call();
                }
                catch (final RuntimeException | Error e)
                {
                    throw e;
                }
                catch (final Throwable e)
                {
                    throw new CompletionException(e);
                }
            };
    }
    
    /**
     * <p>
     * Displays the specified progress view until the specified future
     * completes, at which time {@link View#GONE} is established, unless the
     * view has meanwhile been tagged with another future.
     * </p>
     * 
     * @param activity Activity whose UI thread handles completion.
     * @param progressView The progress view.
     * @param future The future.
     */
    public static void showProgressView(
            final Activity activity,
            final View progressView,
            final CompletableFuture<?> future)
    {
        // A future that is already done never shows the view.
        if (future.isDone())
        {
            return;
        }
        
        // The tag records the newest future. Completion of an older future leaves the view visible
        // if a newer one has been tagged since.
        progressView.setTag(R.id.dp_progress_view_future, future);
        
        progressView.setVisibility(View.VISIBLE);
        
        future // concurrent processing of completion event
            .whenCompleteAsync(
                (x, e) ->
                {
                    // Compares by identity, and runs on the UI thread through runOnUiThread.
                    if (future == progressView.getTag(R.id.dp_progress_view_future))
                    {
                        progressView.setTag(R.id.dp_progress_view_future, null);
                        
                        progressView.setVisibility(View.GONE);
                    }
                },
                activity::runOnUiThread);
    }
    
    /**
     * @param conn The connection to check.
     * @return The same connection.
     * @throws IOException If an I/O error occurs, or an {@link HttpResponseException}
     *  for a non-2xx HTTP response.
     */
    public static URLConnection
    throwOnNonSuccessResponse(
            final URLConnection conn)
    throws
        IOException
    {
        if (conn instanceof HttpURLConnection)
        {
            final HttpURLConnection http = (HttpURLConnection) conn;

            final int responseCode = http.getResponseCode();
            
            // Only codes from 200 to 299 pass, so 3xx responses left by openConnection fail here.
            // Non-HTTP connections, and null, are returned unchanged.
            if (
                (responseCode < HttpURLConnection.HTTP_OK) ||
                (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE))
            {
                throw new HttpResponseException(http, responseCode);
            }
        }
        
        return conn;
    }
    
    /**
     * Wraps input stream when data indicates encoding
     * applied (e.g. Gzip).
     * 
     * @param conn HTTP response connection.
     * @param is
     *  Raw input stream. Caller responsible for closure.
     * @return
     *  New or same input stream.
     *  Caller responsibility to close.
     */
    private static InputStream wrapInputStreamAsNeeded(
            final URLConnection conn,
            final InputStream is)
    throws
        IOException
    {
        InputStream result = is;
        
        // The comparison ignores case. Decompression reads in 8192-byte chunks.
        if (
            "gzip".equalsIgnoreCase(conn.getContentEncoding()))
        {
            Log.v(LOG_TAG, "Response to " + conn.getURL() + " is gzipped; applying decompression");
            
            result = new GZIPInputStream(result, READ_CHUNK_SIZE);
        }
        
        return result;
    }
    
}
