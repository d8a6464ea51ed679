/*
 * Shows the list of terminal sessions and drives its contextual action menu and the small session
 * previews. Once the SSH service binds, the binder's session map is used to resize each session to
 * a third of the long and short screen sides and build its display bitmap. A daemon timer then
 * posts an adapter refresh to the UI thread every 5 seconds. The timer is restarted on start, on
 * configuration change and on switching to grid mode, and stopped on stop and in any other mode;
 * onStop also discards each session's small preview bitmap. setActiveConnection must be called
 * before the action menu is prepared, because that vector is iterated without a null check. Item
 * actions are passed to mOnChangeStateItem.
 */
package com.server.auditor.ssh.client.fragments.terminals;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.view.ActionMode;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.valmenex.terminal.TerminalSession;
import com.valmenex.terminal.display.TerminalDrawerManager;
import com.valmenex.terminal.settings.TerminalSettings;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.SwitchListFragment;
import com.server.auditor.ssh.client.interfaces.IModeAdapter;
import com.server.auditor.ssh.client.models.History;
import com.server.auditor.ssh.client.models.SshCurrentUri;
import com.server.auditor.ssh.client.models.SshServerAuditorConnections;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;
import com.server.auditor.ssh.client.ssh.SshService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

@SuppressLint({"ValidFragment", "NewApi"})
public class TerminalsFragment extends SwitchListFragment {

    // The timer and its task are created and cleared together; both are null while refreshing is
    // stopped.
    private Timer mPreviewRefreshingTimer;
    private TimerTask mRefreshTimerTask;

    private CurrentSshConnectionsManager mCurrentSshConnectionsManager;
    // Open sessions, matched by id against the selected History item to decide whether the
    // close-terminal action is shown.
    private Vector<SshCurrentUri> mActiveConnections;
    // Stays null until the service connects; until then updatePreview does nothing and the timer
    // task skips its refresh.
    SshService.SshServiceBinder mBinder;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mBinder = (SshService.SshServiceBinder) binder;
            // Previews are built as soon as the binder arrives instead of waiting for the next
            // onStart.
            updatePreview();
            startPreviewRefresh();
        }
    };
    View.OnClickListener mFloatingBtnClickListener;

    public TerminalsFragment() {
        super(StateFragmentNavigation.Terminals);
    }

    public ServiceConnection getConnection() {
        return mConnection;
    }

    public void setActiveConnection(Vector<SshCurrentUri> connections) {
        mActiveConnections = connections;
    }

    public void setConnectionManager(CurrentSshConnectionsManager manager) {
        mCurrentSshConnectionsManager = manager;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        super.onPrepareActionMode(actionMode, menu);

        long[] checkedID = getCheckedItemIds();

        if (checkedID.length == 1) {
            // Each checked id is cast to int and used as the adapter position.
            History connection = (History) getBaseAdapter().getItem((int) checkedID[0]);
            menu.setGroupVisible(R.id.group_terminals, true);
            // Close is hidden by default and shown again only if some active connection has the
            // same id as the selected item.
            menu.findItem(R.id.menu_close_terminal).setVisible(false);
            menu.findItem(R.id.edit_add_as_new_host).setVisible(!connection.isInHost());

            for (SshCurrentUri uri : mActiveConnections) {
                if (uri.getId() == connection.getId()) {
                    menu.findItem(R.id.menu_close_terminal).setVisible(true);
                }
            }

        } else {
            // With zero or several items selected, the whole terminals action group is hidden.
            menu.setGroupVisible(R.id.group_terminals, false);
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {

        // The base class handles shared actions first; only unhandled items reach the switch
        // below.
        if (super.onActionItemClicked(actionMode, item)) {
            return true;
        }

        long[] id_array = getCheckedItemIds();
        // Only the first checked item is acted on. The terminals group is visible only with a
        // single selection.
        long id = id_array[0];

        History history = (History) getBaseAdapter().getItem((int) id);

        switch (item.getItemId()) {
            case R.id.menu_close_terminal:
                mCurrentSshConnectionsManager.closeConnection(history.getUri(), history.getId());
                break;
            case R.id.edit_clone:
                mOnChangeStateItem.onClone(history);
                break;
            case R.id.edit_change_name_and_connect:
                mOnChangeStateItem.onChangeAndConnect(history);
                break;
            case R.id.edit_add_as_new_host:
                mOnChangeStateItem.onAddConnectionToHost(history);
                break;
            // Unknown items return false and leave the selection and action mode untouched.
            default:
                return false;
        }

        // The selection is cleared and action mode closed only after one of the cases above has
        // run.
        clearChoices();
        actionMode.finish();
        return true;
    }

    @Override
    public void deleteCheckedItems() {
        long[] checkedID = getCheckedItemIds();
        clearChoices();

        List<Long> result = new ArrayList<>();

        if (checkedID != null) {
            for (long id : checkedID) {
                History connection = (History) getBaseAdapter().getItem((int) id);
                // Each item expands to its earlier ids followed by its own id. For example, last
                // ids [4, 7] and id 9 add 4, 7, 9 to the delete list.
                result.addAll(connection.getLastIds());
                result.add(connection.getId());
            }
        }

        // Unboxed into a primitive array so the array overload of onDelete receives every id in a
        // single call.
        long[] delete_id = new long[result.size()];
        for (int i = 0; i < result.size(); i++) {
            delete_id[i] = result.get(i);
        }

        mOnChangeStateItem.onDelete(delete_id);
    }

    @Override
    public int getMenuId() {
        return R.menu.terminals_menu;
    }

    @Override
    public void onStart() {
        updatePreview();
        startPreviewRefresh();
        super.onStart();
    }

    @Override
    public void onStop() {
        stopPreviewRefresh();
        // Without a binder there are no sessions to clean up; otherwise every session that holds a
        // small preview bitmap has it discarded.
        if (mBinder != null) {
            SparseArray<SshServerAuditorConnections> spArray = mBinder.getConnections();
            for (int i = 0; i < spArray.size(); i++) {
                SshServerAuditorConnections connection = spArray.get(spArray.keyAt(i));
                TerminalSession session = connection.getSession();
                if (session != null && session.getTerminalDisplay().getSmallScreenBitmapBuffer(false) != null) {
                    session.getTerminalDisplay().discardBitmap(TerminalDrawerManager.ViewTypeSize.SMALL_PREVIEW);
                }
            }
        }
        super.onStop();
    }

    final void startPreviewRefresh() {
        // Stopping first ensures that repeated calls never leave two timers running.
        stopPreviewRefresh();
        // A daemon timer thread does not keep the process alive on its own.
        mPreviewRefreshingTimer = new Timer("PreviewRefreshTimer", true);
        mRefreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Views may only be touched on the UI thread, so the refresh is posted there, and
                // skipped while detached from an activity.
                if (mBinder != null && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getBaseAdapter() != null)
                                getBaseAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }
        };
        // The first run is immediate, then one every 5000 ms.
        mPreviewRefreshingTimer.schedule(mRefreshTimerTask, 0, 5000);
    }

    private void stopPreviewRefresh() {
        if (mPreviewRefreshingTimer != null)
            mPreviewRefreshingTimer.cancel();
        mRefreshTimerTask = null;
        mPreviewRefreshingTimer = null;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Previews are rebuilt from the new display metrics before the timer restarts.
        stopPreviewRefresh();
        updatePreview();
        startPreviewRefresh();
        super.onConfigurationChanged(configuration);
    }

    final void updatePreview() {
        if (mBinder != null && getActivity() != null) {
            final float density = getResources().getDisplayMetrics().density;
            SparseArray<SshServerAuditorConnections> spArray = mBinder.getConnections();
            for (int i = 0; i < spArray.size(); i++) {
                SshServerAuditorConnections sshConnection = spArray.get(spArray.keyAt(i));
                TerminalSession session = sshConnection.getSession();
                if (session != null) {
                    TerminalSettings settings = new TerminalSettings();
                    // A font size of -1 means the session has none of its own, so the "fontSize"
                    // preference is used, defaulting to "12". At density 2.0 that gives 24 px,
                    // which the division by three below turns into 8.
                    if (session.getSessionChannel().getFontSize() == -1) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        settings.setFontSize((int) (Integer.parseInt(
                                sharedPreferences.getString("fontSize", "12"))
                                * density));
                    } else {
                        settings.setFontSize((int) (session.getSessionChannel().getFontSize()
                                * density));
                    }

                    // The preview is rendered at a third of the full screen size
                    settings.setFontSize(Math.round(settings.getFontSize() / 3f));
                    float charHeight = settings.getFontSize();
                    float charWidth = settings.getFontSize();
                    int displayWidth = getResources().getDisplayMetrics().widthPixels;
                    int displayHeight = getResources().getDisplayMetrics().heightPixels;
                    if (settings.getCharHeight() != 0)
                        charHeight = settings.getCharHeight();
                    if (settings.getCharWidth() != 0)
                        charWidth = settings.getCharWidth();
                    // Columns come from the long side and rows from the short side, so the grid
                    // does not depend on orientation. At 1080x1920 with font 8: columns =
                    // round(1920/3/8) = 80, rows = round(1080/3/8) = 45.
                    int columns = Math.round(Math.max(displayWidth, displayHeight) / 3f / charWidth);
                    int rows = Math.round(Math.min(displayWidth, displayHeight) / 3f / charHeight);
                    // The pixel size passed along is a third of each side, 640x360 in the example
                    // above.
                    session.resize(rows, columns, Math.round(Math.max(displayWidth,
                            displayHeight) / 3f), Math.round(Math.min(displayWidth,
                            displayHeight) / 3f));
                    // Unlike the resize, the bitmap is built at the full long and short display
                    // sizes.
                    session.getTerminalDisplay().constructBitmap(
                            Math.max(displayWidth, displayHeight),
                            Math.min(displayWidth, displayHeight), false);
                }
            }
            // Refreshes the list right away so the new previews appear without waiting for the
            // timer.
            getBaseAdapter().notifyDataSetChanged();
        }
    }


    @Override
    public int getLabelId() {
        return R.string.terminals_label;
    }

    @Override
    public int getImageId() {
        return R.drawable.ic_action_terminal;
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[]{R.id.change_view, R.id.search, R.id.close_all_connections};
    }


    // Editing and connecting checked items are deliberately no-ops in this list.
    @Override
    public void editCheckedItem(int position) {

    }

    @Override
    public void editCheckedItem() {

    }

    @Override
    public void connectCheckedItem() {

    }

    @Override
    public void show(IModeAdapter.ViewMode mode) {
        super.show(mode);
        // The refresh timer runs only in GRID_MODE; every other mode stops it.
        switch (mode) {
            case GRID_MODE:
                startPreviewRefresh();
                break;
            default:
                stopPreviewRefresh();
                break;
        }
    }

    public void setOnFloatingBtnClickListener(View.OnClickListener clickListener) {
        mFloatingBtnClickListener = clickListener;
    }

    @Override
    public void initFloatingActions() {
        setVisibleFloatingButtonMenu(View.GONE);
        setVisibleFloatingActionButton(View.VISIBLE);
        // The delegate is read at click time, so a listener set later still takes effect, and a
        // null listener makes the click do nothing.
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFloatingBtnClickListener != null) {
                    mFloatingBtnClickListener.onClick(v);
                }
            }
        });

    }
}
