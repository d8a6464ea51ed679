/*
 * Renders a terminal session inside an Android View and turns hardware keys, IME text, taps,
 * swipes and pinches into symbols for a TerminalSession. Keys travel from onKey to
 * commonHandleKey, then to hookKeys for special keys or to generateEvent and writeKey for
 * characters, each ending in acceptSymbol on the session. Touches go to the swipe detector
 * installed as touch listener and to a GestureDetector, or to the TerminalSelectionManager while
 * copy mode is on. The session reports back through a TerminalStateChanged callback that
 * invalidates cursor rows, forwards bells and requests resizes. Rows and columns come from the
 * visible window frame and the cell size in TerminalSettings, and measureTerminal resizes the
 * session and rebuilds its screen bitmap. The status listener must be set before a selection is
 * cancelled, and setDensityScreen must be called before the bottom panel or font steps take
 * effect.
 */
package com.valmenex.terminal;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.valmenex.terminal.display.TerminalDisplay;
import com.valmenex.terminal.display.TerminalDrawerManager.ViewTypeSize;
import com.valmenex.terminal.gestures.OnSwipeListener;
import com.valmenex.terminal.gestures.OnTerminalGestureListener;
import com.valmenex.terminal.gestures.TerminalGesture;
import com.valmenex.terminal.gestures.TerminalSwipeDetector;
import com.valmenex.terminal.selective.OnManagerEventsListener;
import com.valmenex.terminal.selective.TerminalSelectionManager;
import com.valmenex.terminal.settings.TerminalColorScheme;
import com.valmenex.terminal.settings.TerminalColorSchemes;
import com.valmenex.terminal.settings.TerminalSettings;
import com.valmenex.terminal.settings.TerminalSettings.BackSpaceKeySetting;
import com.valmenex.terminal.utils.SizeUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own key listener and as the OnSwipeListener handed to TerminalSwipeDetector, so
 * swipe directions, pinches and scroll drags arrive as the overrides near the end of the class.
 */
public class TerminalWidget extends View implements View.OnKeyListener, OnSwipeListener {

    /**
     * Maximum font size.
     */
    public static final int MAX_FONT_SIZE = 72;

    /**
     * Minimum font size.
     */
    public static final int MIN_FONT_SIZE = 2;

    /**
     * Alpha values on the 0 to 255 scale used by Color.argb: the scrollbar thumb starts at 153 (60
     * percent opaque) and its track at 51 (20 percent). Both are restored whenever the view
     * scrolls or enters preview mode, then faded by increaseAlpha.
     */
    private static final int DEFAULT_SCROLLER_ALPHA = 153;
    private static final int DEFAULT_SCROLLER_BG_ALPHA = 51;

    TerminalSettings mTerminalSettings;
    TerminalSession mTerminalSession;

    /**
     * Cursor row seen by the previous onCursorPosChanged call, so that only the old and new cursor
     * rows are invalidated when the row changes.
     */
    int mOldCursorY;

    /**
     * Pixels per density-independent pixel. It stays 0 until setDensityScreen is called, which
     * leaves the bottom panel out of getRows and makes every changeSize request equal the current
     * size, so it is refused.
     */
    private float mDensityScreen;

    private GestureDetector mGestureDetector;

    private Context mContext;

    /**
     * Bottom panel height in density-independent pixels; getRows and dispatchDraw multiply it by
     * mDensityScreen and subtract it from the visible frame while isBottomPanelShow is true.
     */
    private float sBottomPanelHeight = 38f;
    private String mColorSchemeName = TerminalColorSchemes.getDefaultColorSchemeName();
    private TerminalColorScheme mColorScheme = TerminalColorSchemes.getColorScheme(mColorSchemeName);

    /**
     * Installed as the touch listener in init, and also the source of the long-press state checked
     * by the gesture callback.
     */
    TerminalSwipeDetector mSwipeDetector;

    /**
     * True only between construction and the first fitTerminal call; initCtrlAlt resets the Ctrl
     * and Alt flags only while it is set.
     */
    private boolean mInitialize;

    private OnManagerEventsListener mOnCopy;

    private TerminalSelectionManager mTerminalSelectionManager;

    /**
     * Forces measureTerminal to build the screen bitmap once even when fitTerminal reports no
     * resize. It is cleared after that attempt, unless the visible frame was empty.
     */
    private boolean mIsFirstData;
    /**
     * Last keyboard state passed to the listener. On the M preview build it gates measureTerminal
     * so the listener hears only changes.
     */
    private boolean mIsSoftKeyboardOpened = false;
    // Ctrl and Alt keys
    private boolean mUseCtrl;
    /**
     * The LongPress flags latch a modifier: when false, writeKey clears the matching mUseCtrl or
     * mUseAlt after one batch of characters, making the modifier one-shot.
     */
    private boolean mUseCtrlLongPress;
    private boolean mUseAlt;
    private boolean mUseAltLongPress;
    /**
     * Selects where touches go: onTouchEvent sends them to the selection manager when true and to
     * the gesture detector when false.
     */
    private boolean mIsCopyMode;

    private int mScrollerColor = Color.GRAY;
    /**
     * Fade rates per frame: the track alpha drops by mAlphaStep and the thumb alpha by mAlphaSpeed
     * times mAlphaStep.
     */
    private int mAlphaStep = 1;
    private int mAlphaSpeed = 3;
    private int mScrollAlphaBG = DEFAULT_SCROLLER_BG_ALPHA;
    private int mScrollAlphaScroller = DEFAULT_SCROLLER_ALPHA;
    /**
     * Pixel gap kept between the scrollbar and the view's right and top edges, also trimmed from
     * the bottom of both bars.
     */
    private float mScrolMargin = 10;
    /**
     * Remembered so that setTerminalSession can pass the current attachment state to a newly set
     * display as its online mode.
     */
    private boolean isViewAttached;
    /**
     * When true, getRows and the scrollbar height leave room for the bottom panel.
     */
    private boolean isBottomPanelShow = true;

    /**
     * Gates pinch only; incrementFontSize and decrementFontSize ignore it.
     */
    private boolean mPinchIsEnabled;

    public void setPinchIsEnabled(boolean mPinchIsEnabled) {
        this.mPinchIsEnabled = mPinchIsEnabled;
    }

    public enum TerminalMode {
        PREVIEW_MODE,
        EDIT_MODE,
        COPY_MODE,
        PASTE_MODE
    }

    /**
     * Read directly by dispatchDraw, so the scrollbar is drawn only after setMode(PREVIEW_MODE);
     * only getMode substitutes EDIT_MODE for null.
     */
    private TerminalMode mTerminalMode;

    private TerminalGesture mTerminalGesture;

    /**
     * Receives the taps recognised by mGestureDetector, which onTouchEvent feeds only outside copy
     * mode.
     */
    private OnTerminalGestureListener mOnTerminalGesture = new OnTerminalGestureListener() {
        @Override
        public void onClick(MotionEvent e) {
            // Converts the tap position to a cell so that URL detection can compare the column
            // against each match's column range.
            int col = SizeUtils.pixelsToColumnNumber((int) e.getX(), getColumns(), getTerminalSettings().getCharWidth()); // in Column numbers
            int line = SizeUtils.pixelsToLineNumber((int) e.getY(), getRows(), getTerminalSettings().getCharHeight()); // In line numbers
            ArrayList urls = getUrlsInLine(col, line);
            if (urls.isEmpty()) {
                // With no link under the tap, it is reported to the status listener as a plain
                // tap.
                makeSingleTapUp();
            } else {
                makeUrlsDialog(urls, e);
            }
        }

        @Override
        public void onDoubleClick() {
            // A double tap sends a tab character, provided a session is attached.
            if (onlineMode()) {
                // TAB action
                mTerminalSession.acceptSymbol('\t');
            }
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Copy mode starts only when the swipe detector also classified the touch as a long
            // press; otherwise the event is ignored.
            if (mSwipeDetector.isLongPress()) {
                makeLongPress(e);
            }
        }
    };

    OnTerminalStatusChanged mOnTerminalStatusChanged;

    /**
     * Installed on the session by setTerminalSession; the session calls it for bells, resize
     * requests, cursor moves and flushes.
     */
    private TerminalStateChanged mOnTerminalStateChanged = new TerminalStateChanged() {
        @Override
        public void onBell() {
            makeBell();
        }

        @Override
        public void onInternalResizeRequest(int rows, int columns) {
            // Called by the session when a new terminal size is requested; makeInternalResize
            // decides whether it fits.
            makeInternalResize(rows, columns);
        }

        @Override
        public void onCursorPosChanged(int x, int y) {
            // Only a change of row triggers repainting here, and a move within the same row
            // invalidates nothing. Two strips one cell high are posted, at the new and the old
            // row, for example two 20-pixel bands when charHeight is 20 and the cursor moves from
            // row 3 to row 4.
            if (mOldCursorY != y) {
                int charHeight = getTerminalSettings().getCharHeight();
                int charBottom = getTerminalSettings().getCharBottom();
                int newPos = SizeUtils.lineNumberToPixels(y, charHeight, charBottom);
                int oldPos = SizeUtils.lineNumberToPixels(mOldCursorY, charHeight, charBottom);
                int diff;
                newPos += mTerminalSettings.getCharBottom();
                diff = charHeight;
                // The strip spans the width of getViewRect. postInvalidate is used so the request
                // is valid from any thread.
                postInvalidate(0, newPos, getViewRect().width(), newPos + diff);

                oldPos += mTerminalSettings.getCharBottom();
                diff = charHeight;

                postInvalidate(0, oldPos, getViewRect().width(), oldPos + diff);

                // Stored only after both strips are queued, so the old row is still available for
                // its invalidation above.
                mOldCursorY = y;

            }
        }

        @Override
        public void onFlushed() {
            // Any flush of new output repaints the whole view.
            postInvalidate();
        }
    };
    /**
     * Kept as fields and recoloured on each frame by drawScroller and drawScrollBG.
     */
    private Paint mPaintScroller = new Paint();
    private Paint mPaintScrollBackground = new Paint();

    public TerminalWidget(Context context) {
        super(context);
        commonInit(context);
    }

    public TerminalWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public TerminalWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    /**
     * Shared by all constructors. mInitialize is set before init so that initCtrlAlt clears the
     * modifier flags, and copy mode starts off.
     */
    private void commonInit(Context context) {
        mInitialize = true;
        mIsFirstData = true;
        init(context, null);
        this.setCopyMode(false);
        setOnKeyListener(this);
    }

    /**
     * Runs its body only once, while mContext is still null; later calls from fitTerminal return
     * immediately. The constructors pass null settings, so a default TerminalSettings is installed
     * through setTerminalSettings, which already calls fitTerminal and clears mInitialize. The
     * swipe detector needs the char height from those settings, so the settings must exist before
     * it is built.
     */
    private void init(Context context, TerminalSettings terminalSettings) {
        if (mContext == null) {
            mContext = context;
            initCtrlAlt();
            setPadding(0, 0, 0, 0);

            setFocusableInTouchMode(true);
            // Focus lets hardware key events reach onKey through the key listener set in
            // commonInit.
            requestFocus();
            mTerminalSettings = terminalSettings;

            if (mTerminalSettings == null) {
                setTerminalSettings(new TerminalSettings());
            }

            if (mSwipeDetector == null) {
                mSwipeDetector = new TerminalSwipeDetector(this, context, getResources().getDisplayMetrics().density, mTerminalSettings.getCharHeight());
            }

            initGestures();

            setOnTouchListener(mSwipeDetector);
            setFocusable(true);

            // Selection manager callbacks. Cancelling leaves copy mode and calls
            // mOnTerminalStatusChanged without a null check, so the status listener must be set
            // before a selection can be cancelled. Drag scrolling is forwarded to scroll with
            // false, so the selection is not moved a second time.
            mOnCopy = new OnManagerEventsListener() {

                @Override
                public void onCancel() {
                    setCopyMode(false);
                    postInvalidate();
                    mOnTerminalStatusChanged.onCopyPasteModeFinished();
                }

                @Override
                public void onScroll(int deltaY, boolean up) {
                    scroll(deltaY, up, false);
                }

                @Override
                public void onActivateScBar(boolean activate) {
                }
            };
            // mOnTerminalStatusChanged is still null when this runs from the constructors;
            // setOnTerminalStatusChangedListener later forwards the real listener to the manager.
            mTerminalSelectionManager = new TerminalSelectionManager(this.mContext,
                            mColorScheme, mOnTerminalStatusChanged);
            mTerminalSelectionManager.setOnCopyListener(mOnCopy);

            // On the M preview build onMeasure skips measuring, so layout changes are watched
            // instead in order to track the soft keyboard.
            if (isAndroidMPreview()) {
                final ViewTreeObserver vto = getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        measureTerminal();
                    }
                });
            }
        }
    }

    private boolean isAndroidMPreview() {
        // Detects the preview build by its codename, not by SDK level.
        return Build.VERSION.CODENAME.contains("MNC");
    }

    /**
     * Notifies the listener of the keyboard state, returns the display to the input area if it is
     * scrolled back, then resizes the session to the current frame. fitTerminal sits first in the
     * condition, so it runs on every call, and the bitmap is rebuilt only when it reports a resize
     * or on the first measure.
     */
    final void measureTerminal() {

        boolean isKeyboardOpened = isItKeyboard();

        // On the M preview build the listener hears only state changes; elsewhere it is told on
        // every measure.
        if (isAndroidMPreview()) {
            if (isKeyboardOpened != mIsSoftKeyboardOpened) {
                makeMeasureOfTerminal(isKeyboardOpened);
                mIsSoftKeyboardOpened = isKeyboardOpened;
            }
        } else {
            makeMeasureOfTerminal(isKeyboardOpened);
            mIsSoftKeyboardOpened = isKeyboardOpened;
        }

        if (this.onlineMode()) {
            TerminalDisplay terminalDisplay = getTerminalSession().getTerminalDisplay();
            // A scrolled-back display is returned to the input on remeasure, except in copy mode.
            if (!terminalDisplay.isNotScrolled() && !isCopyMode()) {
                terminalDisplay.focusInput();
            }

            if (this.fitTerminal() || mIsFirstData) {

                try {
                    Rect rect = new Rect();
                    getWindowVisibleDisplayFrame(rect);

                    // An empty frame means the window has no size yet; returning here keeps
                    // mIsFirstData true, so the next measure tries again.
                    if (rect.width() == 0 || rect.height() == 0) {
                        return;
                    }
                    // The bitmap is sized by the frame's right and bottom edges rather than its
                    // width and height; a frame from 0,60 to 1080,1920 gives 1080 by 1920.
                    if (terminalDisplay.constructBitmap(rect.right, rect.bottom, true) != null) {
                        this.postInvalidate();
                    }
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                    if (mOnTerminalStatusChanged != null) {
                        mOnTerminalStatusChanged.onOutOfMemoryError();
                    }
                }
                mIsFirstData = false;
            }
        }
    }

    /**
     * Clears both modifiers and their latch flags, but only during construction; once fitTerminal
     * clears mInitialize this does nothing.
     */
    private void initCtrlAlt() {
        if (mInitialize) {
            mUseCtrl = false;
            mUseCtrlLongPress = false;
            mUseAlt = false;
            mUseAltLongPress = false;
        }
    }

    private void initGestures() {
        mTerminalGesture = new TerminalGesture();
        mTerminalGesture.setOnGesture(mOnTerminalGesture);
        // mTerminalGesture both recognises gestures for mGestureDetector and forwards them to
        // mOnTerminalGesture.
        mGestureDetector = new GestureDetector(mContext, mTerminalGesture);
    }

    /**
     * Converts a non-special key into characters. IME text arrives as ACTION_MULTIPLE with
     * KEYCODE_UNKNOWN, the form BaseInputConnection uses for committed text, and is written as a
     * whole string; every other key is mapped to one char by TerminalKeyConverter. Any exception
     * is printed and the key is dropped.
     */
    private void generateEvent(int keyCode, KeyEvent event) {
        try {
            int ch;
            if (event.getAction() == KeyEvent.ACTION_MULTIPLE
                    && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
                char[] chars = event.getCharacters().toCharArray();
                writeKey(chars);
            } else {
                ch = TerminalKeyConverter.decodeKey(keyCode, event);
                writeKey(new char[] { (char) ch });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every char in the batch carries the same Ctrl and Alt state, and unlatched modifiers are
     * released and reported only afterwards. A one-shot Ctrl therefore applies to every char of a
     * multi-char IME commit, not just the first.
     */
    private void writeKey(char[] chars) {
        for (char ch : chars) {
            getTerminalSession().acceptSymbol(ch, mUseCtrl, mUseAlt);
        }
        if (!mUseAltLongPress && mUseAlt) {
            mUseAlt = false;
            makeOnSpecialKeyModeChanged(TerminalKeys.Key_Alt, mUseAlt);
        }

        if (!mUseCtrlLongPress && mUseCtrl) {
            mUseCtrl = false;
            makeOnSpecialKeyModeChanged(TerminalKeys.Key_Ctrl, mUseCtrl);
        }

    }

    private void makeOnSpecialKeyModeChanged(TerminalKeys specialKey, boolean isActive) {
        if (mOnTerminalStatusChanged != null) {
            mOnTerminalStatusChanged.onSpecialKeyModeChanged(specialKey, isActive);
        }
    }

    /**
     * Full display height minus this view's measured height, for example 1920 minus 1700 gives 220
     * pixels.
     */
    private int getViewTopOffset() {
        Resources systemResources = Resources.getSystem();
        DisplayMetrics displayMetrics = systemResources.getDisplayMetrics();
        int displayHeight = displayMetrics.heightPixels;

        return displayHeight - getMeasuredHeight();
    }

    /**
     * Rectangle used to clip the screen bitmap and size invalidations. Left and top come from the
     * view's screen position, with the top shifted by getViewTopOffset and the font size. The
     * right edge is set to the view width cut down to whole cells, for example 1080 for a width of
     * 1085 with 12-pixel cells, and the bottom is the view height.
     */
    final Rect getViewRect() {
        int topOffset = getViewTopOffset();
        int[] point = new int[2];
        int mWidth = Math.round(getWidth() / getTerminalSettings().getCharWidth()) * getTerminalSettings().getCharWidth();

        getLocationOnScreen(point);

        return new Rect(point[0], point[1] - topOffset + mTerminalSettings.getFontSize(), mWidth, getHeight());
    }

    /**
     * Measures normally, then resizes the terminal; on the M preview build the global layout
     * listener does that instead.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        if (!isAndroidMPreview()) {
            measureTerminal();
        }
    }

    /**
     * On the M preview build the stored keyboard state is inverted, so if the real state is
     * unchanged the next measureTerminal sees a difference and notifies the listener.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isAndroidMPreview()) {
            mIsSoftKeyboardOpened = !mIsSoftKeyboardOpened;
        }
    }

    final void makeBell() {
        if (mOnTerminalStatusChanged != null) {
            mOnTerminalStatusChanged.onBell();
        }
    }

    /**
     * Reports both the requested size and the size that fits, so the listener can compare them.
     */
    private void internalResizeFailed(int rows, int columns) {
        if (mOnTerminalStatusChanged != null) {
            mOnTerminalStatusChanged.onInternalResizeFailed(rows, columns, getRows(), getColumns());
        }
    }

    /**
     * Only reports the keyboard state to the listener; it measures nothing itself.
     */
    private void makeMeasureOfTerminal(boolean isKeyboardOpened) {
        if (mOnTerminalStatusChanged != null) {
            mOnTerminalStatusChanged.onSoftwareKeyboardAction(isKeyboardOpened);
        }
    }

    final void makeSingleTapUp() {
        if (mOnTerminalStatusChanged != null) {
            mOnTerminalStatusChanged.onTapUp();
        }
    }

    final void makeLongPress(MotionEvent e) {
        copy(e);
    }

    final void makeUrlsDialog(ArrayList urls, MotionEvent event) {
        if (mOnTerminalStatusChanged != null) {
            mOnTerminalStatusChanged.onUrlsDetected(urls, event);
        }
    }

    /**
     * Refuses a requested width larger than the number of columns the frame can hold; the row
     * count is not checked. Otherwise it resizes the session, passing the visible frame size in
     * pixels.
     */
    final void makeInternalResize(int rows, int columns) {
        if (columns > this.getColumns()) {
            // internal size is bigger than maximum size of mTerminalWidget
            internalResizeFailed(rows, columns);
        } else {
            Rect rect = this.getViewFrame();
            this.getTerminalSession().resize(rows, columns, rect.width(), rect.height());
        }
    }

    /**
     * Treats the keyboard as open when the window's visible height is less than the display height
     * minus the window's top offset. For example, with a display of 1920 and a visible rect with
     * top 60 and height 1000, 1000 is below 1860, so it counts as open. A missing or zero-height
     * rect counts as closed.
     */
    private boolean isItKeyboard() {
        if (isInEditMode()) {
            return false;
            // Don't run keyboard switch in layout editor
        }
        int statusBar = SizeUtils.getDisplaySize(getContext()).height();

        Rect rect = SizeUtils.getWindowRect(getContext());

        if (rect == null || rect.height() == 0) {
            return false;
        }
        int statusBarHeight = rect.top;

        if (rect.height() < statusBar - statusBarHeight) {
            return true;
        }

        return false;
    }

    /**
     * Configures the soft keyboard for raw terminal input: no Enter action, no fullscreen extract
     * editor, and a password-variation text field, for which keyboards typically disable
     * suggestions. BaseInputConnection without a full editor delivers committed text as key
     * events, which reach onKey and generateEvent.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        editorInfo.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NONE;
        editorInfo.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

        return new BaseInputConnection(this, false) {
            @Override
            public boolean deleteSurroundingText(int leftLength, int rightLength) {
                // A request with both lengths zero still sends one DEL key.
                if ((rightLength == 0) && (leftLength == 0)) {
                    return this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }

                // Each character before the cursor becomes one DEL key, which hookKeys turns into
                // the configured backspace; the characters after the cursor are ignored.
                for (int i = 0; i < leftLength; i++) {
                    this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
                return true;
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn in the layout editor or without a session. The first buffer call, with
        // no rect, decides whether there is a bitmap, and the second passes getViewRect.
        if (!isInEditMode()) {
            if (mTerminalSession != null) {
                if (mTerminalSession.getTerminalDisplay().getScreenBitmapBuffer(null, false) != null) {
                    canvas.drawBitmap(mTerminalSession.getTerminalDisplay().getScreenBitmapBuffer(getViewRect(), true), 0, 0, null);
                }

                // The selection overlay is drawn over the screen bitmap, so it must come second.
                if (isCopyMode() && mTerminalSelectionManager.isInitialized()) {
                    mTerminalSelectionManager.draw(canvas);
                }
            }
        }
    }

    /**
     * Turns one row of packed cells into its characters, reading each char through
     * BufferElementManager. Cells are walked in runs that share the same bits above the low 16,
     * but every position gets its own char, so the result holds one char per cell. A null row
     * gives null.
     */
    private char[] getCharLine(long[] d) {
        if (d == null)
            return null;

        int length = d.length;
        char[] buff = new char[length];

        int i = 0;
        while (i < length) {
            long pos = d[i];
            buff[i] = BufferElementManager.getChar(pos);

            int j = 1;
            while ((i + j) < length) {
                long c = d[i + j];
                char ch = BufferElementManager.getChar(c);

                long style = pos & ~0xFFFF; // without char
                if (style != (c & ~0xFFFFL)) {
                    break;
                }
                buff[i + j] = ch;
                j++;
            }
            i = i + j;
        }
        return buff;
    }

    /**
     * Builds a text window around the tapped row from the row above (if any), the tapped row, and
     * the row below plus any continuation found by addLine. It then returns the URLs whose matched
     * column range includes col. A row beyond the display data yields an empty list.
     */
    final ArrayList getUrlsInLine(int col, int line) {
        long[][] d = getTerminalSession().getTerminalDisplay().getDisplayData();
        if (line >= d.length) {
            return new ArrayList();
        } else {
            String s = "";
            if (line != 0) {
                char[] buff = getCharLine(d[line - 1]);
                s += String.valueOf(buff);
            }
            if (line < this.getRows()) {
                char[] buff = getCharLine(d[line]);
                s += String.valueOf(buff);
            }
            // The row below is read only when it lies inside both the visible rows and the display
            // data.
            if (line < Math.min(this.getRows(), d.length) - 1) {
                char[] buff = getCharLine(d[line + 1]);
                s = addLine(s + String.valueOf(buff), buff, d, line, 2);
            }
            return pullLinks(col, s);
        }
    }

    /**
     * Extends s with text that continues a wrapped URL. If the last cell of buff (index columns
     * minus 1, or the last index for a shorter row) is not a space and the row at line+add exists,
     * that row is examined. If it contains whitespace, only the text before its first whitespace
     * run is appended. Otherwise the whole row is appended and the next row is examined with
     * add+1, still testing the same buff.
     */
    private String addLine(String s, char[] buff, long[][] d, int line, int add) {
        int buffLength = this.getColumns() - 1 < buff.length ? this.getColumns() - 1 : buff.length - 1;
        if (buff[buffLength] != (char) 0x20 && line < Math.min(this.getRows(), d.length) - add) {
            char[] buffCurrentLine = getCharLine(d[line + add]);
            if (Pattern.compile("\\s").matcher(String.valueOf(buffCurrentLine)).find()) {
                String[] str = String.valueOf(buffCurrentLine).split("\\s+");
                // A row that starts with whitespace yields an empty first element, so nothing is
                // added.
                if (str.length > 0) {
                    s = s + str[0];
                }
            } else {
                s = addLine(s + String.valueOf(buffCurrentLine), buff, d, line, add + 1);
            }
        }
        return s;
    }

    /**
     * Finds each http, https or www URL in s and keeps those near the tapped column. Offsets in s
     * are mapped to columns modulo getColumns and widened by two cells on each side. With 80
     * columns, a match from 85 to 110 covers columns 3 to 32, so a tap at column 10 keeps it.
     */
    private ArrayList<String> pullLinks(int col, String s) {
        ArrayList<String> cacheResult = new ArrayList<String>();

        String urlPattern = "\\(?\\b(https?://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";

        Pattern pattern = Pattern.compile(urlPattern);
        Matcher urlMatcher = pattern.matcher(s);

        while (urlMatcher.find()) { // get one next match
            int dtw = 2; // digital tolerance width, gives free clicks
            // before and after URL
            int starIndex = (urlMatcher.start() % this.getColumns()) - dtw;
            int endIndex = (urlMatcher.end() % this.getColumns()) + dtw;

            // Row positions of the match start and end as fractions, for example 85/80 = 1.06 and
            // 110/80 = 1.375. Formatted with rounding down, they compare by whole row.
            double firsLine = urlMatcher.start() * 1.0 / this.getColumns();
            double lastLine = urlMatcher.end() * 1.0 / this.getColumns();

            DecimalFormat df = new DecimalFormat(".");
            df.setRoundingMode(RoundingMode.DOWN);

            String url = urlMatcher.group();

            // A URL wrapped in parentheses loses both of them.
            if (url.startsWith("(") && url.endsWith(")")) { // trims trailing ) and leading "("
                url = url.substring(1, url.length() - 1);
            }

            // A single-row match keeps the tap only inside the widened column range. For a match
            // spanning rows the wrapped columns are used: start 70 and end 95 give 68 and 17, so a
            // tap at column 50 is skipped while a tap at column 75 or 10 keeps the URL.
            if (df.format(firsLine).equals(df.format(lastLine))) {
                if (starIndex <= col && col <= endIndex) {
                    cacheResult.add(url);
                }
            } else {
                // TODO improve it for urls that occupy more than two lines
                if (starIndex > col && col > endIndex) {
                    continue;
                } else {
                    cacheResult.add(url);
                }
            }
        }
        return cacheResult;
    }

    /**
     * Forwards to the display only when both a session and its display exist.
     */
    public void discardBitmap(ViewTypeSize viewType) {
        if (mTerminalSession != null && mTerminalSession.getTerminalDisplay() != null)
            mTerminalSession.getTerminalDisplay().discardBitmap(viewType);
    }

    /**
     * Sends terminal symbols for keys with no plain character (backspace, Enter, function, Escape,
     * arrow, Home, End and paging keys) and records Ctrl or Alt presses. It returns false for
     * every other key, so commonHandleKey passes that key on to generateEvent.
     */
    private boolean hookKeys(KeyEvent event) {
        boolean result = true;
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                // Backspace sends either the BackSpace key symbol or Ctrl+H, as chosen in the
                // settings.
                if (mTerminalSettings.getBackSpaceKeySetting() == BackSpaceKeySetting.Delete) {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_BackSpace);
                } else {
                    mTerminalSession.acceptSymbol('H', true, false);
                }
                break;
            case KeyEvent.KEYCODE_ENTER:

                // Enter always sends CR (13), followed by LF (10) when the display is in line feed
                // mode.
                boolean bmod = getTerminalSession().getTerminalDisplay().isLineFeedMode();

                getTerminalSession().acceptSymbol((byte) 13);
                if (bmod) {
                    getTerminalSession().acceptSymbol((byte) 10);
                }

                break;
            case KeyEvent.KEYCODE_F1:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_F1);
                break;
            case KeyEvent.KEYCODE_F2:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_F2);
                break;
            case KeyEvent.KEYCODE_F3:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_F3);
                break;
            case KeyEvent.KEYCODE_F4:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_F4);
                break;
            case KeyEvent.KEYCODE_F5:
                // F5 to F10 have separate vt100 and xterm symbols, picked by the channel's
                // emulation name; F1 to F4 and F11 to F12 use one symbol each.
                if (mTerminalSession.getSessionChannel().getEmulationType().equals("vt100")) {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F5_VT100);
                } else {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F5_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F6:
                if (mTerminalSession.getSessionChannel().getEmulationType().equals("vt100")) {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F6_VT100);
                } else {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F6_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F7:
                if (mTerminalSession.getSessionChannel().getEmulationType().equals("vt100")) {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F7_VT100);
                } else {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F7_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F8:
                if (mTerminalSession.getSessionChannel().getEmulationType().equals("vt100")) {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F8_VT100);
                } else {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F8_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F9:
                if (mTerminalSession.getSessionChannel().getEmulationType().equals("vt100")) {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F9_VT100);
                } else {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F9_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F10:
                if (mTerminalSession.getSessionChannel().getEmulationType().equals("vt100")) {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F10_VT100);
                } else {
                    mTerminalSession.acceptSymbol(TerminalKeys.Key_F10_XTERM);
                }
                break;
            case KeyEvent.KEYCODE_F11:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_F11_XTERM);
                break;
            case KeyEvent.KEYCODE_F12:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_F12_XTERM);
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_Esc);
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                // Ctrl arms the modifier, and writeKey decides whether it is released after the
                // next batch. No listener notification is sent here, unlike setUseCtrl.
                mUseCtrl = true;
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                // The generic META_ALT_ON bit is masked out, and Alt is armed only if another meta
                // bit remains. A left Alt press usually also carries META_ALT_LEFT_ON, which
                // survives the mask.
                int keyModifier = event.getMetaState();
                int mask = KeyEvent.META_ALT_ON;
                keyModifier &= ~mask;
                if (keyModifier > 0) { // alt pressed
                    mUseAlt = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_LeftArrow);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_UpArrow);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_DownArrow);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_RightArrow);
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_Home);
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_End);
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_Page_Up);
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                mTerminalSession.acceptSymbol(TerminalKeys.Key_Page_Down);
                break;
            default:
                // Unhandled keys fall through to character conversion.
                return false;
        }
        return result;
    }

    /**
     * Always reports the key as consumed, even when generateEvent drops it after an exception.
     */
    private boolean handleKey(int keyCode, KeyEvent event) {
        boolean result = true;
        generateEvent(keyCode, event);
        return result;
    }

    /**
     * Handles only down and multiple actions, and only while a session is set; anything else is
     * left unconsumed. Any key first returns a scrolled-back display to the input area. Special
     * keys then go to hookKeys, and the remaining non-system keys go to character conversion, so
     * system keys such as volume stay unconsumed here.
     */
    private boolean commonHandleKey(int keyCode, KeyEvent event) {
        boolean result = false;


        if (!(event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE)) {
            return result;
        }

        if (!onlineMode()) {
            return false;
        }

        TerminalSession session = this.getTerminalSession();

        if (session == null) {
            return result;
        }

        TerminalDisplay terminalDisplay = session.getTerminalDisplay();
        if (!terminalDisplay.isNotScrolled()) {
            terminalDisplay.focusInput();
            this.postInvalidate();
        }

        if (hookKeys(event)) {
            result = true;
        } else {
            if (!event.isSystem()) {
                result = handleKey(keyCode, event);
            }
        }

        return result;
    }

    /**
     * Entry point for hardware and IME key events. In copy mode the selection manager is told of
     * the key first. Back is never consumed, so the host can handle it. For every other key
     * super.onKeyDown runs before the terminal handling, and the key counts as consumed if either
     * of them consumed it.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;

        if (isCopyMode()) {
            mTerminalSelectionManager.onKeyEvent();
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return result;// not handle Back key
        }
        boolean onSuper = super.onKeyDown(keyCode, event);
        if (commonHandleKey(keyCode, event) || onSuper) {
            result = true;
        }

        return result;
    }

    /**
     * Outside copy mode, touches feed the gesture detector. Inside it, the selection manager
     * receives the current settings and session before each event, and the view repaints. In every
     * branch the base View handler runs last, and its result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCopyMode()) {
            mGestureDetector.onTouchEvent(event);
        } else {
            if (!onlineMode()) {
                return super.onTouchEvent(event);
            }

            TerminalSession session = this.getTerminalSession();
            if (session != null) {
                mTerminalSelectionManager.setTerminalSettings(getTerminalSettings());
                mTerminalSelectionManager.setSession(getTerminalSession());
                mTerminalSelectionManager.onTouch(this, event);
            }
            this.postInvalidate();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Having a session set is what the class treats as online.
     */
    final boolean onlineMode() {
        return getTerminalSession() != null;
    }

    final TerminalSettings getTerminalSettings() {
        return mTerminalSettings;
    }

    /**
     * Applies new settings to the display if there is a session, then refits rows and columns,
     * whose count depends on the cell size.
     */
    public void setTerminalSettings(TerminalSettings terminalSettings) {
        mTerminalSettings = terminalSettings;
        if (mTerminalSession != null) {
            mTerminalSession.getTerminalDisplay().setTerminalSettings(mTerminalSettings);
        }
        fitTerminal();
    }

    public TerminalSession getTerminalSession() {
        return mTerminalSession;
    }

    /**
     * Wires the session's callbacks to this widget and passes it the settings, colour scheme and
     * stored attachment state. The argument must be non-null, because the last two statements
     * dereference it whatever onlineMode returned.
     */
    public void setTerminalSession(TerminalSession terminalSession) {
        Log.v("set Terminal Session", Boolean.toString(isViewAttached));
        mTerminalSession = terminalSession;
        if (onlineMode()) {
            getTerminalSession().setOnTerminalStateChangedListener(mOnTerminalStateChanged);
            getTerminalSession().getTerminalDisplay().setOnlineMode(isViewAttached);
        }
        mTerminalSession.getTerminalDisplay().setTerminalSettings(mTerminalSettings);
        mTerminalSession.getTerminalDisplay().setColorScheme(mColorScheme);
    }

    /**
     * Resize the session to the rows and columns that fit the visible frame.
     *
     * @return Result of the session resize, <code>false</code> if nothing was resized.
     */
    public boolean fitTerminal() {
        boolean result = false;
        // Clearing mInitialize makes later initCtrlAlt calls keep the modifier flags. A zero row
        // or column count, such as before the window has a frame, leaves the session alone.
        mInitialize = false;
        int rows = getRows();
        int columns = getColumns();
        if (rows != 0 && columns != 0) {
            init(mContext, getTerminalSettings());
            if (onlineMode()) {
                Rect rect = new Rect();
                // Resizes using the visible frame's width and height in pixels.
                getWindowVisibleDisplayFrame(rect);
                result = getTerminalSession().resize(rows, columns, rect.width(), rect.height());
            }
        }
        return result;
    }

    /**
     * Acts only on a real change: the display background is repainted in full redraw mode over the
     * view rect, then measureTerminal refits the rows, since getRows depends on the panel flag.
     */
    public void changeVisisbilityBottomPanel(boolean isBottomPanelShow) {
        if (this.isBottomPanelShow != isBottomPanelShow) {
            this.isBottomPanelShow = isBottomPanelShow;
            if (mTerminalSession != null && mTerminalSession.getTerminalDisplay() != null) {
                mTerminalSession.getTerminalDisplay().setFullRedrawMode(true);
                mTerminalSession.getTerminalDisplay().drawBackground(null, null, getViewRect());
                mTerminalSession.getTerminalDisplay().setFullRedrawMode(false);
                measureTerminal();
                postInvalidate();
            }
        }
    }

    /**
     * Calculate number of columns available for char.
     *
     * @return Number of columns available.
     */
    public int getColumns() {
        // The column count is the visible frame's right edge divided by the cell width, for
        // example 1080 / 12 = 90. A zero width is reported through CaughtExceptionSingleton and
        // logged, and 1 is returned instead of dividing by zero.
        int terminalWidth = 0;
        int charWidth = this.getTerminalSettings().getCharWidth();
        if (charWidth == 0) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtIssue("Char width", Integer.toString(charWidth));
            Log.e("Char width", Integer.toString(charWidth));
            terminalWidth = 1;
        } else {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            terminalWidth = rect.right / charWidth;
        }
        return terminalWidth;
    }

    /**
     * Calculate number of rows available for char.
     *
     * @return Number of rows available.
     */
    public int getRows() {
        // Rows fill the frame's bottom edge minus the bottom panel when it is shown. For example,
        // with bottom 1800, a 38 dp panel at density 3 (114 pixels) and cell height 40, the result
        // is (1800 - 114) / 40 = 42. A zero cell height reports an issue and returns 1, and a
        // negative result is raised to 0.
        int terminalHeight = 0;
        int charHeight = this.getTerminalSettings().getCharHeight();
        if (charHeight == 0) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtIssue("Char height", Integer.toString(charHeight));
            Log.e("Char height", Integer.toString(charHeight));
            terminalHeight = 1;
        } else {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);

            float statusBarHeight = isBottomPanelShow ? sBottomPanelHeight * mDensityScreen : 0;
            terminalHeight = (int) ((rect.bottom - statusBarHeight) / charHeight);


            if (terminalHeight < 0) {
                terminalHeight = 0;
            }
        }
        return terminalHeight;
    }

    /**
     * Visible window frame in screen pixels, the same frame used elsewhere for resizing the
     * session.
     */
    public Rect getViewFrame() {
        Rect rect = new Rect();
        this.getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    /**
     * Sets Ctrl and whether it stays latched after a character; the listener is notified only when
     * Ctrl is switched on.
     */
    public void setUseCtrl(boolean mUseCtrl, boolean mUseCtrlLongPress) {
        this.mUseCtrl = mUseCtrl;
        this.mUseCtrlLongPress = mUseCtrlLongPress;
        if (this.mUseCtrl) {
            makeOnSpecialKeyModeChanged(TerminalKeys.Key_Ctrl, this.mUseCtrl);
        }
    }

    /**
     * Same contract as setUseCtrl, applied to Alt.
     */
    public void setUseAlt(boolean mUseAlt, boolean mUseAltLongPress) {
        this.mUseAlt = mUseAlt;
        this.mUseAltLongPress = mUseAltLongPress;
        if (this.mUseAlt) {
            makeOnSpecialKeyModeChanged(TerminalKeys.Key_Alt, this.mUseAlt);
        }
    }

    /**
     * Scroll screen.
     *
     * @param pixels                 - number of pixels to scroll.
     * @param deltaY                 - <code>true</code> to scroll up.
     * @param scrollBarManagerScroll - <code>true</code> if the selection should follow the scroll in copy mode.
     */
    public void scroll(int pixels, boolean deltaY, boolean scrollBarManagerScroll) {
        TerminalSession terminalSession = this.getTerminalSession();
        if (terminalSession != null) {
            // In copy mode the selection follows the scroll only when asked; the selection
            // manager's own scroll callback passes false.
            if (isCopyMode() && scrollBarManagerScroll) {
                mTerminalSelectionManager.scrollByTerminalScroller(pixels, deltaY);
            }

            if (deltaY) {
                terminalSession.getTerminalDisplay().scrollToUp(pixels);
            } else {
                terminalSession.getTerminalDisplay().scrollToDown(pixels);
            }

            // Scrolling restores the scrollbar to full starting opacity, so dispatchDraw fades it
            // out again.
            mScrollAlphaBG = DEFAULT_SCROLLER_BG_ALPHA;
            mScrollAlphaScroller = DEFAULT_SCROLLER_ALPHA;
            this.postInvalidate();
        }
    }

    /**
     * Also forwards the listener to the selection manager, which was built in init before any
     * listener was set.
     */
    public void setOnTerminalStatusChangedListener(OnTerminalStatusChanged onTerminalStatusChanged) {
        mOnTerminalStatusChanged = onTerminalStatusChanged;
        if (mTerminalSelectionManager != null) {
            mTerminalSelectionManager.setOnTerminalStatusChangeListener(mOnTerminalStatusChanged);
        }
    }

    /**
     * Leaves copy mode before sending the whole string to the session; without a session the text
     * is dropped.
     */
    public void paste(String text) {
        setCopyMode(false);
        postInvalidate();
        TerminalSession session = getTerminalSession();
        if (session != null) {
            session.acceptString(text);
        }
    }

    /**
     * Starts copy mode with the long-pressed event as the selection's first touch. Just before
     * that touch the manager is given the current settings and session, as onTouchEvent does.
     */
    public void copy(MotionEvent e) {
        if (getTerminalSession() != null) {
            setCopyMode(true);
            mTerminalSelectionManager.setTerminalSettings(getTerminalSettings());
            mTerminalSelectionManager.setSession(getTerminalSession());
            mTerminalSelectionManager.onTouch(this, e);
            this.postInvalidate();
        }
    }

    /**
     * Used by the swipe callbacks. Like commonHandleKey, it returns a scrolled-back display to the
     * input area before sending the key.
     */
    public void acceptSymbol(TerminalKeys symbol) {
        TerminalSession session = getTerminalSession();
        if (session != null) {
            TerminalDisplay terminalDisplay = session.getTerminalDisplay();
            if (!terminalDisplay.isNotScrolled()) {
                terminalDisplay.focusInput();
                this.postInvalidate();
            }
            session.acceptSymbol(symbol);
        }
    }

    public void setCopyMode(boolean copyMode) {
        this.mIsCopyMode = copyMode;
    }

    private boolean isCopyMode() {
        return mIsCopyMode;
    }

    /**
     * Any scale of 1 or more grows the font by one step and anything smaller shrinks it, however
     * far the fingers moved. Nothing happens unless pinch is enabled.
     */
    @Override
    public void pinch(float scale) {
        int signum = scale >= 1 ? 1 : -1;
        if (mPinchIsEnabled) {
            changeSize(signum);
        }
    }

    /**
     * Changes the font by one density-scaled step; at density 2 a size of 28 becomes 30. The new
     * size must differ from the current one and lie between MIN_FONT_SIZE and MAX_FONT_SIZE times
     * density, for example 4 to 144 at density 2. At a density below 1 the step truncates to 0, so
     * the request is refused with a warning. On success the display canvas is rescaled and
     * repainted, and the channel gets the size back in density-independent units (30 / 2 = 15).
     */
    private void changeSize(int sign) {
        final TerminalSettings configuration = getTerminalSettings();
        int i = (int) (sign * mDensityScreen) + configuration.getFontSize();
        int fontSize = configuration.getFontSize();
        // The cell height is read before the change because replaceCanvas needs both the old and
        // the new height.
        int prevCellHeight = configuration.getCharHeight();
        if (i != fontSize && i <= MAX_FONT_SIZE * mDensityScreen
                && i >= MIN_FONT_SIZE * mDensityScreen) {
            configuration.setFontSize(i);

            this.setTerminalSettings(configuration);
            this.fitTerminal();

            if (mTerminalSession != null) {
                mTerminalSession.getTerminalDisplay().replaceCanvas(prevCellHeight,
                        this.getTerminalSettings().getCharHeight());

                mTerminalSession.getTerminalDisplay().setFullRedrawMode(true);
                mTerminalSession.getTerminalDisplay().drawBackground(null, new Integer[]{}, getViewRect());
                mTerminalSession.getTerminalDisplay().setFullRedrawMode(false);
            }

            this.postInvalidate();
            if (mTerminalSession != null) {
                mTerminalSession.getSessionChannel().setFontSize((int) (i / mDensityScreen));
            }
        } else {
            Log.w("SShActivity", "onFontSizeChange()... Incorrect value of size");
        }
    }

    public void incrementFontSize() {
        changeSize(1);
    }

    public void decrementFontSize() {
        changeSize(-1);
    }

    /**
     * Swipe callbacks from the detector map directions to keys: an upward swipe sends Up, a
     * rightward swipe sends Right, and so on, each through acceptSymbol.
     */
    @Override
    public void bottom2top() {
        acceptSymbol(TerminalKeys.Key_UpArrow);
    }

    @Override
    public void left2right() {
        acceptSymbol(TerminalKeys.Key_RightArrow);
    }

    @Override
    public void right2left() {
        acceptSymbol(TerminalKeys.Key_LeftArrow);
    }

    @Override
    public void top2bottom() {
        acceptSymbol(TerminalKeys.Key_DownArrow);
    }

    @Override
    public void pageDown() {
        acceptSymbol(TerminalKeys.Key_Page_Down);
    }

    @Override
    public void pageUp() {
        acceptSymbol(TerminalKeys.Key_Page_Up);
    }

    @Override
    public void end() {
        acceptSymbol(TerminalKeys.Key_End);
    }

    @Override
    public void home() {
        acceptSymbol(TerminalKeys.Key_Home);
    }

    /**
     * Passed straight to the swipe detector, which init always creates.
     */
    public void setSwipeDetectorTimerTick(int tick) {
        mSwipeDetector.setTimerTick(tick);
    }

    /**
     * Scroll callback from the swipe detector. A positive amount scrolls up by that many pixels,
     * and zero or negative amounts go to scrollToDown unchanged, sign included.
     */
    @Override
    public void scroll(int amount, boolean isTermscroll) {
        this.scroll(amount, amount > 0, isTermscroll);
    }

    /**
     * Stored even without a session, so that setTerminalSession can apply it later.
     */
    public void setAttachedView(boolean isAttachedView) {
        if (this.onlineMode()) {
            this.getTerminalSession().getTerminalDisplay().setOnlineMode(isAttachedView);
        }
        this.isViewAttached = isAttachedView;
    }

    public void setDensityScreen(float densityScreen) {
        this.mDensityScreen = densityScreen;
    }

    /**
     * A null name keeps the current scheme. Otherwise the scheme is looked up and pushed to any
     * session display; the selection manager is not updated here.
     */
    public void setColorScheme(String colorSchemeName) {
        if (colorSchemeName != null) {
            mColorSchemeName = colorSchemeName;
            mColorScheme = TerminalColorSchemes.getColorScheme(mColorSchemeName);
            if (mTerminalSession != null) {
                mTerminalSession.getTerminalDisplay().setColorScheme(mColorScheme);
            }
        }
    }

    /**
     * Configures the swipe detector for the mode. Preview turns swipes off, shows the scrollbar
     * and restarts its fade; edit turns swipes on; copy and paste turn both off. The stored mode
     * also gates scrollbar drawing in dispatchDraw.
     */
    public void setMode(TerminalMode mode) {
        mTerminalMode = mode;
        switch (mode) {
            case PREVIEW_MODE:
                mSwipeDetector.setEnabled(false);
                mSwipeDetector.setScrollbarActive(true);
                mScrollAlphaBG = DEFAULT_SCROLLER_BG_ALPHA;
                mScrollAlphaScroller = DEFAULT_SCROLLER_ALPHA;
                break;
            case EDIT_MODE:
                mSwipeDetector.setEnabled(true);
                mSwipeDetector.setScrollbarActive(false);
                break;
            case COPY_MODE:
            case PASTE_MODE:
                mSwipeDetector.setEnabled(false);
                mSwipeDetector.setScrollbarActive(false);
                break;


        }
    }

    /**
     * Defaults to EDIT_MODE on first read without calling setMode, so the swipe detector is not
     * reconfigured.
     */
    public TerminalMode getMode() {
        if (mTerminalMode == null) {
            mTerminalMode = TerminalMode.EDIT_MODE;
        }
        return mTerminalMode;
    }

    public TerminalSelectionManager getTerminalSelectionManager() {
        return mTerminalSelectionManager;
    }

    /**
     * Draws the fading scrollbar in preview mode only. The track height is the frame bottom minus
     * 5, minus the panel. With a track of 1000, 40 rows, startScreenY 160 and a screen offset of
     * 80, the thumb starts at 400 and is 200 tall. While the fade runs, another redraw is queued
     * every 50 ms.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mTerminalSession != null) {
            if (mTerminalMode == TerminalMode.PREVIEW_MODE) {
                TerminalDisplay terminalDisplay = mTerminalSession.getTerminalDisplay();
                float rowsCount = terminalDisplay.getRowsCount();
                float totalRows = rowsCount + terminalDisplay.getStartScreenY();
                float showScreenOffset = terminalDisplay.getShowScreenOffset();

                float maxHeight = 5;
                float maxWidth = 5;
                Rect rect = new Rect();
                this.getWindowVisibleDisplayFrame(rect);
                maxHeight = rect.bottom - maxWidth;

                float statusBarHeight = isBottomPanelShow ? sBottomPanelHeight * mDensityScreen : 0;
                maxHeight -= statusBarHeight;

                float scrollBarTop = (maxHeight * showScreenOffset) / totalRows;
                float scrollbarHeight = (maxHeight * rowsCount) / totalRows;

                // Both branches draw the same bars; the only difference is that a finished fade
                // queues no further frame.
                if (increaseAlpha()) {
                    drawScrollBG(canvas, maxWidth, maxHeight);
                    drawScroller(canvas, maxWidth, scrollBarTop, scrollbarHeight);
                } else {
                    drawScrollBG(canvas, maxWidth, maxHeight);
                    drawScroller(canvas, maxWidth, scrollBarTop, scrollbarHeight);
                    postInvalidateDelayed(50);
                }
            }
        }
    }

    /**
     * Must run after drawScrollBG, which translates the canvas to the scrollbar's column, so these
     * coordinates are relative to that origin.
     */
    private void drawScroller(Canvas canvas, float maxWidth, float scrollBarTop, float scrollbarHeight) {
        int color = Color.argb(mScrollAlphaScroller, Color.red(mScrollerColor), Color.green(mScrollerColor), Color.blue(mScrollerColor));
        mPaintScroller.setColor(color);
        canvas.drawRect(0, scrollBarTop, maxWidth, scrollBarTop + scrollbarHeight - mScrolMargin, mPaintScroller);
    }

    private void drawScrollBG(Canvas canvas, float maxWidth, float maxHeight) {
        int color = Color.argb(mScrollAlphaBG, Color.red(mScrollerColor), Color.green(mScrollerColor), Color.blue(mScrollerColor));
        mPaintScrollBackground.setColor(color);

        // Moves the origin left of the right edge by the bar width plus margin, and down by the
        // margin. The translation stays on the canvas for drawScroller.
        canvas.translate(getWidth() - maxWidth - mScrolMargin, mScrolMargin);
        canvas.drawRect(0, 0, maxWidth, maxHeight - mScrolMargin, mPaintScrollBackground);
    }

    /**
     * Lowers the two alphas once per frame and returns true once both are zero. The defaults
     * divide evenly by their steps (51 by 1 and 153 by 3), so both reach exactly 0 after 51
     * frames, roughly 2.5 seconds of 50 ms redraws.
     */
    private boolean increaseAlpha() {

        if (mScrollAlphaBG > 0) {
            mScrollAlphaBG -= mAlphaStep;
        } else {
            mScrollAlphaBG = 0;
        }

        if (mScrollAlphaScroller > 0) {
            mScrollAlphaScroller -= mAlphaSpeed * mAlphaStep;
        } else {
            mScrollAlphaScroller = 0;
        }
        return mScrollAlphaScroller == 0 && mScrollAlphaBG == 0;
    }

    /**
     * Value in density-independent pixels; it takes effect on the next getRows call or redraw.
     */
    public void setBottomPanelHeight(float bottomPanelHeight) {
        this.sBottomPanelHeight = bottomPanelHeight;
    }
}
