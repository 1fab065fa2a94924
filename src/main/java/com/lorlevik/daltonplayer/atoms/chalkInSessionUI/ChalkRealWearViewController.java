/*
 * Adapts the in-session call screen with a menu reachable by voice, a thermal photo button and a
 * status bar that can fade away, on top of ChalkCallLocalViewController. The constructor wires up
 * the menu UI, the thermal camera and the photo button. MenuStatusBarController only exists once
 * setInitialUIState has run, so earlier calls to setStateControlBarOnlyModeEnabled reach only the
 * base class and the reticle. The video, mute, flash and low bandwidth LiveData drive per-status
 * icons, the status group and, in control-bar-only mode, a delayed fade of the menu bar. A thermal
 * photo comes from RealWearThermalCamera as a Bitmap, is packed into RGB bytes and goes out as a
 * still frame through the connection service.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.ImageAssetType;
import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;

final class ChalkRealWearViewController extends ChalkCallLocalViewController {
    private static final String LOG_TAG = ChalkRealWearViewController.class.getSimpleName();

    /**
     * Mirrors the base class's low bandwidth flag as LiveData so the status bar can observe it; it
     * is seeded from mIsLowBandwidthMode and later written only through runOnUiThread.
     */
    private final MutableLiveData<Boolean> mLbmLiveData;

    private final RealWearInSessionMenuUI mMenuUI;

    /**
     * Null until setInitialUIState runs, which is why setStateControlBarOnlyModeEnabled checks it
     * before use.
     */
    private MenuStatusBarController mainMenuStatusBarController;

    private RealWearThermalCamera mThermalCamera;
    private Button mThermalPhotoButton;

    ChalkRealWearViewController(ChalkInSessionUIAtomAndroid atom,
                                ComponentActivity activity,
                                Fragment fragment,
                                View InSessionUIStateProvider,
                                RuntimeServices runtimeServices) {
        super(atom, activity, fragment, InSessionUIStateProvider, runtimeServices);
        Log.v(LOG_TAG, "Created instance");
        mLbmLiveData = new MutableLiveData<>(mIsLowBandwidthMode);

        // requireView throws IllegalStateException when the fragment has no view, so this
        // controller must be built after the fragment's view exists.
        View fragmentView = fragment.requireView();
        mMenuUI = new RealWearInSessionMenuUI(
                this,
                fragment,
                fragmentView.findViewById(R.id.dalton_player_fragment_atom_2d_modal_ui),
                fragmentView.findViewById(R.id.dalton_player_fragment_non_modal_2d_ui));

        mThermalCamera = new RealWearThermalCamera(activity);
        mThermalPhotoButton = fragmentView.findViewById(R.id.thermal_photo_button);
        mThermalPhotoButton.setOnClickListener(
                v -> onThermalPhotoButtonClicked(runtimeServices, v));
    }

    /**
     * Returns true at the first direct child that is VISIBLE. INVISIBLE and GONE children do not
     * count, and an empty layout yields false.
     */
    private static boolean hasVisibleChild(ViewGroup layout) {
        int childrenCount = layout.getChildCount();
        for (int i = 0; i < childrenCount; ++i) {
            View child = layout.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns video on before sending, then sends the photo as packed RGB, 3 bytes per pixel, with
     * its width and height; a 640x480 photo goes out as 921,600 bytes.
     */
    private static void sendThermalPhoto(RuntimeServices runtimeServices, Bitmap bitmap) {
        runtimeServices.getConnectionService().enableVideo(true);
        runtimeServices.getConnectionService().sendStillFrameImage(RealWearThermalCamera.toBytes(bitmap),
                bitmap.getWidth(), bitmap.getHeight(), ImageAssetType.STILL_FRAME_ANNOTATIONS);
    }

    /**
     * Returns a null Void so it fits the Function<Throwable, Void> that exceptionally expects; a
     * failure is only logged.
     */
    private static Void logError(Throwable throwable) {
        Log.e(LOG_TAG, throwable.toString());
        return null;
    }

    /**
     * Each click starts a new capture. Because exceptionally is chained after thenAccept, a
     * failure from takePhoto's future and an exception thrown inside sendThermalPhoto both end in
     * logError.
     */
    private void onThermalPhotoButtonClicked(RuntimeServices runtimeServices, View view) {
        mThermalCamera.takePhoto()
                .thenAccept((Bitmap bitmap) -> sendThermalPhoto(runtimeServices, bitmap))
                .exceptionally(throwable -> logError(throwable));
    }

    private void setLbmLiveDataValue(boolean value) {
        mLbmLiveData.setValue(value);
    }

    @Override
    void setInitialUIState() {
        super.setInitialUIState();
        // Built only after the base setup has run, from mMainScreenLayout and the menu UI; its
        // observers start updating icons as soon as it exists.
        this.mainMenuStatusBarController = new MenuStatusBarController(this.mMainScreenLayout, this.mMenuUI);
    }

    @Override
    protected void setLowBandwidthModeUI(boolean enable) {
        super.setLowBandwidthModeUI(enable);
        // MutableLiveData.setValue must run on the main thread, so the write is posted with
        // runOnUiThread; the observer then toggles the low bandwidth icon.
        runOnUiThread(() -> setLbmLiveDataValue(enable));
    }

    @Override
    void setStateControlBarOnlyModeEnabled(boolean enable) {
        super.setStateControlBarOnlyModeEnabled(enable);
        if (this.mainMenuStatusBarController != null) {
            this.mainMenuStatusBarController.changeStateControlBarOnlyModeState(enable);
        }
        // The reticle is hidden whenever only the state control bar is shown.
        this.reticleImageView.setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    private final class MenuStatusBarController {
        private final View statusMenuBar;
        private final View transparentMenuButton;
        private final View leaveButton;
        private final View transparentLeaveButton;
        private final ViewGroup statusLayout;
        private final View statusGroup;
        /**
         * Holds the latest fade; cancelStatusMenuBarAnimation cancels it and clears it.
         */
        private ViewPropertyAnimator statusMenuBarAnimator;

        /**
         * Set only by changeStateControlBarOnlyModeState; while it is false,
         * showAndFadeOutStatusMenuBar does nothing.
         */
        private boolean stateControlBarOnlyModeEnabled;

        private void cancelStatusMenuBarAnimation() {
            if (statusMenuBarAnimator != null) {
                statusMenuBarAnimator.cancel();
                statusMenuBarAnimator = null;
            }
            statusMenuBar.setAlpha(1f);
            statusMenuBar.setVisibility(View.VISIBLE);
            transparentMenuButton.setVisibility(View.INVISIBLE);
        }

        MenuStatusBarController(View mainScreenViewFacade, RealWearInSessionMenuUI menuUI) {
            // Invisible 1x1 stand-ins for the menu and leave buttons keep their
            // voice commands reachable while the visible buttons are hidden.

            View menuButton = mainScreenViewFacade.findViewById(R.id.menu_button);

            View.OnClickListener showMenuListener = v -> menuUI.show();
            menuButton.setOnClickListener(showMenuListener);
            leaveButton = mainScreenViewFacade.findViewById(R.id.end_session_button);
            statusMenuBar = mainScreenViewFacade.findViewById(R.id.menu_bar_layout);

            FrameLayout transparentButtonBar = new FrameLayout(mActivity);
            RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            transparentButtonBar.setLayoutParams(frameLayoutParams);
            ((ViewGroup) mainScreenViewFacade).addView(transparentButtonBar);

            transparentLeaveButton = new View(mActivity);
            transparentLeaveButton.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
            transparentLeaveButton.setOnClickListener(
                    (v) -> ChalkRealWearViewController.this.showEndCallConfirmationDialog());
            // Copies the real button's content description and appends a suffix; a null
            // description becomes the text "null" through string concatenation.
            transparentLeaveButton.setContentDescription(leaveButton.getContentDescription() + "|hf_no_overlay");
            transparentButtonBar.addView(transparentLeaveButton);
            // Starts INVISIBLE rather than GONE. changeStateControlBarOnlyModeState makes it
            // VISIBLE while the real leave button is GONE.
            transparentLeaveButton.setVisibility(View.INVISIBLE);

            transparentMenuButton = new View(mActivity);
            transparentMenuButton.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
            transparentMenuButton.setOnClickListener(showMenuListener);
            transparentMenuButton.setContentDescription(menuButton.getContentDescription() + "|hf_no_overlay");
            transparentButtonBar.addView(transparentMenuButton);
            // Becomes VISIBLE only in the fade's end action, once the menu bar is gone.
            transparentMenuButton.setVisibility(View.INVISIBLE);

            RealWearInSessionMenuUI.addAllTransparentCommandButtons(ChalkRealWearViewController.this, transparentButtonBar);

            statusLayout = mainScreenViewFacade.findViewById(R.id.status_icons);
            statusGroup = mainScreenViewFacade.findViewById(R.id.status_icons_group);

            View videoOffIcon = mainScreenViewFacade.findViewById(R.id.status_video_off);
            // observeForever is not tied to a lifecycle and delivers any value the LiveData
            // already holds straight away, so the icons match the current state right after
            // construction.
            mAtom.mVideoEnabledLiveData.observeForever(
                    (Boolean videoEnabled) -> onVideoEnabledChanged(videoOffIcon, videoEnabled));
            View mutedIcon = mainScreenViewFacade.findViewById(R.id.status_mic_off);
            mIsMutedLiveData.observeForever(
                    (Boolean isMuted) -> onMicMutedChanged(mutedIcon, isMuted));

            View LowBandModeIcon = mainScreenViewFacade.findViewById(R.id.status_lbm_mode);
            mLbmLiveData.observeForever((Boolean inLbmMode) -> onLbmModeChanged(LowBandModeIcon, inLbmMode));
            View flashOnIcon = mainScreenViewFacade.findViewById(R.id.status_flashlight_on);
            mIsFlashActiveLiveData.observeForever(
                    (Boolean isFlashActive) -> onFlashActiveChanged(flashOnIcon, isFlashActive));
        }

        /**
         * Each status handler sets its own icon, then recomputes the group and restarts the menu
         * bar fade.
         */
        private void onVideoEnabledChanged(View videoOffIcon, Boolean videoEnabled) {
            videoOffIcon.setVisibility(videoEnabled ? View.GONE : View.VISIBLE);
            updateOverallStatusBar();
        }

        private void onMicMutedChanged(View mutedStatus, Boolean isMuted) {
            mutedStatus.setVisibility(isMuted ? View.VISIBLE : View.GONE);
            updateOverallStatusBar();
        }

        private void onLbmModeChanged(View LbmStatus, Boolean isLbmModeOn) {
            LbmStatus.setVisibility(isLbmModeOn ? View.VISIBLE : View.GONE);
            updateOverallStatusBar();
        }

        private void onFlashActiveChanged(View flashOnStatus, Boolean isFlashOn) {
            flashOnStatus.setVisibility(isFlashOn ? View.VISIBLE : View.GONE);
            updateOverallStatusBar();
        }

        private void showAndFadeOutStatusMenuBar() {
            if (!this.stateControlBarOnlyModeEnabled)
                return;
            cancelStatusMenuBarAnimation();
            statusMenuBarAnimator = statusMenuBar.animate().setStartDelay(3000).alpha(0f).setDuration(300).withEndAction(() -> {
                transparentMenuButton.setVisibility(View.VISIBLE);
                statusMenuBar.setVisibility(View.GONE);
            });
            statusMenuBarAnimator.start();
        }

        private void updateOverallStatusBar() {
            // The group shows if at least one icon in statusLayout is VISIBLE; for example, the
            // mic-off icon alone is enough.
            boolean shouldShow = ChalkRealWearViewController.hasVisibleChild(statusLayout);
            statusGroup.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            // Only show the status bar when there is an existing status
            showAndFadeOutStatusMenuBar();
        }

        void changeStateControlBarOnlyModeState(boolean onBandwidthModeState) {
            this.stateControlBarOnlyModeEnabled = onBandwidthModeState;
            this.leaveButton.setVisibility(onBandwidthModeState ? View.GONE : View.VISIBLE);
            this.transparentLeaveButton.setVisibility(onBandwidthModeState ? View.VISIBLE : View.INVISIBLE);
            if (onBandwidthModeState) {
                showAndFadeOutStatusMenuBar();
            } else {
                cancelStatusMenuBarAnimation();
            }
        }
    }
}
