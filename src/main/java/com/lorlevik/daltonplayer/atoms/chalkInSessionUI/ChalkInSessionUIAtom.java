/*
 * Keeps a fixed table of packed colours, each with alpha FF, and hands them out as Float4 through
 * the converters at the bottom. The user's colour starts from a parsed string and changes only
 * through setMyColor.
 */
package com.lorlevik.daltonplayer.atoms.chalkInSessionUI;

import android.graphics.Color;

import com.lorlevik.daltonplayer.atomSDK.Float4;

/**
 * The annotation palette and this user's annotation colour. Colours are RGBA floats from 0 to 1,
 * as the engine takes them, or ARGB ints, as Android does.
 */
public class ChalkInSessionUIAtom {
    private static final int[] PALETTE = {
            0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF00ACC1, 0xFF1E88E5, 0xFF8E24AA, 0xFFFFFFFF
    };

    private Float4 mMyColor;

    /**
     * @param initialColor "#AARRGGBB" or "#RRGGBB"; anything else starts with the first colour.
     */
    protected ChalkInSessionUIAtom(String initialColor) {
        // A failed parse keeps the first palette entry, so the user always starts with a colour.
        int color = PALETTE[0];
        try {
            color = Color.parseColor(initialColor);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // No colour chosen yet.
        }
        mMyColor = convertARGBToAtomSDKColor(color);
    }

    public int getNumberOfColors() {
        return PALETTE.length;
    }

    public Float4 getColorForIndex(int index) {
        return convertARGBToAtomSDKColor(PALETTE[index]);
    }

    /** The colour's place in the palette, or -1 when it isn't one of them. */
    public int getIndexForColor(Float4 color) {
        for (int i = 0; i < PALETTE.length; i++) {
            // Each entry is converted afresh and compared with Float4.equals, so a match needs
            // exactly the floats the converter produces, as for a colour taken from
            // getColorForIndex.
            if (getColorForIndex(i).equals(color)) {
                return i;
            }
        }
        return -1;
    }

    public Float4 getMyColor() {
        return mMyColor;
    }

    public void setMyColor(Float4 color) {
        mMyColor = color;
    }

    public static int convertAtomSDKColorToARGB(Float4 color) {
        // Each channel is scaled by 255 and rounded: 0.533 times 255 is 135.9, which becomes 136.
        return Color.argb(Math.round(color.a() * 255), Math.round(color.r() * 255), Math.round(color.g() * 255), Math.round(color.b() * 255));
    }

    public static Float4 convertARGBToAtomSDKColor(int color) {
        // Float4 takes red, green, blue, alpha in that order; 0xFF1E88E5 becomes about (0.118,
        // 0.533, 0.898, 1.0).
        return new Float4(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }
}
