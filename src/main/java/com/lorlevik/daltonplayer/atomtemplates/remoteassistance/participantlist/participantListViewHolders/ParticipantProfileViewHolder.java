/*
 * Base holder for a participant row that shows either a waiting placeholder or the participant's
 * profile. The constructor builds a ParticipantProfileViewController over the profile layout.
 * bindTo switches between the two views and passes only real clients to the controller.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.participantListViewHolders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.AtomWithParticipantList;

public abstract class ParticipantProfileViewHolder extends RecyclerView.ViewHolder {
	private final View mWaitingForParticipantView;
	private final View mParticipantView;
	private final ParticipantProfileViewController mParticipantProfileViewController;


	public ParticipantProfileViewHolder(View itemView, String configUserId, boolean compact, boolean isExperimental) {
		super(itemView);
		mWaitingForParticipantView = itemView.findViewById(R.id.waiting_for_participant);
		mParticipantView = itemView.findViewById(R.id.list_element_layout);
		mParticipantProfileViewController = new ParticipantProfileViewController(mParticipantView, compact, configUserId, isExperimental);
	}

	protected void bindTo(AtomWithParticipantList.ClientInfo clientInfo, int position) {
		// A client id of -1 marks a placeholder for a participant that has not joined yet
		boolean isWaitingForParticipant;
		isWaitingForParticipant = clientInfo.getClient_id() == -1;

		// Some row layouts may lack the placeholder view, so it is null-checked. The profile
		// layout is used without a check.
		if (mWaitingForParticipantView != null) {
			mWaitingForParticipantView.setVisibility(isWaitingForParticipant ? View.VISIBLE : View.GONE);
		}
		mParticipantView.setVisibility(isWaitingForParticipant ? View.GONE : View.VISIBLE);
		// Placeholder rows skip configuration. Their profile view is hidden, so whatever it last
		// showed is not visible.
		if (!isWaitingForParticipant) {
			mParticipantProfileViewController.configureForClient(clientInfo);
		}
	}
}
