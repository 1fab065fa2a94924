/*
 * Lists the participants in the waiting room, one row per ClientInfo. Each row gets kick and
 * accept listeners that pass the row's current item to the callbacks given to the constructor.
 * Rows are inflated from the waiting-participant layout and diffed with the shared client-info
 * callback.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.participantListViewHolders.ParticipantInWaitingRoomViewHolder;

/**
 * Built on the raw ListAdapter type, so each item from getItem must be cast to ClientInfo.
 */
public class ParticipantWaitingRoomListAdapter extends ListAdapter {
  private static final String LOG_TAG = "ParticipantWaitingRoomListAdapter";
  private final ParticipantInWaitingRoomViewHolder.OnClickListener mOnKickClickListener;
  private final ParticipantInWaitingRoomViewHolder.OnClickListener mOnAcceptClickListener;

  /**
   * Connects the generic RecyclerView callback to the typed overload below. Holders from
   * onCreateViewHolder are always ParticipantInWaitingRoomViewHolder, so the cast holds.
   */
  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    onBindViewHolder((ParticipantInWaitingRoomViewHolder) holder, position);
  }

  public void onBindViewHolder(@NonNull ParticipantInWaitingRoomViewHolder holder, int position) {
    final AtomWithParticipantList.ClientInfo item = (AtomWithParticipantList.ClientInfo) getItem(position);
    // A null item leaves the holder as it is, with no new bindings or listeners.
    if (item != null) {
      holder.bindTo(item, position);
      holder.setOnClickKickListener((v) -> {
        // The position is looked up at click time, so a row that has shifted since binding reports
        // its current item. A row that is being removed has none, and its taps are dropped.
        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
          mOnKickClickListener.onClick((AtomWithParticipantList.ClientInfo) getItem(holder.getBindingAdapterPosition()));
        }
      });
      holder.setOnClickAcceptListener((v) -> {
        if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
          mOnAcceptClickListener.onClick((AtomWithParticipantList.ClientInfo) getItem(holder.getBindingAdapterPosition()));
        }
      });
      holder.itemView.setEnabled(true);
    }
  }

  @NonNull
  @Override
  public ParticipantInWaitingRoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.dp_participant_waiting_layout, parent, false);
    return new ParticipantInWaitingRoomViewHolder(view);
  }

  /**
   * Takes the accept listener first and the kick listener second, which is the reverse of the
   * order the fields are declared in. Rows are diffed with the shared CLIENT_INFO_DIFF_UTIL.
   */
  public ParticipantWaitingRoomListAdapter(ParticipantInWaitingRoomViewHolder.OnClickListener onAcceptClickListener, ParticipantInWaitingRoomViewHolder.OnClickListener onKickClickListener) {
    super(ParticipantListUtilities.CLIENT_INFO_DIFF_UTIL);
    mOnKickClickListener = onKickClickListener;
    mOnAcceptClickListener = onAcceptClickListener;
  }
}
