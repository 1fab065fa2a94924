/*
 * Drives the player activity under Robolectric and gives the helpers that the tests and
 * StartProgram share. call builds the launch intent from a bundle URI and key/value environment
 * pairs. play starts the activity with frames paused. idle and idleUntil then step the main
 * looper's clock while the engine delivers its work on other threads. connectCode and
 * countParticipants read the lobby. endCall taps the end button, confirms the dialog and parses
 * the result extra. Each test starts its own activity, so no player state carries between tests.
 */
package com.lorlevik.daltonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.atomSDK.Session;
import com.lorlevik.daltonplayer.atoms.sessionLobby.SessionLobbyAtom;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /** The call of the bundle with the environment parameters given as key, value pairs, as the startup activity makes it. */
    public static Intent call(String bundle, String... environment) {
        // Pairs are read two at a time, so an odd-length array throws
        // ArrayIndexOutOfBoundsException on its last key, and a repeated key keeps its later
        // value.
        HashMap<String, String> parameters = new HashMap<>();
        for (int i = 0; i < environment.length; i += 2) {
            parameters.put(environment[i], environment[i + 1]);
        }
        // The bundle string becomes the intent's data URI, and the map travels as the environment
        // extra.
        return new Intent(RuntimeEnvironment.getApplication(), DaltonPlayerActivity.class)
                .setData(Uri.parse(bundle)).putExtra(DaltonPlayerActivity.EXTRA_ENVIRONMENT_PARAMS, parameters);
    }

    /** Starts the player that the intent names, as Android does for the startup activity. */
    public static ActivityController<DaltonPlayerActivity> play(Intent call) {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves, so looping animations can't spin
        // setup drives the activity through create, start and resume to visible before the first
        // idle.
        ActivityController<DaltonPlayerActivity> player = Robolectric.buildActivity(DaltonPlayerActivity.class, call).setup();
        // Idles so the work the activity posted while starting, and its first frames, run before
        // the caller looks at views.
        idle();
        return player;
    }

    public static DaltonPlayerActivity play(String... environment) {
        // With no arguments the default bundle is played with an empty environment map, and get
        // unwraps the activity from its controller.
        return play(call("app-bundle:///vanilla_chalk.json", environment)).get();
    }

    /**
     * Lets the main looper run for a second of its clock, in steps: each step runs one frame, and
     * gives the background threads (the lists' diffing) a few real milliseconds.
     */
    public static void idle() {
        // Twenty steps of 50 ms make one second of looper clock.
        for (int step = 0; step < 20; step++) {
            try {
                // The real sleep gives background work time to post its results, so the next
                // idleFor can run them.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Taps a view of the list's row once the list is taking that row out, and while it still shows: a quick second tap. */
    public static void tapWhileLeaving(RecyclerView list, View row, View tapped) throws InterruptedException {
        // Polls at most 200 times, about two seconds of looper clock. It stops as soon as the
        // adapter no longer reports a position for the row, even though the row view can still be
        // attached while its removal animates.
        for (int step = 0; step < 200 && list.getChildAdapterPosition(row) != RecyclerView.NO_POSITION; step++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Fails if the row has already left the list, because a tap then would not land on a
        // leaving row.
        assertSame(list, row.getParent());
        tapped.performClick();
    }

    /** The session's connect code, as the lobby shows it in groups of three. */
    public static String connectCode(Activity player) {
        // Stripping the spaces turns a shown "123 456 789" back into nine digits.
        return ((TextView) player.findViewById(R.id.connect_code)).getText().toString().replace(" ", "");
    }

    /** Idles until the condition holds: what the engine delivers on its own threads can take a while. */
    public static void idleUntil(BooleanSupplier condition) {
        // Waits at most 50 idles, which is 50 seconds of looper clock, and returns silently on
        // timeout, so callers assert the condition again afterwards.
        for (int wait = 0; wait < 50 && !condition.getAsBoolean(); wait++) {
            idle();
        }
    }

    /** Ends the call from the in-session UI, confirming it, and returns the state handed back. */
    public static JSONObject endCall(DaltonPlayerActivity player) throws Exception {
        // The end button is looked up inside the menu bar layout.
        player.findViewById(R.id.menu_bar_layout).findViewById(R.id.end_session_button).performClick();
        // Idles so the confirmation dialog is shown before it is fetched as the latest dialog.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the activity can set its result and finish.
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // The result extra is a JSON string whose "experience" object holds each atom's state
        // under that atom's id.
        return new JSONObject(shadowOf(player).getResultIntent().getStringExtra(DaltonPlayerActivity.RESULT_EXTRA_DALTON_PLAYER_RESULT))
                .getJSONObject("experience");
    }

    @Test
    public void playsTheExperienceWithItsEnvironment() {
        // The environment is one key/value pair: the lobby's create key set to "true".
        DaltonPlayerActivity host = play(SessionLobbyAtom.getKCreateQCCSession(), "true");
        ViewGroup modal = host.findViewById(R.id.dalton_player_fragment_atom_2d_modal_ui);
        // The code is read from inside the modal 2D container, which proves the lobby is shown
        // there.
        String code = ((TextView) modal.findViewById(R.id.connect_code)).getText().toString().replace(" ", "");
        assertEquals(9, code.length());
        assertTrue(((ViewGroup) host.findViewById(R.id.dalton_player_fragment_non_modal_2d_ui)).getChildCount() > 0);
        // Announces a participant to the session under this code; the join arrives on the engine's
        // threads.
        Session.announceParticipant(code, "Bram Okafor");
        // Two enabled slots means the host plus the announced participant.
        idleUntil(() -> countParticipants(host) == 2);
        assertEquals(2, countParticipants(host));

        // A second activity, given a connect code in its environment, shows that code grouped in
        // threes.
        DaltonPlayerActivity guest = play(SessionLobbyAtom.getKConnectCode(), "123456789");
        assertEquals("123 456 789", ((TextView) guest.findViewById(R.id.connect_code)).getText().toString());
    }

    /** The lobby's enabled slots: the placeholders are disabled. */
    public static int countParticipants(Activity player) {
        RecyclerView slots = player.findViewById(R.id.participant_list_view);
        int participants = 0;
        for (int i = 0; i < slots.getChildCount(); i++) {
            // Placeholder rows are disabled and add nothing. Only attached child views are seen,
            // so rows that are not laid out are not counted.
            participants += slots.getChildAt(i).isEnabled() ? 1 : 0;
        }
        return participants;
    }

    @Test
    public void endingTheSessionHandsBackEachAtomsState() throws Exception {
        DaltonPlayerActivity player = play();
        String code = connectCode(player);
        Session.announceParticipant(code, "Bram Okafor");
        idleUntil(() -> countParticipants(player) == 2);
        // Starting moves the player from the lobby to the in-session UI, whose end button endCall
        // uses.
        player.findViewById(R.id.lobby_start_button).performClick();
        JSONObject experience = endCall(player);
        assertTrue(player.isFinishing());
        // The lobby atom saves the code under the same key that the connect-code environment
        // parameter uses.
        assertEquals(code, experience.getJSONObject("sessionLobby_1").getString(SessionLobbyAtom.getKConnectCode()));
        JSONObject inSession = experience.getJSONObject("chalkinsessionui_1");
        assertEquals("YES", inSession.getString("EVAL_TIME_UP"));
        assertEquals("NO", inSession.getString("CAMERA_ALLOW"));
        JSONObject summary = experience.getJSONObject("sessionsummary_1");
        // Both atoms report the same session id.
        assertEquals(inSession.getString("SESSION_ID"), summary.getString("session_id"));
        // The announced name is at index 1 of the summary's participant list.
        assertEquals("Bram Okafor", summary.getJSONArray("participants").getString(1));
    }

    @Test
    public void loadsTheEngineAndSetsUpTheUtilities() throws Exception {
        play();
        // Starting the player sets the utilities' application context to the Robolectric
        // application.
        assertSame(RuntimeEnvironment.getApplication(), DPUtilities.getApplicationContext());
        // /proc/self/maps lists the shared objects mapped into this process, so the check needs a
        // host that has that file.
        String maps = new String(Files.readAllBytes(Paths.get("/proc/self/maps")));
        for (String library : new String[] {"libVuforiaEngine.so", "libcollab_services.so", "libDaltonPlayerComponent.so"}) {
            // The library name is the failure message, so a failed run names the library that is
            // missing.
            assertTrue(library, maps.contains(library));
        }
    }

    @Test
    public void refusesABundleThatNamesAnUnknownAtom() throws Exception {
        // The bundle is written to the app's cache directory so that a file URI can point to it.
        File bundle = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unknown.json");
        try (FileWriter out = new FileWriter(bundle)) {
            // The one atom has a type that the player does not know.
            out.write("{\"atoms\":[{\"id\":\"hologram_1\",\"type\":\"hologram\"}]}");
        }
        DaltonPlayerActivity player = play(call(Uri.fromFile(bundle).toString())).get();
        // The player cancels and finishes instead of staying open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());
    }
}
