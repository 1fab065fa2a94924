package com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.util.Supplier;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.ParticipantInSessionListViewController.AnimationState;

/**
 * A controller that animates showing and hiding the modal 2D UI.
 * Relevant functions and typical use cases can be found in the {@link TwoDimModalUiViewController}.
 * The modal 2D view can be set visible using {@link #setVisibility(boolean)}.
 * The deinitialize function should be called when the atom activity
 * supplier is no longer valid.
 */
public class AnimatedTwoDimModalUiViewController extends TwoDimModalUiViewController {
    private final String LOG_TAG = AnimatedTwoDimModalUiViewController.class.getSimpleName();
    /**
     * findViewById(View.NO_ID) returns null, so by default no close listener is attached.
     */
    private static final int DEFAULT_CLOSE_BUTTON_ID = View.NO_ID;
    private Supplier<Boolean> isAtomActive;

    // Animation fields
    private int mMainScreenLayoutHeight;
    /**
     * Guards mMainScreenLayoutHeight and the transitions of mCurrentAnimationStateLiveData.
     */
    protected final Object mAnimationLock = new Object();

    /**
     * Cycle: DISMISSED -> REQUESTED_SHOW -> SHOWN -> REQUESTED_DISMISS -> DISMISSED. The
     * REQUESTED_* states mark a pending or running animation.
     */
    protected final MutableLiveData<AnimationState> mCurrentAnimationStateLiveData =
            new MutableLiveData<>(AnimationState.DISMISSED);

    /** The slide that runs or ran last. */
    private ObjectAnimator mAnimator;

    public AnimatedTwoDimModalUiViewController(Fragment fragment,
                                               final int modalViewID,
                                               final Supplier<Boolean> isAtomActive) {
        this(fragment, modalViewID, DEFAULT_CLOSE_BUTTON_ID, isAtomActive);
    }

    /**
     * @param fragment      the fragment of the atom.
     * @param modalViewID   the resource id of the view to be set as modal.
     * @param closeModalButtonId close button of the modal that will hide it.
     * @param isAtomActive  {@link Supplier} that returns true when the atom is
     *                      active.
     */
    public AnimatedTwoDimModalUiViewController(Fragment fragment,
                                               final int modalViewID,
                                               final int closeModalButtonId,
                                               final Supplier<Boolean> isAtomActive) {
        super((ViewGroup) fragment.requireView()
                        .findViewById(R.id.dalton_player_fragment_atom_2d_modal_ui),
                modalViewID);
        this.isAtomActive = isAtomActive;

        View closeModalButtonListener = mModalView.findViewById(closeModalButtonId);
        if (closeModalButtonListener != null) {
            closeModalButtonListener.setOnClickListener(view -> setVisibility(false));
        }
        ViewGroup mainScreenLayout = fragment.requireView()
                .findViewById(R.id.dalton_player_fragment_atom_2d_modal_ui);
        // Catches when the layout height is available to run the animation.
        ViewTreeObserver viewTreeObserver = mainScreenLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                synchronized (mAnimationLock) {
                    // Height is captured only once, on the first layout. The following
                    // animateScreen call replays any request made before layout.
                    mMainScreenLayoutHeight = mainScreenLayout.getHeight();
                    // Make sure this isn't run twice.
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }
                fragment.requireActivity().runOnUiThread(
                        () -> animateScreen()
                );
            }
        });
    }

    /**
     * Animate the modal UI screen. If the main screen has not yet been initialized
     * then this function should do nothing.
     */
    private void animateScreen() {
        boolean shouldReverseAnimation;
        synchronized (mAnimationLock) {
            // The REQUESTED_* state is kept, so the layout listener can play it later. If the
            // measured height is still 0, nothing ever animates.
            if (0 == mMainScreenLayoutHeight) {
                // Layout has not yet been initialized, we need to wait until we're able
                // to access that atribute |mainScreenLayout.getHeight()| to do the animation.
                return;
            }

            // Only valid to show if the atom is in a state
            // where the modal UI can be shown.
            if (isAtomActive == null || !isAtomActive.get()) {
                if (mCurrentAnimationStateLiveData.getValue() !=
                        AnimationState.REQUESTED_DISMISS) {
                    return;
                }
            }

            switch (mCurrentAnimationStateLiveData.getValue()) {
                case REQUESTED_SHOW:
                    shouldReverseAnimation = false;
                    break;
                case REQUESTED_DISMISS:
                    shouldReverseAnimation = true;
                    break;
                default:
                    return;
            }
        }

        // Slides from the layout height down to 0. For example, with a height of 1200, show moves
        // 1200 -> 0 over 300 ms. reverse() plays 0 -> 1200 to push the modal off-screen.
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(
                        mModalView,
                        /* propertyName = */ "translationY",
                        /* values = */ mMainScreenLayoutHeight, 0);

        animator
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator());
        // One listener serves both directions. The isReverse argument of onAnimationEnd tells them
        // apart.
        animator.addListener(mListener);
        // A slide still running in the other direction stops without its end, which would
        // otherwise overwrite the state of this newer request.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mAnimator = animator;

        if(shouldReverseAnimation) {
            animator.reverse();
        } else {
            animator.start();
        }
    }

    /**
     * Releases the supplier that tells whether the atom is active.
     */
    public void deinitialize() {
        // After this, animateScreen drops show requests but still animates dismissals.
        isAtomActive = null;
    }

    private final Animator.AnimatorListener mListener =
            new Animator.AnimatorListener() {
                /** Handles the end of both the forward and the reversed animation. */
                @Override
                public void onAnimationEnd(
                        Animator animation, boolean isReverse) {
                    synchronized (mAnimationLock) {
                        if (isReverse) {
                            // setTranslationY(0) actually shows the UI.
                            // setTranslationY(mMainScreenLayoutHeight) actually hides the UI.
                            // Then time to hide, because reverse was complete.
                            // We must hide here, to allow the animation to finish.
                            AnimatedTwoDimModalUiViewController.super.setVisibility(false);
                        }
                        mCurrentAnimationStateLiveData.setValue(
                                isReverse ? AnimationState.DISMISSED : AnimationState.SHOWN);
                    }
                    // Called outside the lock so subclasses may call back into this controller.
                    onAnimationEndSideEffect();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // No-op
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // No-op
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Runs for both directions, so the modal is visible during a dismiss slide as
                    // well.
                    AnimatedTwoDimModalUiViewController.super.setVisibility(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    boolean hasCompleteDismiss;
                    synchronized (mAnimationLock) {
                        // A cancel is finished as if the requested direction had completed. Any
                        // other state is only logged.
                        if (mCurrentAnimationStateLiveData.getValue() == AnimationState.REQUESTED_DISMISS) {
                            hasCompleteDismiss = true;
                        } else if (mCurrentAnimationStateLiveData.getValue() == AnimationState.REQUESTED_SHOW) {
                            hasCompleteDismiss = false;
                        } else {
                            Log.e(LOG_TAG, "Animation got cancelled on invalid state: " + mCurrentAnimationStateLiveData);
                            return;
                        }
                    }
                    onAnimationEnd(animation, hasCompleteDismiss);
                }
            };

    /**
     * Side effects after animation is complete. This is never called with state lock.
     */
    protected void onAnimationEndSideEffect() {}

    /**
     * Sets the visibility of the Modal View.
     *
     * @param visible true to show the Modal UI, false to hide it.
     */
    @Override
    public void setVisibility(boolean visible) {
        // Duplicate requests are ignored. A request in the opposite direction replaces the state
        // and starts a new animator.
        synchronized (mAnimationLock) {
            if (visible && mCurrentAnimationStateLiveData.getValue() == AnimationState.SHOWN) {
                return;
            }

            if (visible &&
                    mCurrentAnimationStateLiveData.getValue() == AnimationState.REQUESTED_SHOW) {
                return;
            }

            if (!visible &&
                    mCurrentAnimationStateLiveData.getValue() == AnimationState.DISMISSED) {
                return;
            }

            if(!visible &&
                    mCurrentAnimationStateLiveData.getValue() == AnimationState.REQUESTED_DISMISS) {
                return;
            }

            mCurrentAnimationStateLiveData.setValue(visible ?
                    AnimationState.REQUESTED_SHOW : AnimationState.REQUESTED_DISMISS);
        }
        // Called outside the lock because animateScreen takes the lock itself.
        animateScreen();
    }
}
