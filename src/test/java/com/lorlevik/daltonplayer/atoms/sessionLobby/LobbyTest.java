/*
 * Robolectric tests of the session lobby. They cover participant slots padded with disabled
 * placeholders, a tap on a row whose participant is leaving, touches stopped by the lobby, leaving
 * by back and rejoining, the session-joined analytics event, the tracking guidance and its skip
 * button, and the lobby menu with DPUtilities.setFakeOnRealWearDevice on. Players start through
 * PlayerTest.play, or through PlayerTest.call when an ActivityController is needed to destroy the
 * activity.
 */
package com.lorlevik.daltonplayer.atoms.sessionLobby;

import static com.lorlevik.daltonplayer.PlayerTest.idle;
import static com.lorlevik.daltonplayer.PlayerTest.idleUntil;
import static com.lorlevik.daltonplayer.PlayerTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.ExternalEventService;
import com.vuforia.Chalk.ReactStartupActivity;
import com.lorlevik.daltonplayer.PlayerTest;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.Engine;
import com.lorlevik.daltonplayer.atomSDK.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
    @Test
    public void slotsArePaddedWithDisabledPlaceholders() {
        DaltonPlayerActivity player = play("chalk_session_room_type", "Demo");
        Session.announceParticipant(PlayerTest.connectCode(player), "Bram Okafor");
        RecyclerView slots = player.findViewById(R.id.participant_list_view);
        // The test waits until the announced participant's row is filled in, which is when row 1
        // becomes enabled.
        idleUntil(() -> slots.getChildCount() == 2 && slots.getChildAt(1).isEnabled());
        assertEquals(2, slots.getAdapter().getItemCount()); // a demo room holds two
        // A filled participant row shows its action view.
        assertEquals(View.VISIBLE, slots.getChildAt(1).findViewById(R.id.participant_item_action).getVisibility());

        DaltonPlayerActivity alone = play();
        RecyclerView empty = alone.findViewById(R.id.participant_list_view);
        // A default room always shows five rows: the local user's row first and enabled, and
        // placeholders down to a disabled last row.
        assertEquals(5, empty.getChildCount());
        assertTrue(empty.getChildAt(0).isEnabled());
        assertFalse(empty.getChildAt(4).isEnabled());
    }

    @Test
    public void aRowTappedAsItsParticipantLeavesTakesNoClick() throws Exception {
        DaltonPlayerActivity host = play();
        // The guest joins the host's session by passing the host's connect code, and is kept as a
        // controller so it can be destroyed.
        ActivityController<DaltonPlayerActivity> guest = PlayerTest.play(PlayerTest.call("app-bundle:///vanilla_chalk.json",
                SessionLobbyAtom.getKConnectCode(), PlayerTest.connectCode(host)));
        idleUntil(() -> PlayerTest.countParticipants(host) == 2);
        RecyclerView slots = host.findViewById(R.id.participant_list_view);
        View leaving = slots.getChildAt(1);
        // Destroying the guest starts its departure; the row is then tapped before it goes.
        guest.pause().stop().destroy();
        PlayerTest.tapWhileLeaving(slots, leaving, leaving);
        idleUntil(() -> PlayerTest.countParticipants(host) == 1);
        assertEquals(1, PlayerTest.countParticipants(host));
    }

    @Test
    public void theLobbyTakesTheTouchesOnIt() {
        DaltonPlayerActivity player = play();
        // The title is the first child of the container that holds participant_count.
        View title = ((ViewGroup) player.findViewById(R.id.participant_count).getParent()).getChildAt(0);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Touches go through the decor view at 4 px inside the title, in window coordinates,
            // so the whole view tree can claim them.
            player.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 4, at[1] + 4, 0));
        }
        idle();
        assertNull(ShadowDialog.getLatestDialog()); // the in-session UI's End call lies under it
    }

    @Test
    public void backLeavesTheSession() {
        ActivityController<DaltonPlayerActivity> player = PlayerTest.play(PlayerTest.call("app-bundle:///vanilla_chalk.json", SessionLobbyAtom.getKConnectCode(), "271828182"));
        player.get().getOnBackPressedDispatcher().onBackPressed();
        // Back ends the activity with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player.get()).getResultCode());
        player.pause().stop().destroy(); // as Android does with a finished activity
        DaltonPlayerActivity rejoined = play(SessionLobbyAtom.getKConnectCode(), "271828182");
        // Rejoining the same code finds only the new player, so the player that left is no longer
        // counted.
        assertEquals(1, PlayerTest.countParticipants(rejoined));
    }

    @Test
    public void joiningByCodeTellsAnalyticsTheSessionJoined() {
        Application app = RuntimeEnvironment.getApplication();
        ExternalEventService service = Robolectric.setupService(ExternalEventService.class);
        // bindService on this component is answered with the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExternalEventService.class), service.onBind(null));
        Robolectric.buildActivity(ReactStartupActivity.class).setup();
        DaltonPlayerActivity player = play(SessionLobbyAtom.getKConnectCode(), "987654321");
        // The nine-digit code is shown in groups of three separated by spaces.
        assertEquals("987 654 321", ((TextView) player.findViewById(R.id.connect_code)).getText().toString());
        // The event is reported asynchronously, so the test waits for it to appear in the log.
        idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("event session_joined id:")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("event session_joined id:")));
    }

    @Test
    public void slamGuidanceLoopsUntilTrackingIsGoodOrSkipped() {
        DaltonPlayerActivity player = play();
        View guidance = (View) player.findViewById(R.id.user_guidance_animation_v2).getParent();
        assertEquals(View.VISIBLE, guidance.getVisibility());
        // Good tracking ends the setup guidance, which hides the skip button.
        Engine.reportTrackingState("tracking");
        idleUntil(() -> player.findViewById(R.id.user_guidance_skip_slam_init).getVisibility() == View.GONE);
        assertEquals(View.GONE, player.findViewById(R.id.user_guidance_skip_slam_init).getVisibility()); // the draw-assist animation
        // Tracking is reported as limited before the next player starts, so that player's guidance
        // can only be ended by the skip button.
        Engine.reportTrackingState("limited");

        DaltonPlayerActivity skipping = play();
        View skipped = (View) skipping.findViewById(R.id.user_guidance_animation_v2).getParent();
        skipping.findViewById(R.id.user_guidance_skip_slam_init).performClick();
        idleUntil(() -> skipped.getVisibility() == View.GONE);
        assertEquals(View.GONE, skipped.getVisibility());
    }

    @Test
    public void realWearLobbyMenuSwitchesTheMicrophone() {
        DPUtilities.setFakeOnRealWearDevice(true);
        // The finally block turns the flag off even when an assertion fails.
        try {
            DaltonPlayerActivity player = play();
            ToggleButton proxy = (ToggleButton) ((ViewGroup) player.findViewById(R.id.lobby_menu_proxies)).getChildAt(0);
            // The regex requires a description that does not start with "n" and that ends with
            // "|hf_no_overlay".
            assertTrue(proxy.getContentDescription().toString().matches("[^n].*\\|hf_no_overlay"));
            proxy.performClick(); // the voice command: the microphone goes off
            // The switch is applied asynchronously, so the test waits until the proxy shows as
            // checked.
            idleUntil(proxy::isChecked);
            assertTrue(proxy.isChecked());

            ViewGroup modal = player.findViewById(R.id.dalton_player_fragment_atom_2d_modal_ui);
            View lobby = modal.getChildAt(0);
            player.findViewById(R.id.lobby_menu_button).performClick();
            // The lobby menu replaces the modal layer's content with a single view.
            assertEquals(1, modal.getChildCount());
            player.findViewById(R.id.close_button).performClick();
            // Closing the menu puts back the same lobby view object.
            assertEquals(lobby, modal.getChildAt(0));
        } finally {
            DPUtilities.setFakeOnRealWearDevice(false);
        }
    }
}
