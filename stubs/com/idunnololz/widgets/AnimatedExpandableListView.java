/*
 * Stand-in for the AnimatedExpandableListView widget (a single-file widget, not served): an
 * ExpandableListView whose groups open and close with a short fade of their children. The adapter
 * supplies the children through getRealChildView and getRealChildrenCount.
 */
package com.idunnololz.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter mAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The adapter must be an AnimatedExpandableListAdapter.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = (AnimatedExpandableListAdapter) adapter;
    }

    /**
     * Opens the group; its children fade in as they are laid out.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        mAdapter.mAnimatedGroup = groupPosition;
        return expandGroup(groupPosition);
    }

    /**
     * Fades the visible children of the group out, then closes it.
     */
    public boolean collapseGroupWithAnimation(final int groupPosition) {
        mAdapter.mAnimatedGroup = -1;
        boolean animated = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            long position = getExpandableListPosition(getFirstVisiblePosition() + i);
            if (getPackedPositionType(position) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(position) == groupPosition) {
                child.startAnimation(fade(1, 0));
                animated = true;
            }
        }
        if (!animated) {
            return collapseGroup(groupPosition);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPosition);
            }
        }, ANIMATION_DURATION);
        return true;
    }

    /**
     * Only opacity changes in this stub, while the widget it imitates animates the group's height
     * as the children open and close.
     */
    static Animation fade(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(ANIMATION_DURATION);
        return animation;
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        int mAnimatedGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (groupPosition == mAnimatedGroup) {
                view.startAnimation(fade(0, 1));
                if (isLastChild) {
                    mAnimatedGroup = -1;
                }
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
