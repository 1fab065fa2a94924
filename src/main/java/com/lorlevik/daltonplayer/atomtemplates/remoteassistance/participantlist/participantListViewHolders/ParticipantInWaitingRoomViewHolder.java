/*
 * Binds a waiting-room row. The participant's profile display comes entirely from the base
 * holder's bindTo. The row's accept and kick buttons do only what the click listeners handed to
 * the two setters do.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.participantListViewHolders;

import android.view.View;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.AtomWithParticipantList;

/**
 * A row of the waiting room, with buttons to admit or decline that person.
 */
public class ParticipantInWaitingRoomViewHolder extends ParticipantProfileViewHolder {
    public interface OnClickListener {
        void onClick(AtomWithParticipantList.ClientInfo clientInfo);
    }

    private final View mAccept;
    private final View mKick;

    public ParticipantInWaitingRoomViewHolder(View itemView) {
        super(itemView, null, true, false);
        mAccept = itemView.findViewById(R.id.participant_accept);
        mKick = itemView.findViewById(R.id.participant_kick);
    }

    /**
     * Adds nothing over the base binding; the row's button behaviour comes only from the listeners
     * set through the two setters below.
     */
    @Override
    public void bindTo(AtomWithParticipantList.ClientInfo clientInfo, int position) {
        super.bindTo(clientInfo, position);
    }

    /**
     * Each call replaces the accept button's previous listener, so a recycled row keeps only the
     * last one set; the kick setter behaves the same way.
     */
    public void setOnClickAcceptListener(View.OnClickListener listener) {
        mAccept.setOnClickListener(listener);
    }

    public void setOnClickKickListener(View.OnClickListener listener) {
        mKick.setOnClickListener(listener);
    }
}
