/*
 * The constructor builds one of two view controllers: on RealWear, one that takes the session id
 * and reports its focused image straight to the connection; elsewhere, an inflated gallery backed
 * by a SessionDirectoryListObservable, plus a subscription that mirrors the session's draw mode.
 * Both paths subscribe to image-shared events, whose handler turns the engine's RGB888 buffer into
 * a Bitmap and routes it to the list or to the RealWear controller. Subscription ids collect in
 * one UintSet, and shutdown releases them before the views, the list and the shared cancellation
 * token.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.CancellationToken;
import com.lorlevik.daltonplayer.atomSDK.ConnectionService;
import com.lorlevik.daltonplayer.atomSDK.HttpHeaderProvider;
import com.lorlevik.daltonplayer.atomSDK.PubSubEventReceiverCallback;
import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;
import com.lorlevik.daltonplayer.atomSDK.UintSet;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.SessionDirectoryListObservable;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.systemWrappers.ImageAssetDisplayHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Executor;

/**
 * The image browser atom: it shows the images shared in the session as they arrive, in the
 * phone's gallery drawer or the RealWear gallery, follows the session's annotation of the
 * selected image (draw mode, send enabled), and hands the user's selection, send and redo to the
 * session.
 */
public class ImageAssetBrowserAndroid implements DaltonPlayerActivity.Atom {
    private final DaltonPlayerActivity mPlayer;
    private final RuntimeServices mRuntimeServices;
    private final ConnectionService mConnection;
    /**
     * Shared by the display handler or the RealWear controller so that shutdown can cancel their
     * pending work with one call.
     */
    private final CancellationToken mCancellationToken = CancellationToken.newInstance();
    /**
     * Owned here, so the native set is freed with this wrapper.
     */
    private final UintSet mSubscriptions = new UintSet();
    private final ImageAssetBrowserViewController mViewController;
    /**
     * Set only on the phone path; null marks the RealWear path in receiveImage and shutdown.
     */
    private SessionDirectoryListObservable mImageList;

    public ImageAssetBrowserAndroid(DaltonPlayerActivity player, RuntimeServices runtimeServices) {
        mPlayer = player;
        mRuntimeServices = runtimeServices;
        mConnection = runtimeServices.getConnectionService();
        final Fragment fragment = runtimeServices.getPlatform2DUIService().getPlatform2DUIRootComponent();
        final ViewGroup normalUI = fragment.requireView().findViewById(R.id.dalton_player_fragment_non_modal_2d_ui);
        final ViewGroup modalUI = fragment.requireView().findViewById(R.id.dalton_player_fragment_atom_2d_modal_ui);
        if (DPUtilities.isOnRealWearDevice()) {
            final ImageAssetBrowserViewControllerRealWearImpl realWear = new ImageAssetBrowserViewControllerRealWearImpl(player, fragment,
                    normalUI, modalUI, runtimeServices, mCancellationToken,
                    inDetail -> { }, focusedIndex -> mConnection.selectImage(((Long) focusedIndex).intValue()));
            realWear.setupForSession(mConnection.getSessionId());
            realWear.setVisible(true);
            mViewController = realWear;
        } else {
            final Executor mainExecutor = ContextCompat.getMainExecutor(player);
            // The list and the display handler each get both the main executor and the engine's
            // async executor, wrapped as a java.util.concurrent.Executor.
            final Executor asyncExecutor = runtimeServices.getSystemService().getAsyncThreadExecutor().toExecutor();
            final View container = player.getLayoutInflater().inflate(R.layout.dp_image_asset_browser, normalUI, false);
            normalUI.addView(container);
            mImageList = new SessionDirectoryListObservable(mainExecutor, asyncExecutor, runtimeServices.getResourceLoaderService());
            final ImageAssetBrowserViewControllerImpl phone = new ImageAssetBrowserViewControllerImpl(container, mImageList,
                    new ImageAssetDisplayHandler(player, mCancellationToken, mainExecutor, asyncExecutor,
                            HttpHeaderProvider.toIntf(runtimeServices.getResourceLoaderService().getHttpHeaderProvider())),
                    mainExecutor, new ImageAssetSelectionListener(this),
                    mConnection::sendAnnotation, mConnection::redoAnnotation, pauseVisible -> { });
            // The list is given the app's cache directory and this session's connect code.
            mImageList.setupSessionDirectory(player.getCacheDir(), mConnection.getConnectCode());
            // Draw mode drives both the annotation tools and the Send button, and the update is
            // posted to the UI thread because the callback touches views.
            mSubscriptions.add(runtimeServices.getPubSubService().subscribeToSpecificEvent(
                    PubSubEventReceiverCallback.fromIntf(event -> player.runOnUiThread(() -> {
                        phone.setDrawMode(mConnection.isDrawMode());
                        phone.setSendButtonEnabled(mConnection.isDrawMode());
                    })),
                    ConnectionService.kSessionPublisher, ConnectionService.kAnnotationChangedEvent));
            mViewController = phone;
        }
        mSubscriptions.add(runtimeServices.getPubSubService().subscribeToSpecificEvent(
                PubSubEventReceiverCallback.fromIntf(event -> receiveImage((int) event.getEvent_payload_uint())),
                ConnectionService.kSessionPublisher, ConnectionService.kImageSharedEvent));
    }

    private void receiveImage(int index) {
        // The conversion runs on the thread that delivers the event; only adding the bitmap is
        // posted to the UI thread.
        final Bitmap image = DPUtilities.convertRGB888BufferToBitmap(mConnection.getSharedImage(index),
                mConnection.getSharedImageWidth(index), mConnection.getSharedImageHeight(index));
        mPlayer.runOnUiThread(() -> {
            // Without a list this is the RealWear path, so the cast to the RealWear controller
            // holds.
            if (mImageList != null) {
                mImageList.addNewImageAsset(image, index);
            } else {
                ((ImageAssetBrowserViewControllerRealWearImpl) mViewController).receiveNewImageAsset(image, index);
            }
        });
    }

    /**
     * The user's selection: an image's index, or -1 for none. It reaches the session after the
     * browser's views have taken it, so the draw mode that the session answers with comes after them.
     */
    void uiSelectedImage(int index) {
        ContextCompat.getMainExecutor(mPlayer).execute(() -> mConnection.selectImage(index));
    }

    @Override
    public JSONObject shutdown() throws JSONException {
        // Unsubscribing first keeps image and annotation events from reaching views that are being
        // torn down.
        mRuntimeServices.getPubSubService().unsubscribe(mSubscriptions);
        mViewController.shutdown();
        mViewController.deinitialize();
        // Only the phone path has a list to stop.
        if (mImageList != null) {
            mImageList.stop();
            mImageList.deinitialize();
        }
        // Cancelled last, after the views and the list have stopped.
        mCancellationToken.cancel();
        // This atom reports no state, so the result is an empty object.
        return new JSONObject();
    }
}
