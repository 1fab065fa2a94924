/*
 * Provides a shared DiffUtil item callback for participant lists. Two entries count as the same
 * participant when their client ids match. Their contents count as equal only when role, role
 * lock, local unsupported reason and mute state also match, so a change to any of these rebinds
 * the row.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import androidx.recyclerview.widget.DiffUtil;

public class ParticipantListUtilities {
  public final static DiffUtil.ItemCallback<AtomWithParticipantList.ClientInfo> CLIENT_INFO_DIFF_UTIL = new DiffUtil.ItemCallback<AtomWithParticipantList.ClientInfo>() {
    @Override
    public boolean areItemsTheSame(AtomWithParticipantList.ClientInfo oldClientInfo, AtomWithParticipantList.ClientInfo newClientInfo) {
      return oldClientInfo.getClient_id() == newClientInfo.getClient_id();
    }
    @Override
    public boolean areContentsTheSame(AtomWithParticipantList.ClientInfo oldClientInfo, AtomWithParticipantList.ClientInfo newClientInfo) {
      return oldClientInfo.getClient_id() == newClientInfo.getClient_id() &&
          oldClientInfo.getClient_role().equals(newClientInfo.getClient_role()) &&
          oldClientInfo.getRole_is_locked() == newClientInfo.getRole_is_locked() &&
          oldClientInfo.getLocal_unsupported_reason().equals(newClientInfo.getLocal_unsupported_reason())
          && oldClientInfo.getClient_is_muted() == newClientInfo.getClient_is_muted();
    }
  };
}
