/*
 * Lobby slot holder that reuses the profile binding and adds a per-slot action shown only to the
 * host.
 */
package com.lorlevik.daltonplayer.atoms.sessionLobby;

import android.view.View;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.AtomWithParticipantList;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.participantListViewHolders.ParticipantProfileViewHolder;

/**
 * A slot of the lobby: a participant, or an empty slot waiting for one. The host may pick the
 * local user among the participants until the roles are locked.
 */
class SessionLobbyParticipantViewHolder extends ParticipantProfileViewHolder {
    private final boolean mIsHost;
    private final View mAction;

    SessionLobbyParticipantViewHolder(View itemView, boolean isHost) {
        super(itemView, null, false, false);
        mIsHost = isHost;
        mAction = itemView.findViewById(R.id.participant_item_action);
    }

    /**
     * Binds the profile first, then sets the action's visibility. For example, a host with
     * localRoleLocked false sees it, while a guest, or anyone once roles are locked, gets GONE so
     * the action takes no space.
     */
    void bindTo(AtomWithParticipantList.ClientInfo clientInfo, boolean localRoleLocked, int position) {
        bindTo(clientInfo, position);
        mAction.setVisibility(mIsHost && !localRoleLocked ? View.VISIBLE : View.GONE);
    }
}
