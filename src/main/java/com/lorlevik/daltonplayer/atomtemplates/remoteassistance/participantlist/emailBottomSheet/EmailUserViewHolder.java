/*
 * Binds one suggested user to a RecyclerView row. The constructor looks up the email, name,
 * initials and separator views once, and bindTo fills them from the user, hides the separator on
 * the last row and sends row taps to the given callback.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.R;

public class EmailUserViewHolder extends RecyclerView.ViewHolder {
	private final View mParentView;
	private final TextView mEmailText;
	private final TextView mNameText;
	private final TextView mInitialsText;
	private final View mSeparatorView;

	public EmailUserViewHolder(View parentView) {
		super(parentView);
		mParentView = parentView;
		mEmailText = parentView.findViewById(R.id.email_text);
		mNameText = parentView.findViewById(R.id.name_text);
		mInitialsText = parentView.findViewById(R.id.initials);
		mSeparatorView = parentView.findViewById(R.id.separator);
	}

	public void bindTo(EmailInviteViewModel.User user, boolean isLastItem, Runnable runnable) {
		// Setting the listener again on every bind replaces the previous one, so a recycled row
		// runs only the callback from its latest bind.
		mParentView.setOnClickListener(v -> runnable.run());
		mParentView.setContentDescription(String.format("emailInvite_autoPopulatedUser-%s-%s_btn", user.getFullName(), user.mEmail));
		mSeparatorView.setVisibility(isLastItem ? View.GONE : View.VISIBLE);
		mEmailText.setText(user.mEmail);
		mNameText.setText(user.getFullName());
		mInitialsText.setText(user.getInitials());
	}
}
