package com.valmenex.terminal.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 
 * Terminal gesture determinator helper class
 *
 */
public class TerminalGesture implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
	/**
	 * User callback
	 */
	private OnTerminalGestureListener mOnTerminalGesture;
	
	/**
	 * Generate double click event
	 */
	private void generateDoubleClick() {
		if (mOnTerminalGesture != null) {
			mOnTerminalGesture.onDoubleClick();
		}
	}
	
	/**
	 * Generate single click for user callback if it not null
	 */
	private void generateSingleClick(final MotionEvent event) {
		if (mOnTerminalGesture != null) {
			mOnTerminalGesture.onClick(event);
		}
	}

	/**
	 * Generate long press event for user callback if it not null
	 * @param event
	 */
	private void generateLongPress(final MotionEvent event) {
		if (mOnTerminalGesture != null) {
			mOnTerminalGesture.onLongPress(event);
		}
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		// Consuming the double-tap event stream keeps its parts from reaching other handlers.
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Single clicks fire only once the detector rules out a double tap.
		generateSingleClick(e);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		generateDoubleClick();
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false from onDown leaves the rest of the gesture to other listeners.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Fling and scroll are consumed without any callback.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		generateLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Set user callback
	 * @param onTerminalGesture
	 */
	public void setOnGesture(OnTerminalGestureListener onTerminalGesture) {
		mOnTerminalGesture = onTerminalGesture;
	}
}
