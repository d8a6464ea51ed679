/*
 * Grid screen listing port-forwarding rules, with a contextual action mode for the checked items.
 * A single selection gets Stop or Connect depending on whether the rule is active. Stop goes
 * straight to the connections manager set through setCurrentSshConnectionManager. Connect, edit
 * and delete go through mOnChangeStateItem, which must be an OnPFRulesItemStateListener for bulk
 * connect. Bulk connect and delete act only on inactive rules, and the add button is enabled only
 * when at least one host is stored.
 */
package com.server.auditor.ssh.client.fragments.pfrules;

import android.annotation.SuppressLint;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.fragments.containers.GridFragment;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PFRulesFragment extends GridFragment {

    /**
     * Set from outside; it must be set before the Stop action is used, which calls it without a
     * null check.
     */
    private CurrentSshConnectionsManager mCurrentSshConnectionsManager;

    public void setCurrentSshConnectionManager(CurrentSshConnectionsManager currentSshConnectionManager) {
        mCurrentSshConnectionsManager = currentSshConnectionManager;
    }

    public PFRulesFragment() {
        super();
        // Header and footer texts shown while the list is empty.
        setEmptyViewTextId(R.string.empty_text_header_pf_rules_fragment,
                R.string.empty_text_footer_pf_rules_fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts stored hosts, not rules: the empty text and the add button depend on whether any
        // host exists.
        int hostItemsCount = SAFactory.getInstance()
                .getHostDBAdapter()
                .getItemsForBaseAdapter().size();

        setEmptyText(hostItemsCount != 0);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        // Checked ids are used as adapter positions throughout this class, cast to int.
        long[] checkedIds = getCheckedItemIds();
        // With one item checked, clone and the single-select group show, and Stop or Connect is
        // chosen by isActive; with several, clone is hidden and other items keep whatever
        // visibility super set.
        if (checkedIds.length == 1) {
            menu.setGroupVisible(R.id.hosts_single_select, true);
            menu.findItem(R.id.id_action_clone).setVisible(true);
            PFRuleViewItem selectedItem = (PFRuleViewItem) getBaseAdapter()
                    .getItem((int) checkedIds[0]);

            menu.findItem(R.id.id_action_stop).setVisible(selectedItem.isActive());
            menu.findItem(R.id.id_action_connect).setVisible(!selectedItem.isActive());
        } else {
            menu.findItem(R.id.id_action_clone).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The parent handles its own actions first; only when it returns false do Stop and Connect
        // run here, both on the first checked item.
        boolean isHandledExternaly = super.onActionItemClicked(mode, item);
        if (isHandledExternaly) {
            return true;
        }
        long[] mCheckedIds = getCheckedItemIds();
        PFRuleViewItem connectionItem = null;
        switch (item.getItemId()) {
            case R.id.id_action_stop:
                connectionItem = (PFRuleViewItem) getBaseAdapter()
                        .getItem((int) mCheckedIds[0]);
                // Stops directly through the connections manager by URI and id, bypassing the
                // listener.
                mCurrentSshConnectionsManager.stopPFRule(connectionItem.getUri(),
                        connectionItem.getId());
                break;
            case R.id.id_action_connect:
                connectionItem = (PFRuleViewItem) getBaseAdapter()
                        .getItem((int) mCheckedIds[0]);
                // The adapter position is passed as connectId.
                mOnChangeStateItem.onConnectToSelect(connectionItem, mCheckedIds[0]);
                break;
            default:
                return false;
        }
        // For handled actions the selection is cleared and the action mode closed; unknown ids
        // return false and leave both as they are.
        clearChoices();
        mode.finish();

        return true;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_pf_rules_list;
    }

    @Override
    public int getLabelId() {
        return R.string.pf_rules_label;
    }

    @Override
    public int getImageId() {
        return R.drawable.ic_pf_rules;
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[]{R.id.id_refresh_pf_rules_list};
    }

    @Override
    public void setEmptyText(boolean isDataExists) {
        // Also enables the add button only when data exists; the button may be null before
        // floating actions are set up.
        super.setEmptyText(isDataExists);

        if(mFloatingActionButton != null) {
            mFloatingActionButton.setEnabled(isDataExists);
        }
    }

    @Override
    public void connectCheckedItem() {
        // Collects ids of inactive checked rules, skipping active ones so running rules are not
        // started again. A position that fails to load is printed and skipped. The list goes to
        // runManyRules even when empty.
        List<Long> rulesIds = new ArrayList<Long>();
        long[] checkedItemIds = getCheckedItemIds();
        if (checkedItemIds != null) {
            for (long checkedId : checkedItemIds) {
                try {
                    PFRuleViewItem item = (PFRuleViewItem) getBaseAdapter()
                            .getItem((int) checkedId);
                    if(!item.isActive()) {
                        rulesIds.add(item.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ((OnPFRulesItemStateListener) mOnChangeStateItem)
                    .runManyRules(rulesIds);
        }
    }

    @Override
    public void editCheckedItem() {
        long[] checkedItemIds = getCheckedItemIds();
        if (checkedItemIds != null && checkedItemIds.length == 1) {
            PFRuleViewItem item = (PFRuleViewItem) getBaseAdapter()
                    .getItem((int) checkedItemIds[0]);
            // The rule id is narrowed to int before reaching onEdit(long).
            mOnChangeStateItem.onEdit((int) item.getId());
        }
    }

    @Override
    public void editCheckedItem(int adapterID) {
        // Edits the item at an explicit adapter position, without looking at checked state.
        PFRuleViewItem item = (PFRuleViewItem) getBaseAdapter().getItem(adapterID);
        mOnChangeStateItem.onEdit((int) item.getId());
    }

    @Override
    public void deleteCheckedItems() {
        List<Long> rulesIds = new ArrayList<Long>();
        // Ids are read before clearChoices so the selection is still there. Only inactive rules
        // are collected, so active rules are not deleted, and onDelete is called even with an
        // empty array.
        long[] checkedItemIds = getCheckedItemIds();
        clearChoices();

        if (checkedItemIds != null) {
            for (long checkedId : checkedItemIds) {
                try {
                    PFRuleViewItem item = (PFRuleViewItem) getBaseAdapter()
                            .getItem((int) checkedId);
                    if(!item.isActive()) {
                        rulesIds.add(item.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Unboxes the collected ids into the long[] that onDelete takes.
            long[] ids = new long[rulesIds.size()];

            for (int i = 0; i < ids.length; i++) {
                ids[i] = rulesIds.get(i);
            }
            mOnChangeStateItem.onDelete(ids);
        }
    }

    @Override
    public void initFloatingActions() {
        // Shows a single add button instead of the floating menu; tapping it asks
        // mOnCreateNewObjectListener to create a new rule.
        setVisibleFloatingButtonMenu(View.GONE);
        setVisibleFloatingActionButton(View.VISIBLE);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnCreateNewObjectListener.onPFRuleCreate();
            }
        });
    }
}
