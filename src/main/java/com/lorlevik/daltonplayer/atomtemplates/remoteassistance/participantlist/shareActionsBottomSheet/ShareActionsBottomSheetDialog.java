/*
 * Offers three share rows that each close the sheet and run an action. Chained setters store the
 * three actions and the email row's visibility. onCreateView reads those fields only when the
 * layout is inflated, so they must be set before the sheet is shown. Each row's click listener
 * dismisses the sheet first and then runs the action stored for that row.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.shareActionsBottomSheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lorlevik.daltonplayer.R;

/**
 * A bottom sheet of ways to share the connect code: the system share sheet, the clipboard, and an
 * email invite. Each row runs its action and closes the sheet.
 */
public class ShareActionsBottomSheetDialog extends BottomSheetDialogFragment {
    public static final String TAG = "ShareActionsBottomSheetDialog";

    private Runnable mOnShare;
    private Runnable mOnCopy;
    private Runnable mOnEmail;
    /**
     * Defaults to showing the email row unless setEmailOptionVisibility(false) is called before
     * the view is created.
     */
    private boolean mEmailOptionVisible = true;

    /**
     * Each setter returns this so the actions and visibility can be chained in one expression
     * before showing the sheet.
     */
    public ShareActionsBottomSheetDialog onShare(Runnable action) {
        mOnShare = action;
        return this;
    }

    public ShareActionsBottomSheetDialog onCopy(Runnable action) {
        mOnCopy = action;
        return this;
    }

    public ShareActionsBottomSheetDialog onEmail(Runnable action) {
        mOnEmail = action;
        return this;
    }

    public ShareActionsBottomSheetDialog setEmailOptionVisibility(boolean visible) {
        mEmailOptionVisible = visible;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View sheet = inflater.inflate(R.layout.dp_share_actions_bottom_sheet, container, false);
        bind(sheet.findViewById(R.id.share_action_share), mOnShare);
        bind(sheet.findViewById(R.id.share_action_copy), mOnCopy);
        bind(sheet.findViewById(R.id.share_action_email), mOnEmail);
        // Hiding only changes visibility; the email row is still bound to its action above.
        sheet.findViewById(R.id.share_action_email).setVisibility(mEmailOptionVisible ? View.VISIBLE : View.GONE);
        return sheet;
    }

    private void bind(View row, Runnable action) {
        row.setOnClickListener(v -> {
            // The sheet is dismissed before the action runs, so it is already closing whatever the
            // action then does.
            dismiss();
            action.run();
        });
    }
}
