/*
 * Robolectric tests of the image asset browser. inSessionWithImages starts a player with a connect
 * code, enters the session, has Session.announceImage share images into it, and waits until that
 * many extra cards appear. Images are cached under cacheDir/iabSessions/<code> as
 * imageAsset-<index>.png, and storedImage writes such a file ahead of time. The tests cover card
 * numbering, the drawer's collapse, the detail view that locks the gallery, annotation send and
 * redo, and keeping or clearing the cache per session. RealWearImageAssetBrowserTest reuses
 * inSessionWithImages, sessionFolder and storedImage.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser;

import static com.lorlevik.daltonplayer.PlayerTest.idle;
import static com.lorlevik.daltonplayer.PlayerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.PlayerTest;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.Session;
import com.lorlevik.daltonplayer.atoms.sessionLobby.SessionLobbyAtom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageAssetBrowserTest {
    /**
     * The activity under test, set by showImages.
     */
    private DaltonPlayerActivity player;

    /** Starts the session that the code names (a new one if empty) and has another participant share images in it. */
    static DaltonPlayerActivity inSessionWithImages(String code, int images) {
        DaltonPlayerActivity player = PlayerTest.play(SessionLobbyAtom.getKConnectCode(), code);
        player.findViewById(R.id.lobby_start_button).performClick();
        RecyclerView cards = player.findViewById(R.id.dp_image_asset_browser_recycler);
        // Cards that are already shown, such as those from stored images, are counted so the wait
        // covers only the new ones: one stored image and one announced image means waiting for 2
        // cards.
        int before = cards.getChildCount();
        for (int i = 0; i < images; i++) {
            // The pixel array is 4 x 3 x 3 = 36 bytes, matching the width 4 and height 3 passed
            // with it.
            Session.announceImage(PlayerTest.connectCode(player), new byte[4 * 3 * 3], 4, 3);
        }
        // With images = 0 the condition holds at once, so callers that need stored cards must wait
        // for them themselves.
        idleUntil(() -> cards.getChildCount() == before + images);
        return player;
    }

    private RecyclerView showImages(String code, int images) {
        player = inSessionWithImages(code, images);
        return player.findViewById(R.id.dp_image_asset_browser_recycler);
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private String number(View card) {
        return ((TextView) card.findViewById(R.id.dp_image_asset_number)).getText().toString();
    }

    @Test
    public void sharedImagesBecomeCardsAndTappingTheDrawerCollapsesIt() {
        RecyclerView cards = showImages("", 2);
        // Card numbers start at 1: the card at index 1 shows "2".
        assertEquals("2", number(cards.getChildAt(1)));
        assertEquals(View.VISIBLE, cards.getChildAt(1).findViewById(R.id.dp_image_unviewed_asset_indicator).getVisibility());
        View drawer = view(R.id.dp_image_asset_drawer_container);
        // Each click on the drawer toggles its translation between 0 and the partially-closed
        // travel dimension.
        assertEquals(0f, drawer.getTranslationY(), 0f);
        drawer.performClick();
        idle();
        assertEquals(player.getResources().getDimension(R.dimen.dp_image_asset_drawer_partially_closed_travel), drawer.getTranslationY(), 0f);
        drawer.performClick();
        idle();
        assertEquals(0f, drawer.getTranslationY(), 0f);
    }

    @Test
    public void selectingAnImageShowsItsDetailAndLocksTheGalleryUntilClosed() {
        RecyclerView cards = showImages("", 2);
        cards.getChildAt(1).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.dp_image_asset_detail_container).getVisibility());
        assertEquals("2", ((TextView) view(R.id.image_asset_id)).getText().toString());
        assertNotNull(((ImageView) view(R.id.image_detail_view)).getDrawable());
        // While the detail view is open, the drawer stops taking clicks.
        assertFalse(view(R.id.dp_image_asset_drawer_container).isClickable());
        View container = (View) view(R.id.dp_image_asset_detail_container).getParent();
        // A one-element array is used so the lambda can record the click.
        boolean[] clicked = {false};
        container.setOnClickListener(v -> clicked[0] = true);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The event times are 10 * action, so DOWN (0) comes at 0 ms and UP (1) at 10 ms, both
            // at point (2, 2).
            container.dispatchTouchEvent(MotionEvent.obtain(0, 10 * action, action, 2, 2, 0));
        }
        assertTrue(clicked[0]); // a tap on the locked browser is passed on as a click
        view(R.id.close_button).performClick();
        idle();
        assertEquals(View.GONE, view(R.id.dp_image_asset_detail_container).getVisibility());
        assertTrue(view(R.id.dp_image_asset_drawer_container).isClickable());
    }

    @Test
    public void annotatingHidesTheDrawerAndSendOrRedoReachTheSession() {
        RecyclerView cards = showImages("", 1);
        View annotation = view(R.id.dp_image_asset_annotation_drawer);
        cards.getChildAt(0).performClick(); // the session starts annotating the selected image
        // The test waits both for the annotation drawer to be visible and for it to finish sliding
        // in to translation 0.
        idleUntil(() -> annotation.getVisibility() == View.VISIBLE && annotation.getTranslationY() == 0f);
        // While the annotation drawer is shown, the gallery drawer is made invisible.
        assertEquals(View.INVISIBLE, view(R.id.dp_image_asset_drawer_container).getVisibility());
        assertTrue(view(R.id.dp_image_asset_annotation_send).isEnabled());
        view(R.id.dp_image_asset_annotation_redo).performClick();
        idleUntil(() -> annotation.getVisibility() == View.INVISIBLE);
        assertFalse(view(R.id.dp_image_asset_annotation_send).isEnabled()); // the session has stopped annotating
        assertEquals(View.VISIBLE, view(R.id.dp_image_asset_drawer_container).getVisibility());

        // The detail view is closed and the image selected again so that annotation restarts
        // before send is tried.
        view(R.id.close_button).performClick();
        idle();
        cards.getChildAt(0).performClick();
        idleUntil(() -> view(R.id.dp_image_asset_annotation_send).isEnabled());
        view(R.id.dp_image_asset_annotation_send).performClick();
        idleUntil(() -> cards.getChildCount() == 2); // the annotated image comes back as a new one
        assertEquals(View.INVISIBLE, annotation.getVisibility());
    }

    static File sessionFolder(String code) {
        // The per-session cache folder, named by the connect code.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "iabSessions/" + code);
    }

    static void storedImage(String code, int index) throws Exception {
        sessionFolder(code).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(sessionFolder(code), "imageAsset-" + index + ".png"))) {
            // The try-with-resources closes the 4 by 3 PNG before the player can read it.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void imagesAreKeptInTheSessionFolderForThatSessionOnly() throws Exception {
        showImages("123456789", 1);
        // On disk the index starts at 0, while the card for the same image shows "1".
        File written = new File(sessionFolder("123456789"), "imageAsset-0.png");
        idleUntil(written::exists);
        assertTrue(written.exists());
        // Ending the call leaves the session folder in place.
        PlayerTest.endCall(player);

        RecyclerView cards = showImages("123456789", 0); // back in the same session
        // With no images announced, inSessionWithImages does not wait, so the card restored from
        // the file is awaited here.
        idleUntil(() -> cards.getChildCount() == 1);
        assertEquals("1", number(cards.getChildAt(0)));
        // Joining another session removes the previous session's folder.
        showImages("987654321", 0);
        idleUntil(() -> !sessionFolder("123456789").exists());
        assertFalse(sessionFolder("123456789").exists());
    }

    @Test
    public void aStoredImageIsShownFromItsFileWhileAProgressViewWaits() throws Exception {
        // The file is written before the session is joined, so the card can only get its image
        // from disk.
        storedImage("123456789", 0);
        RecyclerView cards = showImages("123456789", 0);
        ImageView thumbnail = cards.getChildAt(0).findViewById(R.id.dp_image_asset_view);
        idleUntil(() -> thumbnail.getDrawable() != null);
        assertNotNull(thumbnail.getDrawable());
        // The card's progress bar is GONE once the image has loaded.
        assertEquals(View.GONE, cards.getChildAt(0).findViewById(R.id.dp_image_asset_progress_bar).getVisibility());
        cards.getChildAt(0).performClick();
        idleUntil(() -> view(R.id.dp_image_asset_detail_container).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) view(R.id.image_detail_view)).getDrawable());
        assertEquals(View.GONE, view(R.id.dp_image_asset_detail_progress).getVisibility());
    }

    @Test
    public void endingTheCallWithAnImageOpenTearsTheBrowserDown() throws Exception {
        showImages("", 1).getChildAt(0).performClick();
        idle();
        // The endCall JSON still has the browser's key when an image was open in detail.
        assertTrue(PlayerTest.endCall(player).has("imageassetbrowser_1"));
    }
}
