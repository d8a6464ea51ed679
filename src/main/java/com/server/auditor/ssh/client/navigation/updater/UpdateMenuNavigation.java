package com.server.auditor.ssh.client.navigation.updater;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.internal.view.menu.MenuItemImpl;
import android.support.v7.widget.SearchView;
import android.view.Menu;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.interfaces.Viewable;

import java.util.Arrays;

/**
 * Shows or hides action bar menu items and sets the title from the current viewable, deferring
 * work until the menu exists.
 */
public class UpdateMenuNavigation implements IUpdateStateNavigation {

    private ActionBar mBar;
    /**
     * Lists no menu items and label 0, so every managed item is hidden and the title stays
     * unchanged.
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

        // Before setMenu runs there are no items to change, so only the latest viewable is kept
        // and applied later.
        if(mMenu == null){
            mLazyViewable = viewable;
        } else {
            // A null viewable leaves the menu and title untouched, e.g. when the drawer closes
            // with no saved state.
            if(viewable != null) {
                int[] ids = viewable.getMenuItemsIds();
                int labelId = viewable.getLabelId();

                setVisible(R.id.change_password, ids);//Change password
                setVisible(R.id.auth, ids);
                setVisible(R.id.send_feedback, ids);
                setVisible(R.id.edit_identity, ids);
                setVisible(R.id.import_action, ids);//Import any file to keychain
                setVisible(R.id.create_some_action, ids);
                setVisible(R.id.generate_action, ids);
                setVisible(R.id.search_host_menu_item,ids);

                // This cast and the calls below assume the search item is in every menu passed to
                // setMenu.
                MenuItemImpl item = (MenuItemImpl) mMenu.findItem(R.id.search_host_menu_item);
                item.setSupportOnActionExpandListener(mSearchOnCloseListener);

                SearchView searchView = (SearchView) item.getActionView();
                if(searchView != null) {
                    searchView.setOnQueryTextListener(mSearchOnQueryListener);
                }

                // Collapsing on each state change stops a search opened on one screen from staying
                // open on the next.
                if (item.isActionViewExpanded()) {
                    item.collapseActionView();
                }

                // A label of 0 keeps the current title, which is how EMPTY_VIEWABLE leaves it
                // alone.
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
     * Binary search needs ids sorted ascending; an unsorted array can hide an item that is listed.
     */
    private void setVisible(int id, int[] ids){
        int index = Arrays.binarySearch(ids, id);
        mMenu.findItem(id).setVisible(index >=0 );
    }

    /**
     * Applies any viewable queued before the menu existed, then clears it so it is not applied
     * twice.
     */
    public void setMenu(Menu menu){
        mMenu = menu;
        if(mLazyViewable != null) {
            updateState(mLazyViewable);
            mLazyViewable = null;
        }
    }

    /**
     * Hides all items while the drawer is open and restores the saved viewable when it closes.
     */
    public void updateMenuOnNavDrawerChanged(boolean drawerOpen, Viewable viewable) {
        if(drawerOpen) {
            mOldViewable = viewable;
            updateState(EMPTY_VIEWABLE);
        } else {
            updateState(mOldViewable);
            mOldViewable = null;
        }
    }

}
