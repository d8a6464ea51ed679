/*
 * Gives a RelativeLayout the Checkable interface so a list or grid in a choice mode can mark it
 * checked. The checked flag adds state_checked to the drawable state, which lets selector
 * backgrounds show it, and the optional listener is told only when the flag actually flips.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * Row layout that takes part in list and grid choice modes; the listener hears only real changes
 * of the checked state.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * Merged into the drawable state while checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Repeat calls with the same value are ignored, so neither a redraw nor a listener call
        // happens.
        if (mChecked != checked) {
            mChecked = checked;
            // Makes onCreateDrawableState run again so a selector background picks up the new
            // state.
            refreshDrawableState();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so a toggle also redraws and notifies.
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot, which mergeDrawableStates fills with state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableRelativeLayout layout, boolean isChecked);
    }
}
