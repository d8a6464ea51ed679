package com.valmenex.terminal;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Callbacks from the terminal view to its host about bell, keys, resize and copy/paste events.
 */
public interface OnTerminalStatusChanged {

    /**
     * called event if current terminal session bell action
     */
    public void onBell();

    /**
     * called event if user press special key
     * @param key user press key
     * @param flag flag - is enable terminal key
     */
    public void onSpecialKeyModeChanged(TerminalKeys key, boolean flag);

    /**
     * Passes the URLs found and the touch event that triggered the detection.
     */
    public void onUrlsDetected(ArrayList<String> urls, MotionEvent e);
    /**
     * called event if current terminal session out of memory errors
     */
    public void onOutOfMemoryError();
    /**
     * called event if current terminal session unchanged size
     * @param width true terminal width
     * @param height true terminal height
     */
    public void onInternalResizeFailed(int width, int height, int bufWidth, int bufHeight);
	
	/**
	 * Called then software keyboard shows or hides
	 * @param isVisible if software keyboard visible shows true
	 */
	public void onSoftwareKeyboardAction(boolean isVisible);

	/**
	 * Called then terminal view detect tapUp action
	 */
	public void onTapUp();

	/**
	 * Called then selection starts
	 */
	public void onCopyStarted();

	/**
	 * Called then paste starts
	 */
	public void onPasteStarted();

	/**
	 * Called then copy/paste mode finished
	 */
	public void onCopyPasteModeFinished();

}
