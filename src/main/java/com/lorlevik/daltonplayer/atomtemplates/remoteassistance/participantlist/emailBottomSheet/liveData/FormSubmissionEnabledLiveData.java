package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.liveData;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.EmailInviteViewModel;

import java.util.List;

/**
 * Emits true only when the email field is empty and at least one matching user exists. It is
 * recomputed whenever either source changes.
 */
public class FormSubmissionEnabledLiveData extends MediatorLiveData<Boolean> {
	public FormSubmissionEnabledLiveData(LiveData<List<EmailInviteViewModel.User>> usersLiveData, LiveData<String> emailLiveData) {
		addSource(usersLiveData, usersList -> calculate(emailLiveData.getValue(), usersList));
		addSource(emailLiveData, emailText -> calculate(emailText, usersLiveData.getValue()));
	}

	private void calculate(String emailText, List<EmailInviteViewModel.User> usersList) {
		if (emailText == null || usersList == null) {
			return; // Wait for data from both sources to continue further
		}
		// Enable form submission only if we have a list of matching users and the email field is empty
		boolean isFormSubmissionEnabled = emailText.isEmpty() && !usersList.isEmpty();
		// postValue allows calling off the main thread. Several quick posts may collapse into the
		// latest value.
		postValue(isFormSubmissionEnabled);
	}
}
