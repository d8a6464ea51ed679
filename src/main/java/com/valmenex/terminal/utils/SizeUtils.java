/*
 * Converts between pixel positions and terminal grid cells, and reads window and display sizes
 * from an Activity. The two size getters cast the Context to Activity; on any exception they pass
 * it to the shared callback and return null. correctX and correctY first clamp a coordinate to the
 * screen, then snap it to a cell edge by converting from pixels to a cell index and back again.
 */
package com.valmenex.terminal.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;

public class SizeUtils {
    /**
     * The method for obtaining the visible window area
     */
    public static Rect getWindowRect(Context context) {
        Rect rect = new Rect();
        try {
            // A Context that is not an Activity throws ClassCastException here, which is caught
            // below, so the method returns null.
            Activity activity = (Activity) context;
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        } catch (Exception e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
            rect = null;
        }
        return rect;
    }

    /**
     * The method for obtaining the available area for emulation
     */
    public static Rect getDisplaySize(Context context){
        Rect displaySize = new Rect();
        try {
            Activity activity = (Activity) context;
            // Only right and bottom are set; left and top stay 0, so the rect spans from the
            // origin to the display size.
            displaySize.right = activity.getWindowManager().getDefaultDisplay().getWidth();
            displaySize.bottom = activity.getWindowManager().getDefaultDisplay().getHeight();
        } catch (Exception e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
            displaySize = null;
        }
        return displaySize;
    }

    public static int columnNumberToPixels(int column, int columnWidth) {
        return column * columnWidth;
    }

    public static int lineNumberToPixels(int line, float lineHeight, float lineOffset) {
        return (int) (line * lineHeight - lineOffset);
    }

    public static int getLinesPerScreen(Context context, int lineHeight) {
        Rect displaySize = SizeUtils.getDisplaySize(context);
        // Only whole lines count: a 1000px display with 24px lines gives 41.
        return displaySize.bottom / lineHeight;
    }

    public static int pixelsToLineNumber(int pixels, int maxLine, int lineHeight) {
        // integer division: the line index is truncated before rounding
        float floatLine = (pixels / lineHeight) - 0.0f;
        int line = Math.round(floatLine);
        // The index is clamped to the range from 0 to maxLine, so 59px at 20px per line gives 2,
        // not 3.
        return line < 0 ? 0 : (line > maxLine ? maxLine : line);
    }

    public static int pixelsToColumnNumber(int pixels, int maxLine, int columnWidth) {
        // Float division here does allow rounding: 25px at a width of 10 gives 2.5, which rounds
        // to 3 and is then clamped to maxLine.
        float floatColumn = (pixels / (float) columnWidth) - 0.0f;
        int column = Math.round(floatColumn);
        return column < 0 ? 0 : (column > maxLine ? maxLine : column);
    }

    /**
     * right and bottom hold the width and height, not far-edge coordinates: (10,5) and (4,9) give
     * left 4, right 6, top 5 and bottom 4.
     */
    public static Rect makeValidRect(Point point, Point point2) {
        Rect rect = new Rect();
        if (point.x < point2.x) {
            rect.left = point.x;
            rect.right = point2.x - point.x;
        } else {
            rect.left = point2.x;
            rect.right = point.x - point2.x;
        }

        if (point.y < point2.y) {
            rect.top = point.y;
            rect.bottom = point2.y - point.y;
        } else {
            rect.top = point2.y;
            rect.bottom = point.y - point2.y;
        }
        return rect;
    }

    /***
     * @param x : current x coordinate
     */

    public static int correctX(int x, int screenWidth, int screenColumns, int ColumnWith) {
        if (x < 0) x = 0;
        // This keeps x within 0 to screenWidth - 1 before snapping.
        if (x >= screenWidth) x = screenWidth - 1;
        // x is reused as a column index and then turned back into pixels: 27 at width 10 gives
        // column 3, which returns 30.
        x = pixelsToColumnNumber(x, screenColumns, ColumnWith);
        return columnNumberToPixels(x, ColumnWith);
    }

    /**
     * @param y : current y coordinate
     */
    public static int correctY(int y, int screenHeight, int screenLines, int LineHeight, int lineOffset) {
        if (y < 0) y = 0;
        if (y >= screenHeight) y = screenHeight - 1;
        y = pixelsToLineNumber(y,screenLines,LineHeight);
        y = lineNumberToPixels(y, LineHeight, lineOffset);
        return y + lineOffset;
    }

}
