/*
 * Describes one terminal line: exactly one of four line styles, set through chainable setters,
 * plus the highest character index recorded for the line. A new instance starts as single width
 * with index 0.
 */
package com.valmenex.terminal.settings;

/**
 * Class represent line settings. Line can be represented only as a unit, so it can be double height or double width
 */
public class LineSettings {
    private LineType mLineStyle;
    private int mLastMeaningCharIndex;

    public LineSettings() {
        mLineStyle = LineType.SingleWidth;
        mLastMeaningCharIndex = 0;
    }

    public LineSettings setDoubleHeightTopHalf() {
        mLineStyle = LineType.DoubleHeightTopHalf;
        return this;
    }

    public LineSettings setDoubleHeightBottomHalf() {
        mLineStyle = LineType.DoubleHeightBottomHalf;
        return this;
    }

    public LineSettings setDoubleWidth() {
        mLineStyle = LineType.DoubleWidth;
        return this;
    }

    public LineSettings setSingleWidth() {
        mLineStyle = LineType.SingleWidth;
        return this;
    }

    public LineSettings setLastMeaningCharIndex(int lastMeaningChar) {
        // Keeps the largest value seen, so the index never goes down: setting 5 and then 3 leaves
        // 5.
        mLastMeaningCharIndex = Math.max(lastMeaningChar, mLastMeaningCharIndex);
        return this;
    }

    public boolean isDoubleHeightTopHalf() {
        return mLineStyle == LineType.DoubleHeightTopHalf;
    }

    public boolean isDoubleHeightBottomHalf() {
        return mLineStyle == LineType.DoubleHeightBottomHalf;
    }

    public boolean isDoubleWidth() {
        return mLineStyle == LineType.DoubleWidth;
    }

    public boolean isSingleWidth() {
        return mLineStyle == LineType.SingleWidth;
    }

    public int getLastMeaningCharIndex() {
        return mLastMeaningCharIndex;
    }

    @Override
    public String toString() {
        // The parts are joined with no separator, giving the class name directly followed by text
        // such as SingleWidth0.
        return this.getClass().getName() + mLineStyle.toString() + String.valueOf(mLastMeaningCharIndex);
    }

    enum LineType {
        DoubleHeightTopHalf,
        DoubleHeightBottomHalf,
        DoubleWidth,
        SingleWidth
    }
}
