/*
 * Shows hosts and groups in a grid with a path bar above it, and routes actions on the checked
 * items to listeners. Clicking a path entry calls updateList, which loads items from the hosts
 * database adapter, stores the current group id and passes both to the HostsAndGroupsBaseAdapter,
 * then refreshes the path bar. In action mode, host actions go to mOnChangeStateItem, group
 * actions go to mGroupChangeItemState, and disconnect goes to the connection manager. The group
 * listener, connection manager and open-URI list come in through setters, and the action code
 * reads them without null checks.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.adapters.BaseGridAdapter;
import com.server.auditor.ssh.client.adapters.HostsAndGroupsBaseAdapter;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.containers.BaseFloatingButtonFragment;
import com.server.auditor.ssh.client.fragments.containers.GridFragment;
import com.server.auditor.ssh.client.interfaces.IOnChangeItemState;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshCurrentUri;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@SuppressLint("NewApi")
public class HostsFragment extends GridFragment {
    /**
     * Created in onCreateView, so it is null until the view exists; updatePath checks for that,
     * but onBackPressed does not.
     */
    private CurrentPathViewManager mCurrentPathView;
    /**
     * Local id of the group currently opened, or null for the top level; updateList keeps it when
     * called with a null id.
     */
    protected Long mCurrentGroupId;

    private CurrentSshConnectionsManager mCurrentSshConnectionsManager;
    /**
     * Open connection URIs supplied by the caller; onPrepareActionMode scans them to decide
     * whether to offer "disconnect".
     */
    private Vector<SshCurrentUri> mCurrentUris;

    private IOnChangeItemState mGroupChangeItemState;


    public HostsFragment(){
        setEmptyViewTextId(R.string.not_have_not_deleted_hosts, 0);
    }

    @Override
    public int getMenuId() {
        return R.menu.hosts_fragment_menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        assert view != null;
        // Container in the inflated layout that the path bar manager fills with its path entries.
        final LinearLayout parentView = (LinearLayout) view.findViewById(R.id.current_pass_container);
        mCurrentPathView = new CurrentPathViewManager(getActivity(), parentView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each path entry carries a ConnectionViewHolder tag whose id is passed on as the
                // group id; updateList treats -1 as "go to the top level".
                final ConnectionViewHolder viewHolder = (ConnectionViewHolder) view.getTag();
                updateList(viewHolder.id);
            }
        });
        return view;
    }

    @Override
    public void initFloatingActions() {
        // Both floating buttons only forward to mOnCreateNewObjectListener, one for a new host and
        // one for a new group.
        addFloatingButtonToMenu(R.string.new_host, R.drawable.submenu_floating_host_selector, new BaseFloatingButtonFragment.OnFloatingBtnClickListener() {
            @Override
            public void onClick() {
                mOnCreateNewObjectListener.onHostCreate();
            }
        });
        addFloatingButtonToMenu(R.string.new_group, R.drawable.submenu_floating_group_selector, new BaseFloatingButtonFragment.OnFloatingBtnClickListener() {
            @Override
            public void onClick() {
                mOnCreateNewObjectListener.onGroupCreate();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-syncs the path bar with the adapter's current parent group and ends any action mode,
        // so the selection is cleared after returning to the fragment.
        updatePath(((HostsAndGroupsBaseAdapter) getBaseAdapter()).getCurrentParentGroupId(), true);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);

        long[] positions = getCheckedItemIds();
        // Only a single checked item gets the connection actions: the connections group shows only
        // for a host, and "connect" is hidden whenever more than one item is checked.
        if (positions.length == 1) {
            Object temp = getBaseAdapter().getItem((int) positions[0]);

            boolean isHost = temp instanceof Host;

            menu.setGroupVisible(R.id.connections_actions_group, isHost);

            menu.findItem(R.id.menu_connect).setVisible(true);
            menu.findItem(R.id.menu_disconnect).setVisible(false);
            if (isHost) {
                // show "disconnect" only when this host has an open connection
                for (SshCurrentUri sshCurrentUri : mCurrentUris) {
                    // A host counts as connected when an open URI has the same host id and is
                    // flagged as host history.
                    if (sshCurrentUri.getHostId() == ((Host) temp).getId()
                            && sshCurrentUri.isHostHistory() && sshCurrentUri.getHostId() == ((Host) temp).getId()) {
                        menu.findItem(R.id.menu_disconnect).setVisible(true);
                        break;
                    }
                }
            }

        } else {
            menu.findItem(R.id.menu_connect).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        boolean isOwn = true;
        // Actions handled by the superclass return true at once; the switch below only sees the
        // ids the superclass did not handle.
        if (super.onActionItemClicked(mode, menuItem)) {
            isOwn = true;
        } else {
            switch (menuItem.getItemId()) {
                case R.id.menu_to_console:
                    long[] position = getCheckedItemIds();
                    // Each case uses the first checked id as an adapter position and casts the
                    // item at that position to Host.
                    Host host = (Host) getBaseAdapter().getItem((int) position[0]);
                    mOnChangeStateItem.onChangeAndConnect(host);
                    break;
                case R.id.menu_clone:
                    long[] pos = getCheckedItemIds();
                    Host hostForClone = (Host) getBaseAdapter().getItem((int) pos[0]);
                    mOnChangeStateItem.onClone(hostForClone);
                    break;

                case R.id.menu_disconnect:
                    long[] positions = getCheckedItemIds();
                    Host hostForDisconnect = (Host) getBaseAdapter().getItem((int) positions[0]);
                    mCurrentSshConnectionsManager.closeHost(hostForDisconnect);
                    break;
                default:
                    // Unknown items return false so other handlers can take them, and the
                    // selection is left untouched.
                    return false;
            }

            // After any handled action the checked items are cleared and action mode ends.
            clearChoices();
            mode.finish();
        }
        return isOwn;
    }

    @Override
    public void editCheckedItem() {
        long[] positions = getCheckedItemIds();
        // Acts only when exactly one item is checked. A host is edited by its id; any other item
        // is treated as a group and edited by its database id, cast to int.
        if(positions!= null && positions.length == 1){
            Object item = getBaseAdapter().getItem((int)positions[0]);
            if(item instanceof Host){
                mOnChangeStateItem.onEdit((int) ((Host)item).getId());
            }else {
                mGroupChangeItemState.onEdit((int) ((GroupDBModel)item).getIdInDatabase());
            }
        }
    }

    @Override
    public void connectCheckedItem() {

    }

    @Override
    public void deleteCheckedItems() {
        // The checked ids are captured before clearChoices runs.
        long[] positions = getCheckedItemIds();

        clearChoices();
        if (positions != null){
            ((BaseGridAdapter) mAdapter).setDuration(0);
            // The two arrays are parallel to the checked ids, and a slot is -1 when the item is of
            // the other kind. For example, a checked host 7 and group 3 give hostIds [7,-1] and
            // groupIds [-1,3].
            long[] hostIds = new long[positions.length];
            long[] groupIds = new long[positions.length];
            for(int i = 0; i < positions.length; i++){
                hostIds[i] = -1;
                groupIds[i] = -1;
                int itemPosition = (int) positions[i];
                if(getBaseAdapter().getItem(itemPosition) instanceof Host){   // если удаляем хосты
                    hostIds[i] = ((Host) getBaseAdapter().getItem(itemPosition)).getId();
                }else {                                                  // если удаляем группы
                    groupIds[i] = ((GroupDBModel) getBaseAdapter().getItem(itemPosition)).getIdInDatabase();
                }
            }
            // Both listeners are always called. The host listener skips -1 but still notifies and
            // starts a sync; the group listener skips ids of 0 or less and does nothing if none
            // remain.
            mOnChangeStateItem.onDelete(hostIds);
            mGroupChangeItemState.onDelete(groupIds);
        }
    }

    @Override
    public void editCheckedItem(int itemPosition) {
        // Same host/group dispatch as the no-argument version, but for an explicit adapter
        // position.
        if (getBaseAdapter().getItem(itemPosition) instanceof Host){
            mOnChangeStateItem.onEdit((int) ((Host) getBaseAdapter().getItem(itemPosition)).getId());
        }else {
            mGroupChangeItemState.onEdit((int) ((GroupDBModel) getBaseAdapter().getItem(itemPosition)).getIdInDatabase());
        }
    }

    /**
     * Updates the path bar, if present, and when hideActionMode is set also clears the selection
     * and ends action mode.
     */
    private void updatePath(Long groupId, boolean hideActionMode) {
        if (mCurrentPathView != null) {
            mCurrentPathView.updatePath(groupId);
        }
        if (hideActionMode) {
            ((BaseGridAdapter) mAdapter).setDuration(0);
            clearChoices();
            finishActionMode();
        }
    }

    /**
     * Receives group edit and delete calls; it must be set before those actions run.
     */
    public void setOnGroupStateListener(IOnChangeItemState changeItemState){
        this.mGroupChangeItemState = changeItemState;
    }

    public boolean onBackPressed() {
        // Returns false when the path bar moved up a level, meaning the back press was used here.
        return mCurrentPathView.moveUp();
    }

    @Override
    public int getLabelId() {
        return R.string.hosts_and_groups;
    }

    @Override
    public int getImageId() {
        return R.drawable.hosts_selector;
    }

    @Override
    public int[] getMenuItemsIds() {
        // Only the search item belongs to this fragment's menu.
        return new int[]{R.id.search};
    }

    /**
     * Every branch loads the same item list, getItemsForBaseAdapter(); only the group id given to
     * the adapter differs. With -1 it goes to the top level (null). With null it stays in the
     * current group. Any other id becomes the current group. For example, updateList(5) opens
     * group 5 and ends action mode, while a later updateList(null) keeps group 5 and keeps the
     * selection.
     */
    public void updateList(Long groupId) {
        HostsDBAdapter dbAdapter = SAFactory.getInstance().getHostDBAdapter();

        // Only an explicit id, including -1, counts as navigation that should drop the selection.
        boolean clearChoises = (groupId != null);

        HostsAndGroupsBaseAdapter localAdapter = (HostsAndGroupsBaseAdapter) mAdapter;

        List<Host> result = new ArrayList<Host>();


        if (groupId != null && groupId == -1){
            groupId = null;                   // значит что нажали на самый левый элемент списка путей и надо открыть самую верхнюю группу
            mCurrentGroupId = null;
        }
        if (groupId == null && mCurrentGroupId == null)   // если никуда не нажимали мы вообще и в самой верхней группе
        {
            result.addAll(dbAdapter.getItemsForBaseAdapter());
        } else {
            if(groupId == null){                              // то есть нажали на самый левый элемент списка групп
                result.addAll(dbAdapter.getItemsForBaseAdapter());
            }else {

                mCurrentGroupId = groupId;

                result.addAll(dbAdapter.getItemsForBaseAdapter());

            }

        }
        // Falls back to the top level when the stored group no longer exists in the group
        // database, for example after it was deleted.
        if (mCurrentGroupId != null && SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(mCurrentGroupId) == null) {
            mCurrentGroupId = null;
        }
        localAdapter.setItems(result, mCurrentGroupId);
        mAdapter.notifyDataSetChanged();
        // The path is refreshed from mCurrentGroupId after the fallback above, so it never shows a
        // group that is gone.
        updatePath(mCurrentGroupId, clearChoises);
    }

    public void setCurrentConnectionsManager(CurrentSshConnectionsManager manager) {
        mCurrentSshConnectionsManager = manager;
    }

    /**
     * The vector is stored by reference, so the caller's later changes show up the next time the
     * action menu is prepared.
     */
    public void setCurrentUris(Vector<SshCurrentUri> mUris) {
        this.mCurrentUris = mUris;
    }
}
