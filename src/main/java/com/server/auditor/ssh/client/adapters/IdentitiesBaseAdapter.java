/*
 * Shows SSH identities and keys in a grid and filters them by title. setItems fills both the shown
 * list and a full copy; getView binds each cell through createViewHolder, which subclasses can
 * override. The filter hooks clear the shown list, refill it from the full copy and redraw.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.models.viewholders.DBItemViewHolder;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IdentitiesBaseAdapter extends BaseGridAdapter {

    /**
     * The list on screen; getCount, getItem and createViewHolder read it.
     */
    protected List<Object> mItems=new ArrayList<>();
    /**
     * Unfiltered copy that every filter pass starts from.
     */
    protected List<Object> mFullList = new ArrayList<>();
    /**
     * Format strings read once in the constructor and filled per item in createViewHolder.
     */
    private String mFooterStringIdentity;
    private String mFooterStringKey;

    public IdentitiesBaseAdapter(Context context) {
        super(context);
        mFooterStringIdentity = context.getResources().getString(R.string.identity_item_footer);
        mFooterStringKey = context.getResources().getString(R.string.key_item_footer);
    }

    /**
     * Copies the items into both lists and does not redraw; notifyDataSetChanged is not called
     * here.
     */
    public void setItems(final List<Object> items){
        mItems.clear();
        mItems.addAll(items);
        mFullList.clear();
        mFullList.addAll(mItems);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = ((convertView != null) && (convertView.getTag() != null))
                                                    ? convertView : createView(mInflater, parent);
        // createViewHolder fills the holder already on the view's tag and returns it, so this sets
        // the same holder back as the tag.
        view.setTag(createViewHolder(position, view));
        return view;
    }

    /**
     * An identity shows its title, or the username when the title is empty, and a footer built
     * from the username and the lowercased type. A key shows its title and a footer with its type.
     * Items of any other type leave the holder's old values in place.
     */
    protected DBItemViewHolder createViewHolder(int position, View view){
        /** populate view with data */
        Object item = mItems.get(position);
        DBItemViewHolder holder = (DBItemViewHolder)view.getTag();
        if (item instanceof SshIdentity) {
            holder.id = ((SshIdentity) item).getId();
            String title = ((SshIdentity) item).getTitle();
            String username = ((SshIdentity) item).getUsername();
            if (TextUtils.isEmpty(title)) {
                holder.header.setText(username);
            } else {
                holder.header.setText(title);
            }
            String footer = String.format(mFooterStringIdentity, username,
                    ((SshIdentity) item).getType().toString().toLowerCase(Locale.getDefault()));
            holder.footer.setText(footer);
            holder.icon.setImageResource(R.drawable.ic_host_group);
        } else if (item instanceof SshKeyItem) {
            holder.id = ((SshKeyItem) item).getId();
            String title = ((SshKeyItem) item).getTitle();
            holder.header.setText(title);
            String footer = String.format(mFooterStringKey, ((SshKeyItem) item).getType());
            holder.footer.setText(footer);
            holder.icon.setImageResource(R.drawable.ic_host);
        }
        return holder;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SaBaseAdapter$HeaderViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.simple_list_item_header, parent, false);
            holder = new SaBaseAdapter$HeaderViewHolder(this);
            holder.textView = (TextView)convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (SaBaseAdapter$HeaderViewHolder) convertView.getTag();
        }
        holder.textView.setText(getHeaderText(position));
        // Both the text and the whole header view are set to GONE, so no section header is
        // visible.
        holder.textView.setVisibility(View.GONE);
        convertView.setVisibility(View.GONE);
        return convertView;
    }

    private CharSequence getHeaderText(int position){
        CharSequence tmp;
        // The keys label is chosen only for SshKey items; every other item gets the identities
        // label.
        if (getItem(position) instanceof SshKey){
            tmp = mContext.getString(R.string.keys);
        } else {
             tmp = mContext.getString(R.string.identities);
        }
        return tmp;
    }

    @Override
    protected void preFilter() {
        mItems.clear();
    }

    @Override
    protected int doFilter(String sequence) {
        int counter;
        if (TextUtils.isEmpty(sequence)) {
            mItems.addAll(mFullList);
            counter = mFullList.size();
        } else {
            counter = 0;
            for (final Object item : mFullList) {
                if (item instanceof SshIdentity) {
                    String title = ((SshIdentity) item).getTitle();
                    if (title!=null && title.toLowerCase(Locale.getDefault()).contains(sequence)) {
                        if (!mItems.contains(item)) {
                            mItems.add(item);
                            counter++;
                        }
                    }
                }else if (item instanceof SshKeyItem) {
                    String title = ((SshKeyItem) item).getTitle();
                    if (title!= null && title.toLowerCase(Locale.getDefault()).contains(sequence)) {
                        if (!mItems.contains(item)) {
                            mItems.add(item);
                            counter++;
                        }
                    }
                }
            }
        }
        return counter;
    }

    @Override
    protected void postFilter(int counter) {
        // Redraws with whatever doFilter left in mItems.
        notifyDataSetChanged();
    }
}
