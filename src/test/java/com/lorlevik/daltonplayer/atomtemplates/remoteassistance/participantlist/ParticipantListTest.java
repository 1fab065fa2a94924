package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import static com.lorlevik.daltonplayer.PlayerTest.idle;
import static com.lorlevik.daltonplayer.PlayerTest.idleUntil;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.PlayerTest;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ParticipantListTest {
    private DaltonPlayerActivity player;

    /** The in-session participant list: the modal view that is shown. */
    private View shownList() {
        ViewGroup modal = player.findViewById(R.id.dalton_player_fragment_atom_2d_modal_ui);
        for (int i = 0; i < modal.getChildCount(); i++) {
            if (modal.getChildAt(i).getVisibility() == View.VISIBLE) {
                return modal.getChildAt(i);
            }
        }
        return null;
    }

    private RecyclerView rows() {
        return shownList().findViewById(R.id.participant_list_view);
    }

    private int mutedRows() {
        int muted = 0;
        for (int i = 0; i < rows().getChildCount(); i++) {
            muted += rows().getChildAt(i).findViewById(R.id.participant_muted).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return muted;
    }

    private void openParticipantsWith(String... others) {
        player = PlayerTest.play();
        String code = PlayerTest.connectCode(player);
        player.findViewById(R.id.lobby_start_button).performClick();
        for (String name : others) {
            Session.announceParticipant(code, name);
        }
        player.findViewById(R.id.participants_button).performClick();
        idleUntil(() -> shownList() != null && rows().getChildCount() == 1 + others.length && !rows().isAnimating());
    }

    @Test
    public void showsWhoIsInTheSession() {
        openParticipantsWith("Bram Okafor");
        assertEquals("(2 of 5)", ((TextView) shownList().findViewById(R.id.participant_count)).getText().toString());
        assertEquals("Bram Okafor", ((TextView) rows().getChildAt(1).findViewById(R.id.participant_name)).getText().toString());
        assertEquals(View.VISIBLE, rows().getChildAt(0).findViewById(R.id.participant_host).getVisibility());
        assertEquals(View.GONE, rows().getChildAt(1).findViewById(R.id.participant_host).getVisibility());
    }

    @Test
    public void hostMutesRemovesAndMutesEveryone() {
        openParticipantsWith("Bram Okafor", "Ana Lima");
        rows().getChildAt(1).findViewById(R.id.participant_item_action_frame).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.participant_list_bottom_mute_participant).performClick();
        idleUntil(() -> mutedRows() == 1);
        assertEquals(1, mutedRows());

        rows().getChildAt(1).findViewById(R.id.participant_item_action_frame).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.participant_list_bottom_remove_user).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rows().getChildCount() == 2);
        assertEquals("Ana Lima", ((TextView) rows().getChildAt(1).findViewById(R.id.participant_name)).getText().toString());

        shownList().findViewById(R.id.participant_list_mute_all).performClick();
        idleUntil(() -> mutedRows() == 1);
        assertEquals(View.VISIBLE, rows().getChildAt(1).findViewById(R.id.participant_muted).getVisibility());
    }
}
