/*
 * Observable that notifies with a pair of the image item list and its update type; getValue
 * returns the current list.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents;

import androidx.core.util.Pair;

import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.utilities.SimpleObservable;

import java.util.List;

public abstract class ImageItemListObservable extends SimpleObservable<Pair<List<ImageItem>, SessionDirectoryListObservable.UpdateType>> {

    public abstract List<ImageItem> getValue();
}
