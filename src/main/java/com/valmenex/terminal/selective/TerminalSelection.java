/*
 * Holds the state of one on-screen text selection: pixel positions of the start, end and paste
 * handles, the matching start and end cells in the buffer, and the character and terminal sizes
 * needed to convert between them. Character size and row and column counts must be set before
 * either buffer-position setter runs, because those setters pass them to SizeUtils, and until then
 * they are zero. Getters hand back the stored Point objects themselves, so a caller that changes a
 * returned point changes this selection.
 */
package com.valmenex.terminal.selective;

import android.graphics.Point;

import com.valmenex.terminal.utils.SizeUtils;

/**
 * Stores information of selection area
 */
public class TerminalSelection {

    /**
     * Pixel position of the start handle; TerminalSelectionDrawing treats its y as the top of the
     * first selected row.
     */
    private Point mStartPointerPos;
    /**
     * Pixel position of the end handle; TerminalSelectionDrawing treats its y as the bottom of the
     * last selected row.
     */
    private Point mEndPointerPos;
    private Point mPastePointerPos;

    /**
     * Buffer cells: x is a column index and y is a line index counted from the first buffer line,
     * not from the top of the screen.
     */
    private Point mStartBufferPos;
    private Point mEndBufferPos;

    private int mCharHeight,mCharWidth;
    private int mTerminalWidth,mTerminalHeight;
    private int mRowsCount,mColumnsCount;

    public TerminalSelection() {
        mStartPointerPos = new Point(0,0);
        mEndPointerPos = new Point(40,0);
        mPastePointerPos = new Point(0,0);

        mStartBufferPos = new Point();
        mEndBufferPos = new Point();
    }

    public void setStartPointerPos(int x, int y) {
        mStartPointerPos.x = x;
        mStartPointerPos.y = y;
    }

    public void setStartPointerPosY(int y) {
        mStartPointerPos.y = y;
    }

    public Point getStartPointerPos() {
        return mStartPointerPos;
    }

    public void setEndPointerPos(int x, int y) {
        mEndPointerPos.x = x;
        mEndPointerPos.y = y;
    }

    public void setEndPointerPosY(int y) {
        mEndPointerPos.y = y;
    }

    public Point getEndPointerPos() {
        return mEndPointerPos;
    }

    public void setPastePointerPos(int x, int y) {
        mPastePointerPos.x = x;
        mPastePointerPos.y = y;
    }

    public Point getPasterPointerPos() {
        return mPastePointerPos;
    }

    /**
     * Set position in buffer where selection starts
     * @param startX x position on screen
     * @param startY y position on screen
     * @param scrollY vertical scrolling
     */
    public void setStartBufferPos(int startX, int startY, int scrollY) {
        int startLine = SizeUtils.pixelsToLineNumber(startY, mRowsCount, mCharHeight);
        int startColumnNumber = SizeUtils.pixelsToColumnNumber(startX, mColumnsCount, mCharWidth);
        mStartBufferPos.x = startColumnNumber;
        mStartBufferPos.y = startLine + scrollY; //Start pos in buffer should be counted from first element
    }

    public Point getStartBufferPos() {
        return mStartBufferPos;
    }

    /**
     * Set position in buffer where selection ends
     * @param endX x position on screen
     * @param endY y position on screen
     * @param scrollY vertical scrolling
     */
    public void setEndBufferPos(int endX, int endY, int scrollY) {
        mEndBufferPos.x = endX;
        mEndBufferPos.y = endY;
        // Same conversion as setStartBufferPos, so x ends as a column and y as a buffer line
        // offset by scrollY.
        int endLine = SizeUtils.pixelsToLineNumber(endY, mRowsCount, mCharHeight);
        int endColumnNumber = SizeUtils.pixelsToColumnNumber(endX, mColumnsCount, mCharWidth);
        mEndBufferPos.x = endColumnNumber;
        mEndBufferPos.y = endLine + scrollY;
    }

    public Point getEndBufferPos() {
        return mEndBufferPos;
    }

    public void setCharHeight(int charHeight) {
        mCharHeight = charHeight;
    }

    public int getCharHeight() {
        return mCharHeight;
    }

    public void setCharWidth(int width) {
        mCharWidth = width;
    }

    public int getCharWidth() {
        return mCharWidth;
    }

    public void setTerminalWidth(int width) {
        mTerminalWidth = width;
    }

    public void setTerminalHeight(int height) {
        mTerminalHeight = height;
    }

    public int getTerminalWidth() {
        return mTerminalWidth;
    }

    public int getTerminalHeight() {
        return mTerminalHeight;
    }

    /**
     * Both counts are passed to SizeUtils in every pixel-to-cell conversion done by the
     * buffer-position setters.
     */
    public void setRowColCount(int rowCount, int colCount) {
        mRowsCount = rowCount;
        mColumnsCount = colCount;
    }
}
