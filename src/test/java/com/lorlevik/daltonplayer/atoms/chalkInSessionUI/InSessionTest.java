/*
 * Robolectric tests of the in-session screen. Each test reaches that screen through inSession,
 * which starts the player, clicks the lobby's start button and idles the main looper. The palette
 * test drives the colour grid and reads the chosen colour back from the JSON that
 * PlayerTest.endCall returns. The end-call test cancels the confirmation dialog. The last two
 * tests exercise User's contact records and the chat MessageList directly, without the activity.
 * RealWearInSessionTest also calls inSession, so it must always return with the player idle in the
 * session.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import static com.lorlevik.daltonplayer.PlayerTest.idle;
import static com.lorlevik.daltonplayer.PlayerTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.PlayerTest;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atoms.chatAtom.Message;
import com.lorlevik.daltonplayer.atoms.chatAtom.MessageList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InSessionTest {
    /** The player past its lobby, in the session. */
    static DaltonPlayerActivity inSession() {
        DaltonPlayerActivity player = play();
        player.findViewById(R.id.lobby_start_button).performClick();
        // Idling after the click lets the work that the click posted run, so callers can look up
        // the session's views at once.
        idle();
        return player;
    }

    @Test
    public void pickingAPaletteColourChangesTheClientsColour() throws Exception {
        DaltonPlayerActivity player = inSession();
        GridView palette = player.findViewById(R.id.color_palette);
        // The palette grid exists already, but it only becomes visible after color_button is
        // clicked.
        player.findViewById(R.id.color_button).performClick();
        idle();
        assertEquals(View.VISIBLE, palette.getVisibility());
        // The palette always holds eight entries, at positions 0 to 7.
        assertEquals(8, palette.getChildCount());

        // performItemClick takes the view, its position and its id; here both the position and the
        // id are 2.
        palette.performItemClick(palette.getChildAt(2), 2, 2); // yellow: too light for the white glyphs
        idle();
        // Only the picked entry shows its check, so the entry that started out checked, position
        // 0, loses its check.
        assertEquals(View.VISIBLE, palette.getChildAt(2).findViewById(R.id.color_selection_check).getVisibility());
        assertEquals(View.INVISIBLE, palette.getChildAt(0).findViewById(R.id.color_selection_check).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.brush_icon_alt).getVisibility());
        // The tint is compared as an ARGB int taken from the tint list's default colour.
        assertEquals(0xFFFDD835, ((ImageView) player.findViewById(R.id.brush_icon_alt_content)).getImageTintList().getDefaultColor());

        palette.performItemClick(palette.getChildAt(5), 5, 5); // blue keeps the plain brush
        idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.brush_icon).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.brush_icon_alt).getVisibility());
        // endCall returns a JSON object keyed by atom id; chalk_client_color holds the last picked
        // colour as an "#AARRGGBB" string.
        assertEquals("#FF1E88E5", PlayerTest.endCall(player).getJSONObject("chalkinsessionui_1").getString("chalk_client_color"));
    }

    @Test
    public void endCallIsCancelledUnlessConfirmed() {
        DaltonPlayerActivity player = inSession();
        player.findViewById(R.id.menu_bar_layout).findViewById(R.id.end_session_button).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // isFinishing stays false, which shows the activity was not closed after the cancel.
        assertFalse(player.isFinishing());
    }

    @Test
    public void contactRecordsBelongToTheirUser() {
        User user = new User("uuid-1");
        user.setInviteStatus("INVITED");
        // The status is set as a string and read back as the InviteStatus enum constant.
        assertEquals(InviteStatus.INVITED, user.getInviteStatus());
        User.EmailRecord email = new User.EmailRecord();
        email.setEmail_address("ana.lima@example.com");
        user.addEmailAddress(email);
        User.PhoneRecord phone = new User.PhoneRecord();
        phone.setPhone_number("+1 555 0100");
        user.addPhoneNumber(phone);

        EmailRecordList emails = new EmailRecordList(new User.EmailRecord[] {email});
        email.setEmail_address("changed@example.com"); // the list holds its own copy
        assertEquals("ana.lima@example.com", emails.get(0).getEmail_address());
        emails.get(0).setLabel("work"); // get gives the element itself
        assertEquals("work", emails.get(0).getLabel());
        // Removing the first entry leaves a size of 1, so this constructor fills the list with two
        // entries of the record.
        PhoneRecordList phones = new PhoneRecordList(2, phone);
        phones.remove(0);
        assertEquals(1, phones.size());
        assertEquals("+1 555 0100", phones.get(0).getPhone_number());
    }

    @Test
    public void chatMessagesKeepTheirOrder() {
        MessageList messages = new MessageList();
        for (String text : new String[] {"Hello", "Can you see the valve?"}) {
            Message message = new Message();
            message.setText(text);
            messages.add(message);
        }
        // Inserting element 1 at the front gives [valve, Hello, valve]. remove(1) then returns
        // "Hello" and leaves [valve, valve], so the copy's element 1 still starts with "Can you".
        messages.add(0, messages.get(1));
        assertEquals(3, messages.size());
        assertEquals("Can you see the valve?", messages.get(0).getText());
        assertEquals("Hello", messages.remove(1).getText());
        assertTrue(new MessageList(messages).get(1).getText().startsWith("Can you"));
    }
}
