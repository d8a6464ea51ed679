/*
 * Paints a TerminalDisplay's cell buffer into one of two offscreen bitmaps, a full-screen one and
 * a small preview, each with its own Canvas. constructBitmap has to create a bitmap and its canvas
 * before anything can be drawn. setColorScheme has to supply colors first, because the text
 * drawing reads the scheme directly. getScreenBitmapBuffer with isRerender set rebuilds the
 * paints, paints the background, text runs and cursor into the chosen canvas, and returns that
 * bitmap; without isRerender it returns the last bitmap. The display buffer's dirty lines decide
 * between repainting every row and only the listed rows, and replaseCanvas shifts a canvas
 * vertically for scrolling.
 */
package com.valmenex.terminal.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.valmenex.terminal.BufferElementManager;
import com.valmenex.terminal.settings.TerminalColorScheme;
import com.valmenex.terminal.settings.TerminalSettings;
import com.valmenex.terminal.utils.SizeUtils;

public class TerminalDrawerManager {

    /** Bits of a buffer element that hold the character itself */
    private final static long chMask = 0xFFFFL;

    /**
     * The pen for painting the back color (the default color for painting the bitmap)
     */
    private int mBackgroundColor = Color.BLACK;

    /**
     * True repaints every row, false only the display buffer's dirty lines; drawBackBuffer sets it
     * on each rerender and drawBackground reads it.
     */
    private boolean mFullDrawMode = true;
    /**
     * Bitmaps and canvases come in pairs per ViewTypeSize: each canvas draws into the bitmap next
     * to it, and initBuffer and discardBitmap set or clear both together.
     */
    private Bitmap mScreenBufferBitmap;
    private Bitmap mSmallScreenBufferBitmap;
    private Canvas mSmallScreenCanvas;
    private Canvas mScreenCanvas;

    private TerminalDisplay mTerminalDisplay;
    private Paint mBackgroundPainter;
    private Paint mCursorPainter;
    private TerminalColorScheme mColorScheme;

    public enum ViewTypeSize {
        FULL_SCREEN,
        SMALL_PREVIEW
    }

    public TerminalDrawerManager(TerminalDisplay display) {
        mTerminalDisplay = display;
    }

    /**
     * Makes a new Paint on every call with the terminal font and size. In reverse video its
     * starting color is the settings background color, though putString overwrites the color for
     * every run.
     */
    private Paint getForePainter(TerminalSettings terminalSettings) {
        int forePainterColor = mTerminalDisplay.isReverseVideoMode() ? terminalSettings.getTerminalBackColor() : terminalSettings.getTerminalForeColor();
        Paint forePainter = new Paint();

        forePainter.setColor(forePainterColor);
        forePainter.setStyle(Paint.Style.FILL);

        forePainter.setTextAlign(Paint.Align.LEFT);
        forePainter.setTypeface(terminalSettings.getFont());
        forePainter.setTextSize(terminalSettings.getFontSize());
        forePainter.setFlags(Paint.FILTER_BITMAP_FLAG);
        forePainter.setAntiAlias(true);
        return forePainter;
    }

    public void setTerminalSettings(TerminalSettings terminalSettings){
        initPainters(terminalSettings);
    }


    /**
     * Without isRerender, returns the bitmap last built for viewTypeSize, or null if none exists.
     * With isRerender, it redraws only when settings are non-null and that view's canvas exists;
     * otherwise it returns null.
     */
    public Bitmap getScreenBitmapBuffer(Rect bufferRect, TerminalSettings terminalSettings,ViewTypeSize viewTypeSize, boolean isRerender) {
        Bitmap currentBuffer = null;
        if(!isRerender) {
            switch (viewTypeSize){
                case SMALL_PREVIEW:{
                    currentBuffer = mSmallScreenBufferBitmap;
                    break;
                }
                case FULL_SCREEN:{
                    currentBuffer = mScreenBufferBitmap;
                    break;
                }
            }
        } else {
            if(terminalSettings != null) {
                initPainters(terminalSettings);
                switch (viewTypeSize){
                    case SMALL_PREVIEW:{
                        if(mSmallScreenCanvas != null) {
                            // drawBackground runs before drawBackBuffer, so the draw mode it reads
                            // is the one set during the previous rerender.
                            drawBackground(mSmallScreenCanvas, mTerminalDisplay.getDisplayBuffer().getDirtyLines(), bufferRect, terminalSettings);
                            drawBackBuffer(mSmallScreenCanvas,terminalSettings);
                            drawCursor(mSmallScreenCanvas,terminalSettings);
                            currentBuffer = mSmallScreenBufferBitmap;
                        }
                        break;
                    }
                    case FULL_SCREEN:{
                        if(mScreenCanvas != null) {
                            drawBackground(mScreenCanvas, mTerminalDisplay.getDisplayBuffer().getDirtyLines(), bufferRect, terminalSettings);
                            drawBackBuffer(mScreenCanvas,terminalSettings);
                            drawCursor(mScreenCanvas,terminalSettings);
                            currentBuffer = mScreenBufferBitmap;
                        }
                        break;
                    }
                }
            }
        }
        return currentBuffer;
    }

    /**
     * The rectangle starts at the origin, so only width and height matter. The result is null when
     * either is zero or negative, and then the previous bitmap for this view stays in place.
     */
    public Bitmap constructBitmap(Bitmap buffer, int width, int height, TerminalSettings terminalSettings, ViewTypeSize viewTypeSize) {

        Rect rect = new Rect(0, 0, width, height);
        return initBuffer(rect, buffer, terminalSettings, viewTypeSize);
    }

    private Bitmap initBuffer(Rect newRect, Bitmap buffer, TerminalSettings terminalSettings, ViewTypeSize viewTypeSize) {
        if (newRect.width() <= 0 || newRect.height() <= 0) {
            return null;
        }
        // Below API 14 the stored bitmap for this view is recycled before allocating. On newer
        // versions the old one is simply replaced and left to the garbage collector.
        if(Build.VERSION.SDK_INT < 14) {
            if(buffer != null) {
                discardBitmap(viewTypeSize);
            }
        }
        // A collection and finalization are requested before allocating the full-screen bitmap; at
        // ARGB_8888's 4 bytes per pixel, a 1080x1920 screen needs 8,294,400 bytes.
        if(viewTypeSize.equals(ViewTypeSize.FULL_SCREEN)) {
            System.gc();
            System.runFinalization();
        }
        buffer = Bitmap.createBitmap(newRect.width(), newRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(buffer);
        switch (viewTypeSize) {
            case SMALL_PREVIEW:{
                mSmallScreenCanvas = canvas;
                mSmallScreenBufferBitmap = buffer;
                break;
            }
            case FULL_SCREEN:{
                mScreenCanvas = canvas;
                mScreenBufferBitmap = buffer;
                break;
            }
        }
        // Every later drawing on this canvas is shifted down by one character height, and
        // replaseCanvas adds its scroll translation on top of this.
        canvas.translate(0, terminalSettings.getCharHeight());
        return buffer;
    }

    /**
     * After this, getScreenBitmapBuffer returns null for the view until constructBitmap runs
     * again.
     */
    public void discardBitmap(ViewTypeSize viewTypeSize) {
        switch (viewTypeSize) {
            case FULL_SCREEN: {
                if (mScreenBufferBitmap != null) {
                    mScreenBufferBitmap.recycle();
                }
                mScreenBufferBitmap = null;
                mScreenCanvas = null;
                break;
            }
            case SMALL_PREVIEW: {
                if (mSmallScreenBufferBitmap != null) {
                    mSmallScreenBufferBitmap.recycle();
                }
                mSmallScreenBufferBitmap = null;
                mSmallScreenCanvas = null;
                break;
            }

        }
    }

    /**
     * Picks full-redraw mode when the display reports no dirty lines (null or empty) and partial
     * mode otherwise, then draws the text; nothing happens without a display buffer.
     */
    private void drawBackBuffer(Canvas canvas, TerminalSettings terminalSettings) {
        if(canvas != null && mTerminalDisplay.getDisplayBuffer() != null) {
            if(mTerminalDisplay.getDisplayBuffer().getDirtyLines() == null || mTerminalDisplay.getDisplayBuffer().getDirtyLines().length == 0) {
                setFullRedrawMode(true);
            } else {
                setFullRedrawMode(false);
            }
           drawStringBuffer(canvas,mTerminalDisplay.getDisplayBuffer(),terminalSettings);
        }
    }

    /**
     * In partial mode displayData is read in order and its i-th row is drawn at screen row
     * dirtyLines[i]; for example, dirty lines {3, 7} draw displayData[0] on row 3 and
     * displayData[1] on row 7.
     */
    private void drawStringBuffer(Canvas canvas, TerminalDisplayBuffer terminalDisplayBuffer, TerminalSettings terminalSettings) {
        int row;
        long[][] displayData = terminalDisplayBuffer.getDisplayData();
        Paint forePainter = getForePainter(terminalSettings);
        if (isFullDrawMode()) {
            int end = displayData.length;
            for (row = 0; row < end; row++) {
                putString(canvas, displayData[row], row, terminalSettings,forePainter);
            }
        } else {
            int lineIndex = 0;
            // Not null here, because partial mode is only chosen when the dirty lines array is
            // non-empty.
            Integer[] rowsToUpdate = terminalDisplayBuffer.getDirtyLines();
            for (Integer rowToUpdate : rowsToUpdate) {
                row = rowToUpdate;
                putString(canvas,displayData[lineIndex], row, terminalSettings,forePainter);
                lineIndex++;
            }
        }
    }

    /**
     * Draws one row by grouping neighbouring cells whose attribute bits are equal into runs. Each
     * run gets a filled cell box and one drawText call, and textBuffer is as long as the row so a
     * run can span the whole line.
     */
    private void putString(Canvas canvas, long[] temp, int row, TerminalSettings terminalSettings, Paint forePainter) {
        int column;
        if (temp != null) {
            char[] textBuffer = new char[temp.length];
            int maxColumnNumber = textBuffer.length;
            int top = SizeUtils.lineNumberToPixels( row, terminalSettings.getCharHeight(), terminalSettings.getCharBottom());
            boolean reverseVideo = mTerminalDisplay.isReverseVideoMode();

            for (column = 0; column < maxColumnNumber; column++) {
                int left = SizeUtils.columnNumberToPixels(column, terminalSettings.getCharWidth());
                long t = temp[column];
                int foreColor = BufferElementManager.getColorFG(t);
                int backColor = BufferElementManager.getColorBG(t);
                textBuffer[0] = BufferElementManager.getChar(t);
                forePainter.setUnderlineText(BufferElementManager.isUnderline(t));
                forePainter.setFakeBoldText(BufferElementManager.isBold(t));
                // The cell's inverse flag and the screen's reverse-video mode cancel out. When
                // they differ, the box is filled with the text color and the text is drawn in the
                // background color; when they match, the usual colors are used.
                if (BufferElementManager.isInverse(t) != reverseVideo) {
                    forePainter.setColor(mColorScheme.getTextColor(foreColor, false));
                } else {
                    forePainter.setColor(mColorScheme.getBackgroundColor(backColor));
                }
                // textEndIndex is the last filled slot of textBuffer and columns is the run
                // length, so textEndIndex always equals columns - 1.
                int textEndIndex = 0;
                int columns = 1;
                // Collect following characters that share the same attributes
                while (true) {
                    if ((column + columns) >= maxColumnNumber) {
                        break;
                    }
                    if (temp == null) {
                        return;
                    }
                    long tempUnit = temp[column + columns];
                    char char2 = BufferElementManager.getChar(tempUnit);
                    // Clears the character bits so that only attributes are compared. For example,
                    // two cells with the same colors and flags but different letters match and
                    // join the run.
                    t &= ~chMask;
                    if (t != (tempUnit & ~chMask)) {
                        break;
                    }
                    textBuffer[++textEndIndex] = char2;
                    columns++;
                }

                // The clip confines drawPaint to the run's box, columns cells wide and from
                // charTop to charBottom below top, so the whole clip is filled with one color.
                canvas.save(Canvas.CLIP_SAVE_FLAG);
                canvas.clipRect(left, top + terminalSettings.getCharTop(), left + (terminalSettings.getCharWidth() * columns), top + terminalSettings.getCharBottom());
                canvas.drawPaint(forePainter);

                if (BufferElementManager.isInverse(t) != reverseVideo) {
                    forePainter.setColor(mColorScheme.getBackgroundColor(backColor));
                } else {
                    // Bold affects only the text color, not the box fill.
                    forePainter.setColor(mColorScheme.getTextColor(foreColor, BufferElementManager.isBold(t)));
                }

                canvas.drawText(textBuffer, 0, textEndIndex + 1,
                        left, top, forePainter);
                canvas.restore();
                // Skips the cells already drawn in this run, so with the loop's increment the next
                // column is column + columns; a run of 4 starting at column 2 continues at column
                // 6.
                column += columns - 1;
            }

        }
    }

    public boolean isFullDrawMode() {
        return mFullDrawMode;
    }

    public void setFullRedrawMode(boolean fullDraw) {
        mFullDrawMode = fullDraw;
    }


    /**
     * Also updates the cursor paint if it exists and resets the stored background color to the
     * scheme default. Without a scheme, drawBackground draws nothing and putString cannot pick
     * colors.
     */
    public void setColorScheme(TerminalColorScheme colorScheme) {
        this.mColorScheme = colorScheme;
        if(mCursorPainter != null) {
            mCursorPainter.setColor(mColorScheme.getCursorColor());
        }
        mBackgroundColor = mColorScheme.getDefaultBackgroundColor();
    }

    /**
     * Both paints are rebuilt on every rerender. The cursor color is set here only when a scheme
     * is already present; otherwise setColorScheme supplies it later.
     */
    private void initPainters(TerminalSettings terminalSettings) {
        mBackgroundPainter = createBackgroundPainter(terminalSettings);
        mCursorPainter = new Paint();
        mCursorPainter.setAntiAlias(true);
        if (mColorScheme != null) {
            mCursorPainter.setColor(mColorScheme.getCursorColor());
        }

    }

    private Paint createBackgroundPainter(TerminalSettings terminalSettings) {
        Paint backgroundPainter = new Paint();
        backgroundPainter.setColor(terminalSettings.getTerminalBackColor());
        backgroundPainter.setTextAlign(Paint.Align.LEFT);
        backgroundPainter.setTypeface(terminalSettings.getFont());
        backgroundPainter.setTextSize(terminalSettings.getFontSize());
        backgroundPainter.setAntiAlias(true);
        backgroundPainter.setStyle(Paint.Style.FILL);
        return backgroundPainter;
    }

    /**
     * Drawn only when the display is not scrolled and the cursor is visible. It is a one-cell-wide
     * box at the cursor's column and screen row, with alpha 150 of 255 (about 59 percent opaque)
     * laid over the text.
     */
    private void drawCursor(Canvas canvas, TerminalSettings terminalSettings) {
        if(mTerminalDisplay.isNotScrolled()) {
            if(mTerminalDisplay.isCursorVisibile()) {
                if (mCursorPainter != null) {
                    final int charWidth = terminalSettings.getCharWidth();
                    final int top = SizeUtils.lineNumberToPixels( mTerminalDisplay.getScreenCursorY(), terminalSettings.getCharHeight(), terminalSettings.getCharBottom());
                    int left = SizeUtils.columnNumberToPixels( mTerminalDisplay.getCursorX(), terminalSettings.getCharWidth());
                    int offset = 1;
                    mCursorPainter.setAlpha(150);
                    drawRect(canvas, left, top, charWidth * offset, terminalSettings.getCharTop(), terminalSettings.getCharBottom(), mCursorPainter);
                }
            }
        }
    }

    /**
     * A null canvas falls back to the full-screen canvas, and nothing is drawn without a color
     * scheme or a background paint. Full mode, or null dirty lines, fill the whole canvas.
     * Otherwise only each dirty row's band is cleared across bufferRect's width, and in reverse
     * video the fill uses the scheme's default text color.
     */
    public void drawBackground(Canvas canvas, Integer[] dirtyLines, Rect bufferRect, TerminalSettings terminalSettings) {
        if(canvas == null) {
            canvas = mScreenCanvas;
        }
        if (mColorScheme != null && canvas != null) {
            if (mBackgroundPainter != null) {
                if (isFullDrawMode() || dirtyLines == null) {
                    if (mTerminalDisplay.isReverseVideoMode()) {
                        mBackgroundColor = mColorScheme.getDefaultTextColor(false);
                    } else {
                        mBackgroundColor = mColorScheme.getDefaultBackgroundColor();
                    }
                    mBackgroundPainter.setColor(mBackgroundColor);
                    canvas.drawPaint(mBackgroundPainter);

                } else {
                    int row;
                    final int charHeight = terminalSettings.getCharHeight();
                    final int bottom = terminalSettings.getCharBottom();
                    int bufferWidth = bufferRect.width();
                    boolean reverseVideo = mTerminalDisplay.isReverseVideoMode();

                    for (Integer rowToUpdate : dirtyLines) {
                        row = rowToUpdate;
                        int top = SizeUtils.lineNumberToPixels(row, charHeight, bottom);

                        if (reverseVideo) {
                            mBackgroundColor = mColorScheme.getDefaultTextColor(false);
                        } else {
                            mBackgroundColor = mColorScheme.getDefaultBackgroundColor();
                        }

                        mBackgroundPainter.setColor(mBackgroundColor);
                        drawRect(canvas, 0, top, bufferWidth, terminalSettings.getCharTop(), terminalSettings.getCharBottom(), mBackgroundPainter);
                    }
                }
            }
        }
    }

    /**
     * offset is the rectangle's width in pixels. The vertical span runs from top + charTop to top
     * + charBottom, matching the clip used for text runs in putString.
     */
    private void drawRect(Canvas canvas, int left, int top, int offset, int charTop, int charBottom, Paint forePainter) {
        if(canvas != null && forePainter != null) {
            canvas.drawRect(left, top + charTop, left + offset, top + charBottom, forePainter);
        }
    }

    /**
     * Undoes the previous scroll and applies the new one, a net shift of scroll - prevScroll; for
     * example, prevScroll 40 and scroll 100 move the content down 60 pixels. prevScroll has to be
     * the value last applied, or the offsets pile up.
     */
    public void replaseCanvas(float prevScroll, float scroll, ViewTypeSize viewTypeSize) {
        switch(viewTypeSize) {
            case SMALL_PREVIEW:{
                if(mSmallScreenCanvas != null) {
                    mSmallScreenCanvas.translate(0, -prevScroll);
                    mSmallScreenCanvas.translate(0, scroll);
                }
                break;
            }
            case FULL_SCREEN:{
                if(mScreenCanvas != null) {
                    mScreenCanvas.translate(0, -prevScroll);
                    mScreenCanvas.translate(0, scroll);
                }
                break;
            }
        }
    }
}
