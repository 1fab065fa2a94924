/*
 * Robolectric tests for the image manager and for MapUtils. The first test writes an 8×8 bitmap
 * through writeAndCache. It then builds a manager whose loader counts its calls and blocks on a
 * latch. With that loader it checks that a cached URI completes at once and that trimming memory
 * forces a real load. It also checks that a second request for an in-flight URI on a switched
 * target returns the same future, and that one load fills the new view only. The second test
 * checks that MapUtils' compute helpers add, replace and remove entries.
 */
package com.lorlevik.daltonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import java9.util.concurrent.CompletableFuture;

/**
 * Native graphics mode gives real bitmap encoding and pixels instead of Robolectric's stubs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DPImageManagerTest {
    /**
     * Polls the future while draining the main looper every 10 ms, because work posted to the main
     * thread does not run under Robolectric's paused looper unless idled. The final idle runs
     * anything queued by the completion itself.
     */
    private static void await(CompletableFuture<?> future) throws InterruptedException {
        while (!future.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsThroughTheCacheReusesAndMovesPendingLoadsWritesAndTrims() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DPUtilities.recordApplicationContext(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File cache = app.getCacheDir();
        String uri = DPImageManager.writeAndCache(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new File(cache, "t.png"), new File(cache, "k.png"));
        assertTrue(new File(cache, "k.png").exists());
        // The loader blocks on release until the test counts it down. The first uncached request
        // therefore stays pending, and a duplicate request can be made while it is in flight.
        // loads counts how many times the loader ran.
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger loads = new AtomicInteger();
        DPImageManager manager = new DPImageManager(activity, true, Executors.newSingleThreadExecutor(), null, true, (u, w, h, token) -> {
            loads.incrementAndGet();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }, null);

        ImageView cached = new ImageView(activity);
        // Done immediately, so no blocking load was started for the freshly written image.
        assertTrue(manager.setImage(cached, uri, 8, 8, false, null).isDone());
        // After this trim the same URI is no longer served at once: the next request goes to the
        // loader and stays pending, as the assertion below shows.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);

        ImageView first = new ImageView(activity);
        ImageView second = new ImageView(activity);
        DPImageManager.OperationTarget target = new DPImageManager.OperationTarget(first);
        CompletableFuture<Void> pending = manager.setImage(target, uri, 8, 8, false, null);
        assertFalse(pending.isDone());
        target.switchTargetTo(second);
        // The pending operation was moved to second, so asking for second with the same URI
        // returns the existing future rather than starting another load.
        assertSame(pending, manager.setImage(second, uri, 8, 8, false, null));
        release.countDown();
        await(pending);
        // One load served both requests, and the image went to the view the target was switched
        // to, not the original view.
        assertEquals(1, loads.get());
        assertNotNull(second.getDrawable());
        assertNull(first.getDrawable());
        // Once the load has finished, the URI is served at once again, even for a new view.
        assertTrue(manager.setImage(new ImageView(activity), uri, 8, 8, false, null).isDone());
    }

    @Test
    public void mapComputeAddsReplacesAndRemoves() {
        Map<String, Integer> counts = new HashMap<>();
        // The first call sees null and stores 1; the second sees 1 and stores and returns 2.
        MapUtils.compute(counts, "a", (key, value) -> value == null ? 1 : value + 1);
        assertEquals(2, (int) MapUtils.compute(counts, "a", (key, value) -> value == null ? 1 : value + 1));
        // The key is absent, so the function is not called; otherwise unboxing the null value
        // would throw. The result is null.
        assertNull(MapUtils.computeIfPresent(counts, "b", (key, value) -> value + 1));
        // Returning null from the function removes the key, leaving the map empty.
        MapUtils.computeIfPresent(counts, "a", (key, value) -> null);
        assertTrue(counts.isEmpty());
    }
}
