/*
 * Derives the visibility of the separator from the view state and the list of matching users, and
 * recomputes it whenever either source changes. No value is set until both sources have one.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.liveData;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.EmailInviteViewModel;

import java.util.List;

public class SeparatorVisibilityLiveData extends MediatorLiveData<Integer> {


	public SeparatorVisibilityLiveData(LiveData<EmailInviteViewModel.ViewState> stateLiveData, LiveData<List<EmailInviteViewModel.User>> usersLiveData) {
		addSource(stateLiveData, viewState -> calculateState(viewState, usersLiveData.getValue()));
		addSource(usersLiveData, usersList -> calculateState(stateLiveData.getValue(), usersList));
	}

	private void calculateState(EmailInviteViewModel.ViewState viewState, List<EmailInviteViewModel.User> usersList) {
		if (viewState == null || usersList == null) {
			return; // Wait for data from both sources to continue further
		}
		// For example, INVALID_EMAIL with three users gives GONE, and any other state with an
		// empty list also gives GONE.
		int separatorVisibility = viewState != EmailInviteViewModel.ViewState.INVALID_EMAIL && !usersList.isEmpty() ? View.VISIBLE : View.GONE;
		// postValue delivers the result on the main thread later, so observers may see only the
		// latest of several quick updates.
		postValue(separatorVisibility);
	}
}
