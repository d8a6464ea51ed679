/*
 * Holds a terminal's display and input settings and caches pixel metrics for the current font,
 * both at its set size and at double that size. Changing the font or the font size calls
 * recalculateFontMetrics, which refills every cached width, height, top and bottom from a newly
 * built Paint. The getters only return those cached values. Colors, cursor character and blink
 * rates are plain stored values that play no part in the metrics.
 */
package com.valmenex.terminal.settings;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Application terminal settings 
 *
 */
public class TerminalSettings {

	/**
	 * Default cursor glyph, used by the no-argument constructor.
	 */
	public static final char DEFAULT_CURSOR = '\u2588';
	public static final int DEFAULT_FONT_SIZE = 10;
	/**
	 * Default blink rates; the rapid value is the smaller of the two.
	 */
	public static final int DEFAULT_BLINK_RATE_RAPID = 100;
	public static final int DEFAULT_BLINK_RATE_SLOW = 200;
	
	/**
	 * Sample string measured to get the pixel width of a tab.
	 */
	private static final String TAB_CHAR = "\t";
	/**
	 * Sample glyph measured for the cell width; with a monospace font one glyph's width stands for
	 * all of them.
	 */
	private static final String DEFAULT_CHAR = "X";
	private Typeface mFont;
	private int mFontSize;
	private int mTerminalBackColor;
	private int mTerminalForeColor;
	private int mTerminalSelectionColor;
	private int mTerminalCursorColor;	
	private int mTabHeight;
	private int mTabWidth;
	private char mCursorChar;
	private int mCharWidth;
	private int mCharHeight;	
	private int mDoubleCharWidth;
	private int mDoubleCharHeight;
	private int mTabDoubleWidth;
	private int mTabDoubleHeight;
	private int mCharTop;
	private int mCharBottom;
	private int mDoubleCharTop;
	private int mDoubleCharBottom;
	/**
	 * Always twice mFontSize, because setFontSize is the only place that writes it.
	 */
	private int mFontDoubleSize;
	private int mBlinkRateRapid;
	private int mBlinkRateSlow;
	/**
	 * init never sets this field, so the getter returns null until setBackSpaceKeySetting is
	 * called.
	 */
	private BackSpaceKeySetting mBackSpaceKeySetting;
	
	public enum BackSpaceKeySetting {
		Delete,
		CtrlH
	}
	
	public TerminalSettings() {
		init(DEFAULT_FONT_SIZE, DEFAULT_CURSOR);
	}
	
	public TerminalSettings(int fontSize, char cursor) {
		init(fontSize, cursor);
	}
	
	/**
	 * setFont runs before setFontSize, while the sizes are still 0, so its metrics are for size 0;
	 * setFontSize then recomputes them at the real size.
	 */
	private void init(int fontSize, char cursor) {
		setFont(Typeface.MONOSPACE);		
		setFontSize(fontSize);		
		setCursorChar(cursor);
		setTerminalBackColor(Color.BLACK);
		setTerminalForeColor(Color.WHITE);
		setTerminalCursorColor(Color.GREEN);
		setTerminalSelectionColor(Color.YELLOW);
		setBlinkRateRapid(DEFAULT_BLINK_RATE_RAPID);
		setBlinkRateSlow(DEFAULT_BLINK_RATE_SLOW);
	}
	
	/**
	 * Returns a new Paint on every call; the height, top and bottom helpers build their own Paint
	 * the same way.
	 */
	private Paint getPaintHelper(Typeface typeface, int fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setTypeface(typeface);
		
		return paint;
	}
	
	/**
	 * getTextWidths writes one width per character of text. Only the first is used, truncated
	 * toward zero, so a width of 6.7 becomes 6.
	 */
	private int getCharWidth(Typeface typeface, int fontSize, String text) {	
		Paint paint = getPaintHelper(typeface, fontSize);
		float[] width = new float[text.length()];
		paint.getTextWidths(text, width);
		
		return (int)width[0];	
	}
	
	/**
	 * The font's top is a negative offset above the baseline, so subtracting it adds its size: for
	 * top -12 and bottom 3 the height is 15.
	 */
	private int getCharHeight(Typeface typeface, int fontSize) {		
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setTypeface(typeface);
		
		return paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;				
	}
	
	/**
	 * Negative value: the distance from the baseline up to the highest point of the font.
	 */
	private int getCharTop(Typeface typeface, int fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setTypeface(typeface);
		
		return paint.getFontMetricsInt().top;
	}
	
	private int getCharBottom(Typeface typeface, int fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		paint.setTypeface(typeface);
		
		return paint.getFontMetricsInt().bottom;
	}
	
	/**
	 * Twelve metrics, six for each size. Each helper call builds its own Paint. Tab height uses
	 * the same measurement as the character height, so the two are always equal.
	 */
	private void recalculateFontMetrics() {
		mCharWidth = getCharWidth(mFont, mFontSize, DEFAULT_CHAR);
		mCharHeight = getCharHeight(mFont, mFontSize);
		mTabHeight = getCharHeight(mFont, mFontSize);
		mTabWidth = getCharWidth(mFont, mFontSize, TAB_CHAR);
		mDoubleCharWidth = getCharWidth(mFont, mFontDoubleSize, DEFAULT_CHAR);
		mDoubleCharHeight = getCharHeight(mFont, mFontDoubleSize);
		mTabDoubleHeight = getCharHeight(mFont, mFontDoubleSize);
		mTabDoubleWidth = getCharWidth(mFont, mFontDoubleSize, TAB_CHAR);
		mCharTop = getCharTop(mFont, mFontSize);
		mCharBottom = getCharBottom(mFont, mFontSize);
		mDoubleCharTop = getCharTop(mFont, mFontDoubleSize);
		mDoubleCharBottom = getCharBottom(mFont, mFontDoubleSize);
	}
	
	public Typeface getFont() {
		return mFont;
	}

	/**
	 * Metrics are recomputed at the current size and double size.
	 */
	public void setFont(Typeface font) {
		this.mFont = font;
		recalculateFontMetrics();
	}
	
	public int getFontSize() {
		return mFontSize;
	}
	
	public void setFontSize(int fontSize) {
		this.mFontSize = fontSize;
		// For example, a size of 10 gives a double size of 20; the double metrics below are
		// measured at that size.
		this.mFontDoubleSize = 2 * fontSize;
		recalculateFontMetrics();
	}	
	
	public char getCursorChar() {
		return mCursorChar;
	}

	/**
	 * Changing the cursor character does not trigger a metric recalculation.
	 */
	public void setCursorChar(char cursorChar) {
		this.mCursorChar = cursorChar;
	}

	public int getCharHeight() {
		return mCharHeight;
	}
	
	public int getCharWidth() {
		return mCharWidth;
	}
	
	public int getTabWidth() {
		return mTabWidth;
	}
	
	public int getTabHeight() {
		return mTabHeight;
	}
	
	public int getTerminalBackColor() {
		return mTerminalBackColor;
	}

	public void setTerminalBackColor(int backColor) {
		this.mTerminalBackColor = backColor;
	}

	public int getTerminalForeColor() {
		return mTerminalForeColor;
	}

	public void setTerminalForeColor(int foreColor) {
		this.mTerminalForeColor = foreColor;
	}
	
	public int getTerminalCursorColor() {
		return mTerminalCursorColor;
	}

	public void setTerminalCursorColor(int cursorColor) {
		this.mTerminalCursorColor = cursorColor;
	}	
	
	public int getTerminalSelectionColor() {
		return mTerminalSelectionColor;
	}

	public void setTerminalSelectionColor(int selectionColor) {
		this.mTerminalSelectionColor = selectionColor;
	}
	
	@Override
	public String toString() {
		// The font part is whatever the Typeface's toString returns.
		return String.format("Terminal Settings\r\nFont name: %s\r\nFont size: %d\r\n", mFont, mFontSize);
	}

	public int getDoubleCharHeight() {
		return mDoubleCharHeight;
	}

	public int getDoubleCharWidth() {
		return mDoubleCharWidth;
	}

	public int getTabDoubleWidth() {
		return mTabDoubleWidth;
	}

	public int getTabDoubleHeight() {
		return mTabDoubleHeight;
	}
	
	public int getCharTop() {
		return mCharTop;
	}
	
	public int getCharBottom() {
		return mCharBottom;
	}
	
	public int getDoubleCharTop() {
		return mDoubleCharTop;
	}
	
	public int getDoubleCharBottom() {
		return mDoubleCharBottom;
	}
		
	/**
	 * Sets the rate of rapid text blinking.
	 **/
	public void setBlinkRateRapid(int blinkRateRapid) {
		this.mBlinkRateRapid = blinkRateRapid;
	}
	
	/**
	 * Retrieves the rate of rapid text blinking.
	 **/
	public int getBlinkRateRapid() {
		return mBlinkRateRapid;
	}
	
	/**
	 * Sets the rate of slow text blinking.
	 */
	public void setBlinkRateSlow(int blinkRateSlow) {
		this.mBlinkRateSlow = blinkRateSlow;		
	}
	
	/**
	 * Retrieves the rate of slow text blinking.
	 */
	public int getBlinkRateSlow() {
		return mBlinkRateSlow;
	}
	
	
	/**
	 * Sets the desired key code for BackSpace key
	 */
	public void setBackSpaceKeySetting(BackSpaceKeySetting backSpaceKeySetting) {
		this.mBackSpaceKeySetting = backSpaceKeySetting;
	}
	
	/**
	 * Retrieves the key code for BackSpace key 
	 */
	public BackSpaceKeySetting getBackSpaceKeySetting() {
		return mBackSpaceKeySetting;
	}
	
}
