/*
 * Builds the grid of groups and hosts for one level of the group tree and filters it by a search
 * text. setItems gathers the child groups and the hosts under a parent group into mItems, puts
 * groups ahead of the rest, copies the result into mFullList and stores a nested host count on
 * each group. The filter hooks preFilter, doFilter and postFilter then rebuild mItems from that
 * copy. getView binds each item to a HostViewHolder, with a footer built from tags, OS type and
 * identity username, and marks hosts that have entries in the shared connections vector as active.
 * A popup on the active-count label clones, reopens or closes those sessions through the
 * connections manager.
 */
package com.server.auditor.ssh.client.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshCurrentUri;
import com.server.auditor.ssh.client.models.viewholders.HostViewHolder;
import com.server.auditor.ssh.client.sftp.SftpFactory;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class HostsAndGroupsBaseAdapter extends BaseGridAdapter {

    /**
     * The list on screen: getCount, getItem and getView read it, and the filter hooks clear and
     * refill it from mFullList.
     */
    private final List<Object> mItems = new ArrayList<>();
    /**
     * Tag-to-host links that are not deleted, reloaded in the constructor and on every
     * notifyDataSetChanged so that getTags sees current links.
     */
    private final List<TagHostDBModel> mTagHostList = new ArrayList<>();
    /**
     * Copy of mItems taken at the end of setItems; every filter pass starts from it, so a narrow
     * search followed by a wider one can bring items back.
     */
    private final List<Object> mFullList = new ArrayList<>();
    private final GroupDBAdapter mGroupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();
    private final HostsDBAdapter mHostsDBAdapter = SAFactory.getInstance().getHostDBAdapter();
    private String[] mSearchSequence = null;
    /**
     * Shared vector of open sessions; updateConnectionStatus counts entries per host id and the
     * popup lists them.
     */
    final Vector<SshCurrentUri> mCurrentConnections;
    final CurrentSshConnectionsManager mCurrentConnectionsManager;
    /**
     * Parent group passed to setItems, where null means the top level.
     */
    private Long mCurrentParentGroupId;
    private boolean mIsSftpChooserFragment = false;
    /**
     * Ids for the fixed popup entries; onMenuItemClick checks these two first and takes any other
     * id as a session id.
     */
    private final static int POPUP_MENU_CLONE_ID = -1;
    private final static int POPUP_MENU_CLOSE_ALL_ID = -2;

    public HostsAndGroupsBaseAdapter(Context context, Vector<SshCurrentUri> currentConnections,
                                     CurrentSshConnectionsManager currentConnectionManager) {
        super(context);
        mCurrentConnections = currentConnections;
        mCurrentConnectionsManager = currentConnectionManager;
        mTagHostList.clear();
        // Loaded here so that the first getView already has tags to show.
        mTagHostList.addAll(SAFactory.getInstance().getTagHostDBAdapter().getItemListWhichNotDeleted());
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloaded before redrawing so that tags added or removed since the last bind appear;
        // postFilter reaches this too.
        mTagHostList.clear();
        mTagHostList.addAll(SAFactory.getInstance().getTagHostDBAdapter().getItemListWhichNotDeleted());
        super.notifyDataSetChanged();
    }

    public void setItems(final List<Host> hosts, Long parentGroupId) {
        // Clearing mItems matters because getAllHostsRecursive only appends.
        mCurrentParentGroupId = parentGroupId;
        mItems.clear();
        List<GroupDBModel> groups = SAFactory.getInstance().getGroupDBAdapter().getItemListWhichNotDeleted();
        // Groups are sorted by title in reverse order (o2 compared with o1), so "web" comes before
        // "db".
        Collections.sort(groups, new Comparator<GroupDBModel>() {
            @Override
            public int compare(GroupDBModel o1, GroupDBModel o2) {
                return o2.getTitle().compareTo(o1.getTitle());
            }
        });
        // Passing true adds only the direct child groups of the parent; the deeper recursive calls
        // pass false and add hosts only.
        getAllHostsRecursive(groups, parentGroupId, hosts, true);
        if (mIsSftpChooserFragment) {
            // Inserted before the sort below, which ranks any group ahead of non-group items and
            // treats two non-groups as equal; the stable sort therefore keeps this entry and the
            // hosts in their gathered order.
            mItems.add(0, SftpFactory.LOCAL_CONNECTION);
        }
        Collections.sort(mItems, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof GroupDBModel)
                    return -1;
                if (rhs instanceof GroupDBModel)
                    return 1;
                else
                    return 0;
            }
        });
        // The copy is taken after sorting, so a filter with an empty text restores the same order.
        mFullList.clear();
        mFullList.addAll(mItems);
        // Runs last so that only groups actually in mItems get their count stored.
        calculateNestedHostsCount();
    }

    public void setIsSftpChooserFragment(boolean isSftpChooserFragment) {
        mIsSftpChooserFragment = isSftpChooserFragment;
    }

    /**
     * Collects into mItems by recursion over the full group list. At the top level it adds groups
     * with no parent and then every host passed in. Below it, for each child group it adds the
     * group when isSameLevel is true and then recurses into it, then adds the hosts whose group id
     * equals the current parent. Example: parent 1, group 2 under 1, host A in group 2, host B in
     * group 1 gives [group 2, A, B], so hosts at any depth appear while only direct child groups
     * do.
     */
    private void getAllHostsRecursive(List<GroupDBModel> groups,
                                      Long parentGroupId,
                                      List<Host> hosts,
                                      boolean isSameLevel) {
        for (Object item : groups) {
            GroupDBModel group = (GroupDBModel) item;
            if (parentGroupId == null) {
                if (group.getParentGroupId() == null)
                    mItems.add(group);
            } else if (parentGroupId.equals(group.getParentGroupId())) {
                if (isSameLevel) {
                    mItems.add(item);
                }
                getAllHostsRecursive(groups, group.getIdInDatabase(), hosts, false);
            }
        }
        if (parentGroupId == null) {
            mItems.addAll(hosts);
        } else {
            // Hosts with no group are skipped here; only the top-level branch above adds them.
            for (Host host : hosts)
                if (host.getGroup() != null && parentGroupId.equals(host.getGroup().getIdInDatabase())) {
                    mItems.add(host);
                }
        }
    }

    /**
     * The count is stored on the group model itself, and getView reads it back for the group
     * footer.
     */
    private void calculateNestedHostsCount() {
        for (Object item : mItems) {
            if (item instanceof GroupDBModel) {
                ((GroupDBModel) item).setCountAllNestedHosts(getNestedHostsCountRecursive((GroupDBModel) item));
            }
        }
    }

    /**
     * Counts the hosts stored directly in the group plus, by recursion, those of every subgroup,
     * with a database query per level. Example: a group with 2 hosts and one subgroup holding 3
     * hosts gives 5.
     */
    private int getNestedHostsCountRecursive(GroupDBModel group) {
        int count = mHostsDBAdapter.getItemsListByGroupId(group.getIdInDatabase()).size();
        for (GroupDBModel nestedGroup : mGroupDBAdapter.getItemsListByGroupId(group.getIdInDatabase())) {
            count += getNestedHostsCountRecursive(nestedGroup);
        }
        return count;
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
        // A recycled view is reused only if it carries a tag, which is the holder createView
        // attached; otherwise a new one is made.
        final View view = ((convertView != null) && (convertView.getTag() != null))
                ? convertView : createView(mInflater, parent);
        /** populate view with data */
        Object item = mItems.get(position);
        final HostViewHolder holder = (HostViewHolder) view.getTag();

        if (item instanceof Host) {
            Host host = (Host) item;
            holder.id = host.getId();
            String alias = host.getAlias();
            // Falls back to the host's header text when the alias is null or empty.
            if (!TextUtils.isEmpty(alias)) {
                holder.header.setText(alias);
            } else {
                holder.header.setText(host.getHeaderText());
            }
            holder.isInHosts = true;
            holder.iconId = HostIconFactory.getIcon(host.getmOsModelType());
            holder.connection = host;
            // mSearchSequence is passed through; when it is null the plain tag list is built with
            // no bold matches.
            updateConnectionStatus(holder, getTagsSpan(getTags(host), mSearchSequence, host));
        } else {
            GroupDBModel group = (GroupDBModel) item;
            // Footer text by count: 0 gives "No Hosts", 1 gives "1 Host", 5 gives "5 Hosts".
            String groupHostsAmount = "No Hosts";
            if (group.getCountAllNestedHosts() == 1) {
                groupHostsAmount = "1 Host";
            } else if (group.getCountAllNestedHosts() != 0) {
                groupHostsAmount = String.format("%d Hosts", group.getCountAllNestedHosts());
            }
            holder.id = group.getIdInDatabase();
            String alias = group.getTitle();
            holder.header.setText(alias);
            holder.isInHosts = false;
            holder.iconId = HostIconFactory.GROUP_HOST_DEFAULT_ICON;
            holder.additionalInfoBtn.setVisibility(View.INVISIBLE);
            // A null connection makes updateConnectionStatus match no session, so a group never
            // shows as active.
            holder.connection = null;
            updateConnectionStatus(holder, new SpannableStringBuilder(groupHostsAmount));
        }
        return view;
    }

    /**
     * With no search terms it delegates to the single-sequence overload with an empty sequence.
     * Otherwise tags containing any term are moved to the front and the rest appended, the OS type
     * and username are prefixed, and each non-empty term is compiled as a regular expression whose
     * every match is set in bold. A term that does not compile is logged and skipped, leaving the
     * other terms' bolding in place.
     */
    private SpannableStringBuilder getTagsSpan(List<TagDBModel> tagDBModels, String[] searchSequence, Host host) {
        SpannableStringBuilder ssb;
        if (searchSequence == null) {
            ssb = getTagsSpan(tagDBModels, "", host);
        } else {
            StringBuilder sbTags = new StringBuilder();
            for (TagDBModel tagDBModel : tagDBModels) {
                boolean shouldAddAtBegin = checkOnContains(tagDBModel.getTitle(), searchSequence);
                if (sbTags.length() != 0) {
                    if (shouldAddAtBegin)
                        sbTags.insert(0, ", ");
                    else
                        sbTags.append(", ");
                }

                if (shouldAddAtBegin)
                    sbTags.insert(0, tagDBModel.getTitle());
                else
                    sbTags.append(tagDBModel.getTitle());
            }
            addSpecifigHostTag(host, sbTags);
            String plainTags = sbTags.toString();
            ssb = new SpannableStringBuilder(plainTags);
            for (String sequence : searchSequence) {
                if (!TextUtils.isEmpty(sequence)) {
                    try {
                        Pattern pattern = Pattern.compile(sequence);
                        Matcher matcher = pattern.matcher(plainTags);
                        while (matcher.find()) {
                            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                            ssb.setSpan(boldSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } catch (PatternSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ssb;
    }

    /**
     * True as soon as one term is a case-sensitive substring of the title; an empty term matches
     * any title, and an empty array gives false.
     */
    private boolean checkOnContains(String checked, String[] searchSequence) {
        boolean result = false;
        for (String sequence : searchSequence) {
            if (checked.contains(sequence)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Tags whose title contains the sequence are inserted at the front, others appended. With the
     * empty sequence from the null-search path every non-empty title goes to the front, which
     * reverses the list: getTags order [c, b, a] builds "c", then "b, c", then "a, b, c". Bolding
     * only runs for a non-empty sequence.
     */
    private SpannableStringBuilder getTagsSpan(List<TagDBModel> tagDBModels, String sequence, Host host) {
        StringBuilder sbTags = new StringBuilder();
        for (TagDBModel tagDBModel : tagDBModels) {
            if (sbTags.length() != 0) {
                if (tagDBModel.getTitle().contains(sequence))
                    sbTags.insert(0, ", ");
                else
                    sbTags.append(", ");
            }

            if (!tagDBModel.getTitle().isEmpty() && tagDBModel.getTitle().contains(sequence))
                sbTags.insert(0, tagDBModel.getTitle());
            else
                sbTags.append(tagDBModel.getTitle());
        }
        addSpecifigHostTag(host, sbTags);
        String plainTags = sbTags.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(plainTags);
        if (!TextUtils.isEmpty(sequence)) {
            Pattern pattern = Pattern.compile(sequence);
            Matcher matcher = pattern.matcher(plainTags);
            while (matcher.find()) {
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                ssb.setSpan(boldSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    /**
     * Prefixes the lowercased OS type name and then the identity username, each followed by ", "
     * only when text was already there. Example: tags "a, b", OS linux, user root gives "root,
     * linux, a, b"; no tags, no OS type, user root gives just "root".
     */
    private void addSpecifigHostTag(Host host, StringBuilder sbTags) {
        boolean isAdditionalElementExist = sbTags.length() > 0;

        if (host.getmOsModelType() != HostIconFactory.OsModelType.none) {
            String specificHostTag = host.getmOsModelType().toString();

            sbTags.insert(0, specificHostTag.toLowerCase());

            // The separator goes right after the prefix, at the length of the inserted name.
            if (isAdditionalElementExist) sbTags.insert(specificHostTag.length(), ", ");
        }

        isAdditionalElementExist = sbTags.length() > 0;

        if(host.getSshIdentity() != null && !TextUtils.isEmpty(host.getSshIdentity().getUsername())) {
            sbTags.insert(0, host.getSshIdentity().getUsername());

            if (isAdditionalElementExist) sbTags.insert(host.getSshIdentity().getUsername().length(), ", ");
        }
    }

    /**
     * Scans every link for this host id and looks each tag up by local id; the HashSet drops tags
     * that are equal under TagDBModel's equals. The sorted list is reversed here, and the front
     * insertion in getTagsSpan reverses it back.
     */
    private ArrayList<TagDBModel> getTags(Host host) {
        HashSet<TagDBModel> tags = new HashSet<>();
        for (TagHostDBModel tagHost : mTagHostList) {
            if (host.getId() == tagHost.getHostId()) {
                tags.add(SAFactory.getInstance().getTagDBAdapter().getItemByLocalId(tagHost.getTagId()));
            }
        }
        ArrayList<TagDBModel> result = new ArrayList<>(tags);
        Collections.sort(result);
        Collections.reverse(result);
        return result;
    }

    private void updateConnectionStatus(final HostViewHolder holder, SpannableStringBuilder tagsSpan) {
        // The inactive icon is set first so that a recycled view that showed an active host starts
        // from the inactive state.
        holder.icon.setImageResource(holder.iconId.getInactiveId());
        // An empty footer becomes "No active" in normal type; a non-empty one is ellipsized at the
        // end and italic only for hosts.
        if (TextUtils.isEmpty(tagsSpan)) {
            tagsSpan = new SpannableStringBuilder("No active");
            holder.footer.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.footer.setEllipsize(TextUtils.TruncateAt.END);
            if (holder.isInHosts)
                holder.footer.setTypeface(null, Typeface.ITALIC);
            else
                holder.footer.setTypeface(null, Typeface.NORMAL);
        }
        holder.footer.setText(tagsSpan);
        int count = 0;
        // Counts every session for this host; the first match swaps in the active icon and
        // replaces the footer with "Active".
        for (SshCurrentUri uri : mCurrentConnections) {
            if (holder.connection != null && uri.getHostId() == holder.connection.getId()) {
                if (count == 0) {
                    holder.icon.setImageResource(holder.iconId.getActiveId());
                    holder.footer.setText("Active");
                    holder.footer.setTypeface(null, Typeface.NORMAL);
                    holder.active = true;
                }
                count++;
            }
        }
        // Shows the session count, e.g. "3", as a clickable label, except in the SFTP chooser,
        // where the label stays hidden.
        if (count != 0 && !mIsSftpChooserFragment) {
            holder.additionalInfoBtn.setText(Integer.toString(count));
            holder.additionalInfoBtn.setVisibility(View.VISIBLE);
            holder.additionalInfoBtn.setOnClickListener(new ActiveConnectionsLabelClickListener(this, holder));
        } else {
            holder.additionalInfoBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the adapter and the holder, and reads holder.connection only when clicked, so it acts
     * on whatever host the holder holds at that time.
     */
    static class ActiveConnectionsLabelClickListener implements View.OnClickListener {
        final HostsAndGroupsBaseAdapter adapter;
        final HostViewHolder mViewHolder;

        public ActiveConnectionsLabelClickListener(HostsAndGroupsBaseAdapter adapter, HostViewHolder viewHolder) {
            this.adapter = adapter;
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View view) {
            // Builds the menu in order: Clone, then one item per history session of this host,
            // then Close all.
            PopupMenu popup = new PopupMenu(adapter.mContext, view);
            popup.getMenu().add(Menu.NONE, POPUP_MENU_CLONE_ID, Menu.NONE, adapter.mContext.getString(R.string.clone));
            int count = 1;
            for (SshCurrentUri uri : adapter.mCurrentConnections) {
                if (mViewHolder.connection.getHost() != null &&
                        uri.getHostId() == mViewHolder.connection.getId() && uri.isHostHistory()) {
                    // The first session is labelled "user@host" and later ones get a running
                    // number, e.g. "root@srv  (2)".
                    String text = (count > 1) ?
                            String.format("%s@%s  (%d)", uri.getUri().getUserInfo(), uri.getHost(), count) :
                            String.format("%s@%s", uri.getUri().getUserInfo(), uri.getHost());
                    // The session id, cast to int, becomes the menu item id so that the click
                    // handler can pass it back to connectToCurrent.
                    popup.getMenu().add(Menu.NONE, (int) uri.getId(), Menu.NONE, text);
                    count++;
                }
            }
            // count starts at 1, so Close all is added only when at least one session item was
            // listed.
            if (count != 1) {
                popup.getMenu().add(Menu.NONE, POPUP_MENU_CLOSE_ALL_ID, Menu.NONE,
                        adapter.mContext.getString(R.string.menu_item_close_all));
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case POPUP_MENU_CLOSE_ALL_ID:
                            adapter.mCurrentConnectionsManager.closeHost(mViewHolder.connection);
                            break;
                        case POPUP_MENU_CLONE_ID:
                            adapter.mCurrentConnectionsManager.clone(mViewHolder.connection);
                            break;
                        default:
                            final int currentId;
                            currentId = item.getItemId();
                            adapter.mCurrentConnectionsManager.connectToCurrent(currentId, mViewHolder.connection, null);
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        }
    }

    @Override
    protected void preFilter() {
        // Empties the shown list so that doFilter can append matches without duplicating old ones.
        mItems.clear();
    }

    @Override
    protected int doFilter(String sequence) {
        int counter = 0;
        if (0 == sequence.length()) {
            mItems.addAll(mFullList);
            counter = mFullList.size();
        } else {
            for (final Object item : mFullList) {
                if (item instanceof Host) {
                    Host host = (Host) item;
                    if (host.getAlias().toLowerCase(Locale.getDefault()).contains(sequence)
                            || host.getHost().contains(sequence)
                            || (host.getUser() != null && host.getUser().contains(sequence))) {
                        if (!mItems.contains(host)) {
                            mItems.add(host);
                            counter++;
                        }
                    } else {
                        boolean isSameTagExist = false;
                        for (final TagDBModel tagDBModel : getTags(host)) {
                            isSameTagExist = tagDBModel.getTitle().toLowerCase(Locale.getDefault()).contains(sequence);
                            if (isSameTagExist) {
                                if (!mItems.contains(host)) {
                                    mItems.add(host);
                                    counter++;
                                }
                                break;
                            }
                        }
                    }
                    // Checked separately from the other host tests, so a host that matches only by
                    // OS type name still appears.
                    if (host.getmOsModelType() != HostIconFactory.OsModelType.none
                            && host.getmOsModelType().toString().toLowerCase().contains(sequence)
                            && !mItems.contains(host)) {
                        mItems.add(host);
                        counter++;
                    }
                } else {
                    GroupDBModel group = (GroupDBModel) item;
                    if (group.getTitle().toLowerCase(Locale.getDefault()).startsWith(sequence) && !mItems.contains(group)) {
                        mItems.add(group);
                        counter++;
                    }
                }
            }
        }
        return counter;
    }

    @Override
    protected void postFilter(int counter) {
        // Goes through the override above, so the tag links are reloaded before the list redraws.
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        SaBaseAdapter$HeaderViewHolder holder;
        if (convertView == null) {
            // A header view is inflated only when none is recycled; otherwise its holder is read
            // back from the tag.
            convertView = mInflater.inflate(R.layout.simple_list_item_header, parent, false);
            holder = new SaBaseAdapter$HeaderViewHolder(this);
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (SaBaseAdapter$HeaderViewHolder) convertView.getTag();
        }
        holder.textView.setText(getHeaderText(position));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Items with the same header text get the same id: all hosts share one, all groups
        // another, and any other item falls under "Unknown".
        return getHeaderText(position).hashCode();
    }

    private CharSequence getHeaderText(int position) {
        Object object = getItem(position);
        CharSequence tmp = "Unknown";
        if (object instanceof Host) {
            tmp = "Hosts";
        } else if (object instanceof GroupDBModel) {
            tmp = "Groups";
        }
        return tmp;
    }

    public Long getCurrentParentGroupId() {
        // Returns the value last passed to setItems, null for the top level or before the first
        // call.
        return mCurrentParentGroupId;
    }
}
