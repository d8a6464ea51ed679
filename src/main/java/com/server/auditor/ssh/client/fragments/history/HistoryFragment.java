/*
 * Shows connection history in a grid and drives its contextual action mode. With one entry
 * checked, the action mode offers add-to-host (hidden if the entry is already in a host),
 * change-and-connect and clone. Each of these is handed to the inherited mOnChangeStateItem
 * listener, and then the selection is cleared and the mode finished. Deleting gathers, for every
 * checked entry, its own id plus its getLastIds, and passes them all to the listener in one call.
 * Editing, direct connecting, swipe-to-refresh and the floating button are switched off.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.GridFragment;
import com.server.auditor.ssh.client.models.History;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends GridFragment {

    public HistoryFragment() {
        setEmptyViewTextId(R.string.history_empty_text, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        disableSwipeToRefresh();
    }

    @Override
    public int getMenuId() {
        return R.menu.history_selected_actions_menu;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);
        long[] ids = getCheckedItemIds();

        // The single-selection group only applies to exactly one entry, so it is hidden for zero
        // or several. The checked id is cast to int and used as the adapter's lookup key.
        if (ids.length == 1) {
            History model = (History) getBaseAdapter().getItem((int) ids[0]);
            menu.setGroupVisible(R.id.one_selected_group, true);
            menu.findItem(R.id.add_to_host).setVisible(!model.isInHost());
        }
        else {
            menu.setGroupVisible(R.id.one_selected_group, false);
        }

        // Returning true tells the action mode that the menu was changed.
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean v;
        // Items the superclass recognises are handled there first; only the others act on the
        // first checked entry.
        if (super.onActionItemClicked(mode, item)) {
            v = true;
        }
        else {
            long[] ids = getCheckedItemIds();
            long id = ids[0];
            History model = (History) getBaseAdapter().getItem((int) id);

            switch (item.getItemId()) {
                case R.id.add_to_host:
                    mOnChangeStateItem.onAddConnectionToHost(model);
                    break;
                case R.id.change_and_connect:
                    mOnChangeStateItem.onChangeAndConnect(model);
                    break;
                case R.id.clone:
                    mOnChangeStateItem.onClone(model);
                    break;
                default:
                    // Unknown items return false and leave the selection and the action mode
                    // untouched.
                    return false;
            }

            clearChoices();
            mode.finish();

            v = true;
        }
        return v;
    }

    @Override
    protected void initFloatingActions() {
        isFloatingActionButtonEnabled = false;
        setVisibleFloatingButtonMenu(View.GONE);

    }

    /**
     * History entries are not edited or connected from this screen, so these callbacks do nothing.
     */
    @Override
    public void editCheckedItem() {
        //do nothing
    }

    @Override
    public void editCheckedItem(int position) {
        //do nothing
    }

    @Override
    public void connectCheckedItem() {
        //do nothing
    }

    @Override
    public void deleteCheckedItems() {
        // Ids are read before clearChoices so the selection is still available. Example: entries
        // with last ids [5, 6] and [] and own ids 7 and 9 yield [5, 6, 7, 9], all deleted in one
        // listener call.
        long[] ids = getCheckedItemIds();
        clearChoices();
        List<Long> ids2 = new ArrayList<>();

        if (ids != null) {
            for (long id : ids) {
                History history = (History) getBaseAdapter().getItem((int) id);
                ids2.addAll(history.getLastIds());
                ids2.add(history.getId());
            }
        }

        long[] ids4 = new long[ids2.size()];
        for (int i = 0; i < ids2.size(); ++i) {
            ids4[i] = ids2.get(i);
        }

        mOnChangeStateItem.onDelete(ids4);
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[] {
                R.id.action_delete,
                R.id.action_select_all_items,
        };
    }

    @Override
    public int getLabelId() {
        return R.string.history_label;
    }

    @Override
    public int getImageId() {
        return R.drawable.ic_hugeicon_history;
    }

}
