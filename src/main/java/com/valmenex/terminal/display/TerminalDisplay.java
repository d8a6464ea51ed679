/*
 * Emulates a character-cell terminal screen on top of two ScreenBackBuffer instances, a main one
 * and an alternate one, and keeps one of them active in mScreenBackBuffer. Printable characters
 * enter through addChar, which passes control codes to writeSpecial and writes everything else
 * into the active buffer, while the command methods (cursor moves, erases, scroll regions, modes,
 * SGR attributes, reports) change the buffer directly. Every change flags the screen rows it
 * touched in a boolean array; getDisplayBuffer turns those flags into a row list, copies only
 * those rows and clears the flags, so each change is handed out once. Scroll margins and saved
 * cursor positions exist as one pair per screen and are picked by mAlternateScreenMode. Drawing
 * into a full bitmap and a preview bitmap shrunk by DEFAULT_SCALE is handed to a
 * TerminalDrawerManager built around this display.
 */
package com.valmenex.terminal.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.valmenex.terminal.BufferElementManager;
import com.valmenex.terminal.TerminalDisplayQuery;
import com.valmenex.terminal.TerminalStateChanged;
import com.valmenex.terminal.buffer.ScreenBackBuffer;
import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.valmenex.terminal.settings.ScreenBackBufferSettings;
import com.valmenex.terminal.settings.TerminalColorScheme;
import com.valmenex.terminal.settings.TerminalSettings;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.ArrayUtils;

/**
 * All row coordinates taken or returned by the public methods are screen-relative, with 0 as the
 * top visible row; they become buffer rows by adding the active buffer's start offset.
 */
public class TerminalDisplay {
    private static final String sLogTag = "TerminalDisplay";
    /**
     * Divisor for the preview bitmap and its font, e.g. a 900x600 full bitmap gives a 300x200
     * preview and font size 36 becomes 12.
     */
    public static final float DEFAULT_SCALE = 3.0f;
    /** The screen buffers: main and alternate. */
    protected ScreenBackBuffer[] mScreenBackBuffers = new ScreenBackBuffer[2];
    /** The current back buffer. */
    protected ScreenBackBuffer mScreenBackBuffer;
    /**
     * Screen-relative row indices rebuilt from boolDirtyLines in ascending order on every
     * getDisplayBuffer call; the copy-on-write list lets toArray and the for-each loop there work
     * on a stable snapshot.
     */
    protected CopyOnWriteArrayList<Integer> mDirtyLines;
    /** Flag for {@link #isCursorVisibile()}. */
    protected boolean mCursorVisibility;
    /**
     * Held only so getTerminalId can hand it back.
     */
    protected byte[] mTerminalId;
    /** The LF margin mode. */
    protected boolean mLineFeedMode;
    /** The reverse video flag. */
    protected boolean mReverseVideoMode;
    /** The alternate screen mode. */
    protected boolean mAlternateScreenMode;
    /**
     * Main-screen saved cursor, in screen-relative column and row; saveCursor fills it and
     * restoreCursor applies it through the clamping setters.
     */
    protected int mSavedCursorX;
    protected int mSavedCursorY;
    /**
     * Same as the pair above, but used while the alternate screen is active.
     */
    protected int mAlternativeSavedCursorX;
    protected int mAlternativeSavedCursorY;
    /**
     * Inclusive screen-relative scroll region of the main screen; getScrollTop and getScrollBottom
     * choose between this pair and the alternate pair.
     */
    protected int mScrollTop;
    protected int mScrollBottom;
    /**
     * Inclusive scroll region of the alternate screen; it is copied from the main pair whenever
     * the alternate screen is entered.
     */
    protected int mAlternateScrollTop;
    protected int mAlternateScrollBottom;
    /**
     * Bool array with lines changed.
     */
    private boolean[] boolDirtyLines;
    /**
     * While true, addChar drops every character and makeFlushDisplay sends no notification; resize
     * sets it for the length of the restructuring.
     */
    protected boolean mIsResize;
    /**
     * Gate for makeFlushDisplay; setOnlineMode changes it.
     */
    private boolean mIsOnlineMode = true;
    /**
     * Last full-size bitmap built by constructBitmap, returned from there and cleared by
     * discardBitmap.
     */
    private Bitmap mScreenBitmapBuffer;
    /**
     * Preview bitmap; getSmallScreenBitmapBuffer returns null until constructBitmap has built one.
     */
    private Bitmap mSmallScreenBitmapBuffer;
    private TerminalDrawerManager mTerminalDrawer;
    private TerminalSettings mTerminalSettings = new TerminalSettings();
    private boolean mFullDrawMode = true;

    /**
     * Optional listener for bell, cursor and flush events; every use checks it for null first.
     */
    protected TerminalStateChanged mTerminalStateChanged;

    /**
     * Optional listener for answers and resize requests; changeAlternateScreen also resizes the
     * buffers only when it is set.
     */
    protected TerminalDisplayQuery mTerminalDisplayStateQuery;

    /**
     * Both buffers get the same rows and columns; the saved cursors start at the top-left cell.
     */
    public TerminalDisplay(int rows, int cols, byte[] terminalId) {
        init(rows, cols);
        mSavedCursorX = 0;
        mSavedCursorY = 0;
        mAlternativeSavedCursorX = 0;
        mAlternativeSavedCursorY = 0;
        mTerminalId = terminalId;
        mTerminalDrawer = new TerminalDrawerManager(this);
    }

    /**
     * Initialize the display.
     *
     * @param rows    The number of rows for the display
     * @param cols    The number of columns for the display
     */
    private void init(int rows, int cols) {
        // Equal sizes mean the first switch to the alternate screen needs no resize.
        mScreenBackBuffers[0] = new ScreenBackBuffer(rows, cols);
        mScreenBackBuffers[1] = new ScreenBackBuffer(rows, cols);
        //The current back buffer.
        mScreenBackBuffer = mScreenBackBuffers[0];
        mDirtyLines = new CopyOnWriteArrayList<Integer>();
        mCursorVisibility = true;
        // The array is sized from getRowsCount, which reads the active buffer, so it must be
        // created after mScreenBackBuffer is set; filling it with true makes the first
        // getDisplayBuffer return every row.
        createBoolDirtyLines();
        initBoolDirtyLines();
        // initOptions also reads the row count from the active buffer, so it runs last.
        initOptions();
    }

    private void initOptions() {
        //The LF margin mode.
        mLineFeedMode = false;
        //The reverse video flag.
        mReverseVideoMode = false;
        //The alternate screen mode.
        mAlternateScreenMode = false;
        //Clear resize flag.
        setIsResize(false);
        // Both regions start as the full screen, e.g. 24 rows gives 0 to 23, so isMarginsOn starts
        // false.
        mScrollTop = 0;
        mScrollBottom = getRowsCount()-1;
        mAlternateScrollTop = 0;
        mAlternateScrollBottom = getRowsCount()-1;
    }

    /**
     * Fires the listener's bell event, or does nothing without a listener.
     */
    protected void makeBell() {
        if (null != mTerminalStateChanged) {
            mTerminalStateChanged.onBell();
        }
    }

    /**
     * Out-of-range rows are ignored, so callers may pass -1 or the row count, as scrollUp does
     * with top 0.
     */
    protected void addDirtyLine(int line) {
        if (line >= 0 && line < boolDirtyLines.length) {
            boolDirtyLines[line] = true;
        }
    }

    /**
     * Half-open range: rows from to to-1 are flagged; from >= to flags nothing.
     */
    protected void addDirtyLine(int from, int to) {
        for (int i = from; i < to; i++) {
            addDirtyLine(i);
        }
    }

    private void clearBoolDirtyLines() {
        Arrays.fill(boolDirtyLines, false);
    }

    private void createBoolDirtyLines() {
        boolDirtyLines = new boolean[getRowsCount()];
    }

    private void initBoolDirtyLines() {
        Arrays.fill(boolDirtyLines, true);
    }

    /**
     * Rebuilds the list from the flags without clearing the flags; getDisplayBuffer clears them
     * right after.
     */
    private void initDirtyLineByBool() {
        mDirtyLines.clear();
        for (int i = 0; i < boolDirtyLines.length; i++) {
            if (boolDirtyLines[i]) {
                mDirtyLines.add(i);
            }
        }

    }

    /**
     * Write special chars to the console if supported.
     *
     * @param c char
     * @return true if supported
     */
    public boolean writeSpecial(int c) {
        // Every code in 0x00 to 0x1F and the two extra codes count as special and are never
        // written as characters, even when the switch below has no case for them, such as 0xFFFD.
        boolean isSpecial = true;
        if ((c >= 0x00 && c <= 0x1F) || c == 0xFFFD || c == 0xAFAF) {
            switch (c) {
                case 0x07:
                    //bell
                    makeBell();
                    break;
                case 0x08:
                    //backspace
                    mScreenBackBuffer.backspace(true);
                    addDirtyLine(getScreenCursorY());
                    break;
                case 0x09:
                    //HT horizontal tab
                    mScreenBackBuffer.horizontalTab();
                    addDirtyLine(getScreenCursorY());
                    break;
                case 0x0A:
                case 0x0B:
                case 0x0C:
                    //LF, VT, FF line feed
                    setNewLine();
                    break;
                case 0x0D:
                    //CR
                    mScreenBackBuffer.returnCar();
                    break;
                case 0x0E:
                    //SO shift out
                    mScreenBackBuffer.getSettings().setIsAlternativeCharset(true);
                    break;
                case 0x0F:
                    //SI
                    mScreenBackBuffer.getSettings().setIsAlternativeCharset(false);
                    break;
                case 0xAFAF:
                    //DEL
                    mScreenBackBuffer.backspace(false);
                    break;
                default:
            }
        } else {
            isSpecial = false;
        }
        return isSpecial;
    }

    /**
     * Advances the cursor one row, scrolling when it is on the region's bottom row or the screen's
     * last row. With 24 rows and bottom 19, a cursor on 21 just moves to 22, while a cursor on 19
     * scrolls rows 0 to 19 and stays put. Without margins the bottom is row 23, and a cursor there
     * makes the buffer add a line instead, so the old top row stays in the buffer above the
     * screen.
     */
    protected void setNewLine() {
        int screenCursorY = getScreenCursorY();
        if (screenCursorY >= getScrollBottom() && (screenCursorY >= getRowsCount() - 1 || screenCursorY <= getScrollBottom())) {
            if (!isMarginsOn()) {
                if (screenCursorY >= getRowsCount() - 1) {
                    mScreenBackBuffer.addLine();
                    // Re-applies the same screen row after addLine so the cursor stays on the
                    // bottom row of the screen.
                    setScreenCursorY(screenCursorY);
                    // clearLine takes a buffer row, hence the start offset; every row is flagged
                    // because the whole visible screen has shifted.
                    mScreenBackBuffer.clearLine(screenCursorY + mScreenBackBuffer.getStartScreenY());
                    initBoolDirtyLines();
                }
            } else {
                // These locals hide the fields, and their values come through the getters, so the
                // alternate region is used while the alternate screen is active.
                int mScrollTop = getScrollTop();
                int mScrollBottom = getScrollBottom();
                scrollUp(isMarginsOn(), mScrollTop, mScrollBottom);
            }
        } else {
            // Pre-increments and lets setScreenCursorY clamp to the last row.
            setScreenCursorY(++screenCursorY);           
        }
    }


    /**
     * Get current back screen buffer
     *
     * @return the active back screen buffer
     */
    public ScreenBackBuffer getScreenBackBuffer() {
        return mScreenBackBuffer;
    }

    /**
     * Set the active back screen buffer.
     *
     * @param mScreenBackBuffer The back buffer which shall become the current one
     */
    public void setScreenBackBuffer(ScreenBackBuffer mScreenBackBuffer) {
        // Only the active reference changes; mScreenBackBuffers and mAlternateScreenMode are left
        // as they were.
        this.mScreenBackBuffer = mScreenBackBuffer;
    }

    /**
     * Get data of terminal screen for showing.
     *
     * @return abstract back screen buffer
     */
    public synchronized TerminalDisplayBuffer getDisplayBuffer() {
        // Synchronized with the scroll and preview methods, so the flags are read and cleared in
        // one step and rows flagged afterwards go into the next call.
        int screenStartY = mScreenBackBuffer.getStartScreenY();
        initDirtyLineByBool();
        clearBoolDirtyLines();
        long[][] data;

        // After init the list is never null; an empty list means nothing changed, and the whole
        // getData result is returned with an empty row array.
        if (mDirtyLines == null || mDirtyLines.size() == 0) {
            data = mScreenBackBuffer.getData();
        } else {
            // Row i of the data belongs to screen row mDirtyLines[i]; e.g. start 100 and dirty
            // rows [2, 5] give copies of buffer rows 102 and 105.
            data = new long[mDirtyLines.size()][getColumnsCount()];
            int dirtyLineId = 0;
            for (int line : mDirtyLines) {
                data[dirtyLineId++] = mScreenBackBuffer.getLineCopy(line + screenStartY);
            }
        }

        // Rows and columns describe the whole screen even when data holds only the flagged rows.
        return new TerminalDisplayBuffer(mDirtyLines.toArray(new Integer[mDirtyLines.size()]), getRowsCount()  , getColumnsCount(), data);
    }

    /**
     * Get data of terminal screen for showing.
     *
     * @return abstract back screen buffer
     */
    public long[][] getDisplayData()  {
        // Returns the buffer's screen data without reading or clearing any dirty flags.
        return mScreenBackBuffer.getData();

    }

    public TerminalDisplayBuffer getAllDisplayBuffer(){
        long[][] data = mScreenBackBuffer.getData();
        // A null row list stands for a full snapshot; the dirty flags are left for the next
        // getDisplayBuffer.
        return new TerminalDisplayBuffer(null, getRowsCount(), getColumnsCount(), data);
    }


    /**
     * Get current offset of the screen terminal window started from.
     *
     * @return offset of screen
     */
    public int getStartScreenY() {
        return mScreenBackBuffer.getStartScreenY();
    }

    /**
     * Get offset of current terminal showing.
     *
     * @return int value of offset for showing screen.
     */
    public int getShowScreenOffset() {
        return mScreenBackBuffer.getShowScreenOffset();
    }

    /**
     * Get data screen buffer.
     *
     * @return all screen back buffer.
     */
    public long[][] getScreenBackBufferData() {
        return mScreenBackBuffer.getAllData();
    }

    /**
     * Add char in terminal emulator.
     *
     * @param c int - char or controller code
     */
    public void addChar(char c) {
        // During a resize every character is dropped. A cursor sitting at mColumnsCount, one past
        // the last column, with auto-wrap on, wraps first: with 80 columns the 81st character
        // lands in column 0 of the next row, or of a new row after a scroll.
        if (!mIsResize) {
            if (!writeSpecial(c)) {
                if (mScreenBackBuffer.mCursorX == mScreenBackBuffer.mColumnsCount && mScreenBackBuffer.isAutoWrapping()) {
                    addDirtyLine(mScreenBackBuffer.mCursorY - mScreenBackBuffer.mStartScreenY);
                    mScreenBackBuffer.returnCar();
                    setNewLine();
                }               
                // The buffer writes the character at the cursor with its current settings.
                mScreenBackBuffer.addChar(c);
            }
            // Flagged after the write so rows reached by control codes or by the wrap are redrawn
            // too.
            addDirtyLine(mScreenBackBuffer.mCursorY - mScreenBackBuffer.mStartScreenY);
        }
    }


    /**
     * Move focus to the input
     * /?if focus has moved up with scroll/? - drop it to input
     */
    public void focusInput() {
        // Moves the viewport back to the live screen when the user had scrolled away from it.
        int currentOffset = mScreenBackBuffer.getShowScreenOffset();
        int startScreenY = mScreenBackBuffer.getStartScreenY();
        if (currentOffset != startScreenY) {
            mScreenBackBuffer.setShowScreenOffset(startScreenY);
        }
    }

    /**
     * Get shift of cursor in x (columns) axis related to screen.
     *
     * @return int value of shift of cursor in x axis in columns units
     */
    public int getCursorX() {
        return mScreenBackBuffer.getCursorX();
    }

    /**
     * Set shift of cursor in x (columns) axis related to screen.
     *
     * @param x int value of shift of cursor in x axis in columns units
     */
    public void setCursorX(int x) {
        // Clamps to the screen width, e.g. with 80 columns -3 becomes 0 and 95 becomes 79.
        if (x < 0) {
            x = 0;
        }
        if (x >= getColumnsCount()) {
            x = getColumnsCount() - 1;
        }
        mScreenBackBuffer.setCursorX(x);
    }

    /**
     * Get shift of cursor in y (rows) axis related to screen.
     *
     * @return int value of shift of cursor in y axis in rows units
     */
    public int getScreenCursorY() {
        // E.g. buffer cursor row 130 with start 100 gives screen row 30.
        return mScreenBackBuffer.getCursorY() - mScreenBackBuffer.getStartScreenY();
    }

    /**
     * Set shift of cursor in y (rows) axis related to screen.
     *
     */
    public void setScreenCursorY(int y) {
        // Clamps to the visible rows, then turns the row back into a buffer row by adding the
        // start offset.
        int screenStartY = mScreenBackBuffer.getStartScreenY();
        int rowsCount = getRowsCount();

        if (y < 0) {
            y = 0;
        }
        if (y >= rowsCount) {
            y = rowsCount - 1;
        }
        mScreenBackBuffer.setCursorY(y + screenStartY);
    }

    /**
     * Check if screen scrolled.
     *
     * @return true if screen scrolled.
     */
    public boolean isNotScrolled() {
        // Returns true when the viewport offset equals the live start, i.e. the user has not
        // scrolled back.
        return mScreenBackBuffer.getShowScreenOffset() == mScreenBackBuffer.getStartScreenY();
    }

    /**
     * Get fixed terminal rows count.
     */
    public int getRowsCount() {
        return mScreenBackBuffer.getRowsCount();
    }

    /**
     * Get all rows count by scrolling a number of rows avoiding scroll limit
     *
     * @return int value number of rows.
     */
    public int getTotalRowsCount() {
        // Total rows held by the active buffer, visible ones included, as opposed to getRowsCount.
        return mScreenBackBuffer.getTotalRows();
    }

     /**
     * Get colons count
     *
     * @return colons count
     */
    public int getColumnsCount() {
        return mScreenBackBuffer.getColumnsCount();
    }

    public boolean isLineFeedMode() {
        return mLineFeedMode;
    }

    /**
     * Scroll up the screen.
     *
     */
    public synchronized void scrollToUp(int rowsCount) {
        // Adds rowsCount to the viewport offset, capped at the live start; e.g. offset 40, start
        // 50 and 20 rows give 60, capped to 50. No lower bound is applied here.
        int newOffset = mScreenBackBuffer.getShowScreenOffset() + rowsCount;
        int maxOffset = mScreenBackBuffer.getStartScreenY();
        mScreenBackBuffer.setShowScreenOffset(newOffset <= maxOffset ? newOffset : maxOffset);
    }

    /**
     * Scroll down the screen.
     *
     */
    public synchronized void scrollToDown(int linesCount) {
        // Adds linesCount to the offset and floors the result at 0, e.g. offset 10 and -15 give 0;
        // no upper bound is applied here.
        int newOffset = mScreenBackBuffer.getShowScreenOffset() + linesCount;

        mScreenBackBuffer.setShowScreenOffset(newOffset < 0 ? 0 : newOffset);
    }

    /**
     * Get begin of the scroll region, or {@code 0}.
     */
    public int getScrollTop() {
        return !mAlternateScreenMode ? mScrollTop : mAlternateScrollTop;
    }

    /**
     * Get end of the scroll region, or the number of terminal rows.
     */
    protected int getScrollBottom() {
        return !mAlternateScreenMode ? mScrollBottom : mAlternateScrollBottom;
    }
    /**
     * Make synchronization and display update.
     */
    public void makeFlushDisplay() {
        // Reports the screen-relative cursor before the flush event, and only when online, not
        // resizing and a listener is set.
        if (mIsOnlineMode) {
            if (!isResize()) {
                if (null != mTerminalStateChanged) {
                    mTerminalStateChanged.onCursorPosChanged(getCursorX(), getScreenCursorY());
                    mTerminalStateChanged.onFlushed();
                }
            }
        }
    }

    public boolean isReverseVideoMode() {
        return mReverseVideoMode;
    }

    /** Is alternate screen active. */
    public boolean isAlternateScreenMode() {
        return mAlternateScreenMode;
    }

    /**
     * Check if symbol is special
     *
     * @param c symbol
     * @return false or true
     */
    public static boolean isSpecial(char c) {
        // The same test writeSpecial uses, available without an instance.
        return (c >= 0x00 && c <= 0x1F) || c == 0xFFFD || c == 0xAFAF;
    }

    public void setOnTerminalChangedListener(TerminalStateChanged terminalStateChangedListener) {
        mTerminalStateChanged = terminalStateChangedListener;
    }

    public void setOnTerminalDisplayQueryListener(TerminalDisplayQuery terminalDisplayQueryListener) {
        mTerminalDisplayStateQuery = terminalDisplayQueryListener;
    }

    /**
     * Blanks every visible buffer row but flags none; callers such as setPrivateModes flag the
     * rows themselves.
     */
    protected void clearAll() {
        int screenStart = mScreenBackBuffer.getStartScreenY();
        for (int line = screenStart; line < screenStart + getRowsCount(); line++) {
            mScreenBackBuffer.clearLine(line);
        }
    }

    public void clearDisplay() {
        clearAll();
    }

    /**
     * Resize buffer lines.
     *
     * @param rowsCount int value of buffer rows count
     * @param colsCount int value of buffer colons count
     */
    public void resize(int rowsCount, int colsCount) {
        // Columns are changed first so the rows step sees the new width, and the flag blocks input
        // and flushes in between.
        setIsResize(true);

        // Old sizes and start are captured before either step, since both steps change them on the
        // buffer.
        int rows = getRowsCount();
        int cols = getColumnsCount();
        int currentScreenBufferStart = mScreenBackBuffer.getStartScreenY();
        // Any exception from either step is only printed, so the cursor clamp and the dirty reset
        // below still run.
        try {
            resizeColumns(colsCount, rowsCount, rows, cols, currentScreenBufferStart);

            resizeRows(rowsCount, colsCount, rows, cols, currentScreenBufferStart);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read after the steps, against the possibly moved start; e.g. row 30 with 24 new rows
        // becomes 23.
        int oldCursorX = getCursorX();
        int oldCursorY = getScreenCursorY();

        int newCursorX = oldCursorX;
        int newCursorY = oldCursorY;

        if (oldCursorY >= rowsCount) {
            newCursorY = rowsCount - 1;
        }

        if (oldCursorX >= colsCount) {
            newCursorX = colsCount - 1;
        }

        setCursorX(newCursorX);
        setScreenCursorY(newCursorY);

        // Recreated for the new row count; on the alternate screen every row starts clean, on the
        // main screen every row is flagged.
        createBoolDirtyLines();
        if (isAlternateScreenMode()) {
            clearBoolDirtyLines();
        } else {
            initBoolDirtyLines();
        }           

        setIsResize(false);

        // Only the saved pair of the active screen is pulled inside the new size.
        if(getSavedCursorX() > colsCount) {
            setSavedCursorX(colsCount-1);
        }
        
        if(getSavedCursorY() > rowsCount) {
            setSavedCursorY(rowsCount-1);
        }
    }

    /**
     * Shrinking the main screen when the cursor would fall off moves the start down once per
     * removed row and keeps the viewport on it, so with 24 to 20 rows and the cursor on 22 the
     * start moves by 4. When the cursor still fits, nothing moves. The alternate screen deletes
     * its extra rows instead. Growing adds empty rows only if the width is unchanged or on the
     * alternate screen. The region is then reset to the full new height.
     */
    private void resizeRows(int rowsCount, int colsCount, int rows, int cols, int currentScreenBufferStart) {
        //Resize row height
        if (rowsCount < rows) {
            if (!mAlternateScreenMode) {
                if (getScreenCursorY() >= rowsCount) {
                    for (int y = rowsCount; y < rows; y++) {
                        mScreenBackBuffer.incrementLinePos();
                        mScreenBackBuffer.setShowScreenOffset(mScreenBackBuffer.getStartScreenY());
                    }
                }
            } else {
                for (int y = rowsCount; y < rows; y++) {
                    mScreenBackBuffer.deleteLine(y + currentScreenBufferStart);
                }
            }
        } else if (rowsCount > rows && (colsCount == cols || isAlternateScreenMode())) {
            //Add Rows to mScreenBackBuffer
            for (int y = rows; y < rowsCount; y++) {
                // Empty rows take the new width and fill buffer rows start+rows up to
                // start+rowsCount-1.
                mScreenBackBuffer.setLine(y + currentScreenBufferStart, mScreenBackBuffer.generateEmptyLine(colsCount));
            }
        }
        setScrollTop(0);
        setScrollBottom(rowsCount - 1);

        mScreenBackBuffer.setRowsCount(rowsCount);
    }

    /**
     * Reflows main-screen text across every buffer row on a width change, using the mask that
     * setNewLineMask puts on a row's first cell; this method puts it on every row built from
     * another row's overflow, and marked rows are merged back when the width grows. The alternate
     * screen is only cut or padded. The new width is stored on the buffer only at the end, so all
     * steps here use the old cols.
     */
    private void resizeColumns(int colsCount, int rowsCount, int rows, int cols, int currentScreenBufferStart) {
        //Resize column width
        if (colsCount < cols) {
            //decrease
            if (!isAlternateScreenMode()) {
                // Walks every buffer row except the last, which has no following row and is
                // handled after the loop.
                for (int y = 0; y < mScreenBackBuffer.getTotalRows() - 1; y++) {
                    long[] line = mScreenBackBuffer.getLine(y);
                    long[] nextLine = mScreenBackBuffer.getLine(y + 1);
                    long[] currentLine = mScreenBackBuffer.generateEmptyLine(colsCount);
                    // An unmarked next row holds separate text, so the overflow gets its own row;
                    // with 80 to 60 columns, cells 60 to 79 move into a row of max(20, 60) = 60
                    // cells.
                    if (!BufferElementManager.isNewLine(nextLine[0])) {
                        //if next line is not new line we should cut current line and move addition to next line
                        long[] newLine = mScreenBackBuffer.generateEmptyLine(line.length - colsCount >= colsCount ? line.length - colsCount : colsCount);
                        System.arraycopy(line, 0, currentLine, 0, colsCount);
                        System.arraycopy(line, colsCount, newLine, 0, line.length - colsCount);
                        mScreenBackBuffer.setLine(y, currentLine);
                        next:
                        {
                            for (long aNewLine : newLine) {
                                // Cells equal to 32 or 0 count as empty, so an all-blank overflow
                                // is dropped instead of inserted.
                                if (aNewLine != 32 && aNewLine != 0) {
                                    newLine[0] = BufferElementManager.setNewLineMask(newLine[0], true);
                                    mScreenBackBuffer.addLine(y + 1, newLine);
                                    // A cursor below the split row moves down with its text; the
                                    // start and the viewport move down one row too.
                                    if (y != mScreenBackBuffer.getCursorY()) {
                                        mScreenBackBuffer.setCursorY(mScreenBackBuffer.getCursorY() + 1);
                                    }
                                    mScreenBackBuffer.incrementLinePos();
                                    mScreenBackBuffer.setShowScreenOffset(getStartScreenY());
                                    break next;
                                }
                            }
                        }
                    } else {
                        // A marked next row already continues this one, so the overflow is put in
                        // front of it; 20 cells of overflow plus 80 cells give 100 cells, marked
                        // again, which the next pass splits.
                        nextLine[0] = BufferElementManager.setNewLineMask(nextLine[0], false);
                        long[] newLine = mScreenBackBuffer.generateEmptyLine((nextLine.length + line.length) - colsCount);
                        System.arraycopy(line, 0, currentLine, 0, colsCount);
                        System.arraycopy(line, colsCount, newLine, 0, line.length - colsCount);
                        System.arraycopy(nextLine, 0, newLine, line.length - colsCount, nextLine.length);
                        newLine[0] = BufferElementManager.setNewLineMask(newLine[0], true);
                        mScreenBackBuffer.setLine(y, currentLine);
                        mScreenBackBuffer.setLine(y + 1, newLine);
                    }
                }

                //Last Row
                long[] line = mScreenBackBuffer.getLine(mScreenBackBuffer.getTotalRows() - 1);
                long[] currentLine = mScreenBackBuffer.generateEmptyLine(colsCount);
                long[] newLine = mScreenBackBuffer.generateEmptyLine(line.length - colsCount >= colsCount ? line.length - colsCount : colsCount);
                // The last row's overflow is checked only over its first cols - colsCount cells
                // and, if any is not empty, appended as a new marked row at the end.
                System.arraycopy(line, 0, currentLine, 0, colsCount);
                System.arraycopy(line, colsCount, newLine, 0, line.length - colsCount);
                mScreenBackBuffer.setLine(mScreenBackBuffer.getTotalRows() - 1, currentLine);
                next:
                {
                    for (int i = 0; i < cols - colsCount; i++) {
                        if (newLine[i] != 32 && newLine[i] != 0) {
                            newLine[0] = BufferElementManager.setNewLineMask(newLine[0], true);
                            if (mScreenBackBuffer.getTotalRows() - 1 != mScreenBackBuffer.getCursorY()) {
                                mScreenBackBuffer.setCursorY(mScreenBackBuffer.getCursorY() + 1);
                            }
                            mScreenBackBuffer.addLine(mScreenBackBuffer.getTotalRows(), newLine);
                            mScreenBackBuffer.incrementLinePos();
                            mScreenBackBuffer.setShowScreenOffset(getStartScreenY());
                            break next;
                        }
                    }
                }
            } else {
                // The alternate screen only keeps the first colsCount cells of each visible row,
                // with no reflow.
                for (int y = 0; y < rows; y++) {
                    long[] line = mScreenBackBuffer.getLine(currentScreenBufferStart + y);
                    long[] currentLine = mScreenBackBuffer.generateEmptyLine(colsCount);
                    System.arraycopy(line, 0, currentLine, 0, colsCount);
                    mScreenBackBuffer.setLine(currentScreenBufferStart + y, currentLine);
                }
            }
        } else if (cols < colsCount) {
            //increase
            if (isAlternateScreenMode()) {
                for (int y = 0; y < rows; y++) {
                    long[] line = mScreenBackBuffer.getLine(currentScreenBufferStart + y);
                    long[] currentLine = mScreenBackBuffer.generateEmptyLine(colsCount);
                    //if past line lenght less than current - add empty element - else add past line and cut new row
                    System.arraycopy(line, 0, currentLine, 0, line.length < colsCount ? line.length : colsCount);
                    mScreenBackBuffer.setLine(currentScreenBufferStart + y, currentLine);
                }
            } else {
                // Widening the main screen pulls marked continuation rows back into the row above
                // them.
                for (int y = 0; y < mScreenBackBuffer.getTotalRows() - 1; y++) {
                    long[] line = mScreenBackBuffer.getLine(y);
                    long[] nextLine = mScreenBackBuffer.getLine(y + 1);
                    if (BufferElementManager.isNewLine(nextLine[0])) {
                        //Find last NotEmpty element
                        int lastNotEmpty = 0;
                        // Scans from the end for the last cell that is not 32 or 0; cell 0 is
                        // never checked, so an otherwise blank row gives 0.
                        for (int j = nextLine.length - 1; j > 0; j--) {
                            if (nextLine[j] != 32 && nextLine[j] != 0) {
                                lastNotEmpty = j;
                                break;
                            }
                        }
                        long[] currentLine = mScreenBackBuffer.generateEmptyLine(colsCount);
                        nextLine[0] = BufferElementManager.setNewLineMask(nextLine[0], false);
                        // Whole merge when it fits: 60 to 80 columns with content ending at index
                        // 14 needs 60 + 15 = 75 cells; the continuation row is deleted, a cursor
                        // below it moves up, and the start and viewport move up one row.
                        if (lastNotEmpty + 1 + cols <= colsCount) {
                            System.arraycopy(line, 0, currentLine, 0, cols);
                            System.arraycopy(nextLine, 0, currentLine, cols, lastNotEmpty + 1);
                            mScreenBackBuffer.setLine(y, currentLine);
                            mScreenBackBuffer.deleteLine(y + 1);
                            if (y != mScreenBackBuffer.getCursorY()) {
                                mScreenBackBuffer.setCursorY(mScreenBackBuffer.getCursorY() - 1);
                            }
                            mScreenBackBuffer.decrementLinePos();
                            mScreenBackBuffer.setShowScreenOffset(getStartScreenY());
                        } else {
                            // Partial merge: content ending at index 29 needs 90 cells, so 20
                            // cells move up and the remaining 10 stay in a marked row of the new
                            // width.
                            long[] newLine = mScreenBackBuffer.generateEmptyLine(colsCount);
                            System.arraycopy(line, 0, currentLine, 0, cols);
                            System.arraycopy(nextLine, 0, currentLine, cols, colsCount - cols);
                            System.arraycopy(nextLine, colsCount - cols, newLine, 0, lastNotEmpty + 1 - colsCount + cols);
                            newLine[0] = BufferElementManager.setNewLineMask(newLine[0], true);
                            mScreenBackBuffer.setLine(y, currentLine);
                            mScreenBackBuffer.setLine(y + 1, newLine);
                        }
                    } else {
                        // An unmarked next row leaves this row alone except for padding to the new
                        // width.
                        long[] currentLine = mScreenBackBuffer.generateEmptyLine(colsCount);
                        System.arraycopy(line, 0, currentLine, 0, line.length);
                        mScreenBackBuffer.setLine(y, currentLine);
                    }
                }
                //Last Row
                long[] line = mScreenBackBuffer.getLine(mScreenBackBuffer.getTotalRows() - 1);
                long[] currentLine = mScreenBackBuffer.generateEmptyLine(colsCount);
                System.arraycopy(line, 0, currentLine, 0, line.length);
                mScreenBackBuffer.setLine(mScreenBackBuffer.getTotalRows() - 1, currentLine);
            }
        }
        mScreenBackBuffer.setColumnsCount(colsCount);
    }

    /**
     * Resize scroll back size
     *
     * @param scrollBackSize new scroll back size
     */
    public void setScrollBackSize(int scrollBackSize) {
        // Changes the buffer limit of the active buffer only.
        mScreenBackBuffer.setBufferLimit(scrollBackSize);
    }

    /**
     * To string.
     *
     * @return string:
     */
    public String toString() {
        return this.getClass().getName() + "\r\n" + mScreenBackBuffer.toString();
    }

    /**
     * Check if terminal is resizing
     *
     */
    public boolean isResize() {
        return mIsResize;
    }

    /**
     * Set if terminal is resizing
     *
     * @param isResize enable/disable
     */
    public void setIsResize(boolean isResize) {
        this.mIsResize = isResize;
    }

    /**
     * Checks visibility of cursor.
     *
     * @return true if cursor could be visible
     */
    public boolean isCursorVisibile() {
        return mCursorVisibility;
    }

     /**
     * Switches to alternate screen buffer.
     *
     * @param enable true if alternate screen should be turned on
     */
    protected final void changeAlternateScreen(boolean enable) {
        // Does nothing when the screen is already in the requested mode. The mode flag is set
        // before any resize, so resize and the scroll setters work on the newly active buffer and
        // its region pair.
        if (mAlternateScreenMode != enable) {
            mAlternateScreenMode = enable;
            if (mAlternateScreenMode) {
                mScreenBackBuffer = mScreenBackBuffers[1];
                // The alternate buffer takes the main buffer's size when they differ, but only
                // when a query listener is set.
                if ((mScreenBackBuffer.getColumnsCount() != mScreenBackBuffers[0].getColumnsCount() || mScreenBackBuffer.getRowsCount() != mScreenBackBuffers[0].getRowsCount())) {
                    if (null != mTerminalDisplayStateQuery) {
                        resize(mScreenBackBuffers[0].getRowsCount(), mScreenBackBuffers[0].getColumnsCount());
                    }
                }
                // The alternate screen starts with the main screen's scroll region, and its rows
                // start clean.
                mAlternateScrollTop = mScrollTop;
                mAlternateScrollBottom = mScrollBottom;
                clearBoolDirtyLines();
            } else {
                mScreenBackBuffer = mScreenBackBuffers[0];
                if ((mScreenBackBuffer.getColumnsCount() != mScreenBackBuffers[1].getColumnsCount() || mScreenBackBuffer.getRowsCount() != mScreenBackBuffers[1].getRowsCount())) {
                    if (null != mTerminalDisplayStateQuery) {
                        resize(mScreenBackBuffers[1].getRowsCount(), mScreenBackBuffers[1].getColumnsCount());
                    }
                }
                // Coming back flags every row so the main screen is fully redrawn.
                initBoolDirtyLines();
            }
        }
    }

    protected boolean isMarginsOn() {
        // E.g. 24 rows with region 0 to 23 gives false; bottom 20 or top 2 gives true.
        return getScrollTop() != 0 || getScrollBottom() != getRowsCount() - 1;
    }

    /**
     * Erase modes use screen-relative blocks: 0 clears from the cursor to the region bottom, 1
     * from the region top to the cursor, 2 the whole screen, and other modes nothing. E.g. cursor
     * (10, 5) with bottom 23 and 80 columns clears cells 10 to 79 of row 5 and then rows 6 to 23.
     */
    public void clearScreen(int mode) {
        int cursorX = getCursorX();
        int cursorY = getScreenCursorY();
        int scrollTop = getScrollTop();
        int scrollBottom = getScrollBottom();

        try {
            switch (mode) {
                case 0:
                    mScreenBackBuffer.blockSet(cursorX, cursorY, getColumnsCount() - cursorX, 1);
                    mScreenBackBuffer.blockSet(0, cursorY + 1, getColumnsCount(), scrollBottom - cursorY);
                    addDirtyLine(cursorY, scrollBottom + 1);
                    break;
                case 1:
                    // Includes the cursor cell itself, hence cursorX + 1.
                    mScreenBackBuffer.blockSet(0, cursorY, cursorX + 1, 1);
                    mScreenBackBuffer.blockSet(0, scrollTop, getColumnsCount(), cursorY - scrollTop);
                    addDirtyLine(0, cursorY);
                    break;
                case 2:
                    mScreenBackBuffer.blockSet(0, 0, getColumnsCount(), getRowsCount());
                    addDirtyLine(0, getRowsCount());
                    break;
            }
        } catch (Exception e) {
            // Failures go to the shared exception callback and are logged with the cursor and
            // region that led to them.
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
            Log.e("args:", String.format("Cursor: (%d:%d) Scroll regions: %d %d", cursorX, cursorY, scrollTop, scrollBottom));
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 clears from the cursor to the end of the row, 1 from column 0 through the cursor, 2
     * the whole row, and other modes a zero-width block; the row is always flagged.
     */
    public void clearLine(int mode) {
        int curCursorX = getCursorX();
        int curCursorY = getScreenCursorY();

        switch (mode) {
            case 0:
                mScreenBackBuffer.blockSet(curCursorX, curCursorY, getColumnsCount() - curCursorX, 1);
                break;
            case 1:
                mScreenBackBuffer.blockSet(0, curCursorY, curCursorX + 1, 1);
                break;
            case 2:
                mScreenBackBuffer.blockSet(0, curCursorY, getColumnsCount(), 1);
                break;
            default:
                mScreenBackBuffer.blockSet(0, curCursorY, 0, 1);
                break;
        }
        addDirtyLine(curCursorY);
    }

    /**
     * Origin 0 only clamps to the screen. Any other origin keeps y inside the scroll region while
     * the cursor is inside it, and origin 2 always does: with region 5 to 20, cursor 10, origin 1
     * and y 2 give 5, while a cursor on 3 leaves y at 2.
     */
    public void move(int x, int y, int origin) {
        int cursorY = getScreenCursorY();
        int top = getScrollTop();
        int bottom = getScrollBottom();

        if (x < 0) {
            x = 0;
        }
        if (x >= getColumnsCount()) {
            x = getColumnsCount() - 1;
        }

        if (origin != 0) {
            if ((cursorY >= top || origin == 2) && y < top) {
                y = top;
            }
            if ((cursorY <= bottom || origin == 2) && y > bottom) {
                y = bottom;
            }
        }

        if (y < 0) {
            y = 0;
        }
        if (y >= getRowsCount()) {
            y = getRowsCount() - 1;
        }

        setCursorX(x);
        setScreenCursorY(y);
        // Both the old and the new row are flagged so the cursor is redrawn in both places.
        addDirtyLine(cursorY);
        addDirtyLine(y);

    }

    /**
     * Goes to column 0 and then down one row, scrolling the region at its bottom row; on the last
     * screen row outside the region only the column changes.
     */
    public void moveToNextLine() {
        setCursorX(0);
        int cursorY = getScreenCursorY();
        if (cursorY == getScrollBottom()) {
            scrollUp(isMarginsOn(), getScrollTop(), getScrollBottom());
        } else if (cursorY < getRowsCount() - 1) {
            addDirtyLine(cursorY);
            cursorY++;
            setScreenCursorY(cursorY);
            addDirtyLine(cursorY);
        }
    }

    /**
     * Bottom is clamped to the last row, and the region needs at least two rows; otherwise the
     * full screen is restored. Either way the cursor goes home.
     */
    public void setMargins(int top, int bot) {
        Log.d(sLogTag, String.format("setMargins(int top = %d, int bot = %d)",top, bot));
        if (bot >= getRowsCount()) {
            bot = getRowsCount() - 1;
        }
        if (bot - top > 0) {
            setScrollTop(top);
            setScrollBottom(bot);
            setCursorX(0);
            //WARNING: use origin flag
            setScreenCursorY(this.mScreenBackBuffer.isOriginMode() ? mScrollTop : 0);
        } else {
            mScrollTop = 0;
            mScrollBottom = getRowsCount() - 1;
            setCursorX(0);
            setScreenCursorY(0);
        }
    }

    /**
     * true moves the cursor up and scrolls the region down at its top row; false moves it down and
     * scrolls the region up at its bottom row.
     */
    public void scrollWindow(boolean direction) {
        int cursorY = getScreenCursorY();
        if (direction) {
            if (cursorY == getScrollTop()) {
                scrollDown(isMarginsOn(), getScrollTop(), getScrollBottom());
            } else {
                move(getCursorX(), getScreenCursorY() - 1, 0);
            }
        } else {
            if (cursorY == getScrollBottom()) {
                scrollUp(isMarginsOn(), getScrollTop(), getScrollBottom());
            } else {
                move(getCursorX(), getScreenCursorY() + 1, 0);
            }
        }
    }

    /**
     * Rows are moved from bottom-1 up to top, so each row is copied before its slot is
     * overwritten; e.g. region 2 to 5 moves 4 to 5, 3 to 4 and 2 to 3, then puts a fresh row at 2.
     * The row at the bottom is lost.
     */
    protected void scrollDown(boolean isMarginMode, int scrollTop, int scrollBottom) {
        if (scrollTop < scrollBottom) {
            //all lines in regions moves down, screen pos also down
            int startScreenPos = mScreenBackBuffer.getStartScreenY();

            for (int line = scrollBottom - 1; line >= scrollTop; line--) {
                long[] curLine = mScreenBackBuffer.getLine(line + startScreenPos);
                mScreenBackBuffer.clearLine(startScreenPos + line + 1);
                mScreenBackBuffer.setLine(startScreenPos + line + 1, curLine);
            }
            mScreenBackBuffer.setLine(startScreenPos + scrollTop, mScreenBackBuffer.generateLineWithCurrentSettings(getColumnsCount()));
            // Also flags the row above the region; for top 0 that is -1, which addDirtyLine
            // ignores.
            addDirtyLine(scrollTop - 1, scrollBottom + 1);
        }
    }

    /**
     * Rows move up one step in ascending order, so the top row of the region is lost and the
     * bottom gets a fresh row built with the current settings; with region 0 to 23, row 1 goes to
     * 0 and a fresh row goes to 23.
     */
    protected void scrollUp(boolean isMarginMode, int top, int bottom) {
        //cur lineIndex moves up cursor pos changes because screen moves down
        int startScreenPos = mScreenBackBuffer.getStartScreenY();

        for (int line = top + 1; line < bottom + 1; line++) {
            long[] curLine = mScreenBackBuffer.getLine(line + startScreenPos);
            mScreenBackBuffer.clearLine(startScreenPos + line);
            mScreenBackBuffer.setLine(line + startScreenPos - 1, curLine);
        }
        mScreenBackBuffer.setLine(startScreenPos + bottom, mScreenBackBuffer.generateLineWithCurrentSettings(getColumnsCount()));
        addDirtyLine(top - 1, bottom + 1);
    }

    /**
     * 38 and 48 start an extended color whose index follows in the parameter list.
     */
    private static final boolean is256ColorAttribute(int attrCode) {
        return (attrCode == 38) || (attrCode == 48);
    }

    /**
     * 30 to 39 and 90 to 97; 38 and 39 fall in range but are handled apart from the plain colors.
     */
    private static final boolean isFGColorAttribute(int attrCode) {
        return ((30 <= attrCode) && (attrCode <= 39)) ||
                ((90 <= attrCode) && (attrCode <= 97));
    }

    private static final boolean isBGColorAttribute(int attrCode) {
        return ((40 <= attrCode) && (attrCode <= 49)) ||
                ((100 <= attrCode) && (attrCode <= 107));
    }

    /**
     * 30 to 37 give 0 to 7 and 90 to 97 give 8 to 15, e.g. 31 gives 1 and 94 gives 12; 39 and any
     * other code give -1.
     */
    private static final int convertFGColorAttribute(int attrCode) {
        int result = -1;

        if (attrCode == 39) {
            result = -1;
        } else if ((30 <= attrCode) && (attrCode <= 37)) {
            result = attrCode - 30;
        } else if ((90 <= attrCode) && (attrCode <= 97)) {
            result = (attrCode - 90) + 8;
        }

        return result;
    }

    /**
     * Same mapping for backgrounds, e.g. 41 gives 1 and 103 gives 11; 49 gives -1.
     */
    private static final int convertBGColorAttribute(int attrCode) {
        int result = -1;

        if (attrCode == 49) {
            result = -1;
        } else if ((40 <= attrCode) && (attrCode <= 47)) {
            result = attrCode - 40;
        } else if ((100 <= attrCode) && (attrCode <= 107)) {
            result = (attrCode - 100) + 8;
        }

        return result;
    }

    /**
     * An empty array resets all attributes. Otherwise codes are read from index 0 through
     * min(size, length - 1) inclusive, so size acts as the last index: {1, 31} with size 1 or 2
     * applies both.
     */
    public void changeCharsAttrs(int[] attrs, int size) {
        ScreenBackBufferSettings sBS = mScreenBackBuffer.getSettings();
        if (attrs.length == 0) {
            sBS.reset();
        } else {
            int last = Math.min(size, attrs.length - 1);
            for (int i = 0; i <= last; i++) {
                int attrCode = attrs[i];
                switch (attrCode) {
                    case 0:
                    case -1:
                        sBS.reset();
                        break;
                    case 21:
                    case 22:
                        sBS.setBoldMode(false);
                        break;
                    case 1:
                        sBS.setBoldMode(true);
                        break;
                    case 4:
                        sBS.setUnderlineMode(true);
                        break;
                    case 24:
                        sBS.setUnderlineMode(false);
                        break;
                    case 5:
                        sBS.setBlinkSlow(true);
                        break;
                    case 6:
                        sBS.setBlinkRapid(true);
                        break;
                    case 25:
                        sBS.setBlinkRapid(false);
                        sBS.setBlinkSlow(false);
                        break;
                    case 7:
                        sBS.setInverseMode(true);
                        break;
                    case 27:
                        sBS.setInverseMode(false);
                        break;
                    case 10:
                        sBS.setIsAlternativeCharset(false);
                        break;
                    case 11:
                        sBS.setIsAlternativeCharset(true);
                        break;
                    default:
                        boolean isFgAttr = isFGColorAttribute(attrCode);
                        boolean isBgAttr = isBGColorAttribute(attrCode);
                        if (isFgAttr || isBgAttr) {
                          // For {38, 5, 208}, i moves to the 5, finds a value after it and sets
                          // font color 208, leaving i on 208. When the next code is not 5, that
                          // code is consumed and the codes after it are read as ordinary
                          // attributes.
                          if (is256ColorAttribute(attrCode)) {
                              i++;
                              if (i + 1 <= last && attrs[i] == 5) {
                                  int clrNum = attrs[++i];
                                  if (isFgAttr) {
                                      sBS.setFontColor(clrNum);
                                  } else {
                                      sBS.setBackColor(clrNum);
                                  }
                              }
                          } else {
                              if (isFgAttr) {
                                  sBS.setFontColor(convertFGColorAttribute(attrCode));
                              } else {
                                  sBS.setBackColor(convertBGColorAttribute(attrCode));
                              }
                          }
                        } else {
                             // unsupported attribute, ignore it
                        }
                       break;
                }
            }
        }
    }


    /**
     * Stores the screen-relative cursor in the pair of the active screen.
     */
    public void saveCursor() {
        if (!isAlternateScreenMode()) {
            mSavedCursorX = getCursorX();
            mSavedCursorY = getScreenCursorY();
        } else {
            mAlternativeSavedCursorX = getCursorX();
            mAlternativeSavedCursorY = getScreenCursorY();
        }
    }

    /**
     * Goes through the clamping setters, so a saved position outside the current size lands on the
     * nearest edge.
     */
    public void restoreCursor() {
        if (!isAlternateScreenMode()) {
            setCursorX(mSavedCursorX);
            setScreenCursorY(mSavedCursorY);
        } else {
            setCursorX(mAlternativeSavedCursorX);
            setScreenCursorY(mAlternativeSavedCursorY);
        }
    }

    private void setSavedCursorY(int position) {
        if (!isAlternateScreenMode()) {
            mSavedCursorY = position;
        } else {
            mAlternativeSavedCursorY = position;
        }
    }

    private int getSavedCursorY() {
        return !isAlternateScreenMode() ? mSavedCursorY : mAlternativeSavedCursorY;
    }

    private void setSavedCursorX(int position) {
        if (!isAlternateScreenMode()) {
            mSavedCursorX = position;
        } else {
            mAlternativeSavedCursorX = position;
        }
    }

    private int getSavedCursorX() {
        return !isAlternateScreenMode() ? mSavedCursorX : mAlternativeSavedCursorX;
    }

    /**
     * 4 sets the buffer's insert mode, 20 sets the line feed flag, 2 is only logged, and other
     * modes are ignored.
     */
    public void setModes(int num, boolean enable) {
        switch (num) {
            case 4:
                setInsertMode(enable);
                Log.d("setMode", String.format("Smooth scrolling = %s", String.valueOf(enable)));
                break;
            case 20:
                Log.d("setMode", String.format("Set line feed to: %s", String.valueOf(enable)));
                mLineFeedMode = enable;
                break;
            case 2:
                Log.d("Switch to V52 mode", String.valueOf(enable));
        }
    }

    /**
     * Fills every visible row with the buffer's fill line and flags each screen row.
     */
    public void setScreenAligmentDisplay() {
        int startBufferScroll = mScreenBackBuffer.getStartScreenY();

        int rowIndex = 0;
        for (int lineIndex = startBufferScroll; lineIndex < getRowsCount() + startBufferScroll; lineIndex++) {
            mScreenBackBuffer.setLine(lineIndex, mScreenBackBuffer.generateLineFill(getColumnsCount()));
            addDirtyLine(rowIndex);
            rowIndex++;
        }
    }

    /**
     * 0 clears the tab stop at the cursor column, 3 clears every stop, and other values do
     * nothing.
     */
    public void resetTabStops(int num) {
        switch (num) {
            case 0:
                clearLineWithTabs();
                break;
            case 3:
                clearAllTabs();
                break;
            default:
                break;
        }
    }

    private void clearLineWithTabs() {
        int x = getCursorX();
        if (x < getColumnsCount()) {
            // The buffer's tab stop array is changed in place.
            boolean[] tabStops = mScreenBackBuffer.getTabStops();
            tabStops[x] = false;
        }
    }

    private void clearAllTabs() {
        boolean[] tabStops = mScreenBackBuffer.getTabStops();
        for (int i = 0; i < tabStops.length; i++) {
            tabStops[i] = false;
        }
    }

    public void setVerticalPositionAbsolute(int rowIndex) {
        // Converts a 1-based row to 0-based, e.g. 1 gives 0; out-of-range rows are clamped.
        setScreenCursorY(rowIndex - 1);
    }

    public void setVerticalPositionRelative(int rowsCount) {
        // Negative counts move up; the result is clamped to the screen.
        setScreenCursorY(getScreenCursorY() + rowsCount);
    }

    public void setTabStop() {
        int x = getCursorX();
        boolean[] tabStops = mScreenBackBuffer.getTabStops();
        tabStops[x] = true;
    }

    /**
     * 5 sends the fixed device report; 6 sends the cursor position, 1-based. In origin mode the
     * row counts from the region top, so cursor column 9, row 4 with top 2 gives ESC[3;10R, and
     * extendedAnswer puts '?' after the bracket. Other values send nothing.
     */
    public void deviceReportRequest(int param, boolean extendedAnswer) {
        switch (param) {
            case 5:
                sendTerminalAnswer(TerminalDisplayConstants.DEVICE_REPORT);
                break;
            case 6:
                int col = getCursorX() + 1;
                int row;

                if (this.mScreenBackBuffer.isOriginMode()) { //WARNING: use origin flag
                    row = getScreenCursorY() - getScrollTop() + 1;
                } else {
                    row = getScreenCursorY() + 1;
                }
                // Locale.US keeps the digits ASCII whatever the device locale is.
                String cursorReport = extendedAnswer ?
                        String.format(Locale.US, "%c[?%d;%dR", (char) 27, row, col) :
                        String.format(Locale.US, "%c[%d;%dR", (char) 27, row, col);

                sendTerminalAnswer(cursorReport.getBytes());
                break;

        }
    }

    /**
     * Answers are dropped when no query listener is set.
     */
    public void sendTerminalAnswer(byte[] answer) {
        if (null != mTerminalDisplayStateQuery) {
            mTerminalDisplayStateQuery.onTerminalQuery(answer);
        }
    }

    /**
     * Asks the listener for 132 or 80 columns with the rows unchanged; the resize itself is left
     * to the listener.
     */
    private void makeResizeQuery(boolean turnOn) {
        int rowsCount = getRowsCount();
        int columnsCount = 80;
        if (turnOn) {
            columnsCount = 132;
        }
        if (null != mTerminalDisplayStateQuery) {
            mTerminalDisplayStateQuery.onResizeRequest(rowsCount, columnsCount);
        }
    }

    public void setPrivateModes(int num, boolean enable) {
        switch (num) {
            case 1:
                Log.d("setMode", String.format("Control cursor via CSI = %s", String.valueOf(enable)));
                break;
            case 2:
                Log.d("Switch to V52 mode", String.valueOf(enable));
                break;
            case 3:
                // Sets the main-screen region fields directly, homes the cursor and blanks the
                // screen before asking for the new width.
                mScrollTop = 0;
                mScrollBottom = getRowsCount() - 1;
                move(0, 0, 0);
                clearAll();
                if (enable) {
                    Log.d("setMode", String.format("Set size to 132"));
                } else {
                    Log.d("setMode", String.format("Set size to 80"));
                }
                addDirtyLine(0, getRowsCount());
                //Try to resize display
                makeResizeQuery(enable);
                break;
            case 4:
                Log.d("setMode", String.format("Smooth scrolling = %s", String.valueOf(enable)));
                break;
            case 5:
                Log.d("setMode", String.format("Reverse video = %s", String.valueOf(enable)));
                // Only the flag changes here; every row is flagged so the whole screen is redrawn
                // with it.
                mReverseVideoMode = enable;
                addDirtyLine(0, getRowsCount());
                break;
            case 6:
                Log.d("setMode", String.format("Indepent lines on screen = %s", String.valueOf(enable)));
                // Origin mode homes the cursor to the region top, otherwise to row 0, always in
                // column 0.
                this.mScreenBackBuffer.setOriginMode(enable);  //WARNING: use origin flag
                if (enable) {
                    setScreenCursorY(getScrollTop());
                } else {
                    setScreenCursorY(0);
                }
                setCursorX(0);
                break;
            case 7:
                Log.d("setMode", String.format("SetAutoWrapLineMode = %s", String.valueOf(enable)));
                this.mScreenBackBuffer.setIsAutoWrapping(enable); //WARNING: use autowrap flags
                break;
            case 8:
                Log.d("setMode", String.format("Set auto-repeate mode = %s", String.valueOf(enable)));
                break;
            case 20:
                Log.d("setMode", String.format("Set line feed to: %s", String.valueOf(enable)));
                this.mLineFeedMode = enable;
                break;
            case 25:
                //Show/Hide cursor
                setCursorVisibility(enable);
                break;
            case 1049:
                Log.d("setMode", String.format("Alternate screen using with saving cursor = %s", String.valueOf(enable)));
                if (enable) {
                    // The cursor is saved while the main screen is still active, so it goes into
                    // the main pair; on disable the switch back comes first so restoreCursor reads
                    // that same pair.
                    saveCursor();
                }
                changeAlternateScreen(enable);
                if (enable) {
                    // The height is inclusive, e.g. region 0 to 23 blanks 24 rows of the alternate
                    // buffer.
                    mScreenBackBuffer.blockSet(0, getScrollTop(), getColumnsCount(), getScrollBottom() - getScrollTop() + 1);
                }
                if (!enable) {
                    restoreCursor();
                }
                break;
            case 1047:
                Log.d("setMode", String.format("Alternate screen using with clearing= %s", String.valueOf(enable)));
                // Leaving clears the alternate region before switching, so the next entry starts
                // blank.
                if (!enable && isAlternateScreenMode()) {
                    mScreenBackBuffer.blockSet(0, getScrollTop(), getColumnsCount(), getScrollBottom() - getScrollTop() + 1);
                    addDirtyLine(0, getRowsCount());
                }
                changeAlternateScreen(enable);
                break;
            case 47:
                Log.d("setMode", String.format("Alternate screen using = %s", String.valueOf(enable)));
                changeAlternateScreen(enable);
                break;
            default:
                break;
        }
    }

    public void setCharacterPositionAbsolute(int colsCount) {
        // The column is passed through unchanged and clamped by move; origin mode keeps the row
        // inside the region.
        move(colsCount, getScreenCursorY(), this.mScreenBackBuffer.isOriginMode() ? 2 : 0);   //WARNING: use origin flag
        addDirtyLine(getScreenCursorY());
    }

    /**
     * Applies the buffer's tab step i times; the row is flagged even when i is 0 or less.
     */
    public void makeCursorForwardTabulation(int i) {
        for (int iIterator = 0; iIterator < i; iIterator++) {
            mScreenBackBuffer.horizontalTab();
        }
        addDirtyLine(getScreenCursorY());
    }

    public void makeCursorBackwardTabulation(int i) {
        for (int iIterator = 0; iIterator < i; iIterator++) {
            mScreenBackBuffer.horizontalTabBackward();
        }
        addDirtyLine(getScreenCursorY());
    }

    /**
     * The blank cell is a space carrying the current colors and flags. Cells from the cursor shift
     * right and those pushed past the end are lost; e.g. cursor 10 and 3 blanks move cells 10 to
     * 76 to 13 to 79 and blank 10 to 12.
     */
    public void insertBlank(int columnsCount) {
        ScreenBackBufferSettings sRS = mScreenBackBuffer.getSettings();
        int cursorX = getCursorX();
        int cursorY = getScreenCursorY();
        int startScreenPos = mScreenBackBuffer.getStartScreenY();
        long[] curLine = mScreenBackBuffer.getLine(startScreenPos + cursorY);
        // The count is clamped to the room left on the row, e.g. 80 columns, cursor 75 and 10
        // requested give 5, and never goes below 0.
        int length = Math.max(0, Math.min(Math.min(mScreenBackBuffer.getColumnsCount(), curLine.length) - cursorX, columnsCount));
        long cur;
        cur = BufferElementManager.setParams(32L,
                sRS.getBackColor(),
                sRS.getFontColor(),
                sRS.isBoldMode(),
                false,
                sRS.isUnderlineMode(),
                sRS.isInverseMode(),
                sRS.isHighlightMode(),
                sRS.isAlternativeCharset(),
                mScreenBackBuffer.isCharsGuarded(),
                sRS.isBlinkSlow(),
                sRS.isBlinkRapid());
        // System.arraycopy allows source and target ranges in the same array to overlap.
        System.arraycopy(curLine, cursorX, curLine, cursorX + length, curLine.length - length - cursorX);
        for (int i = cursorX; i < cursorX + length; i++) {
            curLine[i] = cur;
        }
        addDirtyLine(cursorY);
    }

    public void makeDeleteCharacters(int length) {
        mScreenBackBuffer.deleteChars(getCursorX(), getScreenCursorY(), length);
        addDirtyLine(getScreenCursorY());
    }

    public void makeErasePsCharacters(int length) {
        //Clear Ps Characters of line
        int cursorX = getCursorX();
        // Clamps to the rest of the row, e.g. cursor 75 of 80 and 10 requested give 5; the cursor
        // does not move.
        length = Math.min(getColumnsCount() - cursorX, length);

        mScreenBackBuffer.blockSet(cursorX, getScreenCursorY(), length, 1);
        addDirtyLine(getScreenCursorY());
    }

    /**
     * Works only when the cursor is in or above the region with the count reaching it; deleting
     * starts at the larger of cursor and top. Each step deletes the row there and inserts a blank
     * at the bottom, so rows below the region never move. E.g. region 0 to 23, cursor 20 and 10
     * lines become 4.
     */
    public void makeDeleteLine(int lines) {
        int cursorY = getScreenCursorY();
        int scrollTop = getScrollTop();
        int scrollBottom = getScrollBottom();
        int screenCursor = mScreenBackBuffer.getStartScreenY();
        long[] newLineEmpty = mScreenBackBuffer.generateLineWithCurrentSettings(getColumnsCount());
        if ((cursorY + lines >= scrollTop) && (cursorY <= scrollBottom)) {
            int cur;
            if (cursorY > scrollTop) {
                cur = cursorY;
            } else {
                cur = scrollTop;
            }

            if (lines > scrollBottom - cur + 1) {
                lines = scrollBottom - cur + 1;
            }
            for (int l = 0; l < lines; l++) {
                mScreenBackBuffer.deleteLine(screenCursor + cur);
                // Each inserted row is a clone so no two buffer rows share one array.
                mScreenBackBuffer.insertLine(screenCursor + scrollBottom, ArrayUtils.clone(newLineEmpty));
            }
            addDirtyLine(cur, scrollBottom + 1);
        }
    }

    /**
     * Scrolls the region down once per requested line; 0 or less does nothing.
     */
    public void makeScroolDownPsLines(int lines) {
        for (int iIterator = 0; iIterator < lines; iIterator++) {
            scrollDown(this.isMarginsOn(), this.getScrollTop(), this.getScrollBottom());
        }

    }

    /**
     * Scrolls the region up once per requested line; 0 or less does nothing.
     */
    public void makeScroolUpPsLines(int lines) {
        for (int iIterator = 0; iIterator < lines; iIterator++) {
            scrollUp(this.isMarginsOn(), this.getScrollTop(), this.getScrollBottom());
        }
    }

    public void setInsertMode(boolean isInsertMode) {
        mScreenBackBuffer.setInsertMode(isInsertMode);
    }

    public void setCursorVisibility(boolean cursorVisibility) {
        this.mCursorVisibility = cursorVisibility;
    }

    /**
     * Copies the cell left of the cursor, attributes included, into the next cells and advances
     * the cursor; e.g. an 80-cell row with the cursor on 78 and 5 requested writes 2 cells and
     * leaves the cursor on 80. Nothing happens in column 0.
     */
    public void makeRepeatCharacter(int length) {
        if (getCursorX() != 0) {
            // getCursorY here is the buffer row, and the row array is written in place.
            long[] row = mScreenBackBuffer.getLine(mScreenBackBuffer.getCursorY());
            if (getCursorX() - 1 < row.length) {
                long symbol = row[getCursorX() - 1];
                int cursorX = getCursorX();
                int count = Math.min(length, row.length - cursorX);
                for (int iIterator = 0; iIterator < count; iIterator++) {
                    row[cursorX + iIterator] = symbol;
                }
                mScreenBackBuffer.setCursorX(cursorX + count);
                addDirtyLine(getScreenCursorY());
            }
        }
    }

    /**
     * Mirror of makeDeleteLine: each step deletes the region's bottom row and inserts a blank at
     * the starting row, so rows pushed past the bottom are lost and rows below the region never
     * move.
     */
    public void makeInsertLines(int lines) {
        int cursorY = getScreenCursorY();
        int scrollTop = getScrollTop();
        int scrollBottom = getScrollBottom();
        int screenCursor = mScreenBackBuffer.getStartScreenY();
        if ((cursorY + lines >= scrollTop) && (cursorY <= scrollBottom)) {
            int cur;
            if (cursorY > scrollTop) {
                cur = cursorY;
            } else {
                cur = scrollTop;
            }

            if (lines > scrollBottom - cur + 1) {
                lines = scrollBottom - cur + 1;
            }

            long[] newLineEmpty = mScreenBackBuffer.generateLineWithCurrentSettings(getColumnsCount());
            for (int l = 0; l < lines; l++) {
                mScreenBackBuffer.deleteLine(screenCursor + scrollBottom);
                mScreenBackBuffer.insertLine(screenCursor + cur, ArrayUtils.clone(newLineEmpty));
            }
            addDirtyLine(cur, scrollBottom + 1);
        }
    }

    public void setGuardArea(boolean enable) {
        mScreenBackBuffer.setCharGuard(enable);
    }

    public byte[] getTerminalId() {
        return mTerminalId;
    }


    /**
     * Writes the top of the active screen's region pair; resize and setMargins use it.
     */
    private void setScrollTop(int scrollTop) {
        if (!isAlternateScreenMode()) {
            mScrollTop = scrollTop;
        } else {
            mAlternateScrollTop = scrollTop;
        }
    }

    /**
     * Writes the bottom of the active screen's region pair.
     */
    private void setScrollBottom(int scrollBottom) {
        if (!isAlternateScreenMode()) {
            mScrollBottom = scrollBottom;
        } else {
            mAlternateScrollBottom = scrollBottom;
        }
    }

    public void setOnlineMode(boolean online) {
        mIsOnlineMode = online;
    }

    /**
     * Null until constructBitmap has built a preview. With full, the whole bitmap is redrawn with
     * the font divided by DEFAULT_SCALE, e.g. 20 gives round(6.67) = 7, and that scaled copy also
     * replaces the drawer's stored settings.
     */
    public synchronized Bitmap getSmallScreenBitmapBuffer(boolean full) {
        if (mSmallScreenBitmapBuffer == null) {
            return null;
        }
        Rect mDirtyRect = null;
        TerminalSettings setts = null;
        if (full) {
            mDirtyRect = new Rect(0, 0, mSmallScreenBitmapBuffer.getWidth(), mSmallScreenBitmapBuffer.getHeight());
            setts = new TerminalSettings(mTerminalSettings.getFontSize(),mTerminalSettings.getCursorChar());
            setts.setFontSize(Math.round(setts.getFontSize()/DEFAULT_SCALE));
            mTerminalDrawer.setTerminalSettings(setts);
        }

        mSmallScreenBitmapBuffer = mTerminalDrawer.getScreenBitmapBuffer(mDirtyRect,setts, TerminalDrawerManager.ViewTypeSize.SMALL_PREVIEW, full);
        return mSmallScreenBitmapBuffer;
    }

    /**
     * The drawer and this display keep the same settings object.
     */
    public void setTerminalSettings(TerminalSettings settings) {
        mTerminalDrawer.setTerminalSettings(settings);
        mTerminalSettings = settings;
    }

    /**
     * Draws the full-size view with the display's own settings.
     */
    public Bitmap getScreenBitmapBuffer(Rect dirtyRect, boolean scaled) {
        return mTerminalDrawer.getScreenBitmapBuffer(dirtyRect, mTerminalSettings, TerminalDrawerManager.ViewTypeSize.FULL_SCREEN, scaled);
    }

    /**
     * The full bitmap is rebuilt only when createBitmap is true, but the preview always is, at the
     * size divided by DEFAULT_SCALE and rounded, e.g. 1000x700 gives 333x233. The returned full
     * bitmap may still be null.
     */
    public Bitmap constructBitmap(int width, int height, boolean createBitmap) {
        if (createBitmap) {
            mScreenBitmapBuffer = mTerminalDrawer.constructBitmap(mScreenBitmapBuffer, width, height, mTerminalSettings, TerminalDrawerManager.ViewTypeSize.FULL_SCREEN);
        }
        TerminalSettings setts = new TerminalSettings(mTerminalSettings.getFontSize(),mTerminalSettings.getCursorChar());
        setts.setFontSize(Math.round(setts.getFontSize() / DEFAULT_SCALE));
        mSmallScreenBitmapBuffer = mTerminalDrawer.constructBitmap(mSmallScreenBitmapBuffer, Math.round(width/DEFAULT_SCALE), Math.round(height/DEFAULT_SCALE), setts, TerminalDrawerManager.ViewTypeSize.SMALL_PREVIEW);
        return mScreenBitmapBuffer;
    }

    /**
     * Drops the drawer's bitmap of the given kind and the matching reference held here.
     */
    public void discardBitmap(TerminalDrawerManager.ViewTypeSize viewTypeSize) {
        mTerminalDrawer.discardBitmap(viewTypeSize);

        switch (viewTypeSize) {
            case SMALL_PREVIEW:
                mSmallScreenBitmapBuffer = null;
                break;
            case FULL_SCREEN:
                mScreenBitmapBuffer = null;
                break;
        }
    }

    public void setFullRedrawMode(boolean isMode) {
        mFullDrawMode = isMode;

    }

    public void setColorScheme(TerminalColorScheme mColorScheme) {
        mTerminalDrawer.setColorScheme(mColorScheme);
    }

    public void drawBackground(Canvas canvas, Integer[] lines, Rect rect) {
        mTerminalDrawer.drawBackground(canvas, lines, rect, mTerminalSettings);
    }

    /**
     * The preview canvas gets the size divided by DEFAULT_SCALE as floats, without rounding.
     */
    public void replaceCanvas(int width, int height) {
        mTerminalDrawer.replaseCanvas(width, height, TerminalDrawerManager.ViewTypeSize.FULL_SCREEN);
        mTerminalDrawer.replaseCanvas(width / DEFAULT_SCALE, height / DEFAULT_SCALE, TerminalDrawerManager.ViewTypeSize.SMALL_PREVIEW);
    }
}
