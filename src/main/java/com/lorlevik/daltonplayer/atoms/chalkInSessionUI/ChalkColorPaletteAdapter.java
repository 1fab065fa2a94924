/*
 * Drives the Chalk color palette grid and the brush icon that shows the chosen color. The
 * constructor copies the atom's colors into a local table. getView draws each entry as a swatch
 * and puts a check on the selected one. A click reaches setSelected through
 * OnColorSelectedListener, which writes the new color back to the atom and calls update. update
 * retints the brush icon on the UI thread and redraws the grid. Colors flagged by
 * colorReceivesAltIndicator use the alternate brush icon and a black check.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorlevik.daltonplayer.R;
import com.lorlevik.daltonplayer.atomSDK.Float4;
import com.lorlevik.daltonplayer.atomtemplates.remoteassistance.participantlist.AtomWithParticipantList;

/**
 * Adapter to manage the selection of colors on the Chalk palette
 */
public class ChalkColorPaletteAdapter extends BaseAdapter {

    protected final ChalkInSessionUIAtom mAtom;
    private final Activity mContext;
    private final ImageView mBrushIcon;
    private final View mBrushIconAlt;
    private final ImageView mBrushIconAltContent;
    private final View mColorButton;
    /**
     * Filled once in the constructor; its positions are the positions used by getView, getItem and
     * setSelected.
     */
    private final Float4[] mColorTable;
    private Float4 mCurrentColor;
    private int mCurrentColorIndex = 0;

    @Override
    public Integer getItem(int position) {
        return ChalkInSessionUIAtom.convertAtomSDKColorToARGB(mColorTable[position]);
    }

    @Override
    public long getItemId(int position) {
        // The ARGB value doubles as the id, so two equal colors in the table would share an id.
        return ChalkInSessionUIAtom.convertAtomSDKColorToARGB(mColorTable[position]);
    }

    public ChalkColorPaletteAdapter(Activity context, ChalkInSessionUIAtom atom) {
        mContext = context;
        mAtom = atom;
        mBrushIcon = context.findViewById(R.id.brush_icon);
        mBrushIconAlt = context.findViewById(R.id.brush_icon_alt);
        mBrushIconAltContent = context.findViewById(R.id.brush_icon_alt_content);
        mColorButton = context.findViewById(R.id.color_button);

        mColorTable = new Float4[atom.getNumberOfColors()];
        for (int i = 0; i < mAtom.getNumberOfColors(); i++) {
            mColorTable[i] = mAtom.getColorForIndex(i);
        }

        // Set default selected color
        mCurrentColor = atom.getMyColor();
        // The index is looked up from the atom's current color so the check shows on the right
        // swatch before any click.
        mCurrentColorIndex = atom.getIndexForColor(mCurrentColor);

        // Running update here makes the brush icon show the starting color at once.
        update();
    }

    private void updateBrushColor(final int myColor) {
        mContext.runOnUiThread(() -> {
            // Update brush icon tint
            boolean colorReceivesAltIndicator = AtomWithParticipantList.colorReceivesAltIndicator(
                    ChalkInSessionUIAtom.convertARGBToAtomSDKColor(myColor));

            // The two icons swap visibility only while the color button is visible; otherwise only
            // the tint below changes.
            if (mColorButton.getVisibility() == View.VISIBLE &&
                    colorReceivesAltIndicator) {
                mBrushIcon.setVisibility(View.INVISIBLE);
                mBrushIconAlt.setVisibility(View.VISIBLE);
            } else if (mColorButton.getVisibility() == View.VISIBLE) {
                mBrushIconAlt.setVisibility(View.INVISIBLE);
                mBrushIcon.setVisibility(View.VISIBLE);
            }

            // The alt tint goes on its inner image, since mBrushIconAlt is held as a plain View.
            ImageView viewToUpdate = colorReceivesAltIndicator ? mBrushIconAltContent : mBrushIcon;
            viewToUpdate.setImageTintList(ColorStateList.valueOf(myColor));
        });
    }

    @Override
    public int getCount() {
        // getView indexes mColorTable, so this count must not exceed the table size fixed in the
        // constructor.
        return mAtom.getNumberOfColors();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        if (item == null) {
            item = LayoutInflater.from(mContext).inflate(R.layout.dp_color_palette_item, parent, false);
        }

        // Set the color
        View colorView = item.findViewById(R.id.color_item_view);
        // SRC mode paints the background in the table color regardless of the drawable's own
        // color.
        colorView.getBackground().setColorFilter(ChalkInSessionUIAtom.convertAtomSDKColorToARGB(mColorTable[position]), PorterDuff.Mode.SRC);

        // Show selected check
        if (mCurrentColorIndex == position) {
            // Recycled views can arrive in either state, so both branches set the check's
            // visibility explicitly.
            ImageView colorCheckView = item.findViewById(R.id.color_selection_check);
            colorCheckView.setVisibility(View.VISIBLE);

            // Dark check for colors that receive alt indicator
            boolean colorReceivesAltIndicator = AtomWithParticipantList.colorReceivesAltIndicator(mColorTable[position]);

            colorCheckView.setImageResource(colorReceivesAltIndicator ? R.drawable.dp_check_black : R.drawable.dp_check);
        } else {
            item.findViewById(R.id.color_selection_check).setVisibility(View.INVISIBLE);
        }

        return item;
    }

    public void setSelected(int index) {
        mCurrentColorIndex = index;
        // An out-of-range index throws here, before the atom's color is changed.
        mCurrentColor = mColorTable[index];
        mAtom.setMyColor(mCurrentColor);
        update();
    }

    public void update() {
        updateBrushColor(ChalkInSessionUIAtom.convertAtomSDKColorToARGB(mCurrentColor));
        // Redrawing the grid moves the check mark to the new selection.
        notifyDataSetChanged();
    }

    public static class OnColorSelectedListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // This cast assumes the clicked AdapterView uses this adapter class; any other adapter
            // throws ClassCastException.
            ChalkColorPaletteAdapter adapter = (ChalkColorPaletteAdapter) parent.getAdapter();
            adapter.setSelected(position);
        }
    }
}
