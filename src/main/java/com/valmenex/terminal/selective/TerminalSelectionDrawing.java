/*
 * Paints a text selection onto a Canvas from the pixel positions held in a TerminalSelection.
 * drawSelect draws a filled polygon over the selected cells plus handle bitmaps at its start and
 * end, while drawPaste draws a single paste bitmap. The fill colour is worked out once in the
 * constructor so that, drawn semi-transparent over the scheme's default background, it shows the
 * scheme's select colour. Each drawSelect call tells the registered OnInverseHandlersListener
 * whether each handle was drawn mirrored, so setOnInverseHandlersListener must be called before
 * drawSelect.
 */
package com.valmenex.terminal.selective;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.valmenex.terminal.settings.TerminalColorScheme;

public class TerminalSelectionDrawing {

    /**
     * Fixed alpha of the selection fill, measured against FULL, so the fill is about 59% opaque
     * (150/255).
     */
    private static final float ALPHA = 150.f;
    private static final float FULL = 255.f;

    private Bitmap startPointer,endPointer,pastePointer;
    private Paint selectPaint;
    private Paint pointerPaint;

    private OnInverseHandlersListener mOnInverseHandlers;

    public TerminalSelectionDrawing(Bitmap start, Bitmap end, Bitmap paster, TerminalColorScheme colorScheme) {
        startPointer = start;
        endPointer = end;
        pastePointer = paster;

        selectPaint = new Paint();
        pointerPaint = new Paint();

        initPainter(colorScheme);
    }

    private void initPainter(TerminalColorScheme scheme) {
        selectPaint.setStyle(Paint.Style.FILL);

        //set selection color
        int selectColor = scheme.getSelectColor();
        int r = Color.red(selectColor);
        int g = Color.green(selectColor);
        int b = Color.blue(selectColor);

        int defaultColor = scheme.getDefaultBackgroundColor();
        int oR = Color.red(defaultColor);
        int oG = Color.green(defaultColor);
        int oB = Color.blue(defaultColor);

        //set color of selection so that to be transparent
        float totalAlpha = ALPHA / FULL;
        // Solves a*c + (1-a)*bg = select for c, so blending c at alpha a over the default
        // background yields the select colour. For example, select 100 over background 0 gives
        // 100/0.588 = 170. Results outside 0 to 255 are clamped, so select 200 over background 0
        // gives 255.
        selectPaint.setColor(Color.argb((int)ALPHA, clampColor((int) ((r - oR * (1 - totalAlpha)) / totalAlpha)),
                clampColor((int) ((g - (1 - totalAlpha) * oG) / totalAlpha)),
                clampColor((int) ((b - oB * (1 - totalAlpha)) / totalAlpha))));
    }

    public void drawSelect(Canvas canvas, TerminalSelection selection) {
        drawSelectionArea(canvas, selection);
        drawPointer(canvas, selection.getStartPointerPos().x,
                selection.getStartPointerPos().y,
                selection.getEndPointerPos().x,
                selection.getEndPointerPos().y,
                selection);
    }

    public void drawPaste(Canvas canvas, TerminalSelection selection) {
        // The paste bitmap is drawn one character width to the left of the stored paste position.
        canvas.drawBitmap(pastePointer,selection.getPasterPointerPos().x-selection.getCharWidth(),
                selection.getPasterPointerPos().y,pointerPaint);
    }

    private void drawSelectionArea(Canvas canvas, TerminalSelection selection) {
        Path selectionPath = constructPath(selection);
        canvas.drawPath(selectionPath, selectPaint);
    }

    private int clampColor(int color) {
        if (color < 0) {
            color = 0;
        } else if (color > FULL) {
            color = (int) FULL;
        }
        return color;
    }

    private Path constructPath(TerminalSelection selection) {
        int startX = selection.getStartPointerPos().x;
        int startY = selection.getStartPointerPos().y ;
        int endX = selection.getEndPointerPos().x;
        int endY = selection.getEndPointerPos().y;

        int charHeight = selection.getCharHeight();
        int termWidth = selection.getTerminalWidth();
        Path selectionPath = new Path();
        //Prevent to select characters above buffer start position.
        if (startY < 0) {
            // A start above the view is pinned one row above the top, so the first row's band lies
            // off screen and the filled shape begins at y 0.
            startY = -selection.getCharHeight();
        }
        //Prevent to select characters below buffer end
        if(endY>selection.getTerminalHeight()){
            // An end below the view is pushed one row past the bottom, so the last row's band lies
            // off screen.
            endY = selection.getTerminalHeight() + selection.getCharHeight();
        }
        // Traces a staircase: the start row from startX to the right edge, full rows in between,
        // and the end row from 0 to endX. With charHeight 20, start (30,0) and end (50,60), that
        // fills x 30..width on y 0..20, the full width on y 20..40, and x 0..50 on y 40..60.
        selectionPath.moveTo(startX, startY);
        selectionPath.lineTo(termWidth, startY);
        selectionPath.lineTo(termWidth, endY - charHeight);
        selectionPath.lineTo(endX, endY - charHeight);
        selectionPath.lineTo(endX, endY);
        selectionPath.lineTo(0, endY);
        selectionPath.lineTo(0, startY + charHeight);
        selectionPath.lineTo(startX, startY + charHeight);
        selectionPath.lineTo(startX, startY);
        selectionPath.close();
        return selectionPath;
    }

    private void drawPointer(Canvas canvas, int xStart, int yStart,
                               int xEnd, int yEnd, TerminalSelection selection) {

        //check if start pointer falls out screen
        if((xStart - startPointer.getWidth()) < 0) {
            canvas.drawBitmap(endPointer, xStart, yStart + selection.getCharHeight(), pointerPaint);
            mOnInverseHandlers.onInverseStartHandlers(true);
        }else {
            canvas.drawBitmap(startPointer, xStart-startPointer.getWidth(), yStart + selection.getCharHeight(), pointerPaint);
            mOnInverseHandlers.onInverseStartHandlers(false);
        }

        //check if end pointer falls out screen
        if(endPointer.getWidth()+xEnd>=selection.getTerminalWidth())  {
            canvas.drawBitmap(startPointer, xEnd - startPointer.getWidth(), yEnd, pointerPaint);
            mOnInverseHandlers.onInverseEndHandlers(true);
        }else{
            canvas.drawBitmap(endPointer, xEnd, yEnd, pointerPaint);
            mOnInverseHandlers.onInverseEndHandlers(false);
        }
    }

    public void setOnInverseHandlersListener(OnInverseHandlersListener listener){
        // A null listener is ignored, so any earlier listener stays registered.
        if(listener != null) {
            mOnInverseHandlers = listener;
        }
    }
}
