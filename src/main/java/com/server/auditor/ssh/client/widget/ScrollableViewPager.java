/*
 * ViewPager that a flag can stop from reacting to swipes. Both touch hooks are short-circuited, so
 * while disabled the pager neither consumes nor intercepts touches and setCurrentItem still works.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager whose swiping can be switched off; pages can still be changed from code.
 */
public class ScrollableViewPager extends ViewPager {

    private boolean mIsScrollEnabled = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableScroll() {
        mIsScrollEnabled = true;
    }

    public void disableScroll() {
        mIsScrollEnabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling off the superclass never sees the event, so no drag is tracked and false
        // passes it on.
        return mIsScrollEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves touches to the page's children, which keep working while
        // swiping is off.
        return mIsScrollEnabled && super.onInterceptTouchEvent(event);
    }
}
