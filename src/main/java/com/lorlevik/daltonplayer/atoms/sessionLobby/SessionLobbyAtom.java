/*
 * Builds the lobby in its constructor: it creates or joins the session, reports the join with the
 * session id, and inflates the slot list into the modal container. The slots come from
 * AtomWithParticipantList and are resubmitted to ParticipantListAdapter, on the UI thread, on each
 * participants-changed event from the session publisher. A tap on a slot reaches the adapter
 * callback, which assigns the local user only for the host while roles are unlocked. start() sets
 * that lock and hides the lobby, and shutdown returns the connect code and the broken-connection
 * flag as JSON.
 */
package com.lorlevik.daltonplayer.atoms.sessionLobby;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.ConnectionService;
import com.lorlevik.daltonplayer.atomSDK.ExternalEventService;
import com.lorlevik.daltonplayer.atomSDK.PubSubEventReceiverCallback;
import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.AtomWithParticipantList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session lobby atom: it creates the session, or joins the one the connect code names, and
 * tells the app it joined; it shows the room's participant slots until the user starts the
 * session (the host picking the local user first), or leaves it. On RealWear it adds the lobby
 * menu for the microphone.
 */
public class SessionLobbyAtom implements DaltonPlayerActivity.Atom {
    /** The key of the connect code, in the environment parameters and the lobby's state. */
    public static String getKConnectCode() {
        return "chalk_connect_code";
    }

    /** The key of the environment parameter that says whether to create the session ("true"). */
    public static String getKCreateQCCSession() {
        return "chalk_create_qcc_session";
    }

    private final ConnectionService mConnection;
    private final AtomWithParticipantList mParticipants;
    private final ParticipantListAdapter mAdapter;
    private final View mLobbyView;

    public SessionLobbyAtom(DaltonPlayerActivity player, RuntimeServices runtimeServices) {
        mConnection = runtimeServices.getConnectionService();
        final String connectCode = runtimeServices.getEnvParameter(getKConnectCode(), "");
        // Creates when the flag is exactly "true" or when no code is given, null or empty. For
        // example, flag "false" with a code joins that code, while flag "true" creates even if a
        // code is present.
        if ("true".equals(runtimeServices.getEnvParameter(getKCreateQCCSession(), "")) || connectCode == null || connectCode.isEmpty()) {
            mConnection.createSession();
        } else {
            mConnection.joinSession(connectCode);
        }
        // Comes after the create or join call and carries the connection's session id at that
        // point.
        runtimeServices.getExternalEventService().onEvent(ExternalEventService.Event.SESSION_JOINED, mConnection.getSessionId());
        mParticipants = new AtomWithParticipantList(runtimeServices);

        final Fragment fragment = runtimeServices.getPlatform2DUIService().getPlatform2DUIRootComponent();
        // requireView throws if the root fragment has no view yet, so this atom must be built
        // after that view exists.
        final ViewGroup modalContainer = fragment.requireView().findViewById(R.id.dalton_player_fragment_atom_2d_modal_ui);
        // attachToRoot is false so the layout gets the container's layout params, and addView on
        // the next line attaches it once.
        mLobbyView = player.getLayoutInflater().inflate(R.layout.dp_participant_management_layout, modalContainer, false);
        modalContainer.addView(mLobbyView);
        mLobbyView.setClickable(true); // it lies over the in-session UI, which gets none of its touches
        ((TextView) mLobbyView.findViewById(R.id.connect_code)).setText(mParticipants.getFormattedQCC(" "));
        mLobbyView.findViewById(R.id.share_button).setVisibility(View.GONE);
        mLobbyView.findViewById(R.id.waiting_room_layout).setVisibility(View.GONE);
        // The end-session button becomes a leave button: it ends the session through the player
        // and is relabelled on the next line.
        mLobbyView.findViewById(R.id.end_session_button).setOnClickListener(v -> player.endSession());
        ((TextView) mLobbyView.findViewById(R.id.end_session_button)).setText(R.string.dp_leave);
        mLobbyView.findViewById(R.id.lobby_start_button).setOnClickListener(v -> start());

        // Runs for a tapped slot; it checks isHost again at tap time and ignores taps once start()
        // has locked the roles.
        mAdapter = new ParticipantListAdapter(mParticipants.isHost(), mConnection.getMaxRoomParticipants(), (participant, localRoleLocked) -> {
            if (mParticipants.isHost() && !localRoleLocked) {
                mConnection.assignLocalUser(participant.getClient_id());
            }
        });
        final RecyclerView slots = mLobbyView.findViewById(R.id.participant_list_view);
        slots.setLayoutManager(new LinearLayoutManager(player));
        slots.setAdapter(mAdapter);
        // Fills the slots once now, since the subscription below only fires on later changes.
        mAdapter.submitList(mParticipants.getAdmittedParticipantInfo());
        // Event callbacks are posted to the UI thread because the adapter and its views must be
        // updated there.
        runtimeServices.getPubSubService().subscribeToSpecificEvent(
                PubSubEventReceiverCallback.fromIntf(event -> player.runOnUiThread(this::updateParticipants)),
                ConnectionService.kSessionPublisher, ConnectionService.kParticipantsChangedEvent);

        final View menuButton = mLobbyView.findViewById(R.id.lobby_menu_button);
        if (DPUtilities.isOnRealWearDevice()) {
            // The menu's microphone starts on when the connection is not muted.
            final RealWearLobbyMenuUI menu = new RealWearLobbyMenuUI(modalContainer, player.getLayoutInflater(), !mConnection.isMuted());
            menu.registerObserver(new RealWearLobbyMenuUI.Observer() {
                @Override
                void onMicrophoneAction(boolean isOn) {
                    // Maps the menu's switch to mute: on unmutes, off mutes.
                    mConnection.setMuted(!isOn);
                }
            });
            menu.addMenuItemProxiesToContainer(mLobbyView.findViewById(R.id.lobby_menu_proxies));
            menuButton.setOnClickListener(v -> menu.show());
        } else {
            // Off RealWear no menu is built and its button is hidden.
            menuButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the engine for a fresh list each time rather than keeping one.
     */
    private void updateParticipants() {
        mAdapter.submitList(mParticipants.getAdmittedParticipantInfo());
    }

    /** Closes the lobby for the session itself; the roles are set from now on. */
    private void start() {
        // Locking first makes the adapter hide the host's pick action, so slot taps no longer
        // assign the local user.
        mAdapter.setLocalRoleLock(true);
        mLobbyView.setVisibility(View.GONE);
    }

    @Override
    public JSONObject shutdown() throws JSONException {
        // Reports the connect code under the same key the constructor reads, and CONNECTION_BROKEN
        // as the string "YES" or "NO" rather than a boolean.
        return new JSONObject()
                .put(getKConnectCode(), mConnection.getConnectCode())
                .put("CONNECTION_BROKEN", mConnection.isConnectionBroken() ? "YES" : "NO");
    }
}
