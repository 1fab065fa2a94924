package com.lorlevik.daltonplayer.atoms.imageAssetBrowser.viewLogic;

import android.view.View;

import java9.util.concurrent.CompletableFuture;

public class DrawerAnimatorUtility {
    private static final long ANIMATION_DURATION_MILLIS = 333;

    /**
     * Similar to {@link View#animate()}, but with a future for when the animation completes.
     * @param view the view of the contents
     * @param translationY the desired translation
     * @param hideWhenFinished if the view should be hidden when finished
     * @return completion of animation.
     */
    public static CompletableFuture<Void> animateView(final View view, final float translationY, final boolean hideWhenFinished) {
        // The end action runs only when the animation ends normally. A cancelled animation leaves
        // this future incomplete.
        final CompletableFuture<Void> future = new CompletableFuture<>();
        view
                .animate()
                .translationY(translationY)
                .setDuration(ANIMATION_DURATION_MILLIS)
                .withStartAction(() -> view.setVisibility(View.VISIBLE))
                .withEndAction(
                        () -> {
                            if (hideWhenFinished) {
                                // INVISIBLE, not GONE, so the view keeps its layout space.
                                view.setVisibility(View.INVISIBLE);
                            }
                            future.complete(null);
                        }
                )
                .start();
        return future;
    }

}
