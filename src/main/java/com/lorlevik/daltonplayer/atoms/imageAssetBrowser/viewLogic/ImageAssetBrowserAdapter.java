/*
 * Binds a list of image items to thumbnail cards and keeps them in step with the selected-index
 * LiveData. Clicking a card writes its position into the LiveData, and the IndexObserver
 * registered in the constructor then redraws the old and new positions and marks the new item
 * viewed. Binding reads the same LiveData to show the current-item and unviewed indicators.
 * Thumbnails come from an item's cached bitmap or from a sized load through the display handler,
 * and that load is reset when a row is recycled. shutdown removes the observer that was registered
 * forever.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser.viewLogic;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.ImageItem;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.imageItemComponents.ImageItemListObservable;
import com.lorlevik.daltonplayer.atoms.imageAssetBrowser.systemWrappers.ImageAssetDisplayHandler;

import java.util.Locale;

public class ImageAssetBrowserAdapter extends RecyclerView.Adapter<ImageAssetViewHolder> {

    private final ImageItemListObservable mImageItems;
    private final ImageAssetDisplayHandler mDisplayHandler;
    private final MutableLiveData<Integer> mSelectedImageItemIndex;

    private final int mGalleryImageWidth;
    private final int mGalleryImageHeight;

    private final Observer mIndexObserver = new IndexObserver();
    private final class IndexObserver implements Observer<Integer>{

        /**
         * -1 means no row has been drawn as selected yet. For example, a change from 2 to 5
         * redraws row 2, marks item 5 viewed and redraws row 5, while a change to -1 only redraws
         * the old row.
         */
        private int previouslySelected = -1;

        @Override
        public void onChanged(Integer o) {
            if (previouslySelected >= 0)
                notifyItemChanged(previouslySelected);

            previouslySelected = o;
            if (o < 0) return;

            mImageItems.getValue().get(o).hasBeenViewed = true;

            notifyItemChanged(o);
        }
    };

    @Override
    public void onBindViewHolder(ImageAssetViewHolder holder, int index) {

        // Skips positions outside the list, whose size getItemCount reads anew on each call.
        if (index >= getItemCount() || index < 0){
            return;
        }
        // A null value means nothing has been selected yet, so the current-item indicator is left
        // as it was.
        Integer selectedIndex = mSelectedImageItemIndex.getValue();
        ImageItem item = mImageItems.getValue().get(index);
        // Show whether or not this is the current image:
        if (selectedIndex != null){
            holder.getCurrentAssetIndicator().setVisibility(selectedIndex == index ? View.VISIBLE : View.GONE);

            if (selectedIndex == index){
                item.hasBeenViewed = true;
            }
        }
        // No matter what, show whether or not it has been viewed:
        holder.getHasBeenViewedIndicator().setVisibility(item.hasBeenViewed ? View.GONE : View.VISIBLE);

        ImageView imageView = holder.getImageView();
        TextView numberView = holder.getNumberView();


        if(item.bitmap != null){
            imageView.setImageBitmap(item.bitmap);
        } else {
            mDisplayHandler.setImageUriToView(item.uri, imageView, holder.getProgressBar(), mGalleryImageWidth, mGalleryImageHeight);
        }
        if (numberView != null){
            // Shows the item's own idx one-based, so idx 0 appears as 1; the number view may be
            // absent from the layout.
            numberView.setText(String.format(Locale.getDefault(), "%d", (item.idx+1)));
        }

        // The listener keeps the index from this bind, and setValue notifies the IndexObserver
        // synchronously.
        holder.setOnClickListener((v) -> mSelectedImageItemIndex.setValue(index));
    }

    @Override
    public ImageAssetViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.dp_image_asset_browser_card, viewGroup, false);
        return new ImageAssetViewHolder(v);
    }

    @Override
    public void onViewRecycled(ImageAssetViewHolder holder) {
        mDisplayHandler.cancelCurrentLoadOperation(holder.getImageView());
    }

    /**
     * mImageItems is set before observeForever because, if the LiveData already holds a value, it
     * is delivered to the observer at once and the observer reads the list. Width and height come
     * from the same dimension, so thumbnails load within a square bound.
     */
    public ImageAssetBrowserAdapter(ImageItemListObservable items, Resources resources, ImageAssetDisplayHandler handler, MutableLiveData<Integer> selectedItemIndex){
        mImageItems = items;
        mDisplayHandler = handler;
        mSelectedImageItemIndex = selectedItemIndex;
        selectedItemIndex.observeForever(mIndexObserver);
        mGalleryImageWidth =  resources.getDimensionPixelSize(R.dimen.dp_image_asset_browser_recycler_image_dimen);
        mGalleryImageHeight = resources.getDimensionPixelSize(R.dimen.dp_image_asset_browser_recycler_image_dimen);
    }

    @Override
    public int getItemCount() {
        return mImageItems.getValue().size();
    }

    public void shutdown(){
        mSelectedImageItemIndex.removeObserver(mIndexObserver);
    }
}
