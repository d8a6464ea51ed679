/*
 * Shows snippets in a grid with a contextual action mode. The floating button asks
 * mOnCreateNewObjectListener to start creating a snippet. The action menu runs, pastes, edits or
 * deletes the checked items, turning checked positions into SnippetItems from the base adapter and
 * passing them or their ids to mOnChangeStateItem. Run, paste and edit act only when exactly one
 * item is checked. After any handled action, the selection is cleared and the action mode ends.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.GridFragment;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

public class SnippetsFragment extends GridFragment {

    public SnippetsFragment() {
        setEmptyViewTextId(R.string.no_snippets_yet_message, 0);
    }

    @Override
    public int getMenuId() {
        return R.menu.item_chosen_snipppet;
    }

    @Override
    public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);
        long[] positions = getCheckedItemIds();
        // This method only shows the single-item group and never hides it, whereas the edit item
        // below is set visible or hidden according to the count.
        if (positions.length == 1) {
            menu.setGroupVisible(R.id.only_one_chosen_item_menu_group, true);
        }
        menu.findItem(R.id.action_edit_snippet).setVisible(positions.length == 1);
        return true;
    }


    @Override
    protected void initFloatingActions() {
        // Only the single floating button is shown, and the floating button menu is hidden.
        setVisibleFloatingButtonMenu(View.GONE);
        setVisibleFloatingActionButton(View.VISIBLE);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnCreateNewObjectListener.onSnippetCreate();
            }
        });
    }

    @Override
    public void connectCheckedItem() {

    }

    private void runCheckedItem() {
        // true makes putSnippetToConnection append a newline; pasting passes false.
        pasteCheckedItem(true);
    }

    private void pasteCheckedItem() {
        pasteCheckedItem(false);
    }

    private void pasteCheckedItem(boolean fromMenu) {
        long[] positions = getCheckedItemIds();
        if (positions != null && positions.length == 1) {
            // The checked id value is cast to int and used directly as the adapter position.
            SnippetItem snippet = (SnippetItem) getBaseAdapter().getItem((int) positions[0]);

            // If the item-state listener is of any other type, run and paste do nothing.
            if (mOnChangeStateItem instanceof OnSnippetsItemStateListener) {
                ((OnSnippetsItemStateListener) mOnChangeStateItem).putSnippetToConnection(snippet, fromMenu);
            }

        }
    }

    @Override
    public void editCheckedItem(int position) {
        // The grid position is turned into the snippet's stored id, which is what onEdit receives.
        mOnChangeStateItem.onEdit(((SnippetItem) getBaseAdapter().getItem(position)).getId());
    }

    @Override
    public void editCheckedItem() {
        long[] positions = getCheckedItemIds();
        if (positions != null && positions.length == 1) {
            SnippetItem snippet = (SnippetItem) getBaseAdapter().getItem((int) positions[0]);
            mOnChangeStateItem.onEdit(snippet.getId());
        }
    }

    @Override
    public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_run_snippet:
                runCheckedItem();
                break;
            case R.id.action_paste_snippet:
                pasteCheckedItem();
                break;
            case R.id.action_edit_snippet:
                editCheckedItem();
                break;
            case R.id.action_delete_connection:
                deleteCheckedItems();
                break;
            default:
                return false;
        }
        // This is reached only for the four handled items; unknown items return false and leave
        // the selection and the mode as they were.
        clearChoices();
        mode.finish();
        return true;
    }

    @Override
    public void deleteCheckedItems() {
        List<Long> checkListItem = new ArrayList<>();
        long[] positions = getCheckedItemIds();
        // The choices are cleared after the checked positions have been copied into the array, so
        // the loop below still sees them.
        clearChoices();
        if (positions != null) {
            for (long position : positions) {
                // Positions are turned into snippet ids because onDelete looks items up by local
                // id; checked positions 0 and 2 become the ids of the items at those positions.
                checkListItem.add(((SnippetItem) getBaseAdapter().getItem((int) position)).getId());
            }
            // The boxed list is copied into a primitive array to match onDelete(long[]).
            long[] arrayIds = new long[checkListItem.size()];
            for (int i = 0; i < arrayIds.length; i++) {
                arrayIds[i] = checkListItem.get(i);
            }
            mOnChangeStateItem.onDelete(arrayIds);
        }
    }

    @Override
    public int getLabelId() {
        return R.string.fragment_snippet_label;
    }


    @Override
    public int getImageId() {
        return R.drawable.ic_ab_fragment_snippets;
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[]{R.id.create_snippet};
    }
}
