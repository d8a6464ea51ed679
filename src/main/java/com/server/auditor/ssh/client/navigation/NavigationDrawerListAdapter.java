/*
 * Fills the navigation drawer list with one row per Viewable, all under a single sticky divider
 * header. getView reuses a row or inflates one through createView, then updateView sets the title
 * colour and icon from the row's checked state. For the PF rules, terminals and SFTP entries,
 * updateView also shows a count badge. The counts are computed on each bind from the caller's URI
 * vector, PF rule list and service binder, which the adapter holds by reference; setBinder can
 * supply the binder after construction.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.pfrules.PFRulesFragment;
import com.server.auditor.ssh.client.fragments.sftp.SftpFragment;
import com.server.auditor.ssh.client.fragments.terminals.TerminalsFragment;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.models.SshCurrentUri;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.widget.CheckableRelativeLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter for the navigation drawer list. Each row shows a {@link Viewable} with its icon,
 * its title and, for terminals, SFTP and port forwarding, the number of active items.
 */
public class NavigationDrawerListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    // Maps each regular icon to its green variant used for the checked row
    private static Map<Integer, Integer> mGreenIconsMap = new HashMap<Integer,Integer>();
    private LayoutInflater          mInflater;
    private List<Viewable>          mFragmentsList;
    /**
     * Open connection URIs; their size is the terminals count.
     */
    private Vector<SshCurrentUri>   mCurrentUris;
    /**
     * Only rules whose isActive returns true are counted.
     */
    private List<PFRuleViewItem>         mCurrentPFRules;
    private SshService.SshServiceBinder mServiceBinder;

    /**
     * Title colour for unchecked rows, loaded from secondaryTextColorInset.
     */
    private int                     mPrimaryTextColor;
    /**
     * Title colour for the checked row.
     */
    private int                     mGreenColor;

    static {
        mGreenIconsMap.put(R.drawable.hosts_selector, R.drawable.hosts_selector_green);
        mGreenIconsMap.put(R.drawable.ic_action_terminal, R.drawable.ic_action_terminal_green);
        mGreenIconsMap.put(R.drawable.ic_quick_connect, R.drawable.ic_quick_connect_green);
        mGreenIconsMap.put(R.drawable.ic_pf_rules, R.drawable.ic_pf_rules_green);
        mGreenIconsMap.put(R.drawable.ic_ku_fragment, R.drawable.ic_ku_fragment_green);
        mGreenIconsMap.put(R.drawable.ic_hugeicon_history, R.drawable.ic_hugeicon_history_green);
        mGreenIconsMap.put(R.drawable.ic_ab_fragment_snippets, R.drawable.ic_ab_fragment_snippets_green);
        mGreenIconsMap.put(R.drawable.ic_hosts_white, R.drawable.ic_hosts_white_green);
        mGreenIconsMap.put(R.drawable.tabsandwidgets_sftp_active, R.drawable.tabsandwidgets_sftp_active_green);
        mGreenIconsMap.put(R.drawable.ic_action_settings, R.drawable.ic_action_settings_green);
        mGreenIconsMap.put(R.drawable.ic_login, R.drawable.ic_login_green);
        mGreenIconsMap.put(R.drawable.ic_action_content_person_dark, R.drawable.ic_action_content_person_dark_green);
    }

    public NavigationDrawerListAdapter(Context context, List<Viewable> navDrawerItems,
                                       Vector<SshCurrentUri> currentUris, List<PFRuleViewItem> currentPFRules,
                                       SshService.SshServiceBinder binder){
        // The lists are stored as given, not copied, so changes made to them later show up the
        // next time rows are bound.
        mFragmentsList = navDrawerItems;
        mCurrentUris = currentUris;
        mCurrentPFRules = currentPFRules;
        mServiceBinder = binder;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPrimaryTextColor = context.getResources().getColor(R.color.secondaryTextColorInset);
        mGreenColor = context.getResources().getColor(R.color.primaryCustomActionBarColor);
    }

    @Override
    public int getCount() {
        return mFragmentsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mFragmentsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View rowView = null;
        // Inflate only when no recycled row is offered; a recycled row already carries its
        // ViewHolder tag and is fully rebound below, so nothing from its old item survives.
        if (convertView == null){
            rowView = createView(viewGroup);
        } else {
            rowView = convertView;
        }
        Viewable currentItem = mFragmentsList.get(i);
        updateView(rowView, currentItem);
        return rowView;
    }

    private void updateView(View view, Viewable item){
        // Relies on the tag set in createView and on the row root being a CheckableRelativeLayout.
        ViewHolder holder = (ViewHolder)view.getTag();
        CheckableRelativeLayout checkableRelativeLayout = (CheckableRelativeLayout)view;
        // A checked row gets the green title and the green icon paired with its regular icon in
        // mGreenIconsMap; other rows get the plain colour and icon.
        if(checkableRelativeLayout.isChecked()){
            holder.txtTitle.setTextColor(mGreenColor);
            holder.imgIcon.setImageResource(mGreenIconsMap.get(item.getImageId()));
        } else {
            holder.txtTitle.setTextColor(mPrimaryTextColor);
            holder.imgIcon.setImageResource(item.getImageId());
        }
        holder.txtTitle.setText(item.getLabelId());

        // Only PF rules, terminals and SFTP items get a count; every other item keeps zero, which
        // hides the badge.
        int specialNumber = 0;
        if(item instanceof PFRulesFragment){
            specialNumber = getCurrentPFsCount();
        } else if(item instanceof TerminalsFragment){
            specialNumber = getCurrentConnectionsCount();
        } else if(item instanceof SftpFragment){
            specialNumber = getCurrentSftpCount();
        }
        // A zero count hides the badge with INVISIBLE, which keeps its space in the layout.
        if(specialNumber != 0){
            holder.txtSpecialNumber.setVisibility(View.VISIBLE);
            holder.txtSpecialNumber.setText(String.valueOf(specialNumber));
        } else {
            holder.txtSpecialNumber.setVisibility(View.INVISIBLE);
        }
    }

    private View createView(ViewGroup viewGroup){
        // Passing the parent with attachToRoot false applies its layout params without adding the
        // row; the three child views are then looked up once and cached in the tag.
        View view = mInflater.inflate(R.layout.drawer_list_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.txtTitle = (TextView)view.findViewById(R.id.title);
        holder.imgIcon = (ImageView)view.findViewById(R.id.icon);
        holder.txtSpecialNumber = (TextView)view.findViewById(R.id.txtSpecialNumbers);
        view.setTag(holder);
        return view;
    }

    private int getCurrentConnectionsCount(){
        // Every stored URI counts, with no filtering.
        int count = mCurrentUris.size();
        return count;
    }

    private int getCurrentPFsCount(){
        int count = 0;
        // With three rules of which two are active, the loop returns 2 and the badge shows 2.
        for(PFRuleViewItem rule : mCurrentPFRules){
            if(rule.isActive()){
                ++count;
            }
        }
        return count;
    }

    private int getCurrentSftpCount(){
        int count = 0;
        // Until a binder is set the SFTP count is zero; afterwards it is the size of the binder's
        // SFTP session map.
        if(mServiceBinder != null) {
            count = mServiceBinder.getSftpSessionMap().size();
        }
        return count;
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        View rowView = null;
        if (convertView == null){
            // Every header uses the same divider layout, so a recycled header view is returned
            // unchanged.
            rowView = mInflater.inflate(R.layout.drawer_list_divider, viewGroup, false);
        } else {
            rowView = convertView;
        }
        return rowView;
    }

    /**
     * Returns the same header id for every position, so all rows share one divider header.
     * @param position - position of Header
     * @return headerId
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * Only stores the binder; the new SFTP count appears once the list rebinds its rows.
     */
    public void setBinder(SshService.SshServiceBinder binder){
        mServiceBinder = binder;
    }

    /**
     * Caches a row's child views so updateView needs no repeated findViewById lookups.
     */
    private class ViewHolder {
        ImageView imgIcon;
        TextView txtTitle;
        TextView txtSpecialNumber;
    }
}
