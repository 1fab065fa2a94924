/*
 * Builds an in-session menu that temporarily replaces the children of a modal container and shows
 * one horizontally scrolling card per ButtonType constant, for camera, microphone, flashlight and
 * volume. show() swaps the menu in, and dismiss() (reached from the close button or the back key)
 * swaps the previous children back. Attaching and detaching the menu view drives the setup and
 * teardown of the back callback, the lifecycle observer, the tilt sensors and the volume content
 * observer. Each ButtonType constant supplies its state as an int plus the resources, colors and
 * action for that state, and view holders rebind whenever that type's LiveData changes. On
 * RealWear devices, extra 1x1 pixel views carry voice command content descriptions that fire the
 * same actions.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.R;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Manages the RealWear in session menu.  This menu:
 * <ol>
 *     <li>Provides onscreen, touchable buttons for various actions:</li>
 *     <li>Enables and disables video.</li>
 *     <li>Enables and disables mic.</li>
 *     <li>Turn flashlight on and off.</li>
 *     <li>Volume up and down.</li>
 * </ol>
 *
 * On RealWear devices every onscreen button is also backed by a transparent command view which enables that
 * operation via voice command.
 */
final class RealWearInSessionMenuUI {
    /**
     * Evaluated once when the class loads; every RealWear-only branch below reads this constant,
     * including tilt scrolling, the hidden command views and the voice content descriptions.
     */
    private static final boolean isOnRealWearDevice = DPUtilities.isOnRealWearDevice();

    /**
     * Adapter view types: the volume card gets its own holder because it shows a level and its
     * holder sets no toggle click; every other card uses the normal holder.
     */
    private static final int NORMAL_BUTTON_VIEW_TYPE = 0;
    private static final int VOLUME_BUTTON_VIEW_TYPE = 1;

    private final ComponentActivity activity;
    private final LifecycleOwner viewLifecycleOwner;
    private final View nonModalUiContainer;
    private final ChalkRealWearViewController chalkViewController;
    private final ViewGroup modalUiContainer;
    private final LayoutInflater layoutInflater;
    /**
     * Inflated once and reused. It has no parent while hidden, which is how show() and dismiss()
     * tell whether the menu is visible.
     */
    private final ViewGroup menuUiView;
    /**
     * Null off RealWear devices; every use goes through enableTiltScrollController or
     * disableTiltScrollController, which both check for null.
     */
    private final TiltScrollController tiltScrollController;
    /**
     * The same instance is registered on attach and unregistered on detach, so the unregister call
     * finds it.
     */
    private final VolumeUpdater volumeUpdater = new VolumeUpdater();
    private final LifecycleObserver lifecycleObserver;

    private OnBackPressedCallback onBackPressedCallback;
    /**
     * True only while the sensors are requested; it stops the sensors being requested or released
     * twice when resume and attach both try to enable them.
     */
    private boolean tiltScrollControllerRegistered;
    /**
     * Holds the children that show() removed from the modal container, stored last child first;
     * null while the menu is not shown.
     */
    private List<View> previousModalViews;

    /**
     * Creates a Menu which will live within the given ChalkRealWearView.
     *
     * @param modalUiContainer 	The ChalkRealWearView's container view.
     * 							This view manages the "modal" views which are meant to overlay all other on screen views.
     * 		  					While the menu is showing, the container's previous children are removed and the menu view
     * 		   						is added; the previous children are restored once the menu is dismissed.
     * @param nonModalUiContainer 	The ChalkRealWearView's non modal container view.
     * 								The non modal view contains persistent view controls.
     * 		  						When the menu is visible, this view is hidden to show options only.  It's shown again once the menu is closed.
     */
    RealWearInSessionMenuUI(ChalkRealWearViewController chalkViewController, Fragment fragment, ViewGroup modalUiContainer,
                            View nonModalUiContainer  ) {
        this.chalkViewController = chalkViewController;
        activity 			= chalkViewController.mActivity;
        viewLifecycleOwner 	= fragment.getViewLifecycleOwner();
        this.modalUiContainer    = modalUiContainer;
        this.nonModalUiContainer = nonModalUiContainer;
        layoutInflater = activity.getLayoutInflater();
        // attachToRoot is false, so the menu is not added until show(); the container is passed
        // only so the root layout params are resolved against it.
        menuUiView = (ViewGroup) layoutInflater.inflate( R.layout.dp_real_wear_in_session_menu, modalUiContainer, false );

        Button closeMenuBtn = menuUiView.findViewById( R.id.close_menu_button );
        closeMenuBtn.setOnClickListener( (v) -> dismiss() );

        RecyclerView buttonList = menuUiView.findViewById( R.id.menu_buttons );
        buttonList.setLayoutManager( new LinearLayoutManager( activity, RecyclerView.HORIZONTAL, false ) );
        // With item animations off, LiveData-driven rebinds update the cards in place.
        buttonList.setItemAnimator( null );
        buttonList.setAdapter( new ButtonsAdapter() );
        buttonList.addItemDecoration( new ButtonDivider( activity ) );

        if ( isOnRealWearDevice ) {
            // Tilt deltas from the sensors scroll the button list directly.
            tiltScrollController = new TiltScrollController( activity, (x, y) -> buttonList.smoothScrollBy( x, y ) );

            //immediately shutdown the controller so that it has to be "re-enabled"
            tiltScrollController.releaseAllSensors();

            // Holds the invisible voice command views. The ConstraintLayout params pin it to the
            // top-start corner of the menu root, and they only take effect if that root is a
            // ConstraintLayout.
            FrameLayout transparentLayout = new FrameLayout( activity );
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            transparentLayout.setLayoutParams( params );
            addAllTransparentCommandButtons( chalkViewController, transparentLayout );
            menuUiView.addView( transparentLayout );
        } else {
            this.tiltScrollController = null;
        }

        // Ties the tilt sensors to the activity's resumed state. The observer is added only while
        // the menu is attached, so the sensors run only when the menu is visible and the activity
        // is resumed.
        lifecycleObserver = new DefaultLifecycleObserver() {
            @Override
            public void onResume( LifecycleOwner owner ) {
                enableTiltScrollController();
            }

            @Override
            public void onPause( LifecycleOwner owner ) {
                disableTiltScrollController();
            }
        };

        // All attach-time work lives in onAttachedToWindow and onDetachedFromWindow, so show() and
        // dismiss() only have to add and remove the view.
        menuUiView.addOnAttachStateChangeListener( new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow( View view ) {
                onAttachedToWindow();
            }

            @Override
            public void onViewDetachedFromWindow( View view ) {
                onDetachedFromWindow();
            }
        } );
    } //constructor

    /**
     * Adds each type's hidden command views to hostView: Volume adds two click views, and every
     * other type adds one self-updating toggle view. It is static and needs only the controller
     * and a host, not a menu instance.
     */
    static void addAllTransparentCommandButtons( ChalkRealWearViewController chalkViewController, ViewGroup hostView ) {
        for ( ButtonType type : ButtonType.values() ) {
            type.addTransparentCommandButtons( chalkViewController, hostView );
        }
    } //addAllTransparentCommandButtons()

    /**
     * Releases the sensors only if they were requested, then clears the flag so a later enable
     * requests them again.
     */
    private void disableTiltScrollController() {
        if ( tiltScrollController != null && tiltScrollControllerRegistered ) {
            tiltScrollController.releaseAllSensors();
            tiltScrollControllerRegistered = false;
        }
    } //disableTiltScrollController()

    /**
     * Does nothing if the menu has no parent. Saved children are re-added from the end of the
     * list, which restores their original order: children A, B, C were saved as [C, B, A], so this
     * adds A, then B, then C. Removing the menu triggers the onDetachedFromWindow teardown when
     * the container is in a window.
     */
    private void dismiss() {
        if ( menuUiView.getParent() != null ) {
            modalUiContainer.removeView( menuUiView );
            for ( int i = previousModalViews.size() - 1; i >= 0; i-- ) {
                modalUiContainer.addView( previousModalViews.get( i ) );
            }
            previousModalViews = null;
        }
    } //dismiss()

    /**
     * Counterpart of disableTiltScrollController; the flag makes repeated calls from onResume and
     * onAttachedToWindow harmless.
     */
    private void enableTiltScrollController() {
        if ( tiltScrollController != null && !tiltScrollControllerRegistered ) {
            tiltScrollController.requestAllSensors();
            tiltScrollControllerRegistered = true;
        }
    } //enableTiltScrollController()

    /**
     * Runs each time the menu view enters a window, which is after show() when the container is
     * attached.
     */
    private void onAttachedToWindow() {
        //hide the non modal controls while the menu is showing.
        nonModalUiContainer.setVisibility( View.INVISIBLE );

        // Removes any callback left over from an earlier attach, so only one back handler
        // dismisses the menu.
        if ( onBackPressedCallback != null ) {
            onBackPressedCallback.remove();
        }
        onBackPressedCallback = new OnBackPressedCallback( true ) {
            @Override
            public void handleOnBackPressed() {
                dismiss();
            }
        };
        // The callback is bound to the fragment's view lifecycle, so the dispatcher also drops it
        // when that view is destroyed. The dispatcher gives precedence to the most recently added
        // enabled callback, so back closes the menu first.
        activity.getOnBackPressedDispatcher().addCallback( viewLifecycleOwner, onBackPressedCallback );
        Lifecycle lifecycle = activity.getLifecycle();
        lifecycle.addObserver( lifecycleObserver );
        if ( lifecycle.getCurrentState().isAtLeast( Lifecycle.State.RESUMED ) ) {
            //the resume event has already happened, so tilt navigation has to be enabled explicitly.
            enableTiltScrollController();
        }

        // Any change under the system settings URI, including descendants, makes VolumeUpdater
        // re-read the voice call volume.
        activity.getApplicationContext()
                .getContentResolver()
                .registerContentObserver( Settings.System.CONTENT_URI, true, volumeUpdater );
        // Seeds the shared volume LiveData, so the volume views start from the current level
        // instead of waiting for a settings change.
        ButtonType.updateTrackedVolume( chalkViewController );
    } //onAttachedToWindow()

    /**
     * Reverses onAttachedToWindow: it stops volume tracking, shows the persistent controls again,
     * releases the tilt sensors, and removes the lifecycle observer and back callback so none of
     * them outlive the hidden menu.
     */
    private void onDetachedFromWindow() {
        activity.getApplicationContext()
                .getContentResolver()
                .unregisterContentObserver( volumeUpdater );
        nonModalUiContainer.setVisibility( View.VISIBLE );
        disableTiltScrollController();
        activity.getLifecycle().removeObserver( lifecycleObserver );
        if ( onBackPressedCallback != null ) {
            onBackPressedCallback.remove();
            onBackPressedCallback = null;
        }
    } //onDetachedFromWindow()

    /**
     * Does nothing if the menu is already shown. Children are removed from the last index down, so
     * the indexes still to be read stay valid; the saved list therefore holds them last child
     * first, which dismiss() relies on.
     */
    void show() {
        if ( menuUiView.getParent() == null ) {
            int numChildren = modalUiContainer.getChildCount();
            previousModalViews = new ArrayList<>( numChildren );
            for ( int i = numChildren - 1; i >= 0; i-- ) {
                View tmp = modalUiContainer.getChildAt( i );
                previousModalViews.add( tmp );
                modalUiContainer.removeView( tmp );
            }
            modalUiContainer.addView( menuUiView );
        }
    } //show()

    /**
     * Each constant models one control as an int status from getCurrentStatus. For the default
     * colors, 0 is the normal state and 1 the flagged one, while Volume uses the raw stream level
     * instead. Actions receive the target state, which callers compute from the current status
     * with getToggledState.
     */
    private enum ButtonType {
        Camera {
            // VIDEO_ENABLED is 0, so an enabled camera gets the base colors' gray status, black
            // icon and red button; a disabled one gets red status, a red icon and a black button.
            private final int VIDEO_ENABLED = 0;
            private final int VIDEO_DISABLED = 1;

            @Override
            int getCurrentStatus( ChalkRealWearViewController chalkViewController ) {
                return chalkViewController.isVideoEnabled() ? VIDEO_ENABLED : VIDEO_DISABLED;
            }

            @Override
            int getImageRes( Context ctx, int currentStatus ) {
                return currentStatus != VIDEO_ENABLED ? R.drawable.dp_ic_video_camera_off : R.drawable.dp_ic_video_camera_on;
            }

            @Override
            int getStatusTextRes( int currentStatus ) {
                return currentStatus != VIDEO_ENABLED ? R.string.dp_not_sharing : R.string.dp_sharing_video;
            }

            @Override
            int getTitleTextRes() {
                return R.string.dp_camera;
            }

            @Override
            int getButtonTextRes( int currentStatus ) {
                return currentStatus != VIDEO_ENABLED ? R.string.dp_enable_camera : R.string.dp_disable_camera;
            }

            @Override
            void performButtonAction( ChalkRealWearViewController chalkViewController, int currentStatus ) {
                // currentStatus here is the target state. With video on (0), a click passes 1, so
                // enableVideo(false) runs; with video off, it passes 0 and enableVideo(true) runs.
                chalkViewController.enableVideo( currentStatus == VIDEO_ENABLED );
            }

            @Override
            void registerObserver( ChalkRealWearViewController chalkViewController, Observer observer ) {
                // observeForever has no lifecycle, so each registration here must be matched by
                // unregisterObserver; the callers do this when their view detaches.
                chalkViewController.mAtom.mVideoEnabledLiveData.observeForever( observer );
            }

            @Override
            void unregisterObserver( ChalkRealWearViewController chalkViewController, Observer observer ) {
                chalkViewController.mAtom.mVideoEnabledLiveData.removeObserver( observer );
            }
        }, //Camera


        Microphone {
            // UNMUTED is 0, so the muted state gets the red status text and icon from the base
            // colors.
            private final int UNMUTED = 0;
            private final int MUTED = 1;

            @Override
            int getCurrentStatus( ChalkRealWearViewController chalkViewController ) {
                return chalkViewController.isMute() ? MUTED : UNMUTED;
            }

            @Override
            int getImageRes( Context ctx, int currentStatus ) {
                return currentStatus != UNMUTED ? R.drawable.dp_ic_microphone_off : R.drawable.dp_ic_microphone;
            }

            @Override
            int getStatusTextRes( int currentStatus ) {
                return currentStatus != UNMUTED ? R.string.dp_off_muted : R.string.dp_on_unmuted;
            }

            @Override
            int getTitleTextRes() {
                return R.string.dp_microphone;
            }

            @Override
            int getButtonTextRes( int currentStatus ) {
                return currentStatus != UNMUTED ? R.string.dp_microphone_on : R.string.dp_microphone_off;
            }

            @Override
            void performButtonAction( ChalkRealWearViewController chalkViewController, int currentStatus ) {
                // Receives the target state: from unmuted (0), a click passes 1, so both the
                // controller and the atom are told to mute.
                chalkViewController.setMute( currentStatus != UNMUTED );
                chalkViewController.mAtom.updateMuteStatus( currentStatus != UNMUTED );
            } //performButtonAction()

            @Override
            int getVoiceCommandSynonymRes( int currentStatus ) {
                // While unmuted, the button text is dp_microphone_off, and the dp_mic_off synonym
                // is offered alongside it; while muted, dp_microphone_on is paired with dp_mic_on.
                return currentStatus == UNMUTED ? R.string.dp_mic_off : R.string.dp_mic_on;
            } //getVoiceCommandSynonymRes()

            @Override
            void registerObserver( ChalkRealWearViewController chalkViewController, Observer observer ) {
                chalkViewController.mIsMutedLiveData.observeForever( observer );
            }

            @Override
            void unregisterObserver( ChalkRealWearViewController chalkViewController, Observer observer ) {
                chalkViewController.mIsMutedLiveData.removeObserver( observer );
            }
        }, //Microphone

        Flashlight {
            // Off is 0, as in the other two-state types, but the colors below are overridden: the
            // status text is always gray, the icon is orange when on, and the button color is
            // computed from the toggled state.
            private final int FLASH_OFF = 0;
            private final int FLASH_ON = 1;

            @Override
            int getCurrentStatus( ChalkRealWearViewController chalkViewController ) {
                return chalkViewController.isCameraFlashMode() ? FLASH_ON : FLASH_OFF;
            }

            @Override
            int getImageRes( Context ctx, int currentStatus ) {
                return currentStatus == FLASH_OFF ? R.drawable.dp_ic_flashlight_off : R.drawable.dp_ic_flashlight_on;
            }

            @Override
            int getStatusTextColor( int currentState ) {
                return R.color.dp_real_wear_in_session_menu_gray;
            }

            @Override
            int getImageTint( int currentState ) {
                return currentState == FLASH_OFF ? android.R.color.black : R.color.dp_real_wear_in_session_menu_orange;
            }

            @Override
            int getButtonColorRes( int currentState ) {
                // Swapping the state inverts the base mapping: off (0) becomes 1 and gives a black
                // button, and on (1) becomes 0 and gives a red one.
                return super.getButtonColorRes( getToggledState( currentState ) );
            }

            @Override
            int getStatusTextRes( int currentStatus ) {
                return currentStatus == FLASH_OFF ? R.string.dp_off : R.string.dp_on;
            }

            @Override
            int getTitleTextRes() {
                return R.string.dp_flashlight;
            }

            @Override
            int getButtonTextRes( int currentStatus ) {
                return currentStatus == FLASH_OFF ? R.string.dp_flashlight_on : R.string.dp_flashlight_off;

            }
            @Override
            void performButtonAction( ChalkRealWearViewController chalkViewController, int currentStatus ) {
                // With the flash off, a click passes FLASH_ON (1), so the mode is set to true.
                chalkViewController.setCameraFlashModeAndBroadcastChange( currentStatus != FLASH_OFF );
            }

            @Override
            void registerObserver( ChalkRealWearViewController chalkViewController, Observer observer ) {
                chalkViewController.mIsFlashActiveLiveData.observeForever( observer );
            }

            @Override
            void unregisterObserver( ChalkRealWearViewController chalkViewController, Observer observer ) {
                chalkViewController.mIsFlashActiveLiveData.removeObserver( observer );
            }
        }, //Flashlight
        
        Volume {
            // Volume's voice commands are plain click views rather than toggles, since volume
            // steps up or down instead of flipping between two states.
            private void createAndAddTransparentView( ViewGroup hostView, int descriptionRes, View.OnClickListener clickCallback ) {
                View transparentButton = new View( hostView.getContext() );
                // The text from descriptionRes becomes the description, with the same suffix
                // marker the toggle views use.
                transparentButton.setContentDescription( hostView.getContext().getString( descriptionRes ) + "|hf_no_overlay" );
                transparentButton.setOnClickListener( clickCallback );
                configureAndAddTransparentCommandButton( hostView, transparentButton );
            } //createAndAddTransparentView()

            // Five icons, indexed 0 to 4 by the linear scaling of the voice call volume in
            // getImageRes.
            private final int[] imageResArray = new int[]{
                    R.drawable.dp_ic_volume_1, R.drawable.dp_ic_volume_2,
                    R.drawable.dp_ic_volume_3, R.drawable.dp_ic_volume_4,
                    R.drawable.dp_ic_volume_5
            };

            // AudioManager.getStreamMinVolume exists only from API 28 (P), so older devices use a
            // fixed minimum of 1.
            private int getStreamMinVolume( AudioManager audioManager, int stream ) {
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
                    return audioManager.getStreamMinVolume( stream );
                } else {
                    //Fallback to linear fraction of volume where min is assumed to always be 1, regardless of stream.
                    return 1;
                }
            } //getStreamMinVolume()

            // Overrides the base toggle view with two command views, one raising and one lowering
            // the volume. adjustVolume acts on the stream the system picks, and flag 0 asks for no
            // system volume UI.
            @Override
            void addTransparentCommandButtons( ChalkRealWearViewController chalkViewController, ViewGroup hostView ) {

                Object audioService = chalkViewController.mActivity.getSystemService(Context.AUDIO_SERVICE);
                // Fails fast with a message if the audio service is unavailable, rather than
                // failing later on a null.
                Objects.requireNonNull(audioService, "Must have audio service");
                AudioManager audioManager = (AudioManager) audioService;

                //transparent view for increase volume
                createAndAddTransparentView( hostView, R.string.dp_volume_up, (view) -> audioManager.adjustVolume( AudioManager.ADJUST_RAISE, 0 ) );

                //transparent view for decrease volume
                createAndAddTransparentView( hostView, R.string.dp_volume_down, (view) -> audioManager.adjustVolume( AudioManager.ADJUST_LOWER, 0 ) );


            }


            @Override
            int getCurrentStatus( ChalkRealWearViewController chalkViewController ) {
                Object audioService = chalkViewController.mActivity.getSystemService(Context.AUDIO_SERVICE);
                Objects.requireNonNull(audioService, "Must have audio service");
                AudioManager audioManager = (AudioManager) audioService;

                // For Volume the status is the raw voice call stream level, not 0 or 1, so Volume
                // overrides the color methods its card uses.
                return audioManager.getStreamVolume( AudioManager.STREAM_VOICE_CALL );
            }

            @Override
            int getImageRes( Context ctx, int currentVolume ) {
                AudioManager audioManager = (AudioManager) ctx.getSystemService( Context.AUDIO_SERVICE );
                Objects.requireNonNull(audioManager, "Must have audio service");

                int minVolume = getStreamMinVolume( audioManager, AudioManager.STREAM_VOICE_CALL );
                int maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_VOICE_CALL );


                final int imageResIndex;
                // Guards against dividing by zero in the scaling below.
                if ( maxVolume == minVolume ) {
                    //The max and min volumes are the same: show the highest level image.
                    imageResIndex = imageResArray.length - 1;
                } else {
                    //linearly scale imageResArray indexes to be in range of min and max volumes.
                    int adjustedVolume = currentVolume - minVolume;
                    int adjustedMaxVolume = maxVolume - minVolume;
                    // Example with min 1, max 5 and volume 3: the adjusted value is 2 of 4, so 2 *
                    // 4 / 4 = 2 selects dp_ic_volume_3, and volume 4 gives 3 * 4 / 4 = 3. Integer
                    // division rounds down, so only the maximum level reaches index 4.
                    int percent = (adjustedVolume * (imageResArray.length - 1)) / adjustedMaxVolume;

                    // Clamps to 0..4 in case the reported level lies outside min and max, for
                    // example 0 when the minimum is assumed to be 1.
                    imageResIndex = Math.min( Math.max( percent, 0 ), imageResArray.length - 1 );
                }
                return imageResArray[imageResIndex];
            }

            @Override
            int getStatusTextColor( int currentVolume ) {
                return R.color.dp_real_wear_in_session_menu_gray;
            } //getStatusTextColor()

            @Override
            int getStatusTextRes( int currentVolume ) {
                // The level is filled in by onBindView, which passes the status as the format
                // argument.
                return R.string.dp_level_n_msg;
            } //getStatusTextRes()

            @Override
            int getTitleTextRes() {
                return R.string.dp_volume;
            } //getTitleTextRes()

            @Override
            int getButtonTextRes( int currentVolume ) {
                return R.string.dp_volume_up_down;
            } //getButtonTextRes()

            @Override
            void performButtonAction( ChalkRealWearViewController chalkViewController, int currentVolume ) {
                Object audioService = chalkViewController.mActivity.getSystemService(Context.AUDIO_SERVICE);
                Objects.requireNonNull(audioService, "Must have audio service");
                AudioManager audioManager = (AudioManager) audioService;
                // Sets the voice call stream directly to the given level with no flags, rather
                // than toggling anything.
                audioManager.setStreamVolume( AudioManager.STREAM_VOICE_CALL, currentVolume, 0 );
            } //performButtonAction()

            @Override
            int getButtonColorRes( int currentState ) {
                // A fixed black button, since a volume level has no alert state.
                return android.R.color.black;
            } //getButtonColorRes()

            @Override
            void registerObserver( ChalkRealWearViewController chalkViewController, Observer observer ) {
                // Volume has no controller LiveData of its own; it uses the shared volumeLiveData,
                // which the settings observer refreshes.
                volumeLiveData.observeForever( observer );
            } //registerObserver()

            @Override
            void unregisterObserver( ChalkRealWearViewController chalkViewController, Observer observer ) {
                volumeLiveData.removeObserver( observer );
            } //unregisterObserver()
        }; //Volume

        /**
         * A static shared by every menu instance and updated only through updateTrackedVolume.
         * Observers ignore its value and re-read the status, so it serves as a change signal.
         */
        protected static final MutableLiveData volumeLiveData = new MutableLiveData();

        /**
         * Maps 0 to 1 and any other value to 0; callers use it to turn the current status into the
         * action's target state.
         */
        static int getToggledState( int currentState ) {
        	return currentState == 0 ? 1 : 0;  //just flip between 0 and 1
        } //getToggledState()

        abstract int getCurrentStatus( ChalkRealWearViewController chalkViewController );

        abstract int getImageRes( Context ctx, int currentStatus );

        /**
         * Default colors for two-state types: state 0 gets gray text, a black icon tint and a red
         * button; state 1 gets red text, a red icon and a black button.
         */
        int getStatusTextColor( int currentState ) {
            return currentState == 0 ? R.color.dp_real_wear_in_session_menu_gray : R.color.dp_real_wear_in_session_menu_red;
        }

        int getImageTint( int currentState ) {
            return currentState == 0 ? android.R.color.black : R.color.dp_real_wear_in_session_menu_red;
        }

        int getButtonColorRes( int currentState ) {
            return currentState == 0 ? R.color.dp_real_wear_in_session_menu_red : android.R.color.black;
        }

        abstract int getStatusTextRes( int currentStatus );

        abstract int getTitleTextRes();

        abstract int getButtonTextRes( int currentStatus );

        /**
         * The default voice command is one invisible view. It keeps its content description in
         * step with the current button text, and a click performs the toggled action, as the
         * visible button does.
         */
        void addTransparentCommandButtons( ChalkRealWearViewController chalkViewController, ViewGroup hostView ) {
            View toggleButton = new View( chalkViewController.mActivity ) {
                private final Observer observer;
                private final OnClickListener onClickListener;
                private int currentStatus;

                {
                    // Re-reads the status on every LiveData change; the value the LiveData
                    // delivers is ignored.
                    observer = (o) -> {
                        currentStatus = getCurrentStatus( chalkViewController );
                        setContentDescription( getButtonContentDescription( getContext(), getCurrentStatus( chalkViewController ) ) + "|hf_no_overlay" );
                    };
                    // Uses the status cached by the observer; the field holds 0 until the observer
                    // first runs.
                    onClickListener = ((v) -> performButtonAction( chalkViewController, getToggledState( currentStatus ) ));
                    setOnClickListener( onClickListener );
                }

                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    // Observation is bounded by attachment, so observeForever does not keep
                    // holding this view after it leaves the window.
                    registerObserver( chalkViewController, observer );
                }

                @Override
                protected void onDetachedFromWindow() {
                    unregisterObserver( chalkViewController, observer );
                    super.onDetachedFromWindow();
                }
            }; //toggleButton

            configureAndAddTransparentCommandButton( hostView, toggleButton );
        } //addTransparentCommandButtons()

        /**
         * 0 means no synonym; only Microphone overrides this.
         */
        int getVoiceCommandSynonymRes( int currentStatus ) {
            return 0;
        } //getVoiceCommandSynonymRes()

        /**
         * Off RealWear devices, this returns just the button text. On RealWear with a synonym, the
         * text and synonym are joined by a comma after an hf_commands: prefix, for example the
         * dp_microphone_off and dp_mic_off texts; without a synonym, the plain text is returned.
         */
        final String getButtonContentDescription( Context ctx, int currentStatus ) {
            String btnText = ctx.getString( getButtonTextRes( currentStatus ) );
            if ( !isOnRealWearDevice ) {
                return btnText;
            }
            int synonymRes = getVoiceCommandSynonymRes( currentStatus );
            if ( synonymRes == 0 ) {
                return btnText;
            }
            String synonymText = ctx.getString( synonymRes );
            String voiceCommand = btnText + "," + synonymText;
            return "hf_commands:" + voiceCommand;
        } //getButtonContentDescription()
        
        abstract void performButtonAction( ChalkRealWearViewController chalkViewController, int currentState );

        abstract void registerObserver( ChalkRealWearViewController chalkViewController, Observer observer );

        abstract void unregisterObserver( ChalkRealWearViewController chalkViewController, Observer observer );

        /**
         * At 1x1 pixels and with no background, the view can carry a content description and
         * receive clicks without covering the visible menu.
         */
        protected static void configureAndAddTransparentCommandButton( ViewGroup hostView, View toggleButton ) {
            toggleButton.setLayoutParams( new ViewGroup.LayoutParams( 1, 1 ) );
            hostView.addView( toggleButton );
        } //configureAndAddTransparentCommandButton()

        /**
         * Must run on the main thread, as setValue requires. onAttachedToWindow runs on the UI
         * thread, and VolumeUpdater's Handler delivers onChange on the looper of the thread that
         * built the menu.
         */
        static void updateTrackedVolume( ChalkRealWearViewController chalkViewController ) {
            volumeLiveData.setValue( Volume.getCurrentStatus( chalkViewController ) );
        }
    } //ButtonType

    /**
     * Gives each card horizontal spacing: the outer cards get the start and end margins, and each
     * inner side gets half the divider, so neighbors end up a full divider apart.
     */
    private static final class ButtonDivider extends RecyclerView.ItemDecoration {
        private final int startMargin, endMargin;
        private final int itemDividerMarginDiv2;

        ButtonDivider( Context ctx ) {
            Resources res = ctx.getResources();
            startMargin = res.getDimensionPixelOffset( R.dimen.dp_real_wear_in_session_button_start_margin );
            endMargin = res.getDimensionPixelOffset( R.dimen.dp_real_wear_in_session_button_end_margin );
            int itemDividerMargin = res.getDimensionPixelOffset( R.dimen.dp_real_wear_in_session_button_divider );
            // Example: a 16px divider gives 8px on each side of every gap, or 16px between
            // adjacent cards; an odd size loses one pixel to integer division.
            itemDividerMarginDiv2 = itemDividerMargin / 2;
        }

        @Override
        public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state ) {
            //no vertical offsets; the horizontal offsets depend on the position and layout direction
            outRect.top = 0;
            outRect.bottom = 0;
            int itemPosition = parent.getChildAdapterPosition( view );
            RecyclerView.Adapter adapter = parent.getAdapter();
            int itemCount = adapter != null ? adapter.getItemCount() : 0;

            // In right-to-left layouts, the first card sits at the right edge, so its start margin
            // goes on the right and the last card's end margin goes on the left.
            boolean isRTL = ViewCompat.getLayoutDirection( parent ) == View.LAYOUT_DIRECTION_RTL;

            if ( isRTL ) {
                outRect.left = itemPosition == itemCount - 1 ? endMargin : itemDividerMarginDiv2;
                outRect.right = itemPosition == 0 ? startMargin : itemDividerMarginDiv2;
            } else {
                outRect.left = itemPosition == 0 ? startMargin : itemDividerMarginDiv2;
                outRect.right = itemPosition == itemCount - 1 ? endMargin : itemDividerMarginDiv2;
            }
        }
    } //ButtonDivider

    /**
     * Binds one card to a ButtonType and rebinds it whenever that type's LiveData changes while
     * the card is attached. onBindView must run before the item view is attached, because the
     * attach listener reads buttonType; RecyclerView binds a holder before adding its view.
     */
    private abstract class ButtonViewHolder extends RecyclerView.ViewHolder {
        private final Observer observer;
        final TextView statusView, titleView;
        final ImageView imageView;
        final Button button;
        int currentStatus;
        ButtonType buttonType;

        ButtonViewHolder( View itemView ) {
            super( itemView );
            // Rebinds with the stored type and ignores the delivered value. Detaching unregisters
            // from whatever type is stored at that moment, so a holder must only be rebound to
            // another type while it is detached.
            observer = (o) -> onBindView( buttonType );
            statusView = itemView.findViewById( R.id.button_status );
            titleView = itemView.findViewById( R.id.button_title );
            imageView = itemView.findViewById( R.id.button_image );
            button = itemView.findViewById( R.id.button_button );

            itemView.addOnAttachStateChangeListener( new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow( View view ) {
                    // buttonType is the type set by the latest onBindView.
                    buttonType.registerObserver( getOuter().chalkViewController, observer );
                }

                @Override
                public void onViewDetachedFromWindow( View view ) {
                    buttonType.unregisterObserver( getOuter().chalkViewController, observer );
                }
            } );
        } //constructor

        void onBindView( ButtonType buttonType ) {
            this.buttonType = buttonType;
            int currentStatus = buttonType.getCurrentStatus( getOuter().chalkViewController );
            this.currentStatus = currentStatus;

            // Passing currentStatus as a format argument lets Volume's dp_level_n_msg show the
            // level; Java's formatter ignores the extra argument for strings without a
            // placeholder.
            statusView.setText( activity.getString( buttonType.getStatusTextRes( currentStatus ), currentStatus ) );
            titleView.setText( activity.getString( buttonType.getTitleTextRes() ) );

            //convert ButtonType colors from resId to @ColorInt
            int statusColor = activity.getColor( buttonType.getStatusTextColor( currentStatus ) );
            statusView.setTextColor( statusColor );

            // getImageRes receives the activity because Volume reads the audio service through it.
            int imageRes = buttonType.getImageRes( activity, currentStatus );
            imageView.setImageDrawable( activity.getDrawable( imageRes ) );

            // AppCompatResources turns the color resource into a ColorStateList for the background
            // tint.
            button.setBackgroundTintList( AppCompatResources.getColorStateList( activity, buttonType.getButtonColorRes( currentStatus ) ) );
            button.setText( activity.getString( buttonType.getButtonTextRes( currentStatus ) ) );
        } //onBindView()

        /**
         * Gives the anonymous attach listener and the subclasses explicit access to the enclosing
         * menu instance.
         */
        final RealWearInSessionMenuUI getOuter() {
            return RealWearInSessionMenuUI.this;
        }
    } //class ButtonViewHolder

    /**
     * One card per ButtonType constant, with position equal to the constant's ordinal, so
     * reordering the enum reorders the cards.
     */
    private final class ButtonsAdapter extends RecyclerView.Adapter<ButtonViewHolder> {
        @Override
        public int getItemCount() {
            return ButtonType.values().length;
        }

        @Override
        public int getItemViewType( int position ) {
            //all items return NORMAL_BUTTON_VIEW_TYPE except ButtonType.Volume
            return position != ButtonType.Volume.ordinal()
                    ? NORMAL_BUTTON_VIEW_TYPE
                    : VOLUME_BUTTON_VIEW_TYPE;
        }

        @Override
        public ButtonViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
            // Both view types inflate the same card layout; only the holder class differs.
            View view = layoutInflater.inflate( R.layout.dp_real_wear_in_session_menu_button, parent, false );
            return viewType == NORMAL_BUTTON_VIEW_TYPE
                    ? new NormalButtonViewHolder( view )
                    : new VolumeButtonViewHolder( view );
        }

        @Override
        public void onBindViewHolder( ButtonViewHolder holder, int position ) {
            ButtonType type = ButtonType.values()[position];
            holder.onBindView( type );
        }
    } //ButtonsAdapter

    /**
     * Re-reads the voice call volume whenever the observed settings change. The Handler is built
     * without a Looper argument, so it binds to the constructing thread's looper, which must
     * exist, and onChange is delivered there.
     */
    private final class VolumeUpdater extends ContentObserver {
        VolumeUpdater() {
            super( new Handler() );
        }

        @Override
        public void onChange( boolean selfChange ) {
            ButtonType.updateTrackedVolume( chalkViewController );
        }
    } //VolumeUpdater

    private final class NormalButtonViewHolder extends ButtonViewHolder {

        NormalButtonViewHolder( View itemView ) {
            super( itemView );

            // Passes the toggled state as the action's target; each rebind refreshes
            // currentStatus.
            button.setOnClickListener( (view) -> buttonType.performButtonAction( getOuter().chalkViewController, ButtonType.getToggledState( currentStatus ) ) );
        } //constructor

        @Override
        void onBindView( ButtonType buttonType ) {
            super.onBindView( buttonType );
            // Only normal cards get an icon tint; the volume holder never sets one.
            int tint = buttonType.getImageTint( currentStatus );
            imageView.setImageTintList( AppCompatResources.getColorStateList( activity, tint ) );
            if ( isOnRealWearDevice ) {
                // The description is refreshed on every rebind, so the spoken command follows the
                // current state.
                button.setContentDescription( buttonType.getButtonContentDescription( activity, currentStatus ) + "|hf_use_description" );
            }
        } //onBindView()
    } //NormalButtonViewHolder

    private final class VolumeButtonViewHolder extends ButtonViewHolder {

        VolumeButtonViewHolder( View itemView ) {
            super( itemView );

            if ( isOnRealWearDevice ) {
                // Set once in the constructor, because the volume help text does not depend on the
                // level; the markers are appended to the string as with the other descriptions.
                button.setContentDescription( activity.getString( R.string.dp_volume_voice_help ) + "|hf_use_description|hf_no_number|hf_show_text" );
            }
        } //constructor()

    } //VolumeButtonViewHolder
} //RealWearInSessionMenuUI
