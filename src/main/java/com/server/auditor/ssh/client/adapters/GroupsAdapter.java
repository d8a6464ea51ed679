/*
 * Adapter for a list of groups that shows each group's title with a fixed group icon and supports
 * prefix search. mList holds the rows shown and is the same list object passed to the constructor,
 * while mFullList holds every group. filter rebuilds mList from mFullList, and addItem and
 * removeItem change both lists. getItemId hashes titles, and hasStableIds reports true.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.viewholders.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GroupsAdapter extends ArrayAdapter<GroupDBModel> {

    private final Context mContext;

    private List<GroupDBModel> mList = new ArrayList<GroupDBModel>();
    private final List<GroupDBModel> mFullList = new ArrayList<GroupDBModel>();

    public GroupsAdapter(Context context, List<GroupDBModel> groupsList) {
        super(context, R.layout.group_base_unit_item,groupsList);
        this.mContext = context;
        this.mList = groupsList;
        mFullList.addAll(mList);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public GroupDBModel getItem(int index){
        return mList.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Ids come from the title's hash, so groups with equal titles share an id; an index past
        // the end returns the index itself.
        return index < mList.size() ? mList.get(index).getTitle().hashCode() : index;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        // Recycled rows already carry the holder made in createView, so only the text and icons
        // are rebound.
        if (convertView == null) {
            v = createView(parent);
        } else {
            v = convertView;
        }

        GroupDBModel item = mList.get(position);
		ViewHolder holder = (ViewHolder)v.getTag();
		updateView(holder, item);
		v.setTag(holder);

		return v;
	}

    private void updateView(ViewHolder holder, GroupDBModel gbm){
        holder.header.setText(gbm.getTitle());
        holder.icon.setImageResource(R.drawable.group_icon_white);
        holder.icon.setVisibility(View.VISIBLE);
        holder.moreButton.setVisibility(View.GONE);

    }

    private View createView(ViewGroup parent){
        // Inflated without a parent, so the root layout parameters are not resolved against the
        // grid.
        final View view = View.inflate(mContext, R.layout.group_base_unit_item, null);
        final ViewHolder holder = new ViewHolder();
        holder.header = (TextView)view.findViewById(R.id.tv_group_base_title);
        holder.moreButton = (ImageView)view.findViewById(R.id.iv_group_base_more);
        holder.icon = (ImageView)view.findViewById(R.id.iv_from_photo_item_img);
        view.setTag(holder);
        return view;
    }

    @Override
    public int getPosition(GroupDBModel item){
        // Stays -1 when no group equals the item.
        int pos = -1;
		for (int i = 0, ii = mList.size(); i < ii; ++i){
            if (mList.get(i).equals(item)){
			    pos = i;
                break;
            }
        }
        return pos;
    }

    public void filter(String text) {
        text = text.toLowerCase(Locale.getDefault());
        // This clears the caller's own list in place, since mList is that list; a null text has
        // already thrown on the line above.
        mList.clear();

        if (text.length() == 0) {
            mList.addAll(mFullList);
        } else {
            for (GroupDBModel item : mFullList) {
                // Case-insensitive prefix match in the default locale: "pr" keeps "Prod" but not
                // "My prod".
                if (item.getTitle().toLowerCase(Locale.getDefault())
                        .startsWith(text)) {
                    mList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void addItem(GroupDBModel groupModel) {
        mFullList.add(groupModel);
        // Neither list change notifies observers.
        mList.add(groupModel);
    }

    public void removeItem(GroupDBModel model){
        mFullList.remove(model);
        mList.remove(model);
    }

    public void updateFullList(){
        // Replaces the full list with the rows now shown, so calling it while a filter is active
        // drops the hidden groups: after "a" is applied to [Alpha, Beta], the full list becomes
        // [Alpha].
        mFullList.clear();
        mFullList.addAll(mList);
    }
}
