/*
 * Loads images into ImageViews through one DPImageManager built in the constructor, which shares
 * the activity, cancellation token and header provider across requests. The plain setter forms
 * hand the view, uri and size bounds to the manager and pass its result to the progress helper.
 * The callback form fetches the bitmap itself on the async executor, then sets it and calls the
 * listener on the main executor. Every method passes the same token.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser.systemWrappers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorlevik.daltonplayer.DPImageManager;
import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.atomSDK.CancellationToken;
import com.lorlevik.daltonplayer.atomSDK.HttpHeaderProvider;

import java.util.concurrent.Executor;

import java9.util.concurrent.CompletableFuture;

public class ImageAssetDisplayHandler {

    private final String LOG_TAG = ImageAssetDisplayHandler.class.getSimpleName();

    private final Activity mActivity;
    private final CancellationToken mCancellationToken;
    private final HttpHeaderProvider.Intf mHeaderProvider;
    private final Executor mMainExecutor;
    private final Executor mAsyncExecutor;

    private final DPImageManager mDPImageManager;

    /**
     * Integer.MAX_VALUE for both bounds is what this class uses wherever no target size is given,
     * as in the callback and cancel paths.
     */
    public void setImageUriToView(String uri, ImageView imageView, View progressBar){
        setImageUriToView(uri, imageView, progressBar, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void setImageUriToView(String uri, ImageView imageView, View progressBar, int imageWidth, int imageHeight){
        DPUtilities.showProgressView(mActivity, progressBar, mDPImageManager.setImage(imageView, uri, imageWidth, imageHeight, false,  mCancellationToken));
    }

    public ImageAssetDisplayHandler(Activity activity, CancellationToken cancellationToken, Executor mainExecutor, Executor asyncExecutor, HttpHeaderProvider.Intf headerProvider){
        mActivity = activity;
        mCancellationToken = cancellationToken;
        mHeaderProvider = headerProvider;
        mMainExecutor = mainExecutor;
        mAsyncExecutor = asyncExecutor;

        mDPImageManager = new DPImageManager(activity, true, asyncExecutor, headerProvider, false, null, null);
    }

    /**
     * Reuses the load call on the same view with a null uri and the shared token; the adapter
     * calls this when a row is recycled.
     */
    public void cancelCurrentLoadOperation(ImageView imageView){
        mDPImageManager.setImage(imageView, null, Integer.MAX_VALUE, Integer.MAX_VALUE, false, mCancellationToken);
    }

    /**
     * Loads a bitmap from the provided URI as an asynchronous operation, shows it in the image view
     * and then passes it to the listener specified. A load failure is logged.
     *
     * @param uri        Uri of image to be loaded.
     * @param operations Listener that receives the loaded bitmap.
     */
    public CompletableFuture setImageUriToViewWithBitmapCallback(String uri, ImageView imageView, View progressBar, LoadedBitmapListener operations) {
        CompletableFuture<Bitmap> loadOperation = CompletableFuture.<Bitmap>supplyAsync(
            DPUtilities.asSupplier(() -> DPUtilities.getBitmap(mActivity, Uri.parse(uri), Integer.MAX_VALUE, Integer.MAX_VALUE, false, mHeaderProvider, mCancellationToken, DPUtilities::setForceRefresh)),
                                                       mAsyncExecutor);
        // This stage only logs, and its null result is discarded because the next stage is chained
        // on loadOperation. After a failure the view and listener are not called, and the returned
        // future completes exceptionally.
        loadOperation.exceptionally((throwable) -> {
            Log.e(LOG_TAG, "Unable to load bitmap at: " + uri);
            throwable.printStackTrace();
            return null;
        });
        // Runs on the main executor because it touches the ImageView.
        CompletableFuture<Void> chainedLoadOperation = loadOperation.thenAcceptAsync((bitmap) -> {
            imageView.setImageBitmap(bitmap);
            operations.onResult(bitmap);
        }, mMainExecutor);
        DPUtilities.showProgressView(mActivity, progressBar, chainedLoadOperation);
        return chainedLoadOperation;
    }
}
