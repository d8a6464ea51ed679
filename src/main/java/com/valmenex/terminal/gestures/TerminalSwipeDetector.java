/*
 * Turns raw touch events on a terminal view into swipe, paging, home/end, pinch and scroll calls
 * on an OnSwipeListener. When enabled, onTouch tracks one-finger swipes, two-finger swipes and
 * pinch zoom. A one-finger swipe is reported once when it crosses the distance threshold, then
 * repeated by a CountDownTimer that each press starts and release cancels. When disabled but the
 * scroll bar is active, listenerForScrollBar keeps pinch handling and hands other events to a
 * GestureDetector. That detector's scrolls and flings become row-based scroll calls, a fling being
 * played out by a Scroller polled from a Handler. Flags shared across events carry each press's
 * state from down to up.
 */
package com.valmenex.terminal.gestures;

import android.content.Context;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class TerminalSwipeDetector implements View.OnTouchListener{
	/* Enable control swipe
	 */
    private boolean mEnabled;
    /**
     * Minimal distance for swiping
     */
    private static final int 
    sMinDistance = 75;
    
    /**
     * Total duration of the swipe repeat timer in millsec
     */
    private static final long
    sMaxCountDownTime = 1000000;
    
    /**
     * Default timer tick for timer
     */
    private static final long
    sTimerTick = 500;
    
    /**
     * Count fingers for track
     */
    private static final int 
    sTwoFingers = 2;
    
    /**
     * Tick periods in milliseconds for cursor speeds 0 to 4, chosen by setTimerTick; a held swipe
     * repeats from every 2 s down to every 65 ms.
     */
    private static final long[]
    sCursorSpeedTimeArray = {2000, 1000, 500, 200, 65}; 
    
    /**
     * Coordinate for first finger touch down
     */
    private PointF
    mDownFirstFinger = new PointF();
    
    /**
     * Coordinate for second finger touch down
     */
    private PointF 
    mDownSecondFinger = new PointF();
    
    /**
     * Coordinate for first finger touch move
     */
    private PointF
    mMoveFirstFinger = new PointF();
    
    /**
     * Coordinate for second finger touch move
     */
    private PointF
    mMoveSecondFinger = new PointF();
    
    /* Coordinate for press on terminal
	 */
    private float
    mDownX;
    
    /**
     * Coordinate for press on terminal
     */
    private float
    mDownY;
    
    /**
     * Coordinate when moving
     */
    private float
    mMoveX;
    /**
     * Coordinate when moving
     */
    private float
    mMoveY;
    
    /**
     * Was swipe
     */
    private boolean mIsSwipe;
    
    /**
     * Two finger who swipe
     */
    private boolean mIsTwoFingerSwipe;
    
    /**
     * Click already performed during the current press
     */
    private boolean mIsClickPerformed;
    
    /**
     * Read only while swipe control is disabled, to decide whether listenerForScrollBar handles
     * the event.
     */
    private boolean mIsScBarActive;
	/**
	 * True until the first swipe of a press fires; the crossing move calls the listener directly,
	 * and later repeats come only from the timer.
	 */
	private boolean mIsFirtsSwipe;
	
	/**
	 * Gates the timer's ticks: every press starts the timer, but ticks do nothing until a move has
	 * passed the swipe distance.
	 */
	boolean mIsSwipeByTimer;
    /**
     * Later moves in the same press may change this, and the timer repeats whichever direction is
     * current.
     */
    DirectionOfSwipe mDirectionSwipe;

    /* Timer tick in millsec
     */
    private long mTimerTick;
    
    /* Flag to show long press
     */
    boolean mIsLongPress;
    
    /**
	 * Max finger movement still treated as long press
	 */
	private static final int
	sLongPressTimeDetect = 10;

    
    /**
     * onFling starts the animation from (startX, startY), which stay (0, 0), and mFlingRunnable
     * polls its Y through mScrollingHandler every mDelayScroller ms.
     */
    Scroller mScroller;
    Handler mScrollingHandler = new Handler();
    
    int
    mDelayScroller = 10;
    
    private Context 
    mContext;
    private GestureDetector
    mDetector;

    int 
    mFlingOffset;
    /**
     * Timer repeating the swipe while the finger is held
     */
	private CountDownTimer mSwipeTimer;
	OnSwipeListener mOnSwipeListener;

	/**
	 * Scroller Y already turned into scrolled rows; mFlingRunnable subtracts it to get the next
	 * delta, and onFling resets it to 0.
	 */
	int currentY = 0;
	int startX = 0;
	int startY = 0;
	/**
	 * Finger spacing times density at the second finger's down; the pinch scale divides the
	 * current spacing by it.
	 */
	private float mPinchDistance = 1;
	private float mDensityScreen;
    
    // calculate distance between two fingers 
    private float spacing(MotionEvent event) {
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
       return FloatMath.sqrt(x * x + y * y);
    }

	private static final String 
	sLogTag = "TerminalSwipeDetector";
	private float mCharHeight;

    private Mode eMode;
	public TerminalSwipeDetector(OnSwipeListener onSwipeListener, Context context,
		 float densityScreen, int charHeight) {
		mOnSwipeListener = onSwipeListener;
		mDensityScreen = densityScreen;
		mCharHeight = charHeight;
		this.mContext = context;
		init();
    }
	
	private void init() {
		mTimerTick = sTimerTick;
		mIsFirtsSwipe = true;
		mIsSwipeByTimer = false;
		mIsLongPress = true;
		setEnabled(true);
		mScroller = new Scroller(mContext);
	}
    
    final void stopScrolling()
    {
        // Removing the pending post ends a fling, since the runnable only continues by reposting
        // itself.
        mScrollingHandler.removeCallbacks(mFlingRunnable);
    }
    
    Runnable mFlingRunnable = new Runnable() {
  	  public void run () {
  	     	// computeScrollOffset returns false once the fling is over; nothing is reposted then
  	     	// and the loop ends.
  	     	if (mScroller.computeScrollOffset())
  	    	{
  	    		int diff = transformDistance(mScroller.getCurrY() - currentY);
  	    		// Less than a row is not consumed: currentY stays put, so small steps add up until
  	    		// a whole row is reached.
  	    		if(diff == 0) {
  	    			mScrollingHandler.postDelayed(this, mDelayScroller);
  	    		}
	  	    	else {
	  	    		// The scroller moves with the fling velocity, while onScroll's distanceY runs
	  	    		// opposite to the finger, so negating here makes both scroll the same way.
	  	    		mOnSwipeListener.scroll(-diff, true);
	  	    		currentY = mScroller.getCurrY();
	  	    		mScrollingHandler.postDelayed(this, mDelayScroller);
	  	    	}
  	     	}
  	     	
  	    }
  	};

  	    
    /**
     * Divides the pixel distance by twice the character height. Magnitudes between 0.2 and 1
     * become plus or minus 1 so slow motion still moves a row, and others are rounded. With
     * mCharHeight 20: 6 gives 0.15, so 0; 10 gives 0.25, so 1; 70 gives 1.75, so 2.
     */
    final int 
    transformDistance(float input)
    {
    	float ret = ((float)input);
    	ret = (ret / mCharHeight)/2;
    	ret = (0.2f < Math.abs(ret) && Math.abs(ret) < 1)? (float) (Math.signum(ret) * 1) : Math.round(ret);
    	return (int)ret;
    }
    
    /* Is long press
     */
    public boolean isLongPress(){
    	return mIsLongPress;
    }
    
    /* Get cursor speed
     */
    public long getTimerTick(){
    	return mTimerTick;
    }
    
    /* Set cursor speed
     */
    public void setTimerTick(int cursorSpeed){
    	// Out-of-range speeds fall back to the 500 ms default. The timer reads mTimerTick when a
    	// press starts, so a change applies from the next press.
    	if(cursorSpeed >= 0 && cursorSpeed <= 4 ){
    		mTimerTick = sCursorSpeedTimeArray[cursorSpeed];
    	} else {
    		mTimerTick = sTimerTick;
    	}
    }
    
    /* Enable control swipe
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        // Disabling mid-press stops the repeat timer and resets swipe state so the current swipe
        // does not keep repeating.
        if(!enabled && mSwipeTimer != null){
            mSwipeTimer.cancel();
            mSwipeTimer = null;
            mIsFirtsSwipe = true;
            mIsSwipeByTimer = false;
        }
    }

    public void setScrollbarActive(boolean enabled) {
        mIsScBarActive = enabled;
    }
    
    /* Enable control swipe
     */
    public boolean isEnabled() {
        return mEnabled;
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event to the view.
		if(!isEnabled()) {
            if (mIsScBarActive) {
                return listenerForScrollBar(event);
            } else {
                return false;
            }
        }
		
		switch (event.getAction() & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Release or cancel ends the press: the repeat timer stops and swipe state is reset
			// for the next press.
			mIsLongPress = false;
			
			if(mSwipeTimer != null){
				mSwipeTimer.cancel();
				mSwipeTimer = null;
			}
		    mIsFirtsSwipe = true;
			mIsSwipeByTimer = false;
			
			if(mIsTwoFingerSwipe){
				mIsTwoFingerSwipe = false;
				break;
			}
			
			// A press that never swiped returns false so the view handles the release itself.
			if(!mIsSwipe)
			{
				return false;
	        }
			
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger's arrival starts two-finger tracking, stopping the repeat
			// timer and recording both start points for the move deltas.
			if(event.getPointerCount() == sTwoFingers){
				if(mSwipeTimer != null){
					mSwipeTimer.cancel();
					mSwipeTimer = null;
				}

				mDownFirstFinger.x = event.getX(0);
		        mDownFirstFinger.y = event.getY(0);
		        
		        mDownSecondFinger.x = event.getX(1);
		        mDownSecondFinger.y = event.getY(1);
		        
		        mIsTwoFingerSwipe = true;
		        mIsLongPress = false;

			}
			
			try {
				mPinchDistance = spacing(event) * mDensityScreen;
			} catch (Exception e) {
				e.printStackTrace();
			}	        
			 
		    Log.d("SShActivity", "onTouch()...oldDist=" + mPinchDistance);
		    // Above 30 (spacing times density) the gesture enters zoom mode, and two-finger moves
		    // then check the pinch scale.
		    if (mPinchDistance > 30f) {
		    	eMode = Mode.ZOOM;
		    	Log.d("SShActivity", "onTouch()...mode=ZOOM");
		    }			
			break;
			
		case MotionEvent.ACTION_DOWN:
			mIsLongPress = true;
			mIsClickPerformed = false;
			mDownX = event.getX();
	        mDownY = event.getY();
	        
	        if(mSwipeTimer != null){
	        	mSwipeTimer.cancel();
	        }
	        
	        // The timer lasts 1,000,000 ms and ticks every mTimerTick ms. Once a move sets
	        // mIsSwipeByTimer, each tick repeats the callback for mDirectionSwipe until release
	        // cancels the timer.
	        mSwipeTimer = new CountDownTimer(sMaxCountDownTime, mTimerTick) {
	    		@Override
	    		public void onTick(long millisUntilFinished) {
	    			if(mIsSwipeByTimer) {
	    				if(mDirectionSwipe == DirectionOfSwipe.BottomToTop) {
	    					mOnSwipeListener.bottom2top();
	    				}
	    				
	    				if(mDirectionSwipe == DirectionOfSwipe.TopToBottom) {
	    					mOnSwipeListener.top2bottom();
	    				}
	    				
	    				if(mDirectionSwipe == DirectionOfSwipe.LeftToRight){
	    					mOnSwipeListener.left2right();
	    				}
	    				
	    				if(mDirectionSwipe == DirectionOfSwipe.RightToLeft){
	    					mOnSwipeListener.right2left();
	    				}
	    			}
	    		}
	    		public void onFinish() {}
	    	 }.start();
        	
	    	mIsSwipe= false;
	        
	        // Returning false lets the view still receive the down event.
	        return false;
	        
		case MotionEvent.ACTION_POINTER_UP:
	        // mIsTwoFingerSwipe stays set until the last finger lifts, so single-finger swipes
	        // stay off meanwhile.
	        eMode = Mode.NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if(event.getPointerCount() == sTwoFingers){
				mMoveFirstFinger.x = event.getX(0);
				mMoveFirstFinger.y = event.getY(0);
		        
		        mMoveSecondFinger.x = event.getX(1);
		        mMoveSecondFinger.y = event.getY(1);
		        
		        float deltaFirstY = mDownFirstFinger.y - mMoveFirstFinger.y;
	        	float deltaSecondY = mDownSecondFinger.y - mMoveSecondFinger.y;
	        	
	        	float deltaFirstX = mDownFirstFinger.x - mMoveFirstFinger.x;
	        	float deltaSecondX = mDownSecondFinger.x - mMoveSecondFinger.x;

	        	// Both fingers must move more than 75 px times density on one axis in the same
	        	// direction, and vertical is checked first. Positive deltas mean upward or
	        	// leftward movement: up gives pageDown, down pageUp, left end and right home.
	        	// Start points then move to the current ones, so each further such distance fires
	        	// again.
	        	if (Math.abs(deltaFirstY) > mDensityScreen * sMinDistance && Math.abs(deltaSecondY) > mDensityScreen * sMinDistance) {
			        if (deltaFirstY > 0 && deltaSecondY > 0) {
			        	mOnSwipeListener.pageDown();
			        	mDownFirstFinger.set(mMoveFirstFinger);
			        	mDownSecondFinger.set(mMoveSecondFinger);
			        	break;
			        }
			        else if (deltaFirstY < 0 && deltaSecondY < 0) {
			        	mOnSwipeListener.pageUp();
			        	mDownFirstFinger.set(mMoveFirstFinger);
			        	mDownSecondFinger.set(mMoveSecondFinger);
			        	break;
			        }
		   	    } else if(Math.abs(deltaFirstX) > mDensityScreen * sMinDistance && Math.abs(deltaSecondX) > mDensityScreen * sMinDistance) {
		   	    	if(deltaFirstX > 0 && deltaSecondX > 0) {
		   	    		mOnSwipeListener.end();
			        	mDownFirstFinger.set(mMoveFirstFinger);
			        	mDownSecondFinger.set(mMoveSecondFinger);
			        	break;
		   	    	} else if(deltaFirstX < 0 && deltaSecondX < 0) {
		   	    		mOnSwipeListener.home();
			        	mDownFirstFinger.set(mMoveFirstFinger);
			        	mDownSecondFinger.set(mMoveSecondFinger);
			        	break;
		   	    	}
		   	    }
	            // Reached only when no paging or home/end fired. With density 1, spacing 200 at
	            // the down and 320 now gives scale 1.6, so pinch(1.6) is sent; the current spacing
	            // must exceed 150 px, and scales from 0.5 to 1.5 send nothing.
	            if (eMode == Mode.ZOOM && event.getPointerCount() == sTwoFingers) { 
	 		    	float newDist = 0;
					newDist = spacing(event) * mDensityScreen;
	 		    	if (newDist > 10f * 15 * mDensityScreen) {
	 		    		float scale = (newDist / mPinchDistance); // ratio of current to initial finger distance
	 		    		if (scale > 1.5 || scale < 0.5) {
		 		    		Log.d("SShActivity", "onTouch()... scale = " + scale);
	 		    			mOnSwipeListener.pinch(scale);
	 		    		}
	 		    		break;
	 		    	}
		    	}
			}
			
	        // Two-finger presses skip this and fall through to the default case, which consumes
	        // the event.
	        if(!mIsTwoFingerSwipe) {
		        mMoveX = event.getX();
		        mMoveY = event.getY();
		        // Long press stays possible while the finger is within 10 px of the down point on
		        // both axes; once a swipe starts, the flag is left as it was.
		        if(!mIsSwipe) {
		        	if(Math.abs(mMoveX - mDownX) < sLongPressTimeDetect && Math.abs(mMoveY - mDownY) < sLongPressTimeDetect ){
		        		mIsLongPress = true;
		        	}
		        	else {
		        		mIsLongPress = false;
		        	}
		        }
		        
		        float deltaX = mDownX - mMoveX;
		        float deltaY = mDownY - mMoveY;
		        
		        // Single-finger thresholds are 75 raw pixels, not scaled by density, and
		        // horizontal wins over vertical. A negative delta means the finger moved right or
		        // down.
		        if (Math.abs(deltaX) > sMinDistance ){
		        	mIsSwipeByTimer = true;
		        	if(deltaX < 0) {
		        		if(mIsFirtsSwipe)
		        		{
		        			mOnSwipeListener.left2right();
		        		}
		        		mIsFirtsSwipe = false;
			        	mDirectionSwipe = DirectionOfSwipe.LeftToRight;
			        	mIsSwipe = true;
			            break;
		        	}
		        	else 
		        	if(deltaX > 0) {
		        		if(mIsFirtsSwipe)
		        		{
		        			mOnSwipeListener.right2left();
		        		}
		        		mIsFirtsSwipe = false;
			        	mDirectionSwipe = DirectionOfSwipe.RightToLeft;
			        	mIsSwipe = true;
			            break;
		        	}
		      } else
		      
		      if (Math.abs(deltaY) > sMinDistance){
		    	  mIsSwipeByTimer = true;
		    	 if(deltaY < 0) {
		    		 if(mIsFirtsSwipe)
		    		 {
		    			 mOnSwipeListener.top2bottom();
		    		 }
		    		 mIsFirtsSwipe = false;
			         mDirectionSwipe = DirectionOfSwipe.TopToBottom;
			         mIsSwipe = true;
			         break;
		    	} else if(deltaY > 0) {
		    		if(mIsFirtsSwipe)
		    		{
		    			 mOnSwipeListener.bottom2top();
		    		}
		    		mIsFirtsSwipe = false;
		    		mDirectionSwipe = DirectionOfSwipe.BottomToTop;
		    		mIsSwipe = true;
		    		break;
		    	}
		      } else{
		    		// A move below both thresholds performs a click at most once per press.
		    		if(!mIsClickPerformed) {
		    			mIsClickPerformed = true;
		    			v.performClick();
		    		}
			    	break;
		      }	      
	        }
		default: 
			return true;
		}
		return true;
	}
	
	/**
	 * Zoom moves and the second finger's down return early; everything else goes to a
	 * GestureDetector created on first use. Only zoom moves return true.
	 */
	private boolean listenerForScrollBar(MotionEvent event)
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_UP:
				Log.v(sLogTag, "Action Pointer Up");
				eMode = Mode.NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				Log.v(sLogTag, "Action Pointer Down");
				if(event.getPointerCount() == sTwoFingers){
					Log.v(sLogTag, "Action Pointer Down 2 finger" );
					try {
						mPinchDistance = spacing(event) * mDensityScreen;
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.d("SShActivity", "onTouch()...oldDist=" + mPinchDistance);
					if (mPinchDistance > 30f) {
						eMode = Mode.ZOOM;
						Log.d("SShActivity", "onTouch()...mode=ZOOM");
					}
					return false;
				}
				else {
					Log.v(sLogTag, "Action Pointer Down 1 finger" );
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (eMode == Mode.ZOOM) {
					if(event.getPointerCount() == sTwoFingers) {
						float newDist = spacing(event) * mDensityScreen;

						if (newDist > 10f * 15 * mDensityScreen) {
							float scale = (newDist / mPinchDistance); // ratio of current to initial finger distance
							if (scale > 1.5 || scale < 0.5) {
								Log.d("SShActivity", "onTouch()... scale = " + scale);
								mOnSwipeListener.pinch(scale);
							}
							return true;
						}
					}
					return true;
				}
				break;
		}
		
		if (mDetector == null) {
			mDetector = new GestureDetector(mContext, new GestureListener());
		}
		mDetector.onTouchEvent(event);
		return false;
	}
	

	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch ends any fling in progress and clears the long-press flag until the
			// detector reports one.
			mIsLongPress = false;
			stopScrolling();
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			mIsLongPress = true;
			super.onLongPress(e);
		}

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    	// distanceY is previous minus current Y, so moving the finger up gives a positive row
	    	// count.
	    	mFlingOffset = transformDistance(distanceY);
	    	mDelayScroller = 10;
	    	
	        Log.v(sLogTag, String.format("OnScroll .FlingOffset = %d", mFlingOffset));
	        mOnSwipeListener.scroll(mFlingOffset, true);

	        return true;
	    }

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    	// Restarts the polling loop. currentY is zeroed because the fling starts at Y 0, and
	    	// the bounds are unlimited, so it ends only when its velocity runs out.
	    	mScrollingHandler.removeCallbacks(mFlingRunnable);
	    	mScrollingHandler.postDelayed(mFlingRunnable, 10);
	    	currentY = 0;
	    	mScroller.fling(startX, startY, (int)velocityX, (int)velocityY,
    				Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
	    	Log.v(sLogTag, String.format("OnFling. FlingOffset = %f", velocityY));
	        
	        return false;
	    }

	}//class GestureListener
	
}
