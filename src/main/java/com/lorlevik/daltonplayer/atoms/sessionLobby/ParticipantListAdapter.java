/*
 * Feeds a RecyclerView of session participants, padding each submitted list with placeholder
 * entries (client id -1) up to the maximum participant count so that free slots show as disabled
 * rows. submitList pads the list before ListAdapter diffs it with
 * ParticipantListUtilities.CLIENT_INFO_DIFF_UTIL; onCreateViewHolder picks one of two row layouts
 * by device type; onBindViewHolder binds each row and installs a click listener. The local role
 * lock flag set through setLocalRoleLock is shared state read at bind time and at click time.
 */
package com.lorlevik.daltonplayer.atoms.sessionLobby;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.AtomWithParticipantList;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.ClientInfoList;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.ParticipantListUtilities;

import java.util.List;

class ParticipantListAdapter extends ListAdapter<AtomWithParticipantList.ClientInfo, SessionLobbyParticipantViewHolder>
{
    interface OnItemClickListener {
        void onClick(AtomWithParticipantList.ClientInfo item, boolean localRoleLocked);
    }

    private static final String LOG_TAG = "ParticipantListAdapter";

    /**
     * Evaluated once when the class loads, so every adapter instance in the process uses the same
     * row layout choice.
     */
    private static final boolean isOnRealWearDevice = DPUtilities.isOnRealWearDevice();

    private final boolean mIsHost;
    private final long mMaxParticipant;
    private final OnItemClickListener mOnItemClickListener;

    /**
     * Setting this does not rebind rows already on screen; they keep the old value until rebound,
     * while clicks always pass the current value.
     */
    private boolean mLocalRoleLocked;

    public ParticipantListAdapter(boolean isHost, long max_participants, OnItemClickListener onItemClickListener)
    {
        super(ParticipantListUtilities.CLIENT_INFO_DIFF_UTIL);

        mIsHost = isHost;
        mMaxParticipant = max_participants;

        mOnItemClickListener = onItemClickListener;
    }

    private void onParticipantClick(SessionLobbyParticipantViewHolder holder, View view)
    {
        // The position is looked up at click time, so it reflects the row's current binding. A row
        // that is being removed has none, and its clicks are dropped.
        if (holder.getBindingAdapterPosition() == RecyclerView.NO_POSITION)
        {
            return;
        }
        AtomWithParticipantList.ClientInfo item = getItem(holder.getBindingAdapterPosition());

        mOnItemClickListener.onClick(item, mLocalRoleLocked);
    }

    public void setLocalRoleLock(boolean localRoleLocked)
    {
        mLocalRoleLocked = localRoleLocked;
    }

    @Override
    public void submitList(List<AtomWithParticipantList.ClientInfo> list)
    {
        if (list == null)
        {
            Log.w(LOG_TAG, "Submitted list is null!");
            // ListAdapter treats a null list as empty, so this clears all rows.
            super.submitList(list);
        }
        else
        {
            // Example: a maximum of 4 with 3 participants gives 1, so one placeholder is appended;
            // a maximum of 4 with 6 participants gives -2, which is logged and the 6 entries are
            // shown unpadded.
            long diff = mMaxParticipant - list.size();
            if (diff > 0)
            {
                ClientInfoList customList = new ClientInfoList(list);
                for (long i = 0; i < diff; i++)
                {
                    AtomWithParticipantList.ClientInfo clientInfo = new AtomWithParticipantList.ClientInfo();
                    clientInfo.setClient_id(-1); //placeholder entry for an empty slot
                    customList.add(clientInfo);
                }
                super.submitList(customList);
            }
            else
            {
                if (diff < 0)
                {
                    Log.e(LOG_TAG, "Submitted list exceeds max participant list!");
                }

                super.submitList(list);
            }
        }
    }

    @Override
    public SessionLobbyParticipantViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        int layoutId = isOnRealWearDevice ? R.layout.dp_real_wear_participant_list_item_layout :
                R.layout.dp_participant_list_item_layout;
        View viewGroup = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        return new SessionLobbyParticipantViewHolder(viewGroup, mIsHost);
    }

    @Override
    public void onBindViewHolder(SessionLobbyParticipantViewHolder holder, int position)
    {
        final AtomWithParticipantList.ClientInfo item = getItem(position);

        if (item != null)
        {
            holder.bindTo(item, mLocalRoleLocked, position);
            // The lambda captures the holder, not the position, so onParticipantClick resolves the
            // item when the click happens.
            holder.itemView.setOnClickListener((view) -> onParticipantClick(holder, view));

            // Placeholder rows are disabled so they show as inactive and do not respond to clicks.
            boolean isDummyItem = item.getClient_id() == -1;
            holder.itemView.setEnabled(!isDummyItem);
        }
    }
}
