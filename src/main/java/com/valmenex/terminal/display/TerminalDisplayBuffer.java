/*
 * Carries one screen update to the drawer: a grid of packed long cells, the row and column counts,
 * and the rows that changed. The constructor keeps the arrays it is given, and the getters hand
 * back those same arrays.
 */
package com.valmenex.terminal.display;

public class TerminalDisplayBuffer {

    private long[][] mDisplayData;
    /**Lines printed on last screen update*/
    private Integer[] mDirtyLines;
    private int mRows;
    private int mColumns;

    /**
     * Leaves both arrays null and both sizes zero.
     */
    public TerminalDisplayBuffer() {

    }

    public TerminalDisplayBuffer(Integer[] dirtyLines, int rows, int columns, long[][] displayData) {
        mDisplayData = displayData;
        mRows = rows;
        mColumns = columns;
        mDirtyLines = dirtyLines;
    }

    public long[][] getDisplayData() {
        return mDisplayData;
    }

    public Integer[] getDirtyLines() {
        return mDirtyLines;
    }

    public int getRows() {
        return mRows;
    }

    public int getColumns() {
        return mColumns;
    }
}
