/*
 * Lists tags with a mark icon shown for selected tags and, when a listener is given, a remove
 * button on each row. filter rebuilds the visible list from a full copy by case-insensitive title
 * prefix. The remove button clears the tag's selection, removes it from both lists, deletes it
 * through the tag API adapter, notifies the listener and refreshes the rows. addItem and
 * removeItem keep both lists in step.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.viewholders.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TagsAdapter extends BaseAdapter {

    /**
     * Set to the caller's own list in the constructor, so filtering clears and refills that list.
     */
    private List<TagDBModel> mList = new ArrayList<TagDBModel>();
    private List<TagDBModel> mFullList = new ArrayList<TagDBModel>();
    private Context mContext;
    /**
     * When null, the remove button is hidden on every row.
     */
    TagsAdapter$OnRemoveListener mOnDeleteClickListener;

    public TagsAdapter(Context context, List<TagDBModel> models,  TagsAdapter$OnRemoveListener deleteClickListener){
        mContext = context;
        mList = models;
        mOnDeleteClickListener = deleteClickListener;
        mFullList.addAll(mList);
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from title hashes, so two tags with the same title share an id; a position past
        // the end falls back to the position itself.
        return position < mList.size() ? mList.get(position).getTitle().hashCode() : position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only null is checked, so a recycled view must carry the ViewHolder tag set by
        // createView.
        if (convertView == null) {
            convertView = createView(parent);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
            updateView(holder, mList.get(position));
        convertView.setTag(holder);
        return convertView;
    }

    private void updateView(ViewHolder holder, final TagDBModel model){
        final TagDBModel item = model;
        holder.header.setText(model.getTitle());
        holder.icon.setImageResource(R.drawable.ic_action_circle_x);
        // The x icon marks selected tags only.
        if (item.isSelected()) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        if(mOnDeleteClickListener == null){
            holder.moreButton.setVisibility(View.GONE);
        }else {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setImageResource(R.drawable.ic_action_remove_tag);
            // A new listener is set on each bind and captures this row's tag, so a recycled button
            // removes the tag it now shows.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setSelected(false);
                    removeItem(item);
                    mOnDeleteClickListener.onRemove(item);
                    notifyDataSetChanged();
                }
            });
        }
    }

    private View createView(ViewGroup parent){
        // Inflated without a parent, so the list view sizes and attaches the row itself.
        View root = View.inflate(mContext, R.layout.li_suggestbox_layout, null);
        ViewHolder holder = new ViewHolder();
        holder.header = (TextView) root.findViewById(R.id.connection_name);
        holder.moreButton = (ImageView) root.findViewById(R.id.more_action);
        holder.icon = (ImageView) root.findViewById(R.id.icon);
        root.setTag(holder);

        return root;
    }

    // Return -1 if not exist in list
    public int getPosition(TagDBModel item) {
        int position = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).equals(item)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Matches the whole lowercased text as a title prefix, with no splitting into words: "pro"
     * matches "Production" but not "my-prod". Empty text restores the full copy.
     */
    public void filter(String newText) {
        newText = newText.toLowerCase(Locale.getDefault());
        mList.clear();
        if (newText.length() == 0) {
            mList.addAll(mFullList);
        } else {
            for (TagDBModel model : mFullList) {
                if (model.getTitle().toLowerCase(Locale.getDefault()).startsWith(newText)) {
                    mList.add(model);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The item is also appended to the visible list whatever the current filter is; no change
     * notification is sent here.
     */
    public void addItem(TagDBModel item){
        mFullList.add(item);
        mList.add(item);
    }

    public void removeItem(TagDBModel item){
        mFullList.remove(item);
        mList.remove(item);
        // Beyond the two lists, this also deletes the tag through the tag API adapter.
        SAFactory.getInstance().getTagApiAdapter().deleteItem(item);
    }

}
