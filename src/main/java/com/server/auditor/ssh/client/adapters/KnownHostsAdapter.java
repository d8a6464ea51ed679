/*
 * Shows known hosts as grid rows and marks each one whose hostname matches a saved host, listing
 * those hosts' aliases in the row footer. setItems fills both the visible list and a full copy of
 * it. SaBaseAdapter.filter then calls preFilter to empty the visible list, doFilter once per
 * search word to re-add matches from the copy, and postFilter to refresh. The saved hosts are
 * fetched again through HostsDBAdapter each time a row is bound, so the in-hosts mark follows the
 * current saved hosts.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KnownHostsAdapter extends BaseGridAdapter {

    /**
     * Rows shown now; positions passed to getView and getItem index into this list, which
     * filtering empties and refills.
     */
    private List<KnownHost> mItems = new ArrayList<KnownHost>();
    /**
     * Every item from the last setItems call; filtering reads it and leaves it unchanged.
     */
    private List<KnownHost> mFullList = new ArrayList<KnownHost>();
    private List<Host> mHostList = new ArrayList<Host>();
    private HostsDBAdapter mHostsDBAdapter;

    public KnownHostsAdapter(Context context, HostsDBAdapter hostsDBAdapter) {
        super(context);
        mHostsDBAdapter = hostsDBAdapter;
        mHostList.addAll(mHostsDBAdapter.getItemsForBaseAdapter());
    }

    /**
     * Copies the given items into both lists, so a later filter starts from exactly this set; no
     * change notification is sent here.
     */
    public void setItems(List<KnownHost> items) {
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
    public KnownHost getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view with no tag has no holder to reuse, so a fresh one is built.
        if (convertView == null || convertView.getTag() == null) {
            convertView = createView(mInflater, parent);
        }

        // Fetched again for every row so that hosts saved since the last bind are matched too.
        mHostList.clear();
        mHostList.addAll(mHostsDBAdapter.getItemsForBaseAdapter());

        KnownHost knownHost = mItems.get(position);
        ConnectionViewHolder holder = (ConnectionViewHolder) convertView.getTag();
        // The position, not a database id, is stored as the row id.
        holder.id = position;

        // A null port shows only the host; host "db.local" with port "2222" shows "db.local:2222".
        if(knownHost.getPort() == null) {
            holder.header.setText(knownHost.getHost());
        } else {
            holder.header.setText(knownHost.getHost() + ":" + knownHost.getPort());
        }
        holder.icon.setImageResource(R.drawable.ic_known_host_green_hosts);
        // Cleared first because recycled views keep the footer text and flag of the row they showed before.
        holder.footer.setText("");
        holder.isInHosts = false;

        // Hostnames are compared exactly, case included. Two matching saved hosts with aliases
        // "web" and "db" give the footer "web, db"; an empty alias is not appended.
        for (Host host : mHostList) {
            String hostName = host.getHost();

            if (knownHost.getHost().equals(hostName)) {
                holder.isInHosts = true;
                // The flag is also set on the model item, so it outlives this view; nothing here
                // sets it back to false.
                getItem(position).setIsInHosts(true);

                if (holder.footer.getText().toString().isEmpty()) {
                    holder.footer.setText(host.getAlias());
                } else {
                    if (!TextUtils.isEmpty(host.getAlias()))
                        holder.footer.setText(holder.footer.getText() + ", " + host.getAlias());
                }
            }
        }

        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SaBaseAdapter$HeaderViewHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.header_snippets_group, parent, false);
            holder = new SaBaseAdapter$HeaderViewHolder(this);
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (SaBaseAdapter$HeaderViewHolder) convertView.getTag();
        }
        holder.textView.setText(getHeaderText(position));
        // The host name is written into the header label, but the label is then hidden.
        holder.textView.setVisibility(View.GONE);

        return convertView;
    }

    private CharSequence getHeaderText(int position) {
        return getItem(position).getHost();
    }

    /**
     * The lowercased host is checked for the part, and the port is checked as given, so "22"
     * matches port "2222". The contains check adds each item at most once, even when both fields
     * or several words match, and the count covers only these additions. An empty part re-adds the
     * whole copy.
     */
    @Override
    protected int doFilter(String part) {
        int newItemsCount = 0;

        if (TextUtils.isEmpty(part)) {
            mItems.addAll(mFullList);
            newItemsCount += mFullList.size();
        } else {
            for (KnownHost knownHost : mFullList) {
                String hostName = knownHost.getHost();
                if (hostName != null) {
                    if (hostName.toLowerCase(Locale.getDefault()).contains(part) &&
                            !mItems.contains(knownHost)) {
                        mItems.add(knownHost);
                        ++newItemsCount;
                    }
                }

                String port = knownHost.getPort();
                if (port != null) {
                    if (port.contains(part) &&
                            !mItems.contains(knownHost)) {
                        mItems.add(knownHost);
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
}
