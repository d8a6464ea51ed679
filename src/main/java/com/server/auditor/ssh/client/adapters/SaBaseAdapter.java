/*
 * A base list adapter that reports position ids and runs a fixed search sequence. filter
 * lowercases the query, calls preFilter once, calls doFilter for each whitespace-separated word,
 * and then hands the summed count to postFilter. Subclasses own their item lists and decide what a
 * word matches.
 */
package com.server.auditor.ssh.client.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.server.auditor.ssh.client.interfaces.Searchable;

import java.util.Locale;

public abstract class SaBaseAdapter extends BaseAdapter implements Searchable {


    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup parent);
    // Called on start filtering
    // Should remove all elements in your internal array of items
    protected abstract void preFilter();
    // Should return new filtered items count
    protected abstract int doFilter(String part);
    // Should notifyDataSetChanged
    protected abstract void postFilter(int newItemsCount);

    @Override
    final public void filter(String constraint) {
        int allFilteredItemsCount = 0;
        preFilter();

        String filterText = constraint.toLowerCase(Locale.getDefault());

        if (filterText.isEmpty()) {
            // An empty query still goes through doFilter, with an empty part that the subclasses
            // treat as matching everything.
            allFilteredItemsCount += doFilter("");
        } else {
            String[] filterStringArray = filterText.split("\\s+");

            for (String singlePartOfStringForSearch : filterStringArray) {
                allFilteredItemsCount += doFilter(singlePartOfStringForSearch);
            }
        }
        postFilter(allFilteredItemsCount);
    }


}
