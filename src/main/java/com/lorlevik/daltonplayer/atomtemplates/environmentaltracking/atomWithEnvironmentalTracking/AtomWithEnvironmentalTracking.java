/*
 * Starts the scene renderer and adds the SLAM guidance layout to the non-modal container. The
 * guidance shows while the shared state's tracking_state is anything other than "tracking" and
 * hides once it is. Every shared-state change rechecks this on the UI thread. A skip from the
 * guidance hides it for good, because updateGuidance then does nothing.
 */
package com.lorlevik.daltonplayer.atomtemplates.environmentaltracking.atomWithEnvironmentalTracking;

import android.view.View;
import android.view.ViewGroup;

import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.PubSubEventReceiverCallback;
import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;
import com.lorlevik.daltonplayer.atomSDK.SharedStateService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The environmental-tracking atom: it starts the scene renderer, and guides the user to move the
 * camera while the engine's tracking ("tracking_state" in the shared state) starts, until it is
 * good or the user skips it.
 */
public class AtomWithEnvironmentalTracking implements DaltonPlayerActivity.Atom {
    private static final String TRACKING_STATE = "tracking_state";
    private static final String TRACKING = "tracking";

    private final SharedStateService mSharedState;
    private final SlamInitGuidanceViewController mGuidance;
    /**
     * Set by skip and never cleared.
     */
    private boolean mSkipped;

    public AtomWithEnvironmentalTracking(DaltonPlayerActivity player, RuntimeServices runtimeServices) {
        mSharedState = runtimeServices.getSharedStateService();
        runtimeServices.getSceneRenderer().start();
        final ViewGroup container = runtimeServices.getPlatform2DUIService().getPlatform2DUIRootComponent()
                .requireView().findViewById(R.id.dalton_player_fragment_non_modal_2d_ui);
        final View guidanceLayout = player.getLayoutInflater().inflate(R.layout.dp_slam_init_guidance, container, false);
        container.addView(guidanceLayout);
        // The controller gets skip and isTracking as callbacks, so it can end the guidance and
        // query tracking itself.
        mGuidance = new SlamInitGuidanceViewController(player, guidanceLayout, "orbit_2", this::skip, this::isTracking);
        mSharedState.subscribeToSharedStateChangedEvents(
                PubSubEventReceiverCallback.fromIntf(event -> player.runOnUiThread(this::updateGuidance)));
        // Sets the first visibility now rather than waiting for a change.
        updateGuidance();
    }

    private boolean isTracking() {
        return TRACKING.equals(mSharedState.getCurrentState(TRACKING_STATE));
    }

    private void updateGuidance() {
        if (!mSkipped) {
            // For example, state "tracking" hides the guidance, while any other value, or none,
            // shows it.
            mGuidance.setSLAMGuideViewVisibility(!isTracking(), true);
        }
    }

    private void skip() {
        mSkipped = true;
        mGuidance.setSLAMGuideViewVisibility(false, true);
    }

    @Override
    public JSONObject shutdown() throws JSONException {
        return new JSONObject().put(TRACKING_STATE, mSharedState.getCurrentState(TRACKING_STATE));
    }
}
