/*
 * Lists port forwarding rules, each row showing an SSH-style title, the description, and an icon
 * picked by rule type and active state. Rows get one of two header ids, one for active rules and
 * one for inactive rules, and header views show a matching label. The list given to the
 * constructor or to setItems is kept as the visible list, and a separate copy is kept as the full
 * list. Filtering clears that visible list and refills it from the copy, so the caller's own list
 * object changes with each search.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.viewholders.PFRuleViewHolder;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.utils.CommonUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PFRulesBaseAdapter extends BaseGridAdapter {

    /**
     * Maps a rule type name to its icon; the keys must equal the strings returned by the rule's
     * getType.
     */
    private static final Map<String, Integer> sActiveIcons;
    private static final Map<String, Integer> sUnactiveIcons;
    static {
        sActiveIcons = new HashMap<String, Integer>();
        sActiveIcons.put("Dynamic Rule", R.drawable.ic_console_pf_rule_dynamic_on);
        sActiveIcons.put("Local Rule", R.drawable.ic_console_pf_rule_local_on);
        sActiveIcons.put("Remote Rule", R.drawable.ic_console_pf_rule_remote_on);

        sUnactiveIcons = new HashMap<String, Integer>();
        sUnactiveIcons.put("Dynamic Rule", R.drawable.ic_console_pf_rule_dynamic_off);
        sUnactiveIcons.put("Local Rule", R.drawable.ic_console_pf_rule_local_off);
        sUnactiveIcons.put("Remote Rule", R.drawable.ic_console_pf_rule_remote_off);
    }

    /**
     * Not a copy: this is the caller's list, which preFilter clears and doFilter refills.
     */
    private List<PFRuleViewItem> mItems;
    private List<PFRuleViewItem> mFullList = new ArrayList<PFRuleViewItem>();

    public PFRulesBaseAdapter(Context context, List<PFRuleViewItem> items) {
        super(context);
        // A null list is rejected at once, before any field is set.
        if(items == null) {
            throw new IllegalArgumentException("PFRules list or current connection lists are null");
        }

        mItems = items;
        mFullList.addAll(mItems);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PFRuleViewItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || convertView.getTag() == null) {
            convertView = createView(mInflater, parent);
        }

        PFRuleViewItem item = mItems.get(position);
        PFRuleViewHolder holder = (PFRuleViewHolder) convertView.getTag();

        holder.header.setText(CommonUtils.makeSshTitle(item.getHost(), item.getUser(), item.getPort()));

        // Unlike the known-hosts adapter, the row id is the rule's own id, not its position.
        holder.id = item.getId();
        holder.isInHosts = item.isInHost();
        holder.footer.setText(item.getDescription());

        holder.rule = item;
        // This must follow the assignment to holder.rule, because the icon lookup reads that
        // rule's type.
        updateConnectionStatus(holder);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Replaces the visible list with the given one and rebuilds the full copy from it; no change
     * notification is sent here.
     */
    public void setItems(List<PFRuleViewItem> items) {
        if(items == null) {
            throw new IllegalArgumentException("Items is null");
        }

        mItems = items;
        mFullList.clear();
        mFullList.addAll(mItems);
    }

    private void updateConnectionStatus(PFRuleViewHolder holder) {
        // The holder's own isActive result is cached in holder.active and chooses which of the two
        // icon maps is used.
        holder.active = holder.isActive();
        Map<String, Integer> iconMap = holder.active ?  sActiveIcons : sUnactiveIcons;
        // A type missing from the map gives null here, and unboxing that null for setImageResource
        // throws NullPointerException.
        holder.icon.setImageResource(iconMap.get(holder.rule.getType()));
    }

    @Override
    public long getHeaderId(int position) {
        PFRuleViewItem item = getItem(position);
        String connectionStatus = item.isActive() ?
                "Active Connection" :
                "Inactive Connection";
        // The hash of one of two fixed strings, so all active rules share one header id and all
        // inactive rules share another.
        return connectionStatus.hashCode();
    }

    @Override
    protected int doFilter(String part) {
        int newItemsCount = 0;

        if (TextUtils.isEmpty(part)) {
            mItems.addAll(mFullList);
            newItemsCount += mFullList.size();
        } else {
            for (PFRuleViewItem pfRuleViewItem : mFullList) {
                URI uri = pfRuleViewItem.getUri();
                if (uri != null) {
                    if (uri.toString().toLowerCase(Locale.getDefault()).contains(part) &&
                            !mItems.contains(pfRuleViewItem)) {
                        mItems.add(pfRuleViewItem);
                        ++newItemsCount;
                    }
                }

                String description = pfRuleViewItem.getDescription();
                if (description != null) {
                    if (description.toLowerCase(Locale.getDefault()).contains(part) &&
                            !mItems.contains(pfRuleViewItem)) {
                        mItems.add(pfRuleViewItem);
                        ++newItemsCount;
                    }
                }

                String host = pfRuleViewItem.getHost();
                if (host != null) {
                    if (host.toLowerCase(Locale.getDefault()).contains(part) &&
                            !mItems.contains(pfRuleViewItem)) {
                        mItems.add(pfRuleViewItem);
                        ++newItemsCount;
                    }
                }
            }
        }

        return newItemsCount;
    }

    @Override
    protected void preFilter() {
        mItems.clear();
    }

    @Override
    protected void postFilter(int newItemsCount) {
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        PFRulesBaseAdapter$HeaderViewHolder holder;

        // The header view is built once and then recycled through its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.header_snippets_group, parent,
                    false);
            holder = new PFRulesBaseAdapter$HeaderViewHolder(this);
            holder.textView = (TextView) convertView
                    .findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (PFRulesBaseAdapter$HeaderViewHolder) convertView
                    .getTag();
        }

        PFRuleViewItem item = getItem(position);
        // The inactive label is set first and replaced for active rules, so a recycled header
        // never keeps its old label.
        holder.textView.setText("Inactive Port Forwarding Rules");

        if (item.isActive())
            holder.textView.setText("Active Port Forwarding Rules");

        return convertView;
    }
}
