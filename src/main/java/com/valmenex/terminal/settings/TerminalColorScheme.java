/*
 * Maps terminal colour indexes to ARGB colours for one scheme. Negative indexes pick the scheme's
 * default text or background colour, and 0-15 come from the scheme's own table. Indexes 16-255 are
 * computed from the fixed xterm palette, so every scheme shares those upper 240 colours.
 */
package com.valmenex.terminal.settings;

import android.graphics.Color;

/**
 * Colours of one terminal colour scheme. Colour index -1 is the default colour, 0-7 the normal and
 * 8-15 the bright ANSI colours of the scheme, 16-255 the xterm 256 colour palette.
 */
public class TerminalColorScheme {

    /**
     * Size of the scheme's own table; its half, 8, separates the normal colours from the bright
     * ones.
     */
    private static final int ANSI_COLORS_COUNT = 16;

    /**
     * Channel values of the 6x6x6 colour cube of xterm.
     */
    private static final int[] CUBE_LEVELS = new int[]{0, 95, 135, 175, 215, 255};

    private final String mName;
    private final int mTextColor;
    private final int mBoldTextColor;
    private final int mBackgroundColor;
    private final int mCursorColor;
    private final int mSelectColor;
    private final int[] mAnsiColors;

    /**
     * @param ansiColors the 16 ANSI colours, normal ones first
     */
    public TerminalColorScheme(String name, int textColor, int boldTextColor, int backgroundColor,
                               int cursorColor, int selectColor, int[] ansiColors) {
        mName = name;
        mTextColor = textColor;
        mBoldTextColor = boldTextColor;
        mBackgroundColor = backgroundColor;
        mCursorColor = cursorColor;
        mSelectColor = selectColor;
        // Indexes 0-15 are read from this array, so it needs at least 16 entries.
        mAnsiColors = ansiColors;
    }

    public String getName() {
        return mName;
    }

    /**
     * Bold text of a normal ANSI colour is drawn in its bright colour.
     */
    public int getTextColor(int colorIndex, boolean bold) {
        if (colorIndex < 0) {
            return getDefaultTextColor(bold);
        }
        // Example: index 1 with bold becomes 9. Index 9 with bold stays 9, since only the first
        // eight are shifted.
        if (bold && colorIndex < ANSI_COLORS_COUNT / 2) {
            colorIndex += ANSI_COLORS_COUNT / 2;
        }
        return getColor(colorIndex);
    }

    public int getBackgroundColor(int colorIndex) {
        if (colorIndex < 0) {
            return getDefaultBackgroundColor();
        }
        return getColor(colorIndex);
    }

    public int getDefaultTextColor(boolean bold) {
        return bold ? mBoldTextColor : mTextColor;
    }

    public int getDefaultBackgroundColor() {
        return mBackgroundColor;
    }

    public int getCursorColor() {
        return mCursorColor;
    }

    public int getSelectColor() {
        return mSelectColor;
    }

    private int getColor(int colorIndex) {
        // Only indexes below 16 use the scheme's table; everything above is computed.
        if (colorIndex < ANSI_COLORS_COUNT) {
            return mAnsiColors[colorIndex];
        }
        return getXtermColor(colorIndex);
    }

    /**
     * Colour 16-231 of the xterm palette is the colour cube, 232-255 the grey ramp.
     */
    static int getXtermColor(int colorIndex) {
        if (colorIndex >= 232) {
            // Grey ramp in steps of 10 starting at 8: index 232 gives 8, and 255 gives 238.
            int grey = 8 + (colorIndex - 232) * 10;
            return Color.rgb(grey, grey, grey);
        }
        // The cube offset splits into base-6 digits for red, green and blue. Example: 196 gives
        // offset 180 = 5*36 + 0*6 + 0, so the levels are 255, 0, 0.
        int cube = colorIndex - ANSI_COLORS_COUNT;
        return Color.rgb(CUBE_LEVELS[cube / 36], CUBE_LEVELS[(cube / 6) % 6], CUBE_LEVELS[cube % 6]);
    }
}
