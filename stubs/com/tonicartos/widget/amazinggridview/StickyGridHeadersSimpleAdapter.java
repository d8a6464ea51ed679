/*
 * Stand-in for StickyGridHeaders' simple adapter interface (the project's renamed copy of the
 * library): an adapter that groups its items under headers by header id.
 */
package com.tonicartos.widget.amazinggridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
    /**
     * Items next to each other with the same id share one header.
     */
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
