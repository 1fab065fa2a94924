/*
 * Holds the invite sheet's state: the current filter text, the user list parsed from the request
 * handler's JSON, and the ordered list of chips. The hint, chip scroll visibility, view state,
 * separator visibility and send-enabled LiveData are all derived from these three. Every update
 * goes through postValue, so callers can be on any thread and observers see the change later on
 * the main thread. A chip request validates the email, adds a User (reusing a listed user with
 * that email), and clears the filter.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet;

import android.app.Application;
import android.os.SystemClock;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.liveData.FormSubmissionEnabledLiveData;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.liveData.SeparatorVisibilityLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EmailInviteViewModel extends AndroidViewModel {
    /**
     * Starts as "", which setFilterText relies on when it calls equals on the current value.
     */
    private final MutableLiveData mFilterText =
            new MutableLiveData<>("");
    private final MutableLiveData<List<User>> mUsers =
            new MutableLiveData<>(new ArrayList<>());
    /**
     * Changed in place by pushChip and popChip, then posted again so observers run.
     */
    private final MutableLiveData<List<User>> mChips =
            new MutableLiveData<>(new ArrayList<>());

    private LiveData mLazyHintText;
    private LiveData mLazyScrollViewVisibility;
    private MutableLiveData mLazyViewState;

    /**
     * Built during construction. Its getViewStateLazy call creates the view state here, which is
     * why mLazyViewState has no initializer of its own.
     */
    private final LiveData mSeparatorVisibility =
            new SeparatorVisibilityLiveData(
                    getViewStateLazy(),
                    getUsersLiveData());
    private final LiveData mFormSubmissionEnabledLiveData =
            new FormSubmissionEnabledLiveData(
                    getChipsLiveData(),
                    getFilterTextLiveData());

    /**
     * Readable in a field initializer because super(application) runs before any field
     * initializer.
     */
    private final String mVisibleHintText =
            getApplication().getApplicationContext().getResources().getString(R.string.dp_email_invite_input_hint);

    /**
     * elapsedRealtime of the last pop that was accepted. 0 means the first pop always passes.
     */
    private long debounceLastClickTime = 0;

    public enum ViewState {
        INVALID_EMAIL,
        FILTER,
    }

    public EmailInviteViewModel(Application application) {
        super(application);
    }

    /**
     * A match in the current user list gives that user's names to the chip. Otherwise the chip is
     * a bare User with only the email.
     */
    private User getUserFromEmail(String email) {
        List<User> userList = mUsers.getValue();
        if (userList != null) {
            for (User user : userList) {
                if (user.mEmail.equals(email)) {
                    return user;
                }
            }
        }
        return new User(email);
    }

    /**
     * Removes the most recently added chip. With no chips, nothing is posted.
     */
    private void popChip() {
        List<User> chips = mChips.getValue();
        if (chips == null) {
            return;
        }

        if (chips.size() > 0) {
            chips.remove(chips.size() - 1);
            mChips.postValue(chips);
        }
    }

    /**
     * contains uses User.equals, so an email already chipped is not added again.
     */
    private void pushChip(String email) {
        User user = getUserFromEmail(email);
        List<User> chips = mChips.getValue();
        if (chips == null) {
            return;
        }

        if (!chips.contains(user)) {
            chips.add(user);
            mChips.postValue(chips);
        }
    }

    /**
     * Null or empty input does nothing. Invalid input stays as the filter text and sets
     * INVALID_EMAIL. Valid input becomes a chip, the filter is cleared and the state is set to
     * FILTER.
     */
    private void requestChip(String input) {
        if (input == null ||
                input.isEmpty()) {
            return;
        }

        boolean emailValidated =
                EmailInviteUtilities.isValidEmail(input);
        if (emailValidated) {
            pushChip(input);
            setFilterText("");
        }
        getViewStateLazy().postValue(
                emailValidated
                        ? ViewState.FILTER
                        : ViewState.INVALID_EMAIL);
    }

    public LiveData getChipsLiveData() {
        return mChips;
    }

    public LiveData getFilterTextLiveData() {
        return mFilterText;
    }

    /**
     * The hint is shown only while there are no chips, so the input does not show it next to
     * chips.
     */
    public LiveData getHintTextLazy() {
        if (mLazyHintText == null) {
            MediatorLiveData retVal =
                    new MediatorLiveData();
            retVal.addSource(mChips, chipsList ->
                    retVal.postValue(
                            ((List) chipsList).isEmpty()
                                ? mVisibleHintText
                                : ""));
            mLazyHintText = retVal;
        }

        return mLazyHintText;
    }

    /**
     * The chip scroll area is GONE while there are no chips and VISIBLE otherwise.
     */
    public LiveData getScrollViewVisibilityLazy() {
        if (mLazyScrollViewVisibility == null) {
            MediatorLiveData retVal =
                    new MediatorLiveData();
            retVal.addSource(mChips, chipsList ->
                    retVal.postValue(
                            ((List) chipsList).isEmpty()
                                    ? View.GONE
                                    : View.VISIBLE));
            mLazyScrollViewVisibility = retVal;
        }

        return mLazyScrollViewVisibility;
    }

    public LiveData getSendButtonAvailableLiveData() {
        return mFormSubmissionEnabledLiveData;
    }

    public LiveData getSeparatorVisibilityLiveData() {
        return mSeparatorVisibility;
    }

    public LiveData getUsersLiveData() {
        return mUsers;
    }

    /**
     * Returned as MutableLiveData so requestChip can post INVALID_EMAIL straight into it, while
     * any filter change resets it to FILTER.
     */
    public MutableLiveData getViewStateLazy() {
        if (mLazyViewState == null) {
            MediatorLiveData retVal =
                    new MediatorLiveData();
            retVal.addSource(getFilterTextLiveData(), newInput ->
                    // Can exit invalid email state once the user begins editing their input again.
                    retVal.postValue(ViewState.FILTER));
            mLazyViewState = retVal;
        }

        return mLazyViewState;
    }

    public void requestChipFromEmail(String email) {
        requestChip(email);
    }

    public void requestChipFromUserInput() {
        String input = (String) getFilterTextLiveData().getValue();
        requestChip(input);
    }

    /**
     * Synchronized so the read and write of debounceLastClickTime happen as one step. Example:
     * pops at 1000, 1050 and 1120 ms; the one at 1050 is dropped (50 < 100) and the one at 1120
     * passes (120 since 1000).
     */
    public synchronized void debouncedPopChip() {
        // Ignore delete keypresses that arrive within the debounce interval.
        final long minimumDebounceTimeMilliseconds = 100;
        long now = SystemClock.elapsedRealtime();
        if (now - debounceLastClickTime < minimumDebounceTimeMilliseconds){
            return;
        }
        debounceLastClickTime = SystemClock.elapsedRealtime();

        popChip();
    }

    /**
     * Skips posting an equal value, which stops the EditText write-back from looping.
     */
    public void setFilterText(String newFilter) {
        if (mFilterText.getValue().equals(newFilter)) {
            return;
        }

        mFilterText.postValue(newFilter);
    }

    public void setUsers(final String aUsersJson) {
        final List<User> usersList = EmailInviteUtilities.parseJson(aUsersJson);
        mUsers.postValue(usersList);
    }

    /**
     * Equality and hash use only the email, so two users with the same email count as one chip
     * whatever their names.
     */
    public static class User {
        public final String mEmail;
        private final String mFirstName;
        private final String mLastName;

        public User(final String aEmail) {
            this(null, null, aEmail);
        }

        public User(final String aFirstName, final String aLastName, final String aEmail) {
            mFirstName = aFirstName;
            mLastName = aLastName;
            mEmail = aEmail;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mEmail);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            User that = (User) obj;
            return mEmail.equals(that.mEmail);
        }

        /**
         * "Ada" and "Lovelace" give "Ada Lovelace". Only "Lovelace" gives "Lovelace". Only "Ada"
         * gives "Ada " with a trailing space.
         */
        public String getFullName() {
            StringBuilder retVal = new StringBuilder();
            retVal.append(mFirstName != null && !mFirstName.isEmpty() ? mFirstName + " " : "");
            retVal.append(mLastName != null && !mLastName.isEmpty() ? mLastName : "");

            return retVal.toString();
        }

        /**
         * "ada" and "lovelace" give "AL". Missing or empty names add nothing, so a bare email user
         * gives "".
         */
        public String getInitials() {
            StringBuilder retVal = new StringBuilder();
            retVal.append(mFirstName != null && !mFirstName.isEmpty() ? mFirstName.substring(0, 1).toUpperCase() : "");
            retVal.append(mLastName != null && !mLastName.isEmpty() ? mLastName.substring(0, 1).toUpperCase() : "");

            return retVal.toString();
        }
    }
}
