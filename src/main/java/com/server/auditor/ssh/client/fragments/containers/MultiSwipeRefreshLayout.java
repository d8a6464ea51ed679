/*
 * Lets a SwipeRefreshLayout decide whether a pull may start by checking several views below it
 * rather than only its direct child. The base layout calls canChildScrollUp. That method walks the
 * ids given to setSwipeableChildren, finds each view under this layout, and blocks the pull if any
 * shown view can still scroll up. It falls back to the base check only when none of the given
 * views is found and shown.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Swipe-to-refresh layout whose pull is decided by the children given by id rather than by its
 * single direct child: a pull starts only when none of them can scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Empty until set, so the base check applies by default.
     */
    private int[] mSwipeableChildrenIds = new int[0];

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An id of 0 is skipped, so setSwipeableChildren(0) leaves no child to consult and the
     * default check applies.
     */
    public void setSwipeableChildren(int... ids) {
        mSwipeableChildrenIds = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        boolean found = false;
        for (int id : mSwipeableChildrenIds) {
            if (id == 0) {
                continue;
            }
            View view = findViewById(id);
            // Missing or hidden views are skipped. A shown view that is already at its top counts
            // as found but does not block the pull.
            if (view != null && view.isShown()) {
                found = true;
                // -1 asks whether the view can scroll toward its top. One such view is enough to
                // keep the gesture for scrolling.
                if (ViewCompat.canScrollVertically(view, -1)) {
                    return true;
                }
            }
        }
        // Example: two ids where only the second view is shown and it is at its top, so found is
        // true, nothing scrolls, and false lets the pull start.
        return found ? false : super.canChildScrollUp();
    }
}
