/*
 * Holds the views of one image card and looks them up once when the holder is made, so binding
 * does not search the layout again. It exposes them to the adapter in its package.
 */
package com.lorlevik.daltonplayer.atoms.imageAssetBrowser.viewLogic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlevik.daltonplayer.R;

public class ImageAssetViewHolder extends RecyclerView.ViewHolder{

    private final View mItemView;
    private final ImageView mImageView;
    private final TextView mNumberView;
    private final View mHighlightView;
    private final View mHasBeenViewedIndicator;
    private final View mProgressBar;

    public ImageAssetViewHolder(View itemView) {
        super(itemView);

        mItemView = itemView;

        mImageView = itemView.findViewById(R.id.dp_image_asset_view);
        // Clips the image to the view's outline, so the drawn bitmap follows the card's shape.
        mImageView.setClipToOutline(true);


        // May be null if the layout lacks this id; the adapter checks for that before using it.
        mNumberView = itemView.findViewById(R.id.dp_image_asset_number);
        mHighlightView = itemView.findViewById(R.id.dp_image_current_asset_indicator);
        mHasBeenViewedIndicator = itemView.findViewById(R.id.dp_image_unviewed_asset_indicator);
        mProgressBar = itemView.findViewById(R.id.dp_image_asset_progress_bar);
    }

    View getCurrentAssetIndicator(){
        return mHighlightView;
    }

    View getHasBeenViewedIndicator() { return mHasBeenViewedIndicator; }

    ImageView getImageView() {
        return mImageView;
    }

    TextView getNumberView() {
        return mNumberView;
    }

    View getProgressBar() { return mProgressBar; }

    /**
     * Sets the listener on the whole card root, not only on the image.
     */
    void setOnClickListener(View.OnClickListener listener){
        mItemView.setOnClickListener(listener);
    }
}
