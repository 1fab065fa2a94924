/*
 * Shows an animated guide over the view while tracking initializes, driven through
 * setSLAMGuideViewVisibility. A show request loops the configured default animation and reveals
 * the skip button. A hide request plays the drawing-assist animation once, if it has not finished
 * before and the GuidanceStateProvider reports good initialization, and hides the layout when it
 * ends. Otherwise the layout hides at once, with an optional fade-out. The image's drawable is
 * always cast to AnimatedVectorDrawable, and two flags carry the last request and the assist's
 * completion between calls and animation callbacks.
 */
package com.lorlevik.daltonplayer.atomtemplates.environmentaltracking.atomWithEnvironmentalTracking;

import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorlevik.daltonplayer.R;

import androidx.appcompat.content.res.AppCompatResources;

public class SlamInitGuidanceViewController {
    private static final String LOG_TAG = SlamInitGuidanceViewController.class.getSimpleName();
    private final Context mContext;
    private final View mGuidanceLayout;
    private final ImageView mGuidanceAnimation;
    private final Animation mGuidanceFadeOutAnimation;
    private final ImageButton mSkipSlamInit;

    private final String mDefaultGuidanceUx;

    private final GuidanceStateProvider mGuidanceStateProvider;

    /**
     * Set only when the drawing-assist animation reaches its end, so later hide requests go
     * straight to hideSLAMGuide.
     */
    private boolean mDidShowDrawAssistAnimation = false;

    /**
     * Read by the fade-out end listener, so a show request made during a fade keeps the newly
     * started drawable running.
     */
    private boolean mLastRequestedShowSLAMGuide = false;

    public interface SlamInitGuidanceSkipSlamOnClick {
        void onClick();
    }

    public interface GuidanceStateProvider {
        boolean isSlamWellInitialized();
    }

    public SlamInitGuidanceViewController(
            Context context,
            View guidanceLayout,
            String defaultGuidanceUx,
            SlamInitGuidanceSkipSlamOnClick skipSlamOnClick,
            GuidanceStateProvider guidanceStateProvider) {
        mGuidanceStateProvider = guidanceStateProvider;
        mDefaultGuidanceUx = defaultGuidanceUx;
        mContext = context;
        mGuidanceLayout = guidanceLayout;
        mGuidanceAnimation = guidanceLayout.findViewById(R.id.user_guidance_animation_v2);
        // This first drawable is the one that later steps cast, clear and stop, so it must be an
        // AnimatedVectorDrawable.
        mGuidanceAnimation.setImageDrawable( AppCompatResources.getDrawable(context, getSlamInitUxResource(defaultGuidanceUx) ));
        mGuidanceFadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.dp_fade_out);

        mSkipSlamInit = guidanceLayout.findViewById(R.id.user_guidance_skip_slam_init);
        mSkipSlamInit.setOnClickListener((v) -> { skipSlamOnClick.onClick(); } );

        mGuidanceFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only a hide that is still the latest request stops the looping guide drawable.
                if (!mLastRequestedShowSLAMGuide) {
                    // Stop callback when last requested state was hiding.
                    getAnimatedGuidanceDrawable().clearAnimationCallbacks();
                    getAnimatedGuidanceDrawable().stop();
                }
            }
        });
    }

    /** Will cast the visible animated drawable to AnimatedVectorDrawable type or exceptionThrow.
     * Only call this if you know what you are doing, and it is certainly an AnimatedVectorDrawable.*/
    private AnimatedVectorDrawable getAnimatedGuidanceDrawable() {
        return (AnimatedVectorDrawable) mGuidanceAnimation.getDrawable();
    }

    /**
     * For example, "draw_assist_1" gives the drawing-assist drawable, and any unknown string logs
     * an error and falls back to orbit_2; a null argument throws on equals.
     */
    private int getSlamInitUxResource(String guidanceUx) {
        if (guidanceUx.equals("orbit_2")) {
            return R.drawable.dp_slam_init_ui_orbit_2;
        }
        if (guidanceUx.equals("draw_assist_1")) {
            return R.drawable.dp_slam_draw_assist_1;
        }
        Log.e(LOG_TAG, "Unknown SLAM init UX Guidance Experience requested: " + guidanceUx);
        return R.drawable.dp_slam_init_ui_orbit_2;
    }

    private void hideSLAMGuide(boolean animated) {
        // Without animation the layout simply becomes GONE.
        if (animated) {
            mGuidanceLayout.startAnimation(mGuidanceFadeOutAnimation);
        }
        mGuidanceLayout.setVisibility(View.GONE);
    }

    private void showDrawingAssistAnimation() {
        // Drops the looping restart callback from showSLAMGuide, which would otherwise restart the
        // old drawable.
        getAnimatedGuidanceDrawable().clearAnimationCallbacks();
        getAnimatedGuidanceDrawable().stop();
        mGuidanceAnimation.setImageDrawable(AppCompatResources.getDrawable(mContext, R.drawable.dp_slam_draw_assist_1));
        mGuidanceLayout.setVisibility(View.VISIBLE);
        // The skip button stays hidden until the assist animation finishes.
        mSkipSlamInit.setVisibility(View.GONE);
        // Runs once: it removes itself, hides the layout, records completion and brings the skip
        // button back.
        getAnimatedGuidanceDrawable().registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                ((AnimatedVectorDrawable)drawable).clearAnimationCallbacks();
                mGuidanceLayout.setVisibility(View.GONE);
                mDidShowDrawAssistAnimation = true;
                mSkipSlamInit.setVisibility(View.VISIBLE);
            }
        });
        getAnimatedGuidanceDrawable().start();
    }

    private void showSLAMGuide() {
        mGuidanceLayout.setVisibility(View.VISIBLE);
        mGuidanceLayout.clearAnimation();
        // Clear the replaced drawable's callback first, or a draw assist still playing would hide
        // the layout when it ends.
        getAnimatedGuidanceDrawable().clearAnimationCallbacks();
        getAnimatedGuidanceDrawable().stop();
        mGuidanceAnimation.setImageDrawable(AppCompatResources.getDrawable(mContext, getSlamInitUxResource(mDefaultGuidanceUx)));
        // Restarting on every end makes the guide loop until a later call clears this callback.
        getAnimatedGuidanceDrawable().registerAnimationCallback(new Animatable2.AnimationCallback() {
            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                ((AnimatedVectorDrawable)drawable).start();
            }
        });
        getAnimatedGuidanceDrawable().start();
    }

    public void setSLAMGuideViewVisibility(boolean show, boolean animated) {
        mLastRequestedShowSLAMGuide = show;

        Log.i(LOG_TAG, "setSLAMGuideViewVisibility show = " + show);
        // The skip button is clickable only while a show is requested.
        mSkipSlamInit.setEnabled(show);

        if (show) {
            showSLAMGuide();
            mSkipSlamInit.setVisibility(View.VISIBLE);
            return;
        }

        // For example, with show false, no earlier assist and a well-initialized provider, the
        // assist plays instead of hiding; on a second hide after it ended, the layout hides
        // directly.
        if (!mDidShowDrawAssistAnimation && mGuidanceStateProvider.isSlamWellInitialized()) {
            Log.i(LOG_TAG, "setSLAMGuideViewVisibility show = false; show drawing hand");
            showDrawingAssistAnimation();
            return;
        }

        hideSLAMGuide(animated);
    }
}
