/*
 * Renders a buffer line of packed long elements as readable text for debugging. toString decodes
 * each element's character through BufferElementManager and notes the index of every element that
 * carries the new-line flag. It then formats the length, the characters, whether any flag was
 * seen, and the flagged positions. The intermediate results are kept in fields, but they are
 * rebuilt on every call.
 */
package com.valmenex.terminal.utils;

import com.valmenex.terminal.BufferElementManager;

import java.util.Locale;

/**
 *
 * Util for better representation of line data structure.
 *
 */
public class DebugBufferLineUtils {
    private long[] mLine;
    private int mLength;
    private String mDataStr;
    private boolean mIsNewLineMask;
    private String mNewLineMaskPosition;

    public DebugBufferLineUtils(long[] line) {
        mLine = line;
    }

    public String toString() {
        String debugData;
        // A null array gives the literal text "Null" and leaves every other field untouched.
        if (mLine == null) {
            debugData = "Null";
        } else {
            mLength = mLine.length;
            StringBuilder dataSb = new StringBuilder(mLength);
            StringBuilder newLineMaskPositionSb = new StringBuilder();

            long tmp;
            for (int i = 0; i < mLength; i++) {
                tmp = mLine[i];
                dataSb.append(BufferElementManager.getChar(tmp));
                // Each character is followed by a comma, so the elements a, b come out as "a,b,".
                dataSb.append(",");
                if (BufferElementManager.isNewLine(tmp)) {
                    // The flag is only ever set and never cleared, so after one flagged line it
                    // reads true on every later call.
                    mIsNewLineMask = true;
                    newLineMaskPositionSb.append(i);
                    // Positions are separated by semicolons, for example "0;5;".
                    newLineMaskPositionSb.append(";");
                }
            }
            mDataStr = dataSb.toString();
            mNewLineMaskPosition = newLineMaskPositionSb.toString();
            // Locale.US keeps the number format stable, and %n inserts the platform line
            // separator.
            debugData = String.format(Locale.US,
                    "Length of line = %d%n Line = %s%n IsNewLine = %b%n Positions of new line mask = %s",
                    mLength,
                    mDataStr,
                    mIsNewLineMask,
                    mNewLineMaskPosition);
        }
        return debugData;
    }
}
