/*
 * Adapter that shows connection history entries as host-style rows with a date, a time and a
 * recent-use count, and filters them by text within the connection URI. mItems holds the rows
 * shown and mFullList holds every entry; setItems refills both. Filtering is split into three
 * steps: preFilter empties mItems, doFilter appends matches from mFullList, and postFilter
 * notifies observers. doFilter therefore needs preFilter to have run first.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.History;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.CursorUtils;

import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class HistoryBaseAdapter extends BaseGridAdapter {

    private final List<History> mItems = new ArrayList<History>();
    private final List<History> mFullList = new ArrayList<History>();

    public HistoryBaseAdapter(Context context, List<History> items) {
        super(context);
        // A null list is rejected here and again in setItems.
        if (items == null) {
            throw new IllegalArgumentException("Connection list is null");
        }
        setItems(items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public History getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled view without a holder tag is inflated again rather than reused.
        if (convertView == null || convertView.getTag() == null) {
            view = createView(mInflater, parent);
        } else {
            view = convertView;
        }

        History history = mItems.get(position);

        ConnectionViewHolder holder = CursorUtils.bindTagToView(view, history.getUri(), history.getAlias(),
                history.getColorScheme(), history.getFontSize(), history.getCharset());
        holder.connection = history;
        holder.id = history.getId();
        holder.isInHosts = history.isInHost();

        // Counts the current entry plus its earlier ids: two last ids show "Recent: 3".
        holder.footer.setText(String.format("Recent: %d", history.getLastIds().size() + 1));

        try {
            // Element 0 is the date, shown with its hyphens turned into dots, and element 1 is the
            // time.
            String[] dateTime = CommonUtils.convertSQLiteDatetimeToViewDatetime(history.getCreatedAt());
            holder.date.setText(dateTime[0].replace("-", "."));
            holder.time.setText(dateTime[1]);
        } catch (ParseException e) {
            // An entry whose creation time cannot be parsed is hidden rather than shown without a
            // date.
            view.setVisibility(View.GONE);
            e.printStackTrace();
        }
        view.setTag(holder);

        return view;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with no parent; the icon and preview image are hidden, so the row shows only
        // text.
        View view = inflater.inflate(R.layout.group_base_host_item, null);
        ConnectionViewHolder holder = new ConnectionViewHolder();
        holder.header = (TextView) view.findViewById(R.id.tv_group_base_title);
        holder.footer = (TextView) view.findViewById(R.id.tv_group_base_footer);
        View icon = view.findViewById(R.id.iv_group_base_icon);
        icon.setVisibility(View.GONE);
        view.findViewById(R.id.preview_image).setVisibility(View.GONE);
        holder.date = (TextView) view.findViewById(R.id.tv_history_date);
        holder.time = (TextView) view.findViewById(R.id.tv_history_time);
        view.setTag(holder);
        return view;
    }

    public void setItems(List<History> items) {
        if (items == null) {
            throw new IllegalArgumentException("Items is null");
        }

        // Both lists get their own copies of the given entries, so later changes to the caller's
        // list do not show here.
        mItems.clear();
        mItems.addAll(items);
        mFullList.clear();
        mFullList.addAll(mItems);
    }

    @Override
    protected int doFilter(String constraint) {
        int count = 0;
        // An empty or null constraint restores every entry and reports the full size.
        if (TextUtils.isEmpty(constraint)) {
            mItems.addAll(mFullList);
            count = mFullList.size();
        } else {
            for(History item: mFullList){
                URI uri = item.getUri();
                // Entries without a URI never match a non-empty constraint.
                if (uri == null) {
                    continue;
                }

                // Case-sensitive substring search on the URI text; the contains check keeps an
                // entry from being added twice when mFullList holds equal entries.
                if (uri.toString().contains(constraint)) {
                    if (!mItems.contains(item)){
                        mItems.add(item);
                        count++;
                    }
                }
            }
        }
        return count;
    }

    @Override
    protected void preFilter() {
        mItems.clear();
    }

    @Override
    protected void postFilter(int count) {
        notifyDataSetChanged();
    }
}
