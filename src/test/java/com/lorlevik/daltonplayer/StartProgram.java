/*
 * Walks the whole app flow once in a single test method, reusing PlayerTest's play and idle
 * helpers. Each screen call idles first, so pending frames draw, and then renders the given root
 * view to a numbered PNG. The startup activity's call is completed by hand: the intent it started
 * for result is played, the player's result code and intent are passed back through receiveResult,
 * and the activity that the startup screen then starts is delivered to it with newIntent. System
 * properties choose the room type, connect code, muted flag and the names to announce.
 */
package com.lorlevik.daltonplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.lorlevik.daltonplayer.atomSDK.Engine;
import com.lorlevik.daltonplayer.atomSDK.Session;
import com.vuforia.Chalk.ReactCallInitModule;
import com.vuforia.Chalk.ReactStartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The program's start, under Robolectric as the Android host (see the README): the launcher
 * activity comes up, the JS app's part starts a call through the call-init module, the player and
 * its atoms come up, people announced by the session server join and one shares an image, the call is ended from the
 * in-session UI, and the extras that come back to the startup screen are printed. Each screen is
 * saved under target/screens. Options: -DroomType, -DconnectCode, -Dmuted, -Dothers (names, comma-separated).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    /**
     * A counter shared by every screen call; it prefixes file names so they sort in capture order.
     */
    private static int screens;

    private static void screen(View root, String name) throws IOException {
        // Idles first so layout, pending frames and delivered events are drawn in the capture.
        PlayerTest.idle();
        // The view must already be laid out: createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The pre-increment numbers screens from 1.
        File file = new File("target/screens", ++screens + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file);
    }

    @Test
    public void start() throws Exception {
        ShadowChoreographer.setPaused(true); // frames only as the clock moves, so looping animations can't spin
        Application app = RuntimeEnvironment.getApplication();
        // The service is created directly, and its binder is registered for its component.
        // bindService calls for that component then connect to this instance.
        ExternalEventService service = Robolectric.setupService(ExternalEventService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExternalEventService.class), service.onBind(null));
        // The launcher intent comes from the package manager, as for a real launch.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<ReactStartupActivity> startup = Robolectric.buildActivity(ReactStartupActivity.class, launcher).setup();
        screen(startup.get().getWindow().getDecorView(), "startup");

        // The JS app's part: it starts the call through the module registered as CallInitNative.
        ((ReactCallInitModule) startup.get().getReactContext().getNativeModule("CallInitNative"))
                .startCall("NOT_DETERMINED_YET", System.getProperty("roomType", "Scheduled"), "", System.getProperty("connectCode", ""), Boolean.getBoolean("muted"));
        // Idles so the module's request to start the player is recorded before it is read.
        PlayerTest.idle();
        // The intent the startup activity started for result is the call that the player receives.
        Intent call = shadowOf(startup.get()).getNextStartedActivityForResult().intent;
        // Played through PlayerTest.play, so frames are paused in the same way as in the tests.
        ActivityController<DaltonPlayerActivity> player = PlayerTest.play(call);
        View playerScreen = player.get().getWindow().getDecorView();
        screen(playerScreen, "lobby");

        String connectCode = PlayerTest.connectCode(player.get());
        // An empty property splits into one empty string, which the trim check skips. Each name is
        // trimmed before it is announced.
        for (String name : System.getProperty("others", "").split(",")) {
            if (!name.trim().isEmpty()) {
                Session.announceParticipant(connectCode, name.trim());
            }
        }
        // Checks the raw property, so a value of only commas still takes this screen.
        if (!System.getProperty("others", "").isEmpty()) {
            screen(playerScreen, "lobby-joined");
        }
        // The device's camera tracking gets good.
        Engine.reportTrackingState("tracking");
        // Idles so the tracking report reaches the UI before the start button is tapped.
        PlayerTest.idle();
        playerScreen.findViewById(R.id.lobby_start_button).performClick();
        screen(playerScreen, "in-session");
        if (!System.getProperty("others", "").isEmpty()) { // one of them shares a still frame: it comes to the image browser
            // A uniform image of 64 by 48 pixels, three bytes per pixel.
            byte[] grey = new byte[64 * 48 * 3];
            Arrays.fill(grey, (byte) 0x80);
            // Sent only when others were announced, so a participant exists to share it.
            Session.announceImage(connectCode, grey, 64, 48);
            screen(playerScreen, "in-session-image");
        }

        playerScreen.findViewById(R.id.menu_bar_layout).findViewById(R.id.end_session_button).performClick();
        PlayerTest.idle();
        // The confirmation shown by the end tap is fetched as the latest dialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog has its own window, so its decor view is captured instead of the player's.
        screen(confirm.getWindow().getDecorView(), "end-call");
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PlayerTest.idle();

        // Hands the player's result code and intent to the startup activity as the answer to the
        // call intent it started.
        shadowOf(startup.get()).receiveResult(call, shadowOf(player.get()).getResultCode(), shadowOf(player.get()).getResultIntent());
        Intent back = shadowOf(startup.get()).getNextStartedActivity();
        // The activity that the startup screen starts in reply is delivered back to the same
        // startup activity as a new intent.
        startup.newIntent(back);
        screen(startup.get().getWindow().getDecorView(), "startup-after-call");
        System.out.println("Back at the startup screen (" + back.getAction() + ") with:");
        Bundle extras = back.getExtras();
        // Prints each extra that the startup screen received, key by key.
        for (String key : extras.keySet()) {
            System.out.println("  " + key + " = " + extras.get(key));
        }
        System.out.println("Result the player handed back: " + shadowOf(player.get()).getResultIntent().getStringExtra(DaltonPlayerActivity.RESULT_EXTRA_DALTON_PLAYER_RESULT));
    }
}
