/*
 * Reuses the hosts list as a read-only chooser. Floating buttons, action mode, long clicks, and
 * the connect and delete actions are switched off, and tablets get a two-column grid. Tapping a
 * group reloads the list with that group's id. Tapping any other entry reports it as a Host to the
 * listener set through setOnHostChosenListener. chooseHost reports a given connection directly,
 * which lets the owner close the picker with null.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.HostsFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConnection;

public class HostsPickerFragment extends HostsFragment {

    private static final int TABLET_GRID_FRAGMENT_NUM_COLUMNS = 2;

    private HostsPickerFragment$OnHostChosenListener mOnHostChosenListener;


    public HostsPickerFragment() {
        super();
    }

    @Override
    public void initFloatingActions() {
        mFloatingActionButton.setVisibility(View.GONE);
        mFloatingActionsMenu.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = super.onCreateView(inflater,container, savedInstanceState);


        // Phones keep the column count the inherited view sets up; tablets get two columns.
        if(getResources().getBoolean(R.bool.is_tablet))
            mGridView.setNumColumns(TABLET_GRID_FRAGMENT_NUM_COLUMNS);

        return view;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void connectCheckedItem() {

    }

    @Override
    public void deleteCheckedItems() {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The two columns are reapplied on every configuration change. The null check covers a
        // change that arrives before the grid exists.
        if(mGridView != null && getResources().getBoolean(R.bool.is_tablet))
            mGridView.setNumColumns(TABLET_GRID_FRAGMENT_NUM_COLUMNS);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any entry that is not a GroupDBModel is cast to Host, so the adapter must hold only
        // these two kinds. A group passes its database id to updateList.
        if(mAdapter.getItem(position) instanceof GroupDBModel){

            final GroupDBModel group = (GroupDBModel)mAdapter.getItem(position);
            Long additionalValue = null;
            if (group != null){
                additionalValue = group.getIdInDatabase();
            }
            updateList(additionalValue);

        }else{
            mCurrentGroupId = null;

            mOnHostChosenListener.onHostChosen((Host)mAdapter.getItem(position));
        }
    }

    public void setOnHostChosenListener(HostsPickerFragment$OnHostChosenListener onHostChosenListener) {
        mOnHostChosenListener = onHostChosenListener;
    }

    /**
     * Skips the list and calls the listener directly, so setOnHostChosenListener must be called
     * first. HostPickerHelper passes null here to close the picker.
     */
    public void chooseHost(SshConnection host) {
        mOnHostChosenListener.onHostChosen(host);

    }
}
