/*
 * Inflates the main call screen into the player's non-modal container and seeds its LiveData from
 * the connection; setInitialUIState must run afterwards to attach click handlers and apply the
 * low-bandwidth layout. The atom keeps the LiveData and mIsLowBandwidthMode current on connection
 * changes, while video and flashlight requests go straight to the ConnectionService. Buttons that
 * exist only on RealWear are hidden on every other device.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.ConnectionService;
import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;

/**
 * The local call view: its main screen (the control bar, status icons, reticle and annotation
 * palette) in the player's non-modal container, and the controls of this client's video,
 * microphone and flashlight. The constructor only builds the screen; setInitialUIState wires it.
 */
class ChalkCallLocalViewController {
    final ChalkInSessionUIAtomAndroid mAtom;
    final ComponentActivity mActivity;
    /**
     * Seeded from the connection here, then overwritten by the atom's updateConnectionState on
     * each connection-changed event.
     */
    final MutableLiveData<Boolean> mIsMutedLiveData;
    final MutableLiveData<Boolean> mIsFlashActiveLiveData;
    final View mMainScreenLayout;
    final View reticleImageView;
    /**
     * Read by the atom to decide whether a connection change needs the layout switched.
     */
    boolean mIsLowBandwidthMode;
    private final ConnectionService mConnection;

    ChalkCallLocalViewController(ChalkInSessionUIAtomAndroid atom,
                                 ComponentActivity activity,
                                 Fragment fragment,
                                 View inSessionUIStateProvider,
                                 RuntimeServices runtimeServices) {
        mAtom = atom;
        mActivity = activity;
        mConnection = runtimeServices.getConnectionService();
        mIsLowBandwidthMode = mConnection.isLowBandwidthMode();
        mIsMutedLiveData = new MutableLiveData<>(mConnection.isMuted());
        mIsFlashActiveLiveData = new MutableLiveData<>(mConnection.isFlashlightOn());
        final ViewGroup nonModalContainer = inSessionUIStateProvider.findViewById(R.id.dalton_player_fragment_non_modal_2d_ui);
        // Inflated with attachToRoot false so the container supplies layout params, then added
        // explicitly so the reference points at the inflated screen itself.
        mMainScreenLayout = activity.getLayoutInflater().inflate(R.layout.dp_chalk_call_local_view, nonModalContainer, false);
        nonModalContainer.addView(mMainScreenLayout);
        reticleImageView = mMainScreenLayout.findViewById(R.id.reticle);
        // The thermal photo and menu buttons show only on RealWear devices and are removed from
        // layout elsewhere.
        final int realWearOnly = DPUtilities.isOnRealWearDevice() ? View.VISIBLE : View.GONE;
        mMainScreenLayout.findViewById(R.id.thermal_photo_button).setVisibility(realWearOnly);
        mMainScreenLayout.findViewById(R.id.menu_button).setVisibility(realWearOnly);
    }

    void setInitialUIState() {
        mMainScreenLayout.findViewById(R.id.end_session_button).setOnClickListener(v -> showEndCallConfirmationDialog());
        mMainScreenLayout.findViewById(R.id.participants_button).setOnClickListener(v -> mAtom.showParticipantList());
        final GridView palette = mMainScreenLayout.findViewById(R.id.color_palette);
        palette.setAdapter(new ChalkColorPaletteAdapter(mActivity, mAtom));
        palette.setOnItemClickListener(new ChalkColorPaletteAdapter.OnColorSelectedListener());
        // The colour button toggles the palette: visible becomes gone, and gone becomes visible.
        mMainScreenLayout.findViewById(R.id.color_button).setOnClickListener(
                v -> palette.setVisibility(palette.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // Runs last so a session that starts in low-bandwidth mode hides the controls that were
        // just wired.
        setLowBandwidthModeUI(mIsLowBandwidthMode);
    }

    /**
     * A slow link leaves only the state control bar on screen.
     */
    protected void setLowBandwidthModeUI(boolean enable) {
        // Stored before the layout change so the atom's next comparison sees the new mode.
        mIsLowBandwidthMode = enable;
        setStateControlBarOnlyModeEnabled(enable);
    }

    /**
     * Turning the mode off shows the participants and colour buttons again but leaves the palette
     * gone until the colour button is pressed.
     */
    void setStateControlBarOnlyModeEnabled(boolean enable) {
        final int controls = enable ? View.GONE : View.VISIBLE;
        mMainScreenLayout.findViewById(R.id.participants_button).setVisibility(controls);
        mMainScreenLayout.findViewById(R.id.color_button).setVisibility(controls);
        if (enable) {
            mMainScreenLayout.findViewById(R.id.color_palette).setVisibility(View.GONE);
        }
    }

    void runOnUiThread(Runnable action) {
        mActivity.runOnUiThread(action);
    }

    /** Ends the call, and the session with it, once the user confirms. */
    void showEndCallConfirmationDialog() {
        new AlertDialog.Builder(mActivity)
                .setMessage(R.string.dp_end_call_confirm)
                .setPositiveButton(R.string.dp_end_call, (dialog, which) -> mAtom.endCall())
                .setNegativeButton(R.string.dp_cancel, null)
                .show();
    }

    /**
     * Asks the connection each time; no LiveData mirrors video on this controller.
     */
    boolean isVideoEnabled() {
        return mConnection.isVideoEnabled();
    }

    void enableVideo(boolean enable) {
        mConnection.enableVideo(enable);
    }

    boolean isMute() {
        // Reads the LiveData rather than the connection, so it gives the last value set here or
        // copied in by the atom.
        return mIsMutedLiveData.getValue();
    }

    /** Mutes or unmutes this device's microphone. */
    void setMute(boolean mute) {
        mIsMutedLiveData.setValue(mute);
    }

    boolean isCameraFlashMode() {
        return mIsFlashActiveLiveData.getValue();
    }

    /** The engine's camera switches its torch, and everyone in the session is told. */
    void setCameraFlashModeAndBroadcastChange(boolean on) {
        // mIsFlashActiveLiveData isn't set here; it follows the connection when the atom refreshes
        // on a connection-changed event.
        mConnection.setFlashlightOn(on);
    }
}
