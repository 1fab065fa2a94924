/*
 * Shows a modal microphone menu by swapping it in for the current children of a container and
 * restoring those children on dismiss. The microphone state lives in a LiveData; clicks on the
 * menu button or its proxy post the toggled value, and the forever-observer then forwards each
 * change to the registered observer and sets both toggle buttons, where checked means the
 * microphone is off. show and dismiss each act only when the menu is in the other state and report
 * visibility to the observer.
 */
package com.lorlevik.daltonplayer.atoms.sessionLobby;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import androidx.lifecycle.MutableLiveData;

import com.lorlevik.daltonplayer.R;

import java.util.ArrayList;

class RealWearLobbyMenuUI
{
    abstract static class Observer
    {
        abstract void onMicrophoneAction(boolean isOn);

        /**
         * Called with true after show attaches the menu and false after dismiss removes it; a
         * no-op unless overridden.
         */
        void onVisibilityChange(boolean visible) {};
    }

    /**
     * Holds the container's former children in reverse order while the menu is shown, and is null
     * otherwise.
     */
    ArrayList<View> mPreviousModalViews;
    ViewGroup mModalUiContainer;
    ViewGroup mMenuUiView;

    ToggleButton mMicrophoneActionButton = null;
    ToggleButton mMicrophoneActionButtonProxy = null;
    Observer mObserver = null;

    MutableLiveData<Boolean> mIsMicrophoneOn;

    View.OnClickListener mMicrophoneActionButtonOnClickListener;

    RealWearLobbyMenuUI(ViewGroup modalUiContainer, LayoutInflater layoutInflater, boolean isMicrophoneOn)
    {
        mModalUiContainer = modalUiContainer;

        mMenuUiView = (ViewGroup) layoutInflater.inflate(R.layout.dp_real_wear_lobby_menu, mModalUiContainer, false);
        Button closeButton = mMenuUiView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this::onCloseButtonClick);

        mIsMicrophoneOn = new MutableLiveData<>(isMicrophoneOn);
        mIsMicrophoneOn.observeForever(this::onMicrophoneStateChanged);

        mMicrophoneActionButton = mMenuUiView.findViewById(R.id.microphone_action);
        // The initial value dispatched by observeForever arrived before this button was looked up,
        // so its state is set here directly.
        mMicrophoneActionButton.setChecked(!isMicrophoneOn);
        mMicrophoneActionButtonOnClickListener = this::onMicrophoneButtonClick;
        mMicrophoneActionButton.setOnClickListener(mMicrophoneActionButtonOnClickListener);
    }

    private void onCloseButtonClick(View view)
    {
        dismiss();
    }

    private void onMicrophoneStateChanged(Boolean isOn)
    {
        if (mObserver != null)
        {
            // A registered observer hears about changes only; the initial state was dispatched
            // before any observer could be registered.
            mObserver.onMicrophoneAction(isOn);
        }
        if (mMicrophoneActionButton != null)
        {
            mMicrophoneActionButton.setChecked(!isOn);
        }
        if (mMicrophoneActionButtonProxy != null)
        {
            mMicrophoneActionButtonProxy.setChecked(!isOn);
        }
    }

    private void onMicrophoneButtonClick(View view)
    {
        // postValue delivers later on the main thread, where onMicrophoneStateChanged resets both
        // buttons' checked state to match.
        mIsMicrophoneOn.postValue(!mIsMicrophoneOn.getValue());
    }

    /**
     * Needs the constructor's button. The 1x1 proxy copies its texts, click listener, checked
     * state and content description.
     */
    void addMenuItemProxiesToContainer(ViewGroup menuProxyContainer)
    {
        mMicrophoneActionButtonProxy = new ToggleButton(menuProxyContainer.getContext());
        mMicrophoneActionButtonProxy.setLayoutParams(new ViewGroup.LayoutParams(1, 1));

        mMicrophoneActionButtonProxy.setTextOn(mMicrophoneActionButton.getTextOn());
        mMicrophoneActionButtonProxy.setTextOff(mMicrophoneActionButton.getTextOff());
        mMicrophoneActionButtonProxy.setOnClickListener(mMicrophoneActionButtonOnClickListener);
        // Only the state at this moment is copied; later changes reach the proxy through
        // onMicrophoneStateChanged.
        mMicrophoneActionButtonProxy.setChecked(mMicrophoneActionButton.isChecked());
        mMicrophoneActionButtonProxy.setContentDescription(
                mMicrophoneActionButton.getContentDescription() + "|hf_no_overlay");

        menuProxyContainer.addView(mMicrophoneActionButtonProxy);
    }

    void dismiss()
    {
        // Acts only while the menu is attached, so a second call does nothing.
        if (mMenuUiView.getParent() != null)
        {
            mModalUiContainer.removeView(mMenuUiView);

            // The list was filled last child first, so walking it backwards re-adds the views in
            // their original order: children A, B, C were stored as C, B, A and come back as A, B,
            // C.
            for (int index = mPreviousModalViews.size() - 1; index >= 0; index--)
            {
                mModalUiContainer.addView(mPreviousModalViews.get(index));
            }
            mPreviousModalViews = null;
            if (mObserver != null)
            {
                mObserver.onVisibilityChange(false);
            }
        }
    }

    /**
     * Only one observer is kept; registering another replaces the previous one.
     */
    void registerObserver(Observer observer)
    {
        mObserver = observer;
    }

    void show()
    {
        if (mMenuUiView.getParent() == null)
        {
            int modalViewsCount = mModalUiContainer.getChildCount();
            mPreviousModalViews = new ArrayList<>(modalViewsCount);

            // Removing from the last index down keeps the remaining lower indices valid during
            // removal.
            for (int index = modalViewsCount - 1; index >= 0; index--)
            {
                View child = mModalUiContainer.getChildAt(index);
                mPreviousModalViews.add(child);
                mModalUiContainer.removeView(child);
            }

            // The menu is now the container's only child.
            mModalUiContainer.addView(mMenuUiView);
            if (mObserver != null)
            {
                mObserver.onVisibilityChange(true);
            }
        }
    }
}
