/*
 * Row holder for the in-session participant list; it binds through the shared profile holder and
 * exposes the action frame for the list to use.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.participantListViewHolders;

import android.view.View;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.AtomWithParticipantList;

/**
 * A participant's row in the session; the host's layout has an action frame that opens the
 * host's actions for that participant.
 */
public class InSessionParticipantViewHolder extends ParticipantProfileViewHolder {
    public final View mParticipantItemActionFrame;

    public InSessionParticipantViewHolder(View itemView, boolean useHostViewLayout) {
        super(itemView, null, false, false);
        // Looked up for every row, whatever the layout; the host flag only controls the action
        // icon below.
        mParticipantItemActionFrame = itemView.findViewById(R.id.participant_item_action_frame);
        // Only the host layout shows the action icon; other rows get GONE, so they leave no empty
        // gap.
        itemView.findViewById(R.id.participant_item_action).setVisibility(useHostViewLayout ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindTo(AtomWithParticipantList.ClientInfo clientInfo, int position) {
        // Adds nothing to the base binding.
        super.bindTo(clientInfo, position);
    }
}
