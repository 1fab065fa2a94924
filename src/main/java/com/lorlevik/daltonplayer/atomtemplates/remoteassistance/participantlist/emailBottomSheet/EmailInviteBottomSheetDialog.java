/*
 * Shows a full-height bottom sheet where the user types email addresses, picks matching users from
 * a list and collects them as chips, then hands the chip emails to the consumer given to the
 * constructor. onCreateDialog inflates the layout, sets it as the sheet content, expands the
 * sheet, gets the view model, and only then wires listeners and observers, because both need the
 * views and the view model. Each keystroke becomes the view model's filter text. Each new filter
 * text is sent to the request handler, whose JSON reply becomes the user list. View model LiveData
 * then drive the input text, send button, suggestion list, error text, separator, hint and chip
 * group.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.chip.ChipGroup;
import com.lorlevik.daltonplayer.R;

import java.util.ArrayList;
import java.util.List;

public class EmailInviteBottomSheetDialog extends BottomSheetDialogFragment {
    public static final String TAG = "EmailInviteBottomSheetDialog";

    /**
     * Gets each new filter text together with a callback that takes the JSON reply listing
     * matching users.
     */
    private final EmailFilterLatestRequestHandler mEmailRequestHandler;
    /**
     * Raw consumer that receives a String array of the chip emails when Send is tapped.
     */
    private final Consumer mConsumeEmailsToSendInvites;

    private View mLayout;
    private EditText mEmailInput;
    private RecyclerView mFilteredUsersView;
    private View mCancelButton;
    private View mErrorText;
    private TextView mSendButton;
    private View mSeparatorLine;
    private ChipGroup mChipGroup;
    private EmailInviteViewModel mViewModel;
    /**
     * Kept so onUserListChanged can ask for a full redraw.
     */
    private RecyclerView.Adapter mEmailUserListRecyclerViewAdapter;
    private NestedScrollView mChipGroupScrollContainer;

    public EmailInviteBottomSheetDialog(
            EmailFilterLatestRequestHandler emailRequestHandler,
            Consumer consumeEmailsToSendInvites)
    {
        mEmailRequestHandler = emailRequestHandler;
        mConsumeEmailsToSendInvites = consumeEmailsToSendInvites;
    }

    /**
     * Fills every view field. It must run before the bindings, which dereference these fields.
     */
    private void createContentView() {
        mLayout = View.inflate(requireContext(), R.layout.dp_email_invite_bottom_sheet_dialog, null);
        mEmailInput = mLayout.findViewById(R.id.email_invite_input);
        mEmailInput.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
        mFilteredUsersView = mLayout.findViewById(R.id.email_invite_filter_list);
        mFilteredUsersView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mCancelButton = mLayout.findViewById(R.id.email_invite_cancel);
        mErrorText = mLayout.findViewById(R.id.email_invite_invalid_input_message);
        mSendButton = mLayout.findViewById(R.id.email_invite_send);
        mSeparatorLine = mLayout.findViewById(R.id.separator_line);
        mChipGroup = mLayout.findViewById(R.id.email_chip_group);
        mChipGroupScrollContainer = mLayout.findViewById(R.id.scroll_container_chip);
    }

    private void fullyExtendSheet(com.google.android.material.bottomsheet.BottomSheetDialog dialog) {
        // The parent only exists once setContentView has placed mLayout inside the sheet
        // container, so this must run after it. Setting its height to MATCH_PARENT lets the
        // expanded sheet fill the screen.
        ViewGroup parent = (ViewGroup) mLayout.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        parent.setLayoutParams(layoutParams);
        // 3 is the bottom sheet's expanded state
        dialog.getBehavior().setState(3);
    }

    private void onFilterTextChanged(String newFilterText) {
        if (!newFilterText.equals(mEmailInput.getText().toString())) {
            requireActivity().runOnUiThread(() -> {
                mEmailInput.setText(newFilterText);
                mEmailInput.requestFocus();
                // Puts the caret at the end so the user keeps typing after the restored text.
                mEmailInput.setSelection(mEmailInput.getText().length());
            });
        }

        // An empty filter usually follows a new chip, so the chip group is scrolled to show it.
        if (newFilterText.isEmpty()) {
            scheduleScrollChipGroupToBottom();
        }
    }

    /**
     * Send stays visible in both states. Only its colour and clickability change, so a tap while
     * inactive does nothing.
     */
    private void onSendButtonAvailableChanged(boolean sendAvailable) {
        requireActivity().runOnUiThread(() -> {
            mSendButton.setTextColor(getResources().getColor(
                    sendAvailable
                            ? R.color.dp_send_active_color
                            : R.color.dp_send_inactive_color,
                    null));
            mSendButton.setClickable(sendAvailable);
        });
    }

    /**
     * The adapter reads the view model's current users on each count and bind, so it only needs
     * notifying, not the list.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void onUserListChanged(List<EmailInviteViewModel.User> users) {
        mEmailUserListRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * INVALID_EMAIL swaps the suggestion list for the error message, and FILTER swaps it back.
     */
    private void onViewStateChanged(EmailInviteViewModel.ViewState newViewState) {
        requireActivity().runOnUiThread(() -> {
            switch (newViewState) {
                case INVALID_EMAIL:
                    mFilteredUsersView.setVisibility(View.GONE);
                    mErrorText.setVisibility(View.VISIBLE);
                    break;
                case FILTER:
                    mFilteredUsersView.setVisibility(View.VISIBLE);
                    mErrorText.setVisibility(View.GONE);
                    break;
            }
        });
    }

    private void requestFocusAndOpenKeyboard(EditText inputEditText) {
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
        }
        // Besides the immediate request above, asks the dialog window to show the keyboard
        // whenever it gains focus.
        requireDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * With no chips there is nothing to scroll. The 100 ms delay lets the chip group lay out the
     * added or removed chip first. Focus is then given back to the input because fullScroll can
     * move focus into the scrolled content.
     */
    private void scheduleScrollChipGroupToBottom() {
        if (mChipGroup.getChildCount() <= 0) {
            return;
        }
        mChipGroupScrollContainer.postDelayed(() -> {
            mChipGroupScrollContainer.fullScroll(NestedScrollView.FOCUS_DOWN);
            mEmailInput.requestFocus();
        }, 100);
    }

    private void setUpPlatformBindings() {
        // Sends each new filter text to the request handler. Its JSON reply goes to setUsers,
        // which parses it and posts the list. This is a second observer on the same LiveData as
        // the one in setUpViewBindings.
        mViewModel.getFilterTextLiveData().observe(this, newFilter -> mEmailRequestHandler.filterUserDataRequest((String) newFilter, usersJson -> mViewModel.setUsers(usersJson)));
    }

    private void setUpViewBindings() {
        // Every change, including the setText in onFilterTextChanged, is passed on. setFilterText
        // ignores a value equal to the current one, so the write-back does not loop.
        mEmailInput.addTextChangedListener(new AfterTextChangedWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mViewModel.setFilterText(s.toString());
            }
        });
        // Done turns the typed text into a chip. Returning false leaves the keyboard's default
        // Done handling in place.
        mEmailInput.setOnEditorActionListener(((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mViewModel.requestChipFromUserInput();
            }

            return false;
        }));
        // Delete on an empty input removes the last chip. Only key down counts, so the key up of
        // the press that erased the last character removes no chip.
        mEmailInput.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN &&
                    mEmailInput.getText().toString().isEmpty()) {
                mViewModel.debouncedPopChip();
                return true;
            }

            return false;
        });
        mCancelButton.setOnClickListener(view -> {
            dismiss();
        });
        // A tap on the sheet outside its child views commits the typed text as a chip, as Done
        // does.
        mLayout.setOnClickListener(view -> mViewModel.requestChipFromUserInput());
        // Any chip added or removed, whether by sync or by deletion, rescrolls the group.
        mChipGroup.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                scheduleScrollChipGroupToBottom();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                scheduleScrollChipGroupToBottom();
            }
        });
        mEmailUserListRecyclerViewAdapter = new EmailUserListRecyclerViewAdapter(mViewModel);
        mFilteredUsersView.setAdapter((EmailUserListRecyclerViewAdapter) mEmailUserListRecyclerViewAdapter);

        // All observers use this fragment as lifecycle owner, so they stop when it is destroyed.
        mViewModel.getSendButtonAvailableLiveData().observe(this, available -> onSendButtonAvailableChanged((Boolean) available));
        mViewModel.getFilterTextLiveData().observe(this, filterText -> onFilterTextChanged((String) filterText));
        mViewModel.getUsersLiveData().observe(this, users -> onUserListChanged((List<EmailInviteViewModel.User>) users));
        mViewModel.getViewStateLazy().observe(this, viewState -> onViewStateChanged((EmailInviteViewModel.ViewState) viewState));
        mViewModel.getSeparatorVisibilityLiveData().observe(this, visibility -> mSeparatorLine.setVisibility((Integer) visibility));
        mViewModel.getChipsLiveData().observe(this, chips -> syncChipGroupWithList((List<EmailInviteViewModel.User>) chips));
        mViewModel.getScrollViewVisibilityLazy().observe(this, visibility -> mChipGroupScrollContainer.setVisibility((Integer) visibility));
        mViewModel.getHintTextLazy().observe(this, hint -> mEmailInput.setHint((CharSequence) hint));
        mSendButton.setOnClickListener(l -> {
            List<EmailInviteViewModel.User> chips = (List<EmailInviteViewModel.User>) mViewModel.getChipsLiveData().getValue();
            if (chips == null) {
                return;
            }
            String[] payload = new String[chips.size()];
            int i = 0;
            for (EmailInviteViewModel.User chip : chips) {
                payload[i] = chip.mEmail;
                i++;
            }
            mConsumeEmailsToSendInvites.accept(payload);
            dismiss();
        });
    }

    /**
     * Brings the chip views in line with the view model's list by email equality. Chips with no
     * match are removed, and users with no chip get a new chip appended. Example: group [a, b] and
     * list [b, c] give a removed, b kept, c added, so [b, c]. Kept chips keep their place, so
     * group order follows list order only when new users come at the end.
     */
    private void syncChipGroupWithList(List<EmailInviteViewModel.User> usersList) {
        boolean[] matches = new boolean[usersList.size()];
        List<EmailChip> removalList = new ArrayList<>();
        for (int i = 0; i < mChipGroup.getChildCount(); i++)
        {
            EmailChip chip = (EmailChip) mChipGroup.getChildAt(i);
            EmailInviteViewModel.User chipUser = chip.getUser();
            boolean isMatch = false;
            for (int j = 0; j < usersList.size(); j++)
            {
                EmailInviteViewModel.User user = usersList.get(j);
                if (chipUser.equals(user)) {
                    isMatch = true;
                    matches[j] = true;
                }
            }

            if (!isMatch) {
                removalList.add(chip);
            }
        }

        // Removal happens after the scan because removing views during the index loop would shift
        // the positions still to be read.
        for (EmailChip chip : removalList) {
            mChipGroup.removeView(chip);
        }

        for (int i = 0; i < usersList.size(); i++) {
            if (!matches[i]) {
                EmailChip chip = new EmailChip(requireContext());
                chip.setUser(usersList.get(i));
                mChipGroup.addView(chip);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast relies on BottomSheetDialogFragment building a BottomSheetDialog, which gives
        // access to its behavior.
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        createContentView();
        dialog.setContentView(mLayout);
        fullyExtendSheet(dialog);

        // Scoped to this fragment, so the state lasts only as long as the sheet.
        mViewModel = new ViewModelProvider(this).get(EmailInviteViewModel.class);

        setUpViewBindings();
        setUpPlatformBindings();
        return dialog;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // DialogFragment builds the dialog while getting its layout inflater, before this method,
        // so mEmailInput and requireDialog are ready here. The super call's view is returned, and
        // the sheet shows the content set in onCreateDialog.
        requestFocusAndOpenKeyboard(mEmailInput);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Stubs the two unused TextWatcher callbacks so the anonymous watcher only overrides
     * afterTextChanged.
     */
    private static abstract class AfterTextChangedWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
    }
}
