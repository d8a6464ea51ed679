/*
 * PopupWindow wrapping a ListView with optional clickable header rows above the adapter's items.
 * initDialogWindow adds the headers, sets the adapter and item listener, and hasElements and
 * getHeaderViewsCount let callers check for items and turn list positions into adapter positions.
 */
package com.server.auditor.ssh.client.widget.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * Drop-down window holding a list whose first rows are the given headers. Item clicks reach the
 * listener with list positions (headers counted) and the adapter's item ids; header rows handle
 * their own clicks.
 */
public class ListViewDialogWindow extends PopupWindow {

    private final ListView mListView;
    private BaseAdapter mAdapter;

    public ListViewDialogWindow(Context context) {
        super(context);
        mListView = new ListView(context);
        setContentView(mListView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for a touch outside the window to close it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // Focusable, so the window takes key events and the back key closes it.
        setFocusable(true);
    }

    public void initDialogWindow(BaseAdapter adapter, List<HeaderSpinnerQuickConnect> headers,
                                 AdapterView.OnItemClickListener listener) {
        mAdapter = adapter;
        for (HeaderSpinnerQuickConnect header : headers) {
            // Not selectable, so the list does not call the item listener for headers; their own
            // click listeners handle taps.
            mListView.addHeaderView(header, null, false);
        }
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(listener);
    }

    public void dismissWindow() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Only adapter items count; a list with nothing but headers has no elements.
     */
    public boolean hasElements() {
        // False until initDialogWindow has run.
        return mAdapter != null && mAdapter.getCount() > 0;
    }

    /**
     * Subtract from a clicked position to get the adapter position: with 2 headers position 3 is
     * adapter item 1.
     */
    public int getHeaderViewsCount() {
        return mListView.getHeaderViewsCount();
    }
}
