/*
 * Each row inflates the platform's single-line list item and shows the snippet's title. Item ids
 * are the snippets' own ids, so listeners can match the choice.
 */
package com.server.auditor.ssh.client.adapters.spinners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down rows for snippets, shown by title.
 */
public class SnippetSpinnerAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private List<SnippetItem> mItems = new ArrayList<>();

    public SnippetSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Uses the passed list itself; a later call replaces it and redraws the rows.
     */
    public void setItems(List<SnippetItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is replaced.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mItems.get(position).getTitle());
        return convertView;
    }
}
