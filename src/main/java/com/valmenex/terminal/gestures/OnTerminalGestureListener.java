package com.valmenex.terminal.gestures;

import android.view.MotionEvent;

/**
 * Receives tap and long-press events produced by TerminalGesture.
 */
public interface OnTerminalGestureListener {
	/**
	 * Double tap event was produced
	 */
	public void onDoubleClick();
	
	/**
	 * Single tap event was produced
	 * @param event
	 */
	public void onClick(MotionEvent event);
	
	/**
	 * Long press event was produced
	 * @param event
	 */
	public void onLongPress(MotionEvent event);
}
