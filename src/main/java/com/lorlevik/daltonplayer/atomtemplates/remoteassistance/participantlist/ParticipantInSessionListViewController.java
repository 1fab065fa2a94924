/*
 * Builds and drives the participant-management modal: the connect code, the admitted participant
 * list with its count, a waiting-room section handed to WaitingRoomViewController, a mute-all
 * button for hosts only, and a share button for the connect code. Updates from outside arrive
 * through the public update methods, which post to the UI thread. List refreshes are skipped while
 * a show animation is requested, and onAnimationEndSideEffect refills the list from the atom
 * afterwards. When the local user is host, tapping a non-host row opens the nested
 * BottomSheetDialog to mute or remove that participant. deinitialize drops the atom and runtime
 * services.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.RuntimeServices;
import com.lorlevik.daltonplayer.atoms.sessionLobby.DividerItemDecorationWithoutLastRow;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.shareActionsBottomSheet.ConnectCodeShareActions;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Controls the participant in the session list view
 */

public class ParticipantInSessionListViewController extends AnimatedTwoDimModalUiViewController {
  private static final String LOG_TAG = "ParticipantInSessionListViewController";
  private final FragmentActivity mActivity;
  public enum AnimationState {
    DISMISSED, REQUESTED_DISMISS, REQUESTED_SHOW, SHOWN
  }

  private BottomSheetDialog mCurrentBottomSheetDialog;
  private final RecyclerView mParticipantListView;
  private final TextView mParticipantCountView;
  private final WaitingRoomViewController mWaitingRoomViewController;
  private AtomWithParticipantList mAtom;
  private RuntimeServices mRuntimeServices;

  /**
   * The constructor for the Participant in session list view
   *
   * @param atom                             The class with participant list, the atom class
   * @param runtimeServices                  The runtime services to get session id, maximum participants and its controller. Needed to do the actions on the client list in session.
   * @param waitingRoomStatus                The initial waiting room status
   */
  public ParticipantInSessionListViewController(AtomWithParticipantList atom,
                                         RuntimeServices runtimeServices,
                                         AtomWithParticipantList.WaitingRoomStatus waitingRoomStatus) {
    // The visibility condition captures the constructor parameter atom rather than mAtom, so it
    // still works after deinitialize clears the field, and it is false for a null or inactive
    // atom.
    super(runtimeServices.getPlatform2DUIService().getPlatform2DUIRootComponent(), R.layout.dp_participant_management_layout,
        R.id.end_session_button, () -> atom != null && atom.isActive()
    );

    mAtom = atom;
    mRuntimeServices = runtimeServices;

    mActivity = runtimeServices
        .getPlatform2DUIService()
        .getPlatform2DUIRootComponent()
        .requireActivity();

    TextView connectCodeView = mModalView.findViewById(R.id.connect_code);
    // The connect code is shown with a single space as the group separator.
    connectCodeView.setText(mAtom.getFormattedQCC(" "));

    // One divider instance is shared by this list and the waiting-room list passed in below, so
    // both lists look the same and neither draws a divider under its last row.
    DividerItemDecoration itemDecoration = new DividerItemDecorationWithoutLastRow(mModalView.getContext());
    itemDecoration.setDrawable(Objects
        .requireNonNull(ContextCompat.getDrawable(mActivity, R.drawable.dp_participant_list_divider))
    );

    mParticipantListView = mModalView.findViewById(R.id.participant_list_view);
    mParticipantListView.setLayoutManager(new LinearLayoutManager(mActivity));
    mParticipantListView.addItemDecoration(itemDecoration);

    // The first call creates the adapter, because it is not set yet; later calls reuse it.
    updateClientListViews(mAtom.getAdmittedParticipantInfo()); // Initialize client list with the current session's client list

    boolean iAmHost = mAtom.isHost();
    // The waiting-room controller gets the animation state LiveData so it can follow the modal's
    // animation. Its three callbacks pass the admit, decline and toggle actions to the atom, using
    // the participant's client id.
    mWaitingRoomViewController = new WaitingRoomViewController(
        iAmHost,
        runtimeServices.getConnectionService().isWaitingRoomSupported(),
        waitingRoomStatus.getIs_waiting_room_enabled(),
        waitingRoomStatus.getAllow_admission(),
        waitingRoomStatus.getAdmission_failure_dialog_title(),
        waitingRoomStatus.getAdmission_failure_dialog_description(),
        mModalView,
        mCurrentAnimationStateLiveData,
        mActivity,
        itemDecoration,
        (clientInfo) -> {
          mAtom.admitParticipantFromWaitingRoom(clientInfo.getClient_id());
        },
        (clientInfo) -> {
          mAtom.declineParticipantFromWaitingRoom(clientInfo.getClient_id());
        },
        (enable) -> {
          mAtom.setWaitingRoomEnabled(enable);
        }
    );

    mParticipantCountView = mModalView.findViewById(R.id.participant_count);

    if (iAmHost) {
      // The mute all button is only shown to a host
      View muteAll = mModalView.findViewById(R.id.participant_list_mute_all);
      muteAll.setVisibility(View.VISIBLE);
      muteAll.setOnClickListener(view -> {
        mRuntimeServices.getConnectionService().muteAllParticipants();
      });
    }

    // Setting QCC share actions
    View shareButton = mModalView.findViewById(R.id.share_button);
    if (shareButton != null) {
      shareButton.setOnClickListener(
          (v) -> {
            ConnectCodeShareActions.ShareActionsBottomSheetDialogContent data =
                new ConnectCodeShareActions.ShareActionsBottomSheetDialogContent(
                    mAtom.getQCC(),
                    mRuntimeServices.getConnectionService().getSessionId(),
                    mAtom.getFormattedQCC(),
                    mAtom.getQCCJoinLinkURL(),
                    mAtom.isAnonymousUser(),
                    mRuntimeServices.getConfigurableBrandingService().getBrandName()
                );

            // The two suppliers read mRuntimeServices only when called, so after deinitialize they
            // return null instead of throwing.
            ConnectCodeShareActions.open(data, mActivity,
                () -> mRuntimeServices != null ? mRuntimeServices.getChalkIAMService() : null,
                () -> mRuntimeServices != null ? mRuntimeServices.getSystemService().getAsyncThreadExecutor() : null);
          }
      );
    }
    // Hide the lobby footer
    mModalView.findViewById(R.id.lobby_footer).setVisibility(View.GONE);
  }

  private String getParticipantCountText(int count) {
    // The count is shown against the room maximum. For example, 3 clients with a maximum of 8
    // gives "(3 of 8)".
    return "(" + count + " of " + mRuntimeServices.getConnectionService().getMaxRoomParticipants() + ")";
  }

  /**
   * Releases the references to the runtime services and the atom.
   */
  @Override
  public void deinitialize() {
    super.deinitialize();

    mRuntimeServices = null;
    mAtom = null;
  }

  /**
   * Dismisses the alert dialog of the current participant bottom sheet, if there is one.
   */
  public void dismissActiveDialog() {
    if (mCurrentBottomSheetDialog != null) {
      mCurrentBottomSheetDialog.dismissActiveDialog();
    }
  }

  /**
   * Runs once an animation ends and reloads the admitted list from the atom. This makes up for any
   * updateClientListViews calls that were skipped while a show was requested.
   */
  @Override
  protected void onAnimationEndSideEffect() {
    updateClientListViews(mAtom.getAdmittedParticipantInfo()); // Update client list with the current client list after animation has ended.
  }

  public void updateAdmissionFailureReason(boolean isPending, String title, String message) {
    // Like the other update methods, this posts to the UI thread so callers may be on any thread.
    mActivity.runOnUiThread(() -> mWaitingRoomViewController.updateAdmissionFailureReason(isPending, title, message));
  }

  public void updateClientList(ClientInfoList clientInfoList) {
    mActivity.runOnUiThread(() -> {
      // The count comes from the size of the list that was passed in, not from the adapter.
      mParticipantCountView.setText(getParticipantCountText(clientInfoList.size()));
      updateClientListViews(clientInfoList);
    });
  }

  public void updateClientListViews(ClientInfoList list) {
    // The animation state is read under mAnimationLock. While a show is requested the list is left
    // unchanged, and onAnimationEndSideEffect catches it up later.
    synchronized (mAnimationLock) {
      if (mCurrentAnimationStateLiveData.getValue() == AnimationState.REQUESTED_SHOW) {
        // Don't update the client list UI while the show animation is requested
        return;
      }
    }

    if (mParticipantListView.getAdapter() == null) {
      boolean iAmHost = mAtom.isHost();
      mParticipantListView.setAdapter(new ParticipantInSessionListAdapter(
          iAmHost,
          mRuntimeServices.getConnectionService().getMaxRoomParticipants(),
          clientInfo -> {
            // Host status is checked again at tap time. Only a host tapping a non-host row opens
            // the sheet, and the new sheet replaces mCurrentBottomSheetDialog, which is the one
            // dismissActiveDialog reaches.
            if (mAtom.isHost() && !clientInfo.getIs_host()) {
              // Open a bottom sheet with the mute and remove actions for this participant
              mCurrentBottomSheetDialog = new BottomSheetDialog(clientInfo, new WeakReference<>(mRuntimeServices), mAtom.getRemoveParticipantDialogMessage());
              mCurrentBottomSheetDialog.show(mActivity.getSupportFragmentManager(), "ModalBottomSheet");
            }
          }));
    }

    ParticipantInSessionListAdapter adapter = ((ParticipantInSessionListAdapter)mParticipantListView.getAdapter());
    if (adapter != null) {
      adapter.submitList(list);
    }

    adapter.notifyDataSetChanged();
  }

  public void updateWaitingClients(ClientInfoList list) {
    mActivity.runOnUiThread(() -> mWaitingRoomViewController.submitList(list));
  }

  public void updateWaitingRoomToggleState(boolean toggleState) {
    mActivity.runOnUiThread(() -> mWaitingRoomViewController.updateWaitingRoomToggleChecked(toggleState));
  }

  /**
   * Bottom sheet for a single participant, offering mute (only while not muted), remove (after a
   * confirmation dialog) and cancel.
   */
  public static class BottomSheetDialog extends BottomSheetDialogFragment {
    private final AtomWithParticipantList.ClientInfo mClientInfo;
    private final WeakReference<RuntimeServices> mWeakRuntimeServices;
    private AlertDialog mAlertDialog;
    private final String mMessage;

    BottomSheetDialog(AtomWithParticipantList.ClientInfo clientInfo, @NonNull WeakReference<RuntimeServices> runtimeServicesWeakReference, String message) {
      mClientInfo = clientInfo;
      mWeakRuntimeServices = runtimeServicesWeakReference;
      mMessage = message;
    }

    /**
     * Android uses this to make a shown sheet again when it recreates the activity, for example
     * on rotation. The sheet has no participant then, and closes.
     */
    public BottomSheetDialog() {
      this(null, new WeakReference<>(null), null);
    }

    /**
     * Dismisses the remove participant alert dialog, if it has been created.
     */
    public void dismissActiveDialog() {
      if (mAlertDialog != null) {
        mAlertDialog.dismiss();
      }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

      // The client info is null only through the no-argument constructor, used when the sheet is
      // recreated. The sheet then closes, allowing state loss, and returns no view.
      if (mClientInfo == null) {
        dismissAllowingStateLoss();
        return null;
      }
      View sheetView = inflater.inflate(R.layout.dp_participant_list_bottom_sheet, container, false);

      TextView result = sheetView.findViewById(R.id.participant_list_bottom_display_name);
      result.setText(mClientInfo.getDisplay_name());

      View muteParticipantButton = sheetView.findViewById(R.id.participant_list_bottom_mute_participant);
      // The mute action is offered only when the participant is not already muted.
      if (mClientInfo.getClient_is_muted() != true) {
        muteParticipantButton.setVisibility(View.VISIBLE);
        muteParticipantButton.setOnClickListener(v -> {
          RuntimeServices runtimeServices = mWeakRuntimeServices.get();
          if (runtimeServices != null) {
            runtimeServices.getConnectionService().muteParticipant(mClientInfo.getClient_id());
          }
          dismiss();
        });
      }
      else {
        muteParticipantButton.setVisibility(View.GONE);
      }

      View removeUserButton = sheetView.findViewById(R.id.participant_list_bottom_remove_user);
      // The confirmation dialog is built on the activity, not on the sheet. It is stored in
      // mAlertDialog so that dismissActiveDialog can close it after the sheet itself has been
      // dismissed below.
      removeUserButton.setOnClickListener(v -> {
        // Initialize a new instance of AlertDialog.Builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), 5 );

        // Set the message and title of the alert
        alertDialogBuilder.setMessage(mMessage)
            .setTitle(R.string.dp_remove_participant_title)
            .setPositiveButton("REMOVE", (d, which) -> {
              RuntimeServices runtimeServices = mWeakRuntimeServices.get();
              if (runtimeServices != null) {
                // Removal is requested by client id, and the confirmation dialog then closes
                // whether or not the services were still available.
                runtimeServices.getConnectionService().removeParticipantFromSession(mClientInfo.getClient_id());
              }
              dismissActiveDialog();

            });
        alertDialogBuilder.setNegativeButton( "CANCEL", (d, which) -> {
          dismissActiveDialog();
        });

        // Create the Alert dialog
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
        dismiss();
      });

      View cancel = sheetView.findViewById(R.id.participant_list_bottom_cancel);
      cancel.setOnClickListener(v -> {
        dismiss();
      });

      return sheetView;
    }
  }
}
