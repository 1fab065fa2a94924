/*
 * Robolectric tests of the image asset browser with DPUtilities.setFakeOnRealWearDevice switched
 * on around each test. Players come from ImageAssetBrowserTest.inSessionWithImages, and files are
 * checked in its sessionFolder. The tests cover the new-image notice and its voice hint, the
 * show/hide gallery button, opening and closing the detail view and marking an image viewed,
 * keeping a shared image under its own index, and opening an image by the "Open item N" voice
 * view.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser;

import static com.lorlevik.daltonplayer.PlayerTest.idle;
import static com.lorlevik.daltonplayer.PlayerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.DPUtilities;
import com.lorlevik.daltonplayer.DaltonPlayerActivity;
import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atoms.chalkInSessionUI.RealWearInSessionTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RealWearImageAssetBrowserTest {
    /**
     * Assigned by each test from inSessionWithImages.
     */
    private DaltonPlayerActivity player;

    @Before
    public void onRealWear() {
        DPUtilities.setFakeOnRealWearDevice(true);
    }

    @After
    public void offRealWear() {
        DPUtilities.setFakeOnRealWearDevice(false);
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The detail panel is the parent of the detail image. */
    private int detailVisibility() {
        return ((View) view(R.id.dp_image_asset_detail_view).getParent()).getVisibility();
    }

    /** Clicks the view and waits for the zoom into the detail view to end. */
    private void openInDetail(View clicked) {
        clicked.performClick();
        // Opening the detail view runs asynchronously, so the test waits for the panel to become
        // visible.
        idleUntil(() -> detailVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detailVisibility());
    }

    @Test
    public void theGalleryReceivesImagesWithANoticeAndShowsAndHides() {
        player = ImageAssetBrowserTest.inSessionWithImages("", 1);
        idle();
        assertEquals(View.VISIBLE, view(R.id.dp_image_asset_browser_new_image).getVisibility());
        // With a single image, the notice tells the user which voice command opens it.
        assertEquals("New image: say open item 1", text(R.id.dp_image_asset_browser_new_image));
        // An empty code starts another session, this time with two images, and the notice no
        // longer carries the hint.
        player = ImageAssetBrowserTest.inSessionWithImages("", 2);
        assertEquals("New image", text(R.id.dp_image_asset_browser_new_image));
        assertEquals("Hide gallery", text(R.id.dp_show_hide_gallery_button));
        // The button toggles the gallery panel and the notice together and flips its own label.
        view(R.id.dp_show_hide_gallery_button).performClick();
        idle();
        assertEquals(View.INVISIBLE, view(R.id.dp_image_asset_browser_panel).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.dp_image_asset_browser_new_image).getVisibility());
        view(R.id.dp_show_hide_gallery_button).performClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.dp_image_asset_browser_panel).getVisibility());
        assertEquals("Hide gallery", text(R.id.dp_show_hide_gallery_button));
    }

    @Test
    public void anImageOpensInDetailClosesByTheBarOrBackAndIsMarkedViewed() {
        player = ImageAssetBrowserTest.inSessionWithImages("246813579", 1);
        RecyclerView cards = player.findViewById(R.id.dp_image_asset_browser_recycler);
        openInDetail(cards.getChildAt(0));
        assertEquals("1", text(R.id.dp_image_asset_detail_number));
        // Viewing an image writes a .viewed file beside the image, under the same index.
        File viewed = new File(ImageAssetBrowserTest.sessionFolder("246813579"), "imageAsset-0.viewed");
        idleUntil(viewed::exists);
        assertTrue(viewed.exists());
        // The close bar hides the panel at once, with no idle needed before the check.
        view(R.id.dp_image_asset_detail_close_bar).performClick();
        assertEquals(View.GONE, detailVisibility());

        openInDetail(cards.getChildAt(0));
        // The back button closes the detail view just as the close bar does.
        player.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, detailVisibility());
    }

    @Test
    public void aSharedImageIsKeptUnderItsOwnIndexBesideStoredOnes() throws Exception {
        // A stored image at index 5 is present before the session starts.
        ImageAssetBrowserTest.storedImage("192837465", 5);
        // The shared image is still saved as index 0 and is not numbered after the stored 5.
        ImageAssetBrowserTest.inSessionWithImages("192837465", 1); // the session's first image, 0, comes second in the list
        File kept = new File(ImageAssetBrowserTest.sessionFolder("192837465"), "imageAsset-0.png");
        idleUntil(kept::exists);
        assertTrue(kept.exists());
    }

    @Test
    public void sayingOpenItemNShowsThatImage() {
        player = ImageAssetBrowserTest.inSessionWithImages("", 2);
        // The contains-match in voice is why the label ends with "|": "Open item 2|" cannot match
        // a description such as "Open item 20|".
        openInDetail(RealWearInSessionTest.voice(player, "Open item 2|")); // the transparent voice view, not the card
        assertEquals("2", text(R.id.dp_image_asset_detail_number));
    }
}
