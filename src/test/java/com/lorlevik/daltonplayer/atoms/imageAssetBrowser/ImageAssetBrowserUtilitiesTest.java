/*
 * Checks two image asset browser helpers under Robolectric. A SimpleObservable must hand a value
 * to every consumer, the most recently added first. DrawerAnimatorUtility's animation future must
 * stay pending until the main looper runs past the animation, leaving the view moved and
 * invisible.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.utilities.SimpleObservable;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.viewLogic.DrawerAnimatorUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java9.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class ImageAssetBrowserUtilitiesTest {
    @Test
    public void simpleObservableNotifiesEveryConsumerNewestFirst() {
        List<String> seen = new ArrayList<>();
        SimpleObservable<String> observable = new SimpleObservable<String>() {
            { addConsumer(v -> seen.add("first " + v)); addConsumer(v -> seen.add("second " + v)); notifyObservers("x"); }
        };
        // The order matters: the second consumer added is called before the first.
        assertEquals(List.of("second x", "first x"), seen);
    }

    @Test
    public void drawerAnimationFutureCompletesWhenTheAnimationEnds() {
        View view = new View(RuntimeEnvironment.getApplication());
        CompletableFuture<Void> done = DrawerAnimatorUtility.animateView(view, 100, true);
        // The main looper hasn't advanced yet, so the animation hasn't run and the future is still
        // pending.
        assertFalse(done.isDone());
        // Idling the main looper for 400 ms runs the animation to its end, which completes the
        // future.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(done.isDone());
        assertEquals(100f, view.getTranslationY(), 0);
        assertEquals(View.INVISIBLE, view.getVisibility());
    }
}
