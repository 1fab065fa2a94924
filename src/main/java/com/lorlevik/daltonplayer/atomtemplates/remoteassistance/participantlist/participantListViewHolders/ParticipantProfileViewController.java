/*
 * Fills one participant row from a ClientInfo. The constructor looks up the initials, name, host
 * and muted views once, and hides the initials in compact mode. configureForClient then sets the
 * text and the badge visibility each time the row is shown.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.participantListViewHolders;

import android.view.View;
import android.widget.TextView;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.AtomWithParticipantList;

import java.util.Locale;

/**
 * Shows one participant in a row: initials, name, and whether they are muted or the host. A
 * compact row leaves the initials out.
 */
public class ParticipantProfileViewController {
    private final TextView mInitials;
    private final TextView mName;
    private final View mHost;
    private final View mMuted;

    public ParticipantProfileViewController(View participantView, boolean compact, String configUserId, boolean isExperimental) {
        mInitials = participantView.findViewById(R.id.participant_initials);
        mName = participantView.findViewById(R.id.participant_name);
        mHost = participantView.findViewById(R.id.participant_host);
        // findViewById returns null when a layout has no muted view, which is why
        // configureForClient checks this one before using it.
        mMuted = participantView.findViewById(R.id.participant_muted);
        mInitials.setVisibility(compact ? View.GONE : View.VISIBLE);
    }

    public void configureForClient(AtomWithParticipantList.ClientInfo clientInfo) {
        final String name = clientInfo.getDisplay_name();
        final StringBuilder initials = new StringBuilder();
        // Splits the trimmed name on runs of whitespace and keeps the first letter of at most two
        // parts. For example "  jo  ann lim " gives "JA". A blank name splits to one empty part,
        // which is skipped, so the initials are empty.
        for (String part : name.trim().split("\\s+")) {
            if (!part.isEmpty() && initials.length() < 2) {
                // Upper-casing uses the device's default locale, so the same name can give
                // different initials under different locales.
                initials.append(part.substring(0, 1).toUpperCase(Locale.getDefault()));
            }
        }
        mInitials.setText(initials);
        mName.setText(name);
        mHost.setVisibility(clientInfo.getIs_host() ? View.VISIBLE : View.GONE);
        if (mMuted != null) {
            mMuted.setVisibility(clientInfo.getClient_is_muted() ? View.VISIBLE : View.GONE);
        }
    }
}
