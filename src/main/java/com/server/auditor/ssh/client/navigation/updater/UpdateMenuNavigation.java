/*
 * Applies a Viewable to the options menu and action bar. updateState shows each of a fixed set of
 * items only when the viewable lists its id, reattaches the search listeners, collapses an open
 * search and sets the title. Updates sent before setMenu are held, and the last one is replayed.
 * Opening the drawer swaps in an empty viewable and remembers the previous one, which closing
 * restores.
 */
package com.server.auditor.ssh.client.navigation.updater;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.interfaces.Viewable;

import java.util.Arrays;

public class UpdateMenuNavigation implements IUpdateStateNavigation {

    private ActionBar mBar;
    /**
     * Lists no ids, so every managed item is hidden. Its label of 0 leaves the title unchanged.
     */
    private final static Viewable EMPTY_VIEWABLE = new Viewable() {
        @Override
        public int getLabelId() {
            return 0;
        }
        @Override
        public int getImageId() {
            return 0;
        }
        @Override
        public int[] getMenuItemsIds() {
            return new int[0];
        }
    };

    private Menu mMenu;
    /**
     * Only the latest viewable sent before setMenu is kept; each earlier one is overwritten.
     */
    private Viewable mLazyViewable;

    private MenuItemCompat.OnActionExpandListener mSearchOnCloseListener;
    private SearchView.OnQueryTextListener mSearchOnQueryListener;

    private Viewable mOldViewable;

    public UpdateMenuNavigation(ActionBar mBar, MenuItemCompat.OnActionExpandListener searchOnCloseListener, SearchView.OnQueryTextListener onQueryListener) {
        this.mBar = mBar;
        this.mSearchOnCloseListener = searchOnCloseListener;
        this.mSearchOnQueryListener = onQueryListener;
    }

    @Override
    public void updateState(Viewable viewable) {

        if(mMenu == null){
            mLazyViewable = viewable;
        } else {
            // A null viewable changes nothing, for example when the drawer closes without having
            // been opened first.
            if(viewable != null) {
                // Sorting a copy leaves the returned array's order untouched while giving
                // setVisible the ascending order it needs.
                int[] ids = viewable.getMenuItemsIds().clone();
                Arrays.sort(ids);
                int labelId = viewable.getLabelId();

                // Items not named here keep their current visibility. For ids {save, search}, only
                // those two of these fifteen are shown.
                setVisible(R.id.action_item_save_connection, ids);
                setVisible(R.id.action_delete, ids);
                setVisible(R.id.action_select_all_items, ids);
                setVisible(R.id.id_refresh_pf_rules_list, ids);
                setVisible(R.id.action_save_app, ids);
                setVisible(R.id.action_save_all, ids);
                setVisible(R.id.change_view, ids);
                setVisible(R.id.close_all_connections, ids);
                setVisible(R.id.menu_item_sftp_add, ids);
                setVisible(R.id.menu_item_settings, ids);
                setVisible(R.id.save, ids);
                setVisible(R.id.create_snippet, ids);
                setVisible(R.id.ssh_key_generation_item, ids);
                setVisible(R.id.menu_edit_save_ssh_identity, ids);
                setVisible(R.id.search, ids);

                // The calls below assume the search item is in every menu passed to setMenu.
                MenuItem item = mMenu.findItem(R.id.search);
                MenuItemCompat.setOnActionExpandListener(item, mSearchOnCloseListener);

                SearchView searchView = (SearchView) item.getActionView();
                if(searchView != null) {
                    searchView.setOnQueryTextListener(mSearchOnQueryListener);
                }

                // Collapsing stops a search left open in the previous state from carrying over.
                if (item.isActionViewExpanded()) {
                    item.collapseActionView();
                }

                // A label of 0 keeps the current title. The auth title is replaced by the
                // logged-in user's name.
                if(mBar != null && labelId != 0) {
                    if (labelId == R.string.title_auth_activity &&
                            ServerAuditorStorage.getInstance().isLogined()) {
                        mBar.setTitle(ServerAuditorStorage.getInstance().getApiKey().getUsername());
                    } else {
                        mBar.setTitle(labelId);
                    }
                }
            }
        }
    }

    /**
     * Binary search needs ids sorted ascending, which updateState does on its own copy.
     */
    private void setVisible(int id, int[] ids){
        int index = Arrays.binarySearch(ids, id);
        // A negative index means the id is absent, so the item is hidden.
        mMenu.findItem(id).setVisible(index >=0 );
    }

    public void setMenu(Menu menu){
        mMenu = menu;
        // The held viewable is applied now that mMenu is set. It is then cleared so it is not
        // applied again.
        if(mLazyViewable != null) {
            updateState(mLazyViewable);
            mLazyViewable = null;
        }
    }

    public void updateMenuOnNavDrawerChanged(boolean drawerOpen, Viewable viewable) {
        if(drawerOpen) {
            // Stored so that the closing call can restore it.
            mOldViewable = viewable;
            updateState(EMPTY_VIEWABLE);
        } else {
            updateState(mOldViewable);
            mOldViewable = null;
        }
    }

}
