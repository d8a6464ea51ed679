/*
 * Shows snippets as rows with their title and a script line, and searches them by title only.
 * setItems fills the visible list and a full copy of it. During a search, preFilter empties the
 * visible list, doFilter re-adds snippets from the copy whose lowercased title contains each word,
 * and postFilter refreshes the view.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.viewholders.DBItemViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SnippetsAdapter extends BaseGridAdapter {

    private List<SnippetItem> mItems = new ArrayList<SnippetItem>();
    //DBItems for using in method 'filter'
    private List<SnippetItem> mFullList = new ArrayList<SnippetItem>();

    public SnippetsAdapter(Context context) {
        super(context);
    }

    /**
     * Copies the given snippets, so a later change to the caller's list does not affect the rows.
     */
    public void setItems(List<SnippetItem> snippets) {
        mItems.clear();
        mItems.addAll(snippets);

        mFullList.clear();
        mFullList.addAll(mItems);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SnippetItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() == null) {
            convertView = createView(mInflater, parent);
        }

        SnippetItem dbItem = getItem(position);
        DBItemViewHolder holder = (DBItemViewHolder) convertView.getTag();

        // The snippet's own id is stored, not the row position.
        holder.id = dbItem.getId();
        holder.header.setText(dbItem.getTitle());
        holder.icon.setImageResource(R.drawable.ic_console_snippet);
        // The footer is the localized script label, a colon and a space, and then the script text.
        String desc = String.format("%s: %s", mContext.getString(R.string.snippet_script), dbItem.getScript());
        holder.footer.setText(desc);

        return convertView;
    }

    @Override
    protected void preFilter() {
        mItems.clear();
    }

    @Override
    protected int doFilter(String part) {
        int newItemsCount = 0;

        // The part comes from SaBaseAdapter.filter, so it is never null and is already lowercased.
        if (part.isEmpty()) {
            mItems.addAll(mFullList);
            newItemsCount += mFullList.size();
        } else {
            for (SnippetItem dbItem : mFullList) {
                String title = dbItem.getTitle();
                if (title != null) {
                    // The contains check stops a snippet from being added twice when several words
                    // match its title. With the query "git push" and the title "git push origin",
                    // the snippet is added once and counted once.
                    if (title.toLowerCase(Locale.getDefault()).contains(part) &&
                            !mItems.contains(dbItem)) {
                        mItems.add(dbItem);
                        ++newItemsCount;
                    }
                }
            }
        }
        return newItemsCount;
    }

    @Override
    protected void postFilter(int newItemsCount) {
        notifyDataSetChanged();
    }
}
