package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.participantListViewHolders.ParticipantInWaitingRoomViewHolder;

import java.util.List;

/**
 * Drives the waiting room section of the participant list. It is active only when the current user
 * is a moderator and the waiting room is in use. Otherwise the section is hidden and every public
 * method returns at once.
 */
public class WaitingRoomViewController {

    private final RecyclerView mWaitingRoomListView;
    private final TextView mWaitingRoomLabel;

    private final View mLineDecoration;
    private final SwitchCompat mWaitingRoomToggle;

    private final AlertDialog mAdmissionFailureDialog;

    // Whether waiting participants can currently be admitted; otherwise the failure dialog is shown.
    private boolean mAcceptAdmission;

    // flag set to true when the user has at least one person in the waiting room
    private boolean mPreventWaitingRoomToggle;

    // This dialog notifies the user that participants are still in the waiting room.
    // We don't enable the user to change the settings (waiting room toggle) unless everyone
    // moves out of the waiting room.
    private final AlertDialog mWaitingRoomToggleAlert;

    private final ParticipantWaitingRoomListAdapter mAdapter;

    /**
     * True only for a moderator with the waiting room in use. When false, mAdapter is null, so
     * every method that touches the adapter must return before using it.
     */
    private final boolean mAvailableToCurrentUser;

    public WaitingRoomViewController(final boolean useWaitingRoom,
                                     boolean isCurrentUserModerator,
                                     boolean waitingRoomEnabled,
                                     @NonNull final boolean acceptAdmission,
                                     @NonNull final String failureDialogTitle,
                                     @NonNull final String failureDialogMessage,
                                     @NonNull final View rootView,
                                     @NonNull final LiveData lifeCycleAnimationState,
                                     @NonNull final LifecycleOwner viewLifecycleOwner,
                                     @NonNull final RecyclerView.ItemDecoration listItemDecoration,
                                     @NonNull final ParticipantInWaitingRoomViewHolder.OnClickListener onClickWaitingRoomParticipantsListener,
                                     @NonNull final ParticipantInWaitingRoomViewHolder.OnClickListener onClickRequestHelpListener,
                                     @NonNull final SetWaitingRoomEnabledListener setWaitingRoomEnabledListener) {
        mAvailableToCurrentUser = isCurrentUserModerator && useWaitingRoom;
        mWaitingRoomListView = rootView.findViewById(R.id.waiting_room);
        mWaitingRoomLabel = rootView.findViewById(R.id.waiting_room_label);
        mLineDecoration = rootView.findViewById(R.id.separator_line_waiting_room);
        mWaitingRoomToggle = rootView.findViewById(R.id.waiting_room_switch);
        mAdmissionFailureDialog = new AlertDialog.Builder(rootView.getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setNeutralButton("OK", (dialog, i) -> dialog.dismiss())
                .create();

        mWaitingRoomToggleAlert = new AlertDialog.Builder(rootView.getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setNeutralButton("OK", (dialog, i) -> dialog.dismiss())
                .setTitle(R.string.dp_waiting_room_toggle_alert_title)
                .setMessage(R.string.dp_waiting_room_toggle_alert_message)
                .create();

        // While participants are waiting, touching the toggle shows the alert instead of changing it
        mWaitingRoomToggle.setOnTouchListener((v, e) -> {
            // Returning true consumes the touch, so the switch cannot change while someone is
            // waiting. Returning false lets the switch handle the touch normally.
            if (mPreventWaitingRoomToggle) {
                mWaitingRoomToggleAlert.show();
                return true;
            }
            return false;
        });

        // This needs mAvailableToCurrentUser and the failure dialog set above. Without them it
        // would return early or have no dialog to set a title on.
        updateAdmissionFailureReason(acceptAdmission, failureDialogTitle, failureDialogMessage);

        // close both dialogs when the participant list is being dismissed
        lifeCycleAnimationState.observe(viewLifecycleOwner, state -> {
            // Both the requested and the completed dismissal close the dialogs, so neither stays
            // open over a list that is going away.
            if (state == ParticipantInSessionListViewController.AnimationState.DISMISSED ||
            state== ParticipantInSessionListViewController.AnimationState.REQUESTED_DISMISS) {
                mAdmissionFailureDialog.dismiss();
                mWaitingRoomToggleAlert.dismiss();
            }
        });

        if (mAvailableToCurrentUser) {
            // Admission goes through only while mAcceptAdmission holds. Otherwise the failure
            // dialog opens with the latest title and message.
            mAdapter = new ParticipantWaitingRoomListAdapter(participant -> {
                if (mAcceptAdmission) {
                    onClickWaitingRoomParticipantsListener.onClick(participant);
                }
                else {
                    mAdmissionFailureDialog.show();
                }
            }, onClickRequestHelpListener);
            setWaitingRoomContainerVisibility(rootView, View.VISIBLE);
            setupWaitingRoom(listItemDecoration, setWaitingRoomEnabledListener);
            // This runs after setupWaitingRoom attaches the checked listener. If the state changes
            // here, setWaitingRoomEnabledListener and the list visibility are updated too. If the
            // switch already has this state, no callback fires.
            mWaitingRoomToggle.setChecked(waitingRoomEnabled);
        } else {
            mAdapter = null;
            setWaitingRoomContainerVisibility(rootView, View.GONE);
        }
    }

    /**
     * Uses the incoming count because it is called before the adapter receives the new list.
     */
    private void initLineDecorationVisibility(int itemsCount) {
        mLineDecoration.setVisibility(itemsCount > 0 && mWaitingRoomToggle.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void setWaitingRoomContainerVisibility(@NonNull final View rootView, final int visibilityFlag) {
        rootView.findViewById(R.id.waiting_room_layout).setVisibility(visibilityFlag);
        mWaitingRoomLabel.setVisibility(visibilityFlag);
    }

    private void setupWaitingRoom(@NonNull final RecyclerView.ItemDecoration listItemDecoration,
                                  @NonNull final SetWaitingRoomEnabledListener setWaitingRoomEnabledListener) {
        mWaitingRoomListView.addItemDecoration(listItemDecoration);
        mWaitingRoomListView.setLayoutManager(new LinearLayoutManager(mWaitingRoomListView.getContext()));
        // Only range changes refresh the separator here. New lists set it directly in submitList.
        mAdapter.registerAdapterDataObserver(new WaitingRoomObserver());

        CompoundButton.OnCheckedChangeListener checkedListener = (buttonView, isChecked) -> {
            setWaitingRoomEnabledListener.onChange(isChecked);
            final int visibility = isChecked ? View.VISIBLE : View.GONE;
            mWaitingRoomListView.setVisibility(visibility);
            updateLineDecorationVisibility();
        };
        mWaitingRoomToggle.setOnCheckedChangeListener(checkedListener);
    }

    private void updateLineDecorationVisibility() {
        // The RecyclerView has no adapter until the first submitList, so the separator stays
        // hidden until then.
        final boolean shouldEnableDecoration = null != mWaitingRoomListView.getAdapter() &&
                mWaitingRoomListView.getAdapter().getItemCount() > 0 &&
                mWaitingRoomToggle.isChecked();
        final int visibility = shouldEnableDecoration ? View.VISIBLE : View.GONE;
        mLineDecoration.setVisibility(visibility);
    }

    /**
     * Shows the given participants in the waiting room list.
     *
     * @param waitingList participants currently in the waiting room
     */
    public void submitList(@NonNull final List<AtomWithParticipantList.ClientInfo> waitingList) {
        if (!mAvailableToCurrentUser) return;
        // The adapter is attached lazily on the first list.
        if (null == mWaitingRoomListView.getAdapter()) {
            mWaitingRoomListView.setAdapter(mAdapter);
        }
        initLineDecorationVisibility(waitingList.size());
        mAdapter.submitList(waitingList);
        // flag set to true when the user has at least one person in the waiting room
        mPreventWaitingRoomToggle = !waitingList.isEmpty();
    }

    /**
     * Update what error message and title will be displayed in case the user pressed on admit
     * but is unable to do so
     * @param canAcceptAdmission True if participants can currently be admitted
     * @param title The title of the dialog
     * @param failureDialogMessage The message that will be displayed in the dialog
     */
    public void updateAdmissionFailureReason(boolean canAcceptAdmission, @NonNull String title, @NonNull String failureDialogMessage) {
        if (!mAvailableToCurrentUser) return;
        this.mAcceptAdmission = canAcceptAdmission;
        // An open failure dialog closes once admission becomes possible. Title and message are
        // updated either way, so the next show uses them.
        if (mAdmissionFailureDialog.isShowing() && mAcceptAdmission) {
            mAdmissionFailureDialog.dismiss();
        }

        mAdmissionFailureDialog.setTitle(title);
        mAdmissionFailureDialog.setMessage(failureDialogMessage);
    }

    public void updateWaitingRoomToggleChecked(boolean isWaitingRoomEnabled) {
        if (!mAvailableToCurrentUser) return;
        // A change here fires the checked listener, so the new state is also passed back to
        // setWaitingRoomEnabledListener.
        mWaitingRoomToggle.setChecked(isWaitingRoomEnabled);
    }

    private class WaitingRoomObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            updateLineDecorationVisibility();
        }
    }

    /**
     * Receives every change of the toggle, including ones made by setChecked in the constructor
     * and in updateWaitingRoomToggleChecked.
     */
    public interface SetWaitingRoomEnabledListener {
        void onChange(boolean isChecked);
    }

}
