/*
 * Builds the in-session UI when the player creates the atom: the colour comes from the
 * chalk_client_color parameter, the device picks the view controller, and a subscription to the
 * session's connection-changed event copies the connection's state into the LiveData fields on the
 * UI thread. shutdown closes the participant list and reports the session's state, including the
 * current colour in the form the constructor reads back.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.atomSDK.ConnectionService;
import com.lorlevik.daltonplayer.atomSDK.PubSubEventReceiverCallback;
import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.AtomWithParticipantList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-session UI atom: the local call view (the RealWear one on a RealWear device) and the
 * participant list, kept in step with this client's connection; it ends the call, and gives the
 * session's state when the session ends.
 */
public class ChalkInSessionUIAtomAndroid extends ChalkInSessionUIAtom implements DaltonPlayerActivity.Atom {
    /**
     * Video state lives here, while the mute and flash LiveData live on the view controller.
     */
    final MutableLiveData<Boolean> mVideoEnabledLiveData;
    private final DaltonPlayerActivity mPlayer;
    private final RuntimeServices mRuntimeServices;
    private final ConnectionService mConnection;
    private final AtomWithParticipantList mParticipantList;
    private final ChalkCallLocalViewController mViewController;

    public ChalkInSessionUIAtomAndroid(DaltonPlayerActivity player, RuntimeServices runtimeServices) {
        super(runtimeServices.getEnvParameter("chalk_client_color", ""));
        mPlayer = player;
        mRuntimeServices = runtimeServices;
        mConnection = runtimeServices.getConnectionService();
        mVideoEnabledLiveData = new MutableLiveData<>(mConnection.isVideoEnabled());
        mParticipantList = new AtomWithParticipantList(runtimeServices);
        final Fragment fragment = runtimeServices.getPlatform2DUIService().getPlatform2DUIRootComponent();
        // Both controllers share one constructor signature and are stored as the base type, so the
        // rest of the atom never checks the device again.
        mViewController = DPUtilities.isOnRealWearDevice()
                ? new ChalkRealWearViewController(this, player, fragment, fragment.requireView(), runtimeServices)
                : new ChalkCallLocalViewController(this, player, fragment, fragment.requireView(), runtimeServices);
        // Click handlers and the starting low-bandwidth layout are applied only here, once the
        // controller exists.
        mViewController.setInitialUIState();
        mParticipantList.initializeParticipantListView();
        // The update is posted to the UI thread because LiveData.setValue throws off the main
        // thread.
        runtimeServices.getPubSubService().subscribeToSpecificEvent(
                PubSubEventReceiverCallback.fromIntf(event -> player.runOnUiThread(this::updateConnectionState)),
                ConnectionService.kSessionPublisher, ConnectionService.kConnectionChangedEvent);
    }

    private void updateConnectionState() {
        mVideoEnabledLiveData.setValue(mConnection.isVideoEnabled());
        mViewController.mIsMutedLiveData.setValue(mConnection.isMuted());
        mViewController.mIsFlashActiveLiveData.setValue(mConnection.isFlashlightOn());
        // The layout changes only when the mode flips, not on every connection event.
        if (mConnection.isLowBandwidthMode() != mViewController.mIsLowBandwidthMode) {
            mViewController.setLowBandwidthModeUI(mConnection.isLowBandwidthMode());
        }
    }

    /** Tells the session whether this client's microphone is muted. */
    void updateMuteStatus(boolean muted) {
        mConnection.setMuted(muted);
    }

    void showParticipantList() {
        mParticipantList.setParticipantListVisibility(true);
    }

    void endCall() {
        mPlayer.endSession();
    }

    private static String yesNo(boolean value) {
        return value ? "YES" : "NO";
    }

    @Override
    public JSONObject shutdown() throws JSONException {
        mParticipantList.shutdown();
        return new JSONObject()
                .put("CAMERA_ALLOW", yesNo(mPlayer.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))
                .put("EVAL_TIME_UP", yesNo(mConnection.isEvaluationTimeUp()))
                .put("SESSION_ID", mConnection.getSessionId())
                .put("SHOULD_SHOW_SESSION_RATING", yesNo(mParticipantList.getAdmittedParticipantInfo().size() > 1))
                .put("DEMO_SESSION", yesNo("Demo".equals(mRuntimeServices.getEnvParameter("chalk_session_room_type", ""))))
                .put("CONNECTION_BROKEN", yesNo(mConnection.isConnectionBroken()))
                .put("chalk_undo_tooltip_dismissed", mRuntimeServices.getEnvParameter("chalk_undo_tooltip_dismissed", "false"))
                .put("chalk_client_color", String.format("#%08X", convertAtomSDKColorToARGB(getMyColor())));
    }
}
