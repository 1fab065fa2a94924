/*
 * Shows ClientInfo items from a RecyclerView ListAdapter as InSessionParticipantViewHolder rows.
 * It picks the row layout by device type and reports taps on a row's action frame to the
 * OnItemClickListener given at construction. ParticipantListUtilities.CLIENT_INFO_DIFF_UTIL
 * compares items when a new list is submitted.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ListAdapter;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.participantListViewHolders.InSessionParticipantViewHolder;

class ParticipantInSessionListAdapter extends ListAdapter {

	private static final String LOG_TAG = "ParticipantInSessionListAdapter";

	/**
	 * Evaluated once when the class loads, so all instances make the same layout choice.
	 */
	private static final boolean isOnRealWearDevice = DPUtilities.isOnRealWearDevice();

	interface OnItemClickListener {
		void onClick(AtomWithParticipantList.ClientInfo clientInfo);
	}

	private final boolean mUseHostViewLayout;

	private boolean mLocalRoleLocked;
	private final OnItemClickListener mOnItemClickListener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The framework calls this signature because the adapter extends raw ListAdapter; the cast
		// holds because onCreateViewHolder only creates InSessionParticipantViewHolder.
		onBindViewHolder((InSessionParticipantViewHolder) holder, position);
	}

	public void onBindViewHolder(InSessionParticipantViewHolder holder,
	                             int position) {
		// Under the raw type getItem returns Object, hence the cast; a null item skips binding.
		AtomWithParticipantList.ClientInfo itemData = (AtomWithParticipantList.ClientInfo) getItem(position);
		if (itemData != null) {
			holder.bindTo(itemData, position);

			// The position is read when the click happens, not captured at bind time, so items
			// moved since binding still report the right participant. A row that is being removed
			// has none, and its clicks are dropped.
			holder.mParticipantItemActionFrame.setOnClickListener(view -> {
				if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
					mOnItemClickListener.onClick((AtomWithParticipantList.ClientInfo) getItem(holder.getBindingAdapterPosition()));
				}
			});

			holder.itemView.setEnabled(true);
		}
	}

	@Override
	public InSessionParticipantViewHolder onCreateViewHolder(ViewGroup parent,
	                                                         int viewType) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// RealWear devices get their own item layout
		View v = inflater.inflate(isOnRealWearDevice ? R.layout.dp_real_wear_participant_list_item_layout : R.layout.dp_participant_list_item_layout, parent, false);

		// Every holder receives the mUseHostViewLayout value given to the constructor.
		return new InSessionParticipantViewHolder(v, mUseHostViewLayout);
	}

	public ParticipantInSessionListAdapter(boolean useHostViewLayout, long latestUpdateTimeMillis, OnItemClickListener listener) {
		// ListAdapter uses this callback to work out which rows were added, removed or changed
		// between lists.
		super(ParticipantListUtilities.CLIENT_INFO_DIFF_UTIL);
		mUseHostViewLayout = useHostViewLayout;
		mOnItemClickListener = listener;
	}
}
