package com.valmenex.terminal.buffer;

import android.util.Log;

import com.valmenex.terminal.BufferElementManager;
import com.valmenex.terminal.TerminalG_Engine;
import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.valmenex.terminal.settings.ScreenBackBufferSettings;

import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implements text screen back buffer with data attributes in each char.
 */
public class ScreenBackBuffer {
    /**
     * Empty char for clear back buffer
     */
    public static final char EMPTY_CHAR = ' ';
    public static final char FILL_CHAR = 'E';
    public static final int TAB_SIZE = 8;
    public static final int TABWINDOW = 6000;
    private static final String sLogTag = "ScreenBackBuffer";
    private static final int BACK_BUFFER_DEFAULT_LIMIT = 1000;
    /**
     * Buffer strings must be listed:
     * 1 - top; 2 - bottom
     * [0] [1] [2] [3] ... [n]
     * Main strings buffer data
     */
    private long[][] mBackBufferArray;
    /**
     * Current char attribute settings
     */
    private ScreenBackBufferSettings mSettings;
    /**
     * Rows count
     */
    private int mRowsCount;
    /**
     * Columns count
     */
    public int mColumnsCount;
    private boolean[] mTabStops;
    /**
     * Cursor position (X)
     */
    public int mCursorX;
    /**
     * Cursor position (Y)
     */
    public int mCursorY;
    private boolean mUseAutoWrapping;
    private boolean mOriginMode;
    private boolean mInsertMode;
    /**
     * First buffer line used for drawing.
     */
    private int mShowScreenOffset;
    private int mBackBufferLimit;
    /**
     * DEC Private Mode Set - Protected Charts.
     */
    private boolean mGuardedArea;
    private long[] mTempEmpyLine;
    public int mStartScreenY;

    /**
     * Super constructor.
     * Creates class with default back buffer data.
     *
     * @param rows    - rows count
     * @param columns - columns count
     */
    public ScreenBackBuffer(int rows, int columns) {
        // Init default params for user
        init(rows, columns);
    }

    /**
     * Init default params
     *
     * @param rows    - rows count
     * @param columns - columns count
     */
    private void init(int rows, int columns) {
        Log.v(sLogTag, String.format("Rows = %d; Columns = %d", rows, columns));

        // The template is sized to the larger dimension so generateEmptyLine can usually copy from
        // it instead of filling; a wider request replaces it.
        mTempEmpyLine = generateLineWithCharacters(columns >= rows ? columns : rows, (long) EMPTY_CHAR);
        mSettings = new ScreenBackBufferSettings();
        mTabStops = new boolean[TABWINDOW];
        mUseAutoWrapping = true;
        mOriginMode = false;
        mInsertMode = false;
        mGuardedArea = false;

        this.mRowsCount = rows;
        this.mColumnsCount = columns;

        mBackBufferArray = new long[this.mRowsCount][this.mColumnsCount];

        initBuffer();

        resetData();
    }


    /**
     * Each row gets its own array, so writing into one row never changes another.
     */
    private void initBuffer() {
        for (int i = 0; i < mRowsCount; i++) {
            mBackBufferArray[i] = generateEmptyLine(mColumnsCount);
        }
    }

    /*
     * Init internal data to it's base value
     */
    private void resetData() {
        mStartScreenY = 0;
        mShowScreenOffset = 0;
        mBackBufferLimit = BACK_BUFFER_DEFAULT_LIMIT;

        setCursorY(0);
        setCursorY(0);

        // Every stop is cleared first so that a reset drops any custom stops before the default
        // ones are placed.
        for (int i = 0; i < mTabStops.length; i++)
            mTabStops[i] = false;

        // Default stops sit every TAB_SIZE columns across the whole window, for example 0, 8, 16,
        // and so on up to 5992.
        for (int i = 0; i < TABWINDOW; i += TAB_SIZE)
            mTabStops[i] = true;
    }

    private long[] generateLineWithCharacters(int size, long character) {
        long[] longArray = new long[size];
        Arrays.fill(longArray, character);

        return longArray;
    }

    /**
     * Generate custom empty line;
     *
     * @param columnsCount Columns count.
     */
    public long[] generateEmptyLine(int columnsCount) {
        long[] line = new long[columnsCount];
        // Lines up to the template width are copied from it; a wider request fills the new line
        // and then grows the template to that width, so the next wide request copies.
        if (columnsCount <= mTempEmpyLine.length) {
            System.arraycopy(mTempEmpyLine, 0, line, 0, columnsCount);
        } else {
            Arrays.fill(line, (long) EMPTY_CHAR);
            mTempEmpyLine = new long[columnsCount];
            System.arraycopy(line, 0, mTempEmpyLine, 0, columnsCount);
        }
        return line;
    }

    /**
     * Generate custom line with current settings;
     */
    public long[] generateLineWithCurrentSettings(int columnsCount) {
        // Each cell holds the character together with the attribute bits in one long, so the fill
        // value carries the current style and guard flag.
        return generateLineWithCharacters(columnsCount, BufferElementManager.setGuard(mSettings.getCurrentSettings(), mGuardedArea));
    }

    public long[] generateLineFill(int columnsCount) {
        return generateLineWithCharacters(columnsCount, (long) ScreenBackBuffer.FILL_CHAR);
    }

    /**
     * Make new empty line for back buffer data
     */
    public void makeNewLine() {
        long[] line = generateEmptyLine(mColumnsCount);
        // Добавляем строку
        mBackBufferArray = ArrayUtils.add(mBackBufferArray, mBackBufferArray.length, line);
    }

    /**
     * Replace char in position of current line/line position.
     * <p/>
     * (!) Current line MUST be greated or equals than line position.
     */
    public void replaceChar(long line[], int position, char c) {
        final int lineLength = line.length;

        // An empty line, or a position at or past its end, is ignored rather than indexing out of
        // range.
        if (lineLength == 0 || lineLength <= position)
            return;

        // Set char + settings
        line[position] = BufferElementManager.setChar(
                BufferElementManager.setGuard(mSettings.getCurrentSettings(), mGuardedArea),
                (mSettings.isAlternativeCharset()) ? TerminalG_Engine.getSpecialChar(c) : c
        );
    }

    /**
     * Insert new char in 'line' at 'position'
     */
    public void insertChar(long line[], int position, char c) {
        // A position at or past the line end is ignored, as in replaceChar.
        if (position >= line.length)
            return;

        long charAndSettings = BufferElementManager.setGuard(mSettings.getCurrentSettings(), mGuardedArea);
        c = (mSettings.isAlternativeCharset()) ? TerminalG_Engine.getSpecialChar(c) : c;

        // Insert into line
        System.arraycopy(line, position, line, position + 1, line.length - position - 1);

        line[position] = BufferElementManager.setChar(charAndSettings, c);
    }

    /**
     * Insert 'line' in back buffer at 'position'
     */
    public void insertLine(int position, long[] line) {
        // Positions past the scrollback limit are dropped; position 0 inserts before the first
        // line.
        if (position < 0 || position > getBufferLimit())
            return;

        mBackBufferArray = ArrayUtils.add(mBackBufferArray, position, line);
    }

    /**
     * Implements horizontal tab
     */
    public void horizontalTab() {
        int columnsCount = getColumnsCount();

        // Set new offset
        mCursorX++;

        // Find with position co column
        while (!mTabStops[mCursorX] && mCursorX < columnsCount)
            mCursorX++;
        if (mCursorX >= columnsCount)
            mCursorX = columnsCount - 1;
    }

    /**
     * Implements horizontal tab in BACKWARD direction
     */
    public void horizontalTabBackward() {
        // Set new offset
        mCursorX--;

        // The cursor is clamped before indexing the stop array; the loop stops at column 0 even if
        // that column has no stop.
        if (mCursorX < 0)
            mCursorX = 0;

        // Find with position co column
        while (!mTabStops[mCursorX] && mCursorX > 0)
            mCursorX--;

        if (mCursorX < 0)
            mCursorX = 0;
    }

    /**
     * Return carriage
     */
    public void returnCar() {
        setCursorX(0);
    }

    public void backspace(boolean destructive) {
        int cursor_x = getCursorX();

        if (!destructive) {
            // Non-destructive mode needs at least two cells to the left because it inspects the
            // cell two positions back.
            if (cursor_x >= 2) {
                // удалять символ только в случае, если предыдущий символ слева не будет знаком вопроса или двоеточия
                if (mBackBufferArray[getCursorY()][cursor_x - 1] == ' ' && (BufferElementManager.getChar(mBackBufferArray[getCursorY()][cursor_x - 2]) == '?' || BufferElementManager.getChar(mBackBufferArray[getCursorY()][cursor_x - 2]) == ':')) {
                    // Do nothing
                } else {
                    mBackBufferArray[getCursorY()][cursor_x - 1] = ' ';
                    cursor_x = cursor_x - 1;
                    setCursorX(cursor_x);
                }
            }

        } else {
            if (cursor_x > 0) {
                // ++ Если за конец
                if (cursor_x >= mColumnsCount) {
                    cursor_x = cursor_x - 2;
                    // -- Иначе ноормально
                } else {
                    cursor_x--;
                }
            } else
                cursor_x = 0;
            setCursorX(cursor_x);
        }
    }

    /**
     * Clear line
     */
    public void clearLine(int line) {
        // The buffer is grown up to the requested line, so clearing a line beyond the end also
        // creates the empty lines before it.
        if (line >= mBackBufferArray.length)
            while (mBackBufferArray.length <= line)
                makeNewLine();

        mBackBufferArray[line] = generateEmptyLine(mColumnsCount);
    }

    /**
     * Add new line in back buffer (make new line in history and set points up)
     */
    public void addLine() {
        int backBufferDataLength = mBackBufferArray.length;
        int cursorY = getCursorY();

        // Если количество максимум достигли
        if ((cursorY + 1) >= mBackBufferLimit) {
            // Сдвигаем все на одну позицию влево в цикле
            System.arraycopy(mBackBufferArray, 1, mBackBufferArray, 0, mBackBufferArray.length - 1);

        } else {
            if ((cursorY + 1) >= backBufferDataLength)
                makeNewLine();

            int newCursorY;

            // Set current line pos
            newCursorY = cursorY + 1;

            // Reaching the row just below the visible screen scrolls the screen start down by one.
            if (newCursorY == (getStartScreenY() + getRowsCount())) {
                incrementLinePos();
            }

            setCursorY(newCursorY);

            // Show screen offset must be ALWAYS updated
            if (getStartScreenY() != getShowScreenOffset())
                setShowScreenOffset(getStartScreenY());

            // Size of current back buffer
            int totalLines = mBackBufferArray.length;
            // Лимит
            int backBufferTotalLimit = getBufferLimit();

            // Если общее количество строк в массиве стало больше, чем их возможно по лимиту
            if (totalLines > backBufferTotalLimit) {
                // Сдвигаем все на вышеуказанное количество сразу в цикле
                while (mBackBufferArray.length > backBufferTotalLimit) {
                    deleteLine(0);
                    decrementLinePos();
                    setCursorY(getCursorY() - 1);
                }

                setShowScreenOffset(getStartScreenY());
            }
        }
    }

    /**
     * Force add line at position
     */
    public void addLine(int position, long[] line) {
        // Unlike insertLine, the position is not checked against the scrollback limit.
        mBackBufferArray = ArrayUtils.add(mBackBufferArray, position, line);
    }

    /**
     * Get line from back buffer
     */
    public long[] getLine(int lineNumber) {
        try {
            // A negative index yields a fresh blank array of screen width that is not part of the
            // buffer.
            if (lineNumber < 0)
                return new long[getColumnsCount()];

            if (lineNumber >= mBackBufferArray.length)
                while (mBackBufferArray.length <= lineNumber)
                    makeNewLine();

            // Returns the stored array itself, not a copy
            return mBackBufferArray[lineNumber];
        } catch (Exception e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e,
                    String.format("Line number: %d, Total lines: %d, Screen offset: %d", lineNumber, mBackBufferArray.length, mStartScreenY)
            );

            return new long[getColumnsCount()];
        }
    }

    /**
     * Get line from back buffer and make line copy on column count array
     */
    public long[] getLineCopy(int lineNumber) {
        try {
            if (lineNumber < 0)
                return new long[getColumnsCount()];

            if (lineNumber >= mBackBufferArray.length)
                while (mBackBufferArray.length <= lineNumber)
                    makeNewLine();

            long[] tmpArray = new long[mColumnsCount];

            // The source line is cut or padded to the current column count.
            System.arraycopy(mBackBufferArray[lineNumber], 0, tmpArray, 0, Math.min(mBackBufferArray[lineNumber].length, mColumnsCount));

            return tmpArray;
        } catch (Exception e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e,
                    String.format("Line number: %d, Total lines: %d, Screen offset: %d", lineNumber, mBackBufferArray.length, mStartScreenY)
            );

            return new long[mColumnsCount];
        }
    }

    /**
     * Set line to back buffer
     */
    public void setLine(int lineNumber, long[] line) {
        if (lineNumber < 0)
            return;

        if (lineNumber >= mBackBufferArray.length)
            while (mBackBufferArray.length <= lineNumber)
                makeNewLine();

        // The array is stored by reference, so later changes by the caller show up in the buffer.
        mBackBufferArray[lineNumber] = line;
    }

    /**
     * Delete line from back buffer
     */
    public void deleteLine(int lineNumber) {
        if (lineNumber >= mBackBufferArray.length)
            while (mBackBufferArray.length <= lineNumber)
                makeNewLine();

        mBackBufferArray = ArrayUtils.remove(mBackBufferArray, lineNumber);
    }

    /**
     * Write char to position X, Y based on current text style settings
     */
    private void writeChar(char c) {
        // Rows up to the cursor are created first, so writing never indexes past the buffer end.
        if (mCursorY >= mBackBufferArray.length)
            while (mCursorY >= mBackBufferArray.length)
                makeNewLine();

        // A row shorter than the screen width is widened and stored back before writing, so
        // replaceChar and insertChar always write into the buffered row itself.
        if (mBackBufferArray[mCursorY].length < mColumnsCount) {
            long[] widened = generateLineWithCurrentSettings(mColumnsCount);
            System.arraycopy(mBackBufferArray[mCursorY], 0, widened, 0, mBackBufferArray[mCursorY].length);
            mBackBufferArray[mCursorY] = widened;
        }

        if (!mInsertMode)
            replaceChar(mBackBufferArray[mCursorY], mCursorX, c);
        else
            insertChar(mBackBufferArray[mCursorY], mCursorX, c);
    }

    /**
     * Add new char in current cursor position and offset cursor +1
     */
    public void addChar(char character) {
        writeChar(character);

        // Make sure we're observe offset coord
        setCursorX(mCursorX + 1);
    }

    /**
     * Remove chars from line
     */
    public void deleteChars(int startChar, int yOffset, int count) {
        if (mCursorY < mBackBufferArray.length) {
            // количество удаляемых символов. Если заходим сколько удаляемых
            // заходит за конец, то минусуем от конца, а не далеко за рамками
            if ((startChar + count) > mColumnsCount)
                count = mColumnsCount - startChar;

            if (yOffset <= mRowsCount && yOffset >= 0 && (startChar + count) >= 0 && startChar >= 0) {

                long[] tmpStartArray = mBackBufferArray[mCursorY];

                // Generate empty line with custom settings (this line using for copy data from tmpStartArray)
                long[] tmpEndArray = generateLineWithCurrentSettings(mColumnsCount);

                // Joining 2 part of lines
                System.arraycopy(tmpStartArray, 0, tmpEndArray, 0, startChar); // first
                System.arraycopy(tmpStartArray, startChar + count, tmpEndArray, startChar,
                        tmpStartArray.length - startChar - count); // end


                // Save result on current pos
                setLine(mShowScreenOffset + yOffset, tmpEndArray);
            }
        }
    }

    /**
     * Get rows count
     */
    synchronized public int getRowsCount() {
        return mRowsCount;
    }

    /**
     * Set new rows count
     */
    synchronized public void setRowsCount(int count) {
        // ( 0 < .. ) <- check input data
        if (count > 0) {
            this.mRowsCount = count;

            // ( .. < mRowsCount ) <- set more than current rows
            if (getBufferLimit() < this.mRowsCount)
                setBufferLimit(this.mRowsCount);
        }
    }

    /**
     * Get current columns count
     */
    synchronized public int getColumnsCount() {
        return mColumnsCount;
    }

    /**
     * Set new columns count
     */
    synchronized public void setColumnsCount(int count) {
        // ( 0 < .. ) <- check input data
        if (count > 0)
            this.mColumnsCount = count;
    }

    /**
     * Get total rows in back buffer
     */
    synchronized public int getTotalRows() {
        return mBackBufferArray.length;
    }

    /**
     * Get cursor position X
     */
    public int getCursorX() {
        return mCursorX;
    }

    /**
     * Set cursor position X
     */
    public void setCursorX(int position) {
        // Negative values clamp to 0. With auto-wrap on, the upper value is one past the last
        // column; with it off, it is the last column.
        if (position < 0 || position >= mColumnsCount) {
            if (position < 0)
                position = 0;

            if (position >= mColumnsCount) {
                if (mUseAutoWrapping) { // for normal wrapping
                    position = mColumnsCount;
                } else {
                    position = mColumnsCount - 1;
                }
            }
        }

        this.mCursorX = position;
    }

    /**
     * Get cursor position Y
     */
    public int getCursorY() {
        return mCursorY;
    }

    /**
     * Set cursor position Y
     */
    public void setCursorY(int position) {
        // Если позиция ушла в минус
        if (position < 0)
            position = 0;

        // Позиция больше, чем количество строк
        if (position >= mBackBufferArray.length)
            while (mBackBufferArray.length <= position)
                makeNewLine();

        this.mCursorY = position;
    }

    /**
     * Get current buffer limit
     */
    public int getBufferLimit() {
        return mBackBufferLimit;
    }

    /**
     * Set maximum count of it back buffer
     *
     * @param limit Limit of back buffer lines
     */
    public void setBufferLimit(int limit) {
        // A limit below the row count is raised to one above it, so at least one line of
        // scrollback always exists.
        if (limit < getRowsCount())
            limit = getRowsCount() + 1;

        this.mBackBufferLimit = limit;

        // Debug log
        Log.v(sLogTag, "Back Buffer Limit = " + Integer.toString(limit));
    }

    /**
     * Get first line in screen
     */
    public int getStartScreenY() {
        return mStartScreenY;
    }

    /**
     * Increment LinePos for move Y Pos on all point back buffer data
     */
    public void incrementLinePos() {
        ++mStartScreenY;
    }

    /**
     * Decrement LinePos for move Y back on all point back buffer data
     */
    public void decrementLinePos() {
        --mStartScreenY;
    }

    /**
     * Set offset for data buffer
     */
    public void setShowScreenOffset(int offset) {
        mShowScreenOffset = offset;
    }

    /**
     * Get current offset for data buffer
     */
    public int getShowScreenOffset() {
        return mShowScreenOffset;
    }

    /**
     * Check bufer metrics and rebuild buffer if it needs.
     *
     * @return Rows count.
     */
    private int getBufferMetrics() {
        final int size = mRowsCount;

        // Если смещение + размер (количество стро, которые реально отображаются .. height / text_metric.height)
        if ((mShowScreenOffset + size) > mBackBufferArray.length) {
            while (mBackBufferArray.length < mShowScreenOffset + size)
                makeNewLine();
        }

        return size;
    }

    /**
     * Get back buffer data. Based on show offset and rows size params
     */
    public long[][] getData() {
        final int size = getBufferMetrics();
        long[][] tmpSubData = new long[mRowsCount][mColumnsCount];

        int i1 = 0;
        for (int i = mShowScreenOffset; i < (mShowScreenOffset + size); i++, i1++) {
            try {
                // Each row is a copy padded to the current width, so callers cannot change the
                // buffer through the result.
                tmpSubData[i1] = getLineCopy(i);
            } catch (Exception e) {
                CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e,
                        String.format("mShowScreenOffset = %d; size = %d; i = &d; mBackBufferData.size = %d",
                                mShowScreenOffset, size, i, mBackBufferArray.length)
                );
            }
        }

        return tmpSubData;
    }

    public long[][] getAllData() {
        long[][] tmpSubData = new long[mBackBufferArray.length][mColumnsCount];

        for (int i = 0; i < tmpSubData.length; i++) {
            // Rows are cut or padded with zeros to the current column count.
            System.arraycopy(mBackBufferArray[i], 0, tmpSubData[i], 0, Math.min(mBackBufferArray[i].length, mColumnsCount));
        }

        return tmpSubData;
    }

    /**
     * Get mUseAutoWrapping value
     */
    public boolean isAutoWrapping() {
        return mUseAutoWrapping;
    }

    /**
     * Set mUseAutoWrapping value
     */
    public void setIsAutoWrapping(boolean value) {
        mUseAutoWrapping = value;
    }

    /**
     * Get settings class
     */
    public ScreenBackBufferSettings getSettings() {
        return mSettings;
    }

    /**
     * dec private mode set
     */
    public boolean isOriginMode() {
        return mOriginMode;
    }

    /**
     * set mOriginMod value
     */
    public void setOriginMode(boolean value) {
        mOriginMode = value;
    }

    /**
     * set mInsertMode value
     */
    public void setInsertMode(boolean value) {
        mInsertMode = value;
    }

    /**
     * dec private mode set
     */
    public boolean isCharsGuarded() {
        return mGuardedArea;
    }

    /**
     * set guarded value
     */
    public void setCharGuard(boolean value) {
        mGuardedArea = value;
    }

    /**
     * Get current tab stops list
     */
    public boolean[] getTabStops() {
        return mTabStops;
    }

    /**
     * Block set placed data X, Y, width, height
     */
    public void blockSet(int left, int top, int width, int height) {
        long setGuard;
        long currentSettings = mSettings.getCurrentSettings();

        final int totalLines = mBackBufferArray.length;
        setGuard = BufferElementManager.setGuard(currentSettings, mGuardedArea);

        // Ограничиваем height до высоты экрана, отнимая от нее стартовую строку и ее смещение
        height = Math.min(totalLines - top - mStartScreenY, height);

        // Если по высоте наш блок выходит за пределы высоты массива
        for (int y = (mStartScreenY + top); y < (mStartScreenY + top) + height && y < totalLines; y++) {
            if (y >= 0) {
                long[] data = mBackBufferArray[y];
                final int totalRowData = data.length;
                // Если по высоте наш блок выходит за пределы ширины массива
                for (int x = left; x < (left + width) && x < totalRowData; x++) {
                    // Cells that are already guarded keep their content; all other cells are
                    // overwritten with an empty styled value.
                    if (!BufferElementManager.isGuard(data[x])) {
                        data[x] = setGuard;
                    }
                }
            }
        }
    }

    public String listOfLongsToString(long[] array) {
        StringBuilder sb = new StringBuilder();
        for (long char_: array) {
            sb.append(BufferElementManager.getChar(char_));
        }
        return sb.toString();
    }

    private String getReadableBuffer(long[][] buffer) {
        String buf = "--------\r\n";
        int countRows = buffer.length;
        for (int i = 0; i < countRows; i ++) {
            buf += listOfLongsToString(buffer[i]) + "\r\n";
        }
        buf += "--------";
        return buf;
    }

    @Override
    public String toString() {
        // getData may append lines to the buffer, so this string conversion can change the buffer
        // length.
        long[][] data = getData();
        return String.format(Locale.US, "Screen Back Buffer: %dx%d%nCurrent offset for drawing: %d%nCurrent offset for screen: %d%nTotal lines on screen: %d%nCursor: %dx%d%n%s",
                getRowsCount(),
                getColumnsCount(),
                mShowScreenOffset,
                mStartScreenY,
                mBackBufferArray.length,
                mCursorX,
                mCursorY,
                getReadableBuffer(data)
        );
    }
}
