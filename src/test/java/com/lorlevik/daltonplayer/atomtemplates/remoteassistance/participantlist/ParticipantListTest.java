/*
 * Robolectric tests that drive the player's in-session participant list from the outside. Each
 * test opens a call through PlayerTest, starts the session from the lobby and announces extra
 * participants through Session. It then opens the list and asserts on the shown modal's rows,
 * dialogs and bottom sheets. openParticipants must run first, because it sets controller, player
 * and code, which every other helper reads. Waits use idleUntil on row counts and on isAnimating,
 * so assertions never index rows that are still moving.
 */
package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import static com.lorlevik.daltonplayer.PlayerTest.idle;
import static com.lorlevik.daltonplayer.PlayerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.PlayerTest;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.Engine;
import com.lorlevik.daltonplayer.atomSDK.Session;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.emailBottomSheet.EmailInviteBottomSheetDialog;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.shareActionsBottomSheet.ShareActionsBottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ParticipantListTest {
    private ActivityController<DaltonPlayerActivity> controller;
    private DaltonPlayerActivity player;
    private String code;

    /** The in-session participant list: the modal view that is shown. */
    public static View shownList(Activity player) {
        ViewGroup modal = player.findViewById(R.id.dalton_player_fragment_atom_2d_modal_ui);
        for (int i = 0; i < modal.getChildCount(); i++) {
            if (modal.getChildAt(i).getVisibility() == View.VISIBLE) {
                return modal.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Looked up again on every call, so it always follows the modal that is shown now rather than
     * a view kept from before.
     */
    private RecyclerView rows() {
        return shownList(player).findViewById(R.id.participant_list_view);
    }

    /**
     * Counts only the row views that are attached and laid out, not adapter items, so a list cut
     * short by its height reports fewer rows.
     */
    private int mutedRows() {
        int muted = 0;
        for (int i = 0; i < rows().getChildCount(); i++) {
            muted += rows().getChildAt(i).findViewById(R.id.participant_muted).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return muted;
    }

    private void openParticipantsWith(String... others) {
        openParticipants(new String[0], others);
    }

    /**
     * environment holds alternating key and value strings, as share passes them. The connect code
     * is read before any announcement because Session.announceParticipant is addressed by that
     * code.
     */
    private void openParticipants(String[] environment, String... others) {
        controller = PlayerTest.play(PlayerTest.call("app-bundle:///vanilla_chalk.json", environment));
        player = controller.get();
        code = PlayerTest.connectCode(player);
        player.findViewById(R.id.lobby_start_button).performClick();
        for (String name : others) {
            Session.announceParticipant(code, name);
        }
        player.findViewById(R.id.participants_button).performClick();
        // One row for this client plus one per announced name: with two names the wait ends at 3
        // rows, and only once no item animation is running, so child indexes match list order.
        idleUntil(() -> shownList(player) != null && rows().getChildCount() == 1 + others.length && !rows().isAnimating());
    }

    @Test
    public void showsWhoIsInTheSession() {
        openParticipantsWith("Bram Okafor");
        // One announced participant plus this client makes 2; the full-session test below is
        // refused admission at five people.
        assertEquals("(2 of 5)", ((TextView) shownList(player).findViewById(R.id.participant_count)).getText().toString());
        assertEquals("Bram Okafor", ((TextView) rows().getChildAt(1).findViewById(R.id.participant_name)).getText().toString());
        // Row 0 is this client, the only row that shows the host marker.
        assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(R.id.participant_host).getVisibility());
        assertEquals(View.GONE, rows().getChildAt(1).findViewById(R.id.participant_host).getVisibility());
    }

    @Test
    public void hostMutesRemovesAndMutesEveryone() throws Exception {
        openParticipantsWith("Bram Okafor", "Ana Lima");
        // Tapping a row's action frame opens its bottom sheet, which is then the latest dialog
        // found by ShadowDialog.
        rows().getChildAt(1).findViewById(R.id.participant_item_action_frame).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.participant_list_bottom_mute_participant).performClick();
        // Muting the second row leaves exactly one muted icon; row 0 is not counted.
        idleUntil(() -> mutedRows() == 1);
        assertEquals(1, mutedRows());

        rows().getChildAt(1).findViewById(R.id.participant_item_action_frame).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.participant_list_bottom_remove_user).performClick();
        idle();
        // The row view is captured before confirming, because once confirmed it animates out and
        // index 1 no longer names it.
        View removed = rows().getChildAt(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Taps the row's action frame while it is still leaving; the counts that follow expect the
        // list to settle at two rows anyway.
        PlayerTest.tapWhileLeaving(rows(), removed, removed.findViewById(R.id.participant_item_action_frame));
        idleUntil(() -> rows().getChildCount() == 2);
        assertEquals("Ana Lima", ((TextView) rows().getChildAt(1).findViewById(R.id.participant_name)).getText().toString());

        // Trace: three rows with one muted, then that muted row is removed, leaving two rows and
        // none muted. Mute-all then yields one muted icon, on row 1, so it never marks this
        // client's own row.
        shownList(player).findViewById(R.id.participant_list_mute_all).performClick();
        idleUntil(() -> mutedRows() == 1);
        assertEquals(View.VISIBLE, rows().getChildAt(1).findViewById(R.id.participant_muted).getVisibility());
    }

    @Test
    public void aShortListDrawsNoDividerUnderTheLastRowScrolledTo() {
        openParticipantsWith("Bram Okafor", "Ana Lima", "Cleo Park", "Dev Rao");
        // The list is cut to two row heights so only some of the five rows are attached; scrolling
        // to position 4 brings the last row into view.
        rows().getLayoutParams().height = rows().getChildAt(0).getHeight() * 2; // as on a phone in landscape
        rows().requestLayout();
        rows().scrollToPosition(4);
        idle();
        int[] dividers = {0};
        ((DividerItemDecoration) rows().getItemDecorationAt(0)).setDrawable(new ColorDrawable() {
            @Override
            public void draw(Canvas canvas) {
                dividers[0]++;
            }
        });
        rows().draw(new Canvas());
        // One fewer divider than attached rows: the row at the bottom, the last one scrolled to,
        // gets none.
        assertEquals(rows().getChildCount() - 1, dividers[0]);
    }

    @Test
    public void theListOpenedAgainWhileSlidingAwayStaysOpen() {
        openParticipantsWith();
        View list = shownList(player);
        // Ending the session starts sliding the list away; 100 ms of looper time leaves that slide
        // unfinished before the list is reopened.
        list.findViewById(R.id.end_session_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        player.findViewById(R.id.participants_button).performClick();
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Reopening mid-slide must end fully in place: visible and with no leftover vertical
        // offset.
        assertEquals(0f, list.getTranslationY(), 0f);
    }

    @Test
    public void theParticipantSheetClosesWhenTheScreenTurns() {
        openParticipantsWith("Bram Okafor");
        rows().getChildAt(1).findViewById(R.id.participant_item_action_frame).performClick();
        idle();
        // Adding the landscape qualifier and applying the configuration change may recreate the
        // activity, which is why the check goes through controller.get() and not player.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(player.getResources().getConfiguration());
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("ModalBottomSheet"));
    }

    private RecyclerView waiting() {
        return shownList(player).findViewById(R.id.waiting_room);
    }

    /** Switches the waiting room on or off, and has the people arrive. */
    private void waitingRoomSwitchedThenArriving(String... names) {
        shownList(player).findViewById(R.id.waiting_room_switch).performClick();
        idle();
        for (String name : names) {
            Session.announceParticipant(code, name);
        }
        idleUntil(() -> waiting().getChildCount() == names.length && !waiting().isAnimating());
    }

    @Test
    public void hostAdmitsAndDeclinesFromTheWaitingRoomWhileItIsOn() throws Exception {
        openParticipantsWith();
        waitingRoomSwitchedThenArriving("Cleo Park", "Dev Rao");
        // While the waiting room is on, arrivals stay out of the participant rows, which hold only
        // this client.
        assertEquals(1, rows().getChildCount());
        View admitted = waiting().getChildAt(0);
        admitted.findViewById(R.id.participant_accept).performClick();
        // The accept button of the row being admitted is tapped again as it leaves; the counts
        // checked next show it was admitted once.
        PlayerTest.tapWhileLeaving(waiting(), admitted, admitted.findViewById(R.id.participant_accept));
        idleUntil(() -> rows().getChildCount() == 2 && waiting().getChildCount() == 1);
        assertEquals("Cleo Park", ((TextView) rows().getChildAt(1).findViewById(R.id.participant_name)).getText().toString());
        waiting().getChildAt(0).findViewById(R.id.participant_kick).performClick();
        idleUntil(() -> waiting().getChildCount() == 0);
        assertEquals(0, waiting().getChildCount());
        assertEquals(2, rows().getChildCount());

        // Second toggle turns the waiting room off, so later arrivals go straight into the
        // participant rows.
        waitingRoomSwitchedThenArriving(); // off: who arrives now is admitted
        Session.announceParticipant(code, "Eli Stone");
        idleUntil(() -> rows().getChildCount() == 3);
        assertEquals(3, rows().getChildCount());
    }

    @Test
    public void aFullSessionRefusesAdmissionAndTheSwitchStaysWhileSomeoneWaits() {
        openParticipantsWith("Bram Okafor", "Ana Lima", "Cleo Park", "Dev Rao");
        waitingRoomSwitchedThenArriving("Eli Stone");
        // Host plus four announced people already fill the session, so accepting the fifth brings
        // up the full-session alert and the person stays waiting.
        waiting().getChildAt(0).findViewById(R.id.participant_accept).performClick();
        idle();
        assertEquals("The session is full", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(1, waiting().getChildCount());

        SwitchCompat toggle = shownList(player).findViewById(R.id.waiting_room_switch);
        // A real down and up touch, 10 ms apart at (1,1), goes through the switch's own touch
        // handling rather than performClick. The switch must stay checked and show its alert while
        // someone still waits.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue(toggle.isChecked());
        assertEquals(player.getString(R.string.dp_waiting_room_toggle_alert_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Opens the share sheet from the participant list and picks one of its rows. */
    private void share(int row) {
        // Each call starts a fresh player with an account id and a join-link base in the
        // environment, replacing controller, player and code.
        openParticipants(new String[] {"chalk_account_id", "account-7", "chalk_qcc_join_link_url", "https://join.example.com/"});
        shownList(player).findViewById(R.id.share_button).performClick();
        idle();
        ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag(ShareActionsBottomSheetDialog.TAG))
                .requireDialog().findViewById(row).performClick();
        idle();
    }

    @Test
    public void sharingTheConnectCodeOffersTheJoinLinkBySheetAndClipboard() {
        share(R.id.share_action_share);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The regex puts a space after every group of three digits that has a digit after it, so
        // 314159265 becomes 314 159 265, with no trailing space.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Connect Code " + code.replaceAll("(\\d{3})(?=\\d)", "$1 ")));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://join.example.com/" + code));

        // This opens a second player, so the clipboard check uses the new player and the new code.
        share(R.id.share_action_copy);
        ClipboardManager clipboard = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith(" https://join.example.com/" + code));
    }

    @Test
    public void emailInviteTurnsAddressesIntoChipsAndSendsThem() {
        share(R.id.share_action_email);
        Dialog sheet = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag(EmailInviteBottomSheetDialog.TAG)).requireDialog();
        EditText input = sheet.findViewById(R.id.email_invite_input);
        ChipGroup chips = sheet.findViewById(R.id.email_chip_group);
        RecyclerView suggestions = sheet.findViewById(R.id.email_invite_filter_list);
        input.setText("example");
        // Typing a fragment filters the suggestion list to four rows: the separator shows under
        // the first row and is hidden under the last.
        idleUntil(() -> suggestions.getChildCount() == 4);
        assertEquals(View.VISIBLE, suggestions.getChildAt(0).findViewById(R.id.separator).getVisibility());
        assertEquals(View.GONE, suggestions.getChildAt(3).findViewById(R.id.separator).getVisibility());
        input.setText("moreau");
        idleUntil(() -> suggestions.getChildCount() == 1);
        // Narrowing to a single suggestion and tapping it adds that contact as the first chip; a
        // typed address confirmed with IME done adds the second.
        suggestions.getChildAt(0).performClick();
        idle();
        input.setText("bo@example.org");
        idle();
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(2, chips.getChildCount());
        assertEquals("Ada Moreau", ((Chip) chips.getChildAt(0)).getText().toString());

        // Text that is not an address shows the invalid message on done and adds no chip.
        input.setText("not an address");
        idle();
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.email_invite_invalid_input_message).getVisibility());
        input.setText("x");
        input.setSelection(1);
        idle();
        // With one character before the cursor, delete removes that character only, so both chips
        // remain.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)); // erases the last character only
        idle();
        assertEquals(2, chips.getChildCount());
        input.setText("");
        idle();
        // Delete on an empty input removes the last chip, leaving only the chip picked from the
        // suggestions.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        idle();
        assertEquals(1, chips.getChildCount());

        assertTrue(sheet.findViewById(R.id.email_invite_send).isClickable());
        sheet.findViewById(R.id.email_invite_send).performClick();
        // One invite for this code goes out, addressed to the remaining chip.
        idleUntil(() -> invitesTo(code) > 0);
        assertEquals(1, invitesTo(code));
        assertTrue(Engine.sentInvites().get(Engine.sentInvites().size() - 1).endsWith(" ada.moreau@example.com"));
    }

    /**
     * Engine.sentInvites may hold invites for other connect codes, so only entries that start with
     * this code and a space are counted.
     */
    private static int invitesTo(String code) {
        int invites = 0;
        for (String invite : Engine.sentInvites()) {
            invites += invite.startsWith(code + " ") ? 1 : 0;
        }
        return invites;
    }
}
