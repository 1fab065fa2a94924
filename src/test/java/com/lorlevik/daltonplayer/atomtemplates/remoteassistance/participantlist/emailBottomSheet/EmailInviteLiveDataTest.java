/*
 * Unit tests for two LiveData combiners from the email invite sheet: MutableLiveData sources are
 * fed by hand and the combined value is read after each change. The users source is shared, and
 * each test sets it before reading.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.liveData.FormSubmissionEnabledLiveData;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.liveData.SeparatorVisibilityLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailInviteLiveDataTest {
    private final MutableLiveData<List<EmailInviteViewModel.User>> users = new MutableLiveData<>();

    /**
     * A no-op observer makes the combined LiveData active so it takes values from its sources, and
     * draining the main looper lets queued updates land before getValue.
     */
    private static <T> T latest(LiveData<T> data) {
        data.observeForever(v -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return data.getValue();
    }

    @Test
    public void sendIsEnabledOnlyWithChipsAndAnEmptyInput() {
        MutableLiveData<String> input = new MutableLiveData<>("a@b");
        FormSubmissionEnabledLiveData enabled = new FormSubmissionEnabledLiveData(users, input);
        users.setValue(Collections.singletonList(new EmailInviteViewModel.User("a@b.com")));
        // Trace: one chip with "a@b" still typed gives false, an empty input gives true, and an
        // empty chip list gives false again.
        assertEquals(false, latest(enabled));
        input.setValue("");
        assertEquals(true, latest(enabled));
        users.setValue(new ArrayList<>());
        assertEquals(false, latest(enabled));
    }

    @Test
    public void separatorShowsOnlyForUsersOutsideTheInvalidState() {
        MutableLiveData<EmailInviteViewModel.ViewState> state = new MutableLiveData<>(EmailInviteViewModel.ViewState.FILTER);
        SeparatorVisibilityLiveData separator = new SeparatorVisibilityLiveData(state, users);
        users.setValue(Collections.singletonList(new EmailInviteViewModel.User("a@b.com")));
        // VISIBLE in FILTER with one user, GONE in INVALID_EMAIL, and GONE again in FILTER once
        // the user list is empty.
        assertEquals(View.VISIBLE, (int) latest(separator));
        state.setValue(EmailInviteViewModel.ViewState.INVALID_EMAIL);
        assertEquals(View.GONE, (int) latest(separator));
        state.setValue(EmailInviteViewModel.ViewState.FILTER);
        users.setValue(new ArrayList<>());
        assertEquals(View.GONE, (int) latest(separator));
    }
}
