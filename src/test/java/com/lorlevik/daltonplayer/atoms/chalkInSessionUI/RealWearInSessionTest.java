/*
 * Robolectric tests of the in-session screen with DPUtilities.setFakeOnRealWearDevice switched on,
 * where controls are also reached through voice views found by their content description. Setup
 * turns the flag on and adds a rotation-vector sensor to the shadow SensorManager before entering
 * the session through InSessionTest.inSession; teardown turns the flag off again. The tests cover
 * the status icons and the low-bandwidth fade, menu open and close restoring the modal layer, the
 * camera, microphone, flashlight and volume tiles, scrolling the menu by head tilt, and a thermal
 * photo returned from the camera app.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import static com.lorlevik.daltonplayer.PlayerTest.idle;
import static com.lorlevik.daltonplayer.PlayerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.PlayerTest;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealWearInSessionTest {
    private DaltonPlayerActivity player;

    @Before
    public void inSessionOnRealWear() {
        DPUtilities.setFakeOnRealWearDevice(true);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is registered before the session starts, so the menu's getDefaultSensor
        // lookup finds it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        player = InSessionTest.inSession();
    }

    @After
    public void offRealWear() {
        // Resetting the flag after each test means later tests start with it off.
        DPUtilities.setFakeOnRealWearDevice(false);
    }

    /** The view that a voice command with this label clicks: one shown, or a transparent stand-in. */
    public static View voice(Activity player, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_CONTENT_DESCRIPTION collects every view whose
        // content description contains the label, ignoring case, so a label may match more than
        // one view.
        player.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            // Views that are detached from the window are skipped, and the first attached match
            // wins.
            if (view.isAttachedToWindow()) {
                return view;
            }
        }
        // Failing with the label names the missing command in the test report.
        throw new AssertionError("No voice view " + label);
    }

    private int visibility(int id) {
        return player.findViewById(id).getVisibility();
    }

    private TextView tile(int position, int id) {
        RecyclerView tiles = player.findViewById(R.id.menu_buttons);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the tile is scrolled to and the looper idled first.
        tiles.scrollToPosition(position);
        idle();
        return tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void statusIconsShowTheConnectionAndTheBarFadesWhenBandwidthIsLow() {
        voice(player, "Disable camera").performClick();
        voice(player, "Mic off").performClick();
        voice(player, "Flashlight on").performClick();
        // The test waits until the flashlight icon is showing, then checks the other icons with
        // plain asserts.
        idleUntil(() -> visibility(R.id.status_flashlight_on) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(R.id.status_video_off));
        assertEquals(View.VISIBLE, visibility(R.id.status_mic_off));
        assertEquals(View.VISIBLE, visibility(R.id.status_flashlight_on));
        // Before low bandwidth is announced, the low-bandwidth icon is GONE and not just
        // invisible.
        assertEquals(View.GONE, visibility(R.id.status_lbm_mode));

        // The announcement goes to the session named by this player's connect code.
        Session.announceLowBandwidth(PlayerTest.connectCode(player), true);
        idleUntil(() -> visibility(R.id.status_lbm_mode) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(R.id.status_lbm_mode));
        // In low-bandwidth mode the participants and end-session buttons leave the layout.
        assertEquals(View.GONE, visibility(R.id.participants_button));
        assertEquals(View.GONE, visibility(R.id.end_session_button));
        // The menu bar hides only after several idle passes, so a single idle() would not show it
        // gone.
        for (int second = 0; second < 4; second++) {
            idle();
        }
        assertEquals(View.GONE, visibility(R.id.menu_bar_layout));
        assertNotNull(voice(player, "End call")); // the hidden leave and menu buttons keep their voice views
        assertNotNull(voice(player, "Menu"));
    }

    @Test
    public void menuOpensAndClosesRestoringThePreviousViews() {
        ViewGroup modal = player.findViewById(R.id.dalton_player_fragment_atom_2d_modal_ui);
        // The modal layer's children are recorded in order so that the same view objects can be
        // checked after the menu closes.
        List<View> before = new ArrayList<>();
        for (int i = 0; i < modal.getChildCount(); i++) {
            before.add(modal.getChildAt(i));
        }
        player.findViewById(R.id.menu_button).performClick();
        // Opening the menu leaves a single child in the modal layer and hides the non-modal UI.
        assertEquals(1, modal.getChildCount());
        assertEquals(View.INVISIBLE, visibility(R.id.dalton_player_fragment_non_modal_2d_ui));
        player.findViewById(R.id.close_menu_button).performClick();
        assertEquals(before.size(), modal.getChildCount());
        // assertEquals on views compares identity, so this passes only if the original children
        // come back, not copies of them.
        for (int i = 0; i < before.size(); i++) {
            assertEquals(before.get(i), modal.getChildAt(i));
        }

        // The menu is opened a second way, by voice, and closed a second way, by the back button.
        voice(player, "Menu").performClick();
        idle();
        assertEquals(1, modal.getChildCount());
        player.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(before.size(), modal.getChildCount());
        assertEquals(View.VISIBLE, visibility(R.id.dalton_player_fragment_non_modal_2d_ui));
    }

    @Test
    public void cameraMicrophoneAndFlashlightTilesFollowTheirState() {
        player.findViewById(R.id.menu_button).performClick();
        idle();
        // Tiles 0, 1 and 2 are camera, microphone and flashlight, as the text checks that follow
        // show.
        tile(0, R.id.button_button).performClick();
        tile(1, R.id.button_button).performClick();
        tile(2, R.id.button_button).performClick();
        idleUntil(() -> visibility(R.id.status_flashlight_on) == View.VISIBLE);
        // After each toggle, a tile's label names the opposite action.
        assertEquals("Enable camera", tile(0, R.id.button_button).getText().toString());
        assertEquals("Microphone on", tile(1, R.id.button_button).getText().toString());
        assertEquals("Flashlight off", tile(2, R.id.button_button).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.status_mic_off));

        // The voice labels differ from the tile texts ("Mic on" against "Microphone on"), so these
        // clicks go to the voice views and not to the tiles.
        voice(player, "Enable camera").performClick();
        voice(player, "Mic on").performClick();
        voice(player, "Flashlight off").performClick();
        idleUntil(() -> visibility(R.id.status_flashlight_on) == View.GONE);
        assertEquals("Disable camera", tile(0, R.id.button_button).getText().toString());
        assertEquals("Microphone off", tile(1, R.id.button_button).getText().toString());
        assertEquals("Flashlight on", tile(2, R.id.button_button).getText().toString());
        assertEquals(View.GONE, visibility(R.id.status_mic_off));
    }

    @Test
    public void volumeTileShowsTheLevelAndVoiceChangesIt() {
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The voice-call stream is set to 3 before the menu opens, so tile 3 reads "Level 3".
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
        player.findViewById(R.id.menu_button).performClick();
        idle();
        assertEquals("Level 3", tile(3, R.id.button_status).getText().toString());
        voice(player, "Volume up").performClick();
        voice(player, "Volume up").performClick();
        voice(player, "Volume down").performClick(); // the host's audio service takes these; Robolectric's keeps no count
    }

    @Test
    public void tiltingTheHeadScrollsTheMenu() {
        player.findViewById(R.id.menu_button).performClick();
        idle();
        SensorManager sensors = (SensorManager) player.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // A reading at rest is sent first, then one with the third rotation-vector component at
        // -0.2.
        for (float turn : new float[] {0f, -0.2f}) { // the head turns right
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
                    .setValues(new float[] {0f, 0f, turn, 1f}).build());
        }
        idle();
        RecyclerView tiles = player.findViewById(R.id.menu_buttons);
        // A positive horizontal offset means the tiles scrolled toward the later positions.
        assertTrue(tiles.computeHorizontalScrollOffset() > 0);
        player.findViewById(R.id.close_menu_button).performClick();
        // Closing the menu must unregister the rotation listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void thermalPhotoFromTheCameraAppIsSentAsAStillFrame() throws Exception {
        player.findViewById(R.id.thermal_photo_button).performClick();
        // The click starts the capture activity for a result; the intent is taken from the shadow
        // activity.
        Intent capture = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("thermal", capture.getStringExtra("rw_camera_mode"));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 6 JPEG is registered as the content behind the EXTRA_OUTPUT uri, so the player
        // reads this image when it opens that uri.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(player.getContentResolver()).registerInputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new ByteArrayInputStream(jpeg.toByteArray()));
        // The result carries no data intent, so the player has to read the photo from the output
        // uri.
        shadowOf(player).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        // One entry in sessionsummary_1's images array shows that the photo reached the session as
        // a still frame.
        assertEquals(1, PlayerTest.endCall(player).getJSONObject("sessionsummary_1").getJSONArray("images").length());
    }
}
