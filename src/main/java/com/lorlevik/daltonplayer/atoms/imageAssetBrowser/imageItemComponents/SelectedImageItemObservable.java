/*
 * Turns a selected-index LiveData into notifications of the selected ImageItem, looked up by index
 * in the list observable's current value, or null for negative indexes. The LiveData is observed
 * from construction until stop() removes the observer.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.utilities.SimpleObservable;

public class SelectedImageItemObservable extends SimpleObservable<ImageItem> {

    private final ImageItemListObservable mImageItemListObservable;

    private final LiveData
            mSelectedImageIndex;

    private final Observer<Integer> mSelectedImageIndexObserver;

    public SelectedImageItemObservable(ImageItemListObservable imageItemsObservable, LiveData selectedImageIndex) {
        mSelectedImageIndex = selectedImageIndex;
        mImageItemListObservable = imageItemsObservable;
        // A negative index means nothing is selected
        mSelectedImageIndexObserver = (Integer index) ->
                super.notifyObservers(index >= 0 ?
                        mImageItemListObservable.getValue().get(index) : null);
        // observeForever has no lifecycle owner, so the LiveData keeps this observer and object
        // referenced until stop() is called.
        mSelectedImageIndex.observeForever(mSelectedImageIndexObserver);
    }

    public void stop() {
        mSelectedImageIndex.removeObserver(mSelectedImageIndexObserver);
    }
}
