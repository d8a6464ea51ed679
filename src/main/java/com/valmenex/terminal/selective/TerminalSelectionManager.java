/*
 * Turns touches on a terminal view into either a copy selection, marked by two draggable handles,
 * or a paste marker placed at the terminal cursor. The first touch while not initialized picks the
 * mode by testing whether the touched row is blank from the touched column onward. Later touches
 * grab and drag a handle. Dragging into the top row or the bottom three rows starts a timer that
 * scrolls one line per tick. mTerminalSelection holds the handle positions in pixels and in buffer
 * coordinates; TerminalSelectionDrawing draws them and copy() reads text between the buffer
 * positions. setSession, setTerminalSettings and setOnCopyListener must be called before the first
 * touch.
 */
package com.valmenex.terminal.selective;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import com.valmenex.terminal.BufferElementManager;
import com.valmenex.terminal.OnTerminalStatusChanged;
import com.valmenex.terminal.R;
import com.valmenex.terminal.TerminalSession;
import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.settings.TerminalColorScheme;
import com.valmenex.terminal.settings.TerminalSettings;
import com.valmenex.terminal.utils.SizeUtils;

public class TerminalSelectionManager implements View.OnTouchListener {
    /**
     * Holds both handle positions in view pixels and in buffer coordinates, plus the view size,
     * grid size and character size. The same object is passed to the drawing code on every draw.
     */
    private TerminalSelection mTerminalSelection;
    private TerminalSettings mTerminalSettings;
    private TerminalSelectionDrawing mTerminalSelectionDrawing;
    /**
     * Screen rows of packed cells, read through BufferElementManager.getChar and indexed by screen
     * row. It is taken from the display in setSession.
     */
    private long[][] displayData;
    /**
     * False means the next touch chooses copy or paste mode instead of dragging. copy(),
     * onKeyEvent(), a missed handle touch and a paste-mode scroll set it back to false.
     */
    private boolean isInitialize;
    /**
     * The handle bitmaps set the size of the touch hit areas as well as what is drawn.
     */
    private Bitmap startPointer;
    private Bitmap endPointer;
    private Bitmap pastePainter;
    /**
     * Stored on every touch; selectAll reads its height, so it needs at least one earlier touch.
     */
    private View mTerminalView;
    // 1 - start handle is dragged, 2 - end handle is dragged
    private int pointer;
    /**
     * Chooses drawSelect or drawPaste in draw(); it is still null before the first touch, so
     * draw() then takes the paste branch.
     */
    private State mState;
    /**
     * Created in init: ticks every 50 ms for at most 100 s and scrolls one line per tick in the
     * direction held by mToUp.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * mIsScrollTimerActive stops the move handler from restarting a running timer; mToUp is read
     * by every tick.
     */
    boolean mIsScrollTimerActive = false, mToUp;
    /**
     * Offset between the finger and the grabbed handle's anchor, recorded on ACTION_DOWN. It keeps
     * that offset constant while dragging, so the handle does not jump to the finger.
     */
    private float mDiffPointerX, mDiffPointerY;
    /**
     * Set by the drawing callback when a handle is drawn mirrored; this moves that handle's hit
     * area to the other side of its anchor.
     */
    boolean mIsInverseStartHandler, mIsInverseEndHandler;
    /**
     * Receives scroll, cancel and scroll bar requests; it is assigned only through
     * setOnCopyListener.
     */
    OnManagerEventsListener mManagerEvent;
    TerminalSession mSession;
    private OnTerminalStatusChanged mOnTerminalStatusChanged;

    public TerminalSelectionManager(Context context, TerminalColorScheme terminalColorScheme, OnTerminalStatusChanged mOnTerminalStatusChanged) {
        init(context, terminalColorScheme, mOnTerminalStatusChanged);
    }

    /**
     * Decodes the three handle bitmaps once and wires the scroll timer and the mirror callback.
     * Everything else starts cleared, so the first touch always chooses a mode.
     */
    private void init(Context context, TerminalColorScheme terminalColorScheme, OnTerminalStatusChanged mOnTerminalStatusChanged) {
        this.mOnTerminalStatusChanged = mOnTerminalStatusChanged;
        pointer = 0;
        isInitialize = false;
        mIsInverseEndHandler = false;
        mIsInverseStartHandler = false;

        mTerminalSelection = new TerminalSelection();

        startPointer = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.text_select_handle_left_mtrl_alpha);
        endPointer = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.text_select_handle_right_mtrl_alpha);
        pastePainter = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.text_select_handle_middle_mtrl_alpha);

        mCountDownTimer = new CountDownTimer(100000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // scrollBySelection returns false once the shown offset hits 0 or startScreenY,
                // and the tick then stops the timer.
                if (!scrollBySelection(mToUp)) cancel();
            }

            @Override
            public void onFinish() {
                // Reached only when the full 100 s run out without an earlier cancel.
                mIsScrollTimerActive = false;
            }
        };
        mTerminalSelectionDrawing = new TerminalSelectionDrawing(startPointer, endPointer, pastePainter, terminalColorScheme);
        // Flipping the start handle only shifts its hit area. Flipping the end handle also hides
        // the scroll bar while the handle is mirrored and shows it again otherwise.
        mTerminalSelectionDrawing.setOnInverseHandlersListener(new OnInverseHandlersListener() {
            @Override
            public void onInverseStartHandlers(boolean isInverse) {
                mIsInverseStartHandler = isInverse;
            }

            @Override
            public void onInverseEndHandlers(boolean isInverse) {
                mIsInverseEndHandler = isInverse;
                mManagerEvent.onActivateScBar(!isInverse);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TerminalDisplay terminalDisplay = mSession.getTerminalDisplay();

        mTerminalView = v;
        mTerminalSelection.setTerminalWidth(mTerminalView.getWidth());
        mTerminalSelection.setTerminalHeight(mTerminalView.getHeight());
        if (!isInitialize) {
            // Raw screen coordinates are passed through SizeUtils with the grid and character
            // size, then turned into a row and a column index.
            int x = SizeUtils.correctX((int) event.getRawX(), mTerminalView.getWidth(),
                    terminalDisplay.getColumnsCount(), mTerminalSettings.getCharWidth());
            int y = SizeUtils.correctY((int) event.getRawY(), mTerminalView.getHeight(),
                    terminalDisplay.getRowsCount(), mTerminalSettings.getCharHeight(),
                    mTerminalSettings.getCharBottom());
            int index = SizeUtils.pixelsToLineNumber(y, terminalDisplay.getRowsCount(),
                    mTerminalSettings.getCharHeight());
            int rawIndex = SizeUtils.pixelsToColumnNumber(x, terminalDisplay.getColumnsCount(),
                    mTerminalSettings.getCharWidth());

            // Only the row is clamped into displayData; the column from the touch is used as it is
            // for the blank scan.
            if (index < 0)
                index = 0;
            else if (index >= displayData.length)
                index = displayData.length - 1;
            // Touching blank space starts paste mode at the cursor, otherwise copy mode
            boolean blank = true;
            // A single non-space cell from the touched column to the end of the row is enough to
            // choose copy mode.
            for (int i = rawIndex; i < displayData[index].length; i++) {
                if (BufferElementManager.getChar(displayData[index][i]) != ' ') {
                    blank = false;
                    break;
                }
            }
            // Paste mode ignores where the touch was and puts the marker at the cursor column. Its
            // y uses the row after the cursor row, so the marker sits below the cursor line.
            if (blank) {
                rawIndex = mSession.getTerminalDisplay().getCursorX();
                index = mSession.getTerminalDisplay().getScreenCursorY();

                x = SizeUtils.columnNumberToPixels(rawIndex, mTerminalSettings.getCharWidth());
                y = SizeUtils.lineNumberToPixels(index + 1, mTerminalSettings.getCharHeight(), mTerminalSettings.getCharBottom());

                setInitializeState(true);
                mTerminalSelection.setPastePointerPos(x, y);
                mState = State.paste;

                // Posted to run after this event. It scrolls by startScreenY minus the shown
                // offset, which is the distance still to scroll before the offset equals
                // startScreenY.
                mTerminalView.post(new Runnable() {
                    @Override
                    public void run() {

                        mManagerEvent.onScroll(mSession.getTerminalDisplay().getStartScreenY() - mSession.getTerminalDisplay().getShowScreenOffset(), false);
                    }
                });
                mOnTerminalStatusChanged.onPasteStarted();
            } else {
                // The first selection runs from the touch point to five characters right and one
                // row down. With charWidth 20 and charHeight 40, a touch at (100, 200) gives an
                // end at (200, 240).
                mTerminalSelection.setStartPointerPos(x, y);
                mTerminalSelection.setStartBufferPos(x, y, mSession.getTerminalDisplay().getShowScreenOffset());
                mTerminalSelection.setEndPointerPos(x + mTerminalSettings.getCharWidth() * 5,
                        y + mTerminalSettings.getCharHeight());
                mTerminalSelection.setEndBufferPos(x + mTerminalSettings.getCharWidth() * 5,
                        y + mTerminalSettings.getCharHeight(), mSession.getTerminalDisplay().getShowScreenOffset());

                setInitializeState(true);
                mState = State.copy;
                mOnTerminalStatusChanged.onCopyStarted();
            }
            // No handle is grabbed yet, so MOVE events are ignored until a DOWN lands on a handle.
            pointer = 0;
            return false;
        }

        switch (event.getAction()) {
            // In copy mode the start handle is tested first, then the end handle. A hit records
            // the drag offset and leaves the switch. A miss, or any DOWN in paste mode, cancels
            // the selection.
            case MotionEvent.ACTION_DOWN:
                if (mState == State.copy) {
                    // The start bitmap sits left of its anchor, so the hit center moves left by
                    // half the bitmap width, or right when mirrored. For width 40 and anchor x
                    // 300, raw x must lie strictly between 240 and 320.
                    int XPolishStart = -startPointer.getWidth() / 2;
                    if (mIsInverseStartHandler)
                        XPolishStart = startPointer.getWidth() / 2;
                    if (Math.abs(event.getRawX() - (mTerminalSelection.getStartPointerPos().x
                            + XPolishStart)) < startPointer.getWidth()) {
                        // Vertical distance is taken from the bottom of the start row, which is
                        // anchor y plus char height. It is accepted strictly between minus half
                        // the bitmap height and 1.5 times the height, for example −30 to 90 for a
                        // height of 60.
                        int startPointPadY = (int) (event.getRawY()
                                - mTerminalSelection.getStartPointerPos().y - mTerminalSelection
                                .getCharHeight());
                        if ((startPointPadY <= 0 && startPointPadY > -startPointer
                                .getHeight() / 2)
                                || (startPointPadY >= 0 && startPointPadY < startPointer
                                .getHeight() * 3 / 2)) {
                            // The char height is subtracted here as well, so MOVE rebuilds the
                            // start anchor at the row top.
                            mDiffPointerX = event.getRawX()
                                    - mTerminalSelection.getStartPointerPos().x;
                            mDiffPointerY = event.getRawY()
                                    - mTerminalSelection.getStartPointerPos().y
                                    - mTerminalSelection.getCharHeight();
                            // The scroll bar is hidden while a handle is dragged. The break skips
                            // the end handle test and the cancel below.
                            pointer = 1;
                            mManagerEvent.onActivateScBar(false);
                            break;
                        }
                    }

                    // The end handle mirrors the start one: its hit center moves right by half the
                    // width, and the vertical distance is measured from the end anchor y itself.
                    int XPolishEnd = +endPointer.getWidth() / 2;
                    if (mIsInverseEndHandler)
                        XPolishEnd = -endPointer.getWidth() / 2;
                    if (Math.abs(event.getRawX() - (mTerminalSelection.getEndPointerPos().x
                            + XPolishEnd)) < endPointer.getWidth()) {
                        int startPointPadY = (int) (event.getRawY() - mTerminalSelection
                                .getEndPointerPos().y);
                        if ((startPointPadY <= 0 && startPointPadY > -endPointer
                                .getHeight() / 2)
                                || (startPointPadY >= 0 && startPointPadY < endPointer.getHeight() * 3 / 2)) {
                            mDiffPointerX = event.getRawX()
                                    - mTerminalSelection.getEndPointerPos().x;
                            mDiffPointerY = event.getRawY()
                                    - mTerminalSelection.getEndPointerPos().y;
                            pointer = 2;
                            mManagerEvent.onActivateScBar(false);
                            break;
                        }
                    }

                    // The touch missed both handles, so the selection ends and the next touch
                    // chooses a mode again.
                    mManagerEvent.onCancel();
                    setInitializeState(false);
                } else {
                    mManagerEvent.onCancel();
                    setInitializeState(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int x, y;
                // Pointer 0 means the last DOWN grabbed no handle.
                if (pointer == 0)
                    break;
                // Both branches compute the same thing: the finger position minus the recorded
                // offset, passed through SizeUtils to fit the grid.
                if (pointer == 1) {
                    x = SizeUtils.correctX((int) (event.getRawX() - mDiffPointerX),
                            mTerminalView.getWidth(), terminalDisplay.getColumnsCount(),
                            mTerminalSettings.getCharWidth());
                    y = SizeUtils.correctY((int) (event.getRawY() - mDiffPointerY),
                            mTerminalView.getHeight(), terminalDisplay.getRowsCount(),
                            mTerminalSettings.getCharHeight(), mTerminalSettings.getCharBottom());
                } else {
                    x = SizeUtils.correctX((int) (event.getRawX() - mDiffPointerX),
                            mTerminalView.getWidth(), terminalDisplay.getColumnsCount(),
                            mTerminalSettings.getCharWidth());
                    y = SizeUtils.correctY((int) (event.getRawY() - mDiffPointerY),
                            mTerminalView.getHeight(), terminalDisplay.getRowsCount(),
                            mTerminalSettings.getCharHeight(), mTerminalSettings.getCharBottom());
                }
                // Keeps the start at least one row above the end, and the reverse. With charHeight
                // 40 and the end at y 400, a start dragged to 420 is placed at 360.
                if (pointer == 1) {
                    if (y >= mTerminalSelection.getEndPointerPos().y) {
                        y = mTerminalSelection.getEndPointerPos().y - mTerminalSettings.getCharHeight();
                    }
                } else {
                    if (y <= mTerminalSelection.getStartPointerPos().y) {
                        y = mTerminalSelection.getStartPointerPos().y + mTerminalSettings.getCharHeight();
                    }
                }
                // The end anchor lies one row below the last selected line, so its index is
                // reduced by one. An end on row 0 has no line above it, and the move is dropped.
                int indexY = SizeUtils.pixelsToLineNumber(y, terminalDisplay.getRowsCount(),
                        mTerminalSettings.getCharHeight());

                if (pointer == 2)
                    if (indexY == 0) {
                        break;
                    } else {
                        indexY--;
                    }
                // Row 0 scrolls up unless the offset is already 0. The last three rows scroll down
                // unless the offset already equals startScreenY. The handle moving against the
                // scroll direction may start the timer only if the buffer lines differ by more
                // than 2: start 10 and end 13 allows it, while end 12 does not.
                if (indexY == 0) {
                    if (mSession.getTerminalDisplay().getShowScreenOffset() != 0) {
                        if (pointer == 1) {
                            if (!mIsScrollTimerActive) {
                                mToUp = true;
                                mCountDownTimer.start();
                                mIsScrollTimerActive = true;
                            }
                        } else {
                            if ((mTerminalSelection.getStartBufferPos().y < mTerminalSelection
                                    .getEndBufferPos().y - 2) && !mIsScrollTimerActive) {
                                mToUp = true;
                                mCountDownTimer.start();
                                mIsScrollTimerActive = true;
                            }
                        }
                    }
                } else if (indexY >= mSession.getTerminalDisplay().getRowsCount() - 3) {
                    if (mSession.getTerminalDisplay().getShowScreenOffset() != mSession.getTerminalDisplay().getStartScreenY()) {
                        if (pointer == 2) {

                            if (!mIsScrollTimerActive) {
                                mToUp = false;
                                mCountDownTimer.start();
                                mIsScrollTimerActive = true;
                            }
                        } else {
                            if ((mTerminalSelection.getStartBufferPos().y < mTerminalSelection
                                    .getEndBufferPos().y - 2)
                                    && !mIsScrollTimerActive) {
                                mToUp = false;
                                mCountDownTimer.start();
                                mIsScrollTimerActive = true;
                            }
                        }
                    }
                } else {
                    // A handle back in the middle rows stops any running auto scroll.
                    if (mIsScrollTimerActive) {
                        mCountDownTimer.cancel();
                        mIsScrollTimerActive = false;
                    }
                }
                // Pixel x of the row's last non-space cell. An index error is reported and logged,
                // and the clamp below then uses 0.
                int endLineX = 0;
                try {
                    endLineX = endLineX(displayData[indexY]);
                } catch (IndexOutOfBoundsException e) {

                    CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
                    e.printStackTrace();

                }
                // A start handle on the row just above the end may not pass the end's x minus one
                // char width. Such a move is ignored entirely.
                if (pointer == 1) {
                    if (y + mTerminalSettings.getCharHeight() == mTerminalSelection
                            .getEndPointerPos().y) {
                        if (x + mTerminalSettings.getCharWidth() > mTerminalSelection
                                .getEndPointerPos().x)
                            break;
                    }
                    // x is limited to one character past the row's last non-space cell. With
                    // charWidth 20 and the last text in column 9, endLineX is 180 and a drag to
                    // 400 becomes 200. A row counted as empty limits x to 0.
                    if (x <= endLineX + mTerminalSettings.getCharWidth()) {
                        mTerminalSelection.setStartPointerPos(x, y);
                        mTerminalSelection.setStartBufferPos(x, y, mSession.getTerminalDisplay().getShowScreenOffset());
                    } else {
                        if (endLineX != 0) {
                            mTerminalSelection.setStartPointerPos(
                                    endLineX + mTerminalSettings.getCharWidth(), y);
                            mTerminalSelection.setStartBufferPos( endLineX
                                    + mTerminalSettings.getCharWidth(), y, mSession.getTerminalDisplay().getShowScreenOffset());
                        } else {
                            mTerminalSelection.setStartPointerPos(endLineX, y);
                            mTerminalSelection.setStartBufferPos( endLineX, y, mSession.getTerminalDisplay().getShowScreenOffset());
                        }
                    }
                } else if (pointer == 2) {
                    // Mirrors the start rule: an end handle on the row just below the start may
                    // not move left of the start's x plus one char width.
                    if (y - mTerminalSettings.getCharHeight() == mTerminalSelection
                            .getStartPointerPos().y) {
                        if (x - mTerminalSettings.getCharWidth() < mTerminalSelection
                                .getStartPointerPos().x)
                            break;
                    }
                    if (x <= endLineX + mTerminalSettings.getCharWidth()) {
                        mTerminalSelection.setEndPointerPos(x, y);
                        mTerminalSelection.setEndBufferPos(x, y, mSession.getTerminalDisplay().getShowScreenOffset());
                    } else {
                        if (endLineX != 0) {
                            mTerminalSelection.setEndPointerPos(endLineX
                                    + mTerminalSettings.getCharWidth(), y);
                            mTerminalSelection.setEndBufferPos( endLineX
                                    + mTerminalSettings.getCharWidth(), y, mSession.getTerminalDisplay().getShowScreenOffset());
                        } else {
                            mTerminalSelection.setEndPointerPos(endLineX, y);
                            mTerminalSelection.setEndBufferPos( endLineX, y, mSession.getTerminalDisplay().getShowScreenOffset());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger stops auto scroll; the handles stay where they were dropped.
                if (isInitialize) {
                    if (mIsScrollTimerActive) {
                        mCountDownTimer.cancel();
                        mIsScrollTimerActive = false;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Reads the back buffer using the buffer positions, with y as the line index and x as the
     * column. Lines run from start up to but not including the end line, which is why the end
     * anchor sits one row below. It returns that line count, and returns 0 without appending when
     * there is no session.
     */
    private int makeCopy(StringBuilder outStringBuilder) {
        int mapLength = 0;
        if (mSession != null) {
            long[][] map;
            map = mSession.getTerminalDisplay().getScreenBackBufferData();
            int startLineIndex, endLineIndex;
            int startLineCharIndex, endLineCharIndex;
            startLineIndex = mTerminalSelection.getStartBufferPos().y;
            endLineIndex = mTerminalSelection.getEndBufferPos().y;
            startLineCharIndex = mTerminalSelection.getStartBufferPos().x;
            endLineCharIndex = mTerminalSelection.getEndBufferPos().x;
            {
                int swap;
                // Lines are ordered first. Columns are ordered only for a one-line selection, where
                // the start column must be the smaller one.
                if (startLineIndex > endLineIndex) {
                    swap = endLineIndex;
                    endLineIndex = startLineIndex;
                    startLineIndex = swap;
                }
                if (endLineIndex - startLineIndex <= 1 && startLineCharIndex > endLineCharIndex) {
                    swap = endLineCharIndex;
                    endLineCharIndex = startLineCharIndex;
                    startLineCharIndex = swap;
                }
            }
            mapLength = endLineIndex - startLineIndex;
            for (int i = startLineIndex; i < endLineIndex; i++) {
                long[] line = map[i];
                // A one-line selection copies columns from the start up to but not including the
                // end column.
                if (i == startLineIndex && i == endLineIndex - 1) {
                    for (int i1 = startLineCharIndex; i1 < endLineCharIndex; i1++) {
                        outStringBuilder.append(BufferElementManager.getChar(line[i1]));
                    }
                } else if (i == startLineIndex) {
                    for (int i1 = startLineCharIndex; i1 < line.length; i1++) {
                        outStringBuilder.append(BufferElementManager.getChar(line[i1]));
                    }
                } else if (i == endLineIndex - 1) {
                    for (int i1 = 0; i1 < endLineCharIndex; i1++) {
                        outStringBuilder.append( BufferElementManager.getChar(line[i1]) );
                    }
                } else {
                    for (int i1 = 0; i1 < line.length; i1++) {
                        outStringBuilder.append(BufferElementManager.getChar(line[i1]));
                    }
                }
                // Newlines go only between lines, never after the last one.
                if (i != endLineIndex - 1)
                    outStringBuilder.append("\n");
            }
        }
        return mapLength;
    }

    /**
     * Must run after the selection has positions; the drawing object receives the shared selection
     * on each call.
     */
    public void draw(Canvas canvas) {
        if (mState == State.copy)
            mTerminalSelectionDrawing.drawSelect(canvas, mTerminalSelection);
        else
            mTerminalSelectionDrawing.drawPaste(canvas, mTerminalSelection);
    }

    /**
     * Column of the last non-space cell, turned into pixels with the current char width.
     */
    private int endLineX(long[] line) {
        return SizeUtils.columnNumberToPixels(endLinePosX(line), mTerminalSettings.getCharWidth());
    }

    /**
     * Scans from the right and returns the index of the rightmost non-space cell. A blank row and
     * a row whose only text is in column 0 both return 0; for "ab  " the result is 1.
     */
    private int endLinePosX(long[] line) {
        int end = 0, currentX = line.length - 1;
        while (end == 0 && currentX >= 0) {
            if (BufferElementManager.getChar(line[currentX]) != ' ') {
                end = currentX;
            }
            currentX--;
        }
        return end;
    }

    /**
     * Same scan over rows: returns the last row for which endLinePosX is not 0, or 0 when there is
     * none.
     */
    private int endLinePosY(long[][] map) {
        int end = 0, currentY = map.length - 1;

        while (end == 0 && currentY >= 0) {
            if (endLinePosX(map[currentY]) != 0) {
                end = currentY;
            }
            currentY--;
        }
        return end;
    }

    /**
     * Must be called before the first touch: onTouch reads the cached display rows and the session
     * on every event.
     */
    public void setSession(TerminalSession terminalSession) {
        mSession = terminalSession;
        displayData = mSession.getTerminalDisplay().getDisplayData();
        mTerminalSelection.setRowColCount(mSession.getTerminalDisplay().getRowsCount(),
                mSession.getTerminalDisplay().getColumnsCount());
    }

    /**
     * Pushes the current character size into the selection; touch mapping reads later values from
     * the settings object directly.
     */
    public void setTerminalSettings(TerminalSettings terminalSettings) {
        mTerminalSettings = terminalSettings;
        mTerminalSelection.setCharHeight(mTerminalSettings.getCharHeight());
        mTerminalSelection.setCharWidth(mTerminalSettings.getCharWidth());
    }

    /**
     * Builds the text and then ends selection mode, so the next touch chooses a mode again. The
     * line count comes from makeCopy.
     */
    public int copy(StringBuilder outStringBuilder) {
        int cntCopiedLines = makeCopy(outStringBuilder);
        setInitializeState(false);
        return cntCopiedLines;
    }

    public void selectAll() {
        mManagerEvent.onScroll(mSession.getTerminalDisplay().getStartScreenY() - mSession.getTerminalDisplay().getShowScreenOffset(), false);
        int lastBusyY = endLinePosY(mSession.getTerminalDisplay().getDisplayData());
        int lastBusyX = endLinePosX(mSession.getTerminalDisplay().getDisplayData()[lastBusyY]);
        lastBusyX++;
        int x = SizeUtils.columnNumberToPixels(lastBusyX, mTerminalSettings.getCharWidth());
        int y = SizeUtils.lineNumberToPixels(lastBusyY + 2, mTerminalSettings.getCharHeight(), mTerminalSettings.getCharBottom());
        y = SizeUtils.correctY(y, mTerminalView.getHeight(), mSession.getTerminalDisplay().getRowsCount(), mTerminalSettings.getCharHeight(), mTerminalSettings.getCharBottom());

        // Passing minus the shown offset gives the pixel y of the buffer's first line, relative to
        // the current view.
        int screenStartPosY = SizeUtils.lineNumberToPixels(-mSession.getTerminalDisplay().getShowScreenOffset(), mTerminalSettings.getCharHeight(), mTerminalSettings.getCharBottom());
        mTerminalSelection.setStartPointerPos(0, screenStartPosY);
        mTerminalSelection.setEndPointerPos(x, y);

        int bufferY = SizeUtils.lineNumberToPixels(lastBusyY + 2, mTerminalSettings.getCharHeight(), mTerminalSettings.getCharBottom());
        mTerminalSelection.setStartBufferPos( 0, 0, 0);
        mTerminalSelection.setEndBufferPos( x, bufferY, mSession.getTerminalDisplay().getShowScreenOffset());
    }

    /**
     * A null listener is ignored and the previous one stays in place.
     */
    public void setOnCopyListener(OnManagerEventsListener mCopyListener) {
        if (mCopyListener != null)
            this.mManagerEvent = mCopyListener;
    }

    public boolean isInitialized() {
        return isInitialize;
    }

    /**
     * Only sets the flag; it does not stop the timer or notify the listener.
     */
    public void setInitializeState(boolean flag) {
        isInitialize = flag;
    }

    /**
     * Called on each timer tick. The handle not being dragged moves one row in the scroll
     * direction so it stays on its buffer line, and the listener is asked to scroll by one line,
     * with −1 meaning up. It returns false at the offset limit so the tick can stop the timer.
     */
    final boolean scrollBySelection(boolean isUp) {
        if (!isCanScroll(isUp))
            return false;
        if (pointer == 1) {
            if (isUp) {
                mTerminalSelection.setEndPointerPosY(mTerminalSelection.getEndPointerPos().y + mTerminalSettings.getCharHeight());
            } else {
                mTerminalSelection.setEndPointerPosY(mTerminalSelection.getEndPointerPos().y - mTerminalSettings.getCharHeight());
            }
        } else {
            if (isUp) {
                mTerminalSelection.setStartPointerPosY(mTerminalSelection.getStartPointerPos().y + mTerminalSettings.getCharHeight());
            } else {
                mTerminalSelection.setStartPointerPosY(mTerminalSelection.getStartPointerPos().y - mTerminalSettings.getCharHeight());
            }
        }
        int correctLinesForScroll = 1;
        if (isUp)
            correctLinesForScroll = -1;
        mManagerEvent.onScroll(correctLinesForScroll, isUp);
        return true;
    }

    /**
     * Handles scrolling done by the terminal scroller. Paste mode is ended, but the handle
     * positions are still shifted. The shift is limited to the lines actually available: with
     * offset 3, scrolling up 5 lines at charHeight 40 moves both handles down by 120 px.
     */
    public void scrollByTerminalScroller(int countScrolledLines, boolean isUp) {
        if (!isCanScroll(isUp))
            return;
        if (mState == State.paste) {
            setInitializeState(false);
            if (mManagerEvent != null)
                mManagerEvent.onCancel();
        }
        int pixelsForScroll;
        if (isUp) {
            if (countScrolledLines > mSession.getTerminalDisplay().getShowScreenOffset()) {
                pixelsForScroll = mTerminalSettings.getCharHeight() * mSession.getTerminalDisplay().getShowScreenOffset();
            } else {
                pixelsForScroll = mTerminalSettings.getCharHeight() * countScrolledLines;
            }
        } else {
            if (countScrolledLines > mSession.getTerminalDisplay().getStartScreenY() - mSession.getTerminalDisplay().getShowScreenOffset()) {
                pixelsForScroll = (mSession.getTerminalDisplay().getStartScreenY() - mSession.getTerminalDisplay().getShowScreenOffset()) * mTerminalSettings.getCharHeight();
            } else {
                pixelsForScroll = mTerminalSettings.getCharHeight() * countScrolledLines;
            }
        }
        if (isUp) {
            mTerminalSelection.setStartPointerPosY(mTerminalSelection.getStartPointerPos().y + pixelsForScroll);
            mTerminalSelection.setEndPointerPosY(mTerminalSelection.getEndPointerPos().y + pixelsForScroll);
        } else {
            mTerminalSelection.setStartPointerPosY(mTerminalSelection.getStartPointerPos().y - pixelsForScroll);
            mTerminalSelection.setEndPointerPosY(mTerminalSelection.getEndPointerPos().y - pixelsForScroll);
        }
    }

    /**
     * Up is possible while the offset is above 0. Down is possible while the offset is below
     * startScreenY.
     */
    private boolean isCanScroll(boolean isUp) {
        boolean isCanScroll;
        int currentOffset = mSession.getTerminalDisplay().getShowScreenOffset();
        if (isUp) {
            isCanScroll = currentOffset > 0;
        } else {
            isCanScroll = currentOffset < mSession.getTerminalDisplay().getStartScreenY();
        }
        return isCanScroll;
    }

    /**
     * Any key ends selection or paste mode. Unlike the touch paths, this call checks the listener
     * for null.
     */
    public void onKeyEvent() {
        setInitializeState(false);
        if (mManagerEvent != null) {
            mManagerEvent.onCancel();
        }
    }

    /**
     * Replaces the status listener given to the constructor; the touch code sends onPasteStarted
     * and onCopyStarted to whichever listener is current.
     */
    public void setOnTerminalStatusChangeListener(OnTerminalStatusChanged mOnTerminalStatusChanged) {
        this.mOnTerminalStatusChanged = mOnTerminalStatusChanged;
    }
}
