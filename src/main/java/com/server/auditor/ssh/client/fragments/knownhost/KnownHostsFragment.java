/*
 * Shows the entries of the known hosts file in the inherited grid and handles their action-mode
 * commands. readList parses the file into KnownHost items, each of which remembers the file line
 * it came from. Deletion hands those line numbers to the state listener, which rewrites the file.
 * The copy action builds a new Host from one entry's host and optional port and passes it on.
 * Floating buttons, swipe-to-refresh, connect and edit are disabled.
 */
package com.server.auditor.ssh.client.fragments.knownhost;

import android.content.res.Configuration;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.fragments.containers.GridFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.SshConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Фрагмент, отображающий таблицу кнопок в виде GridView из файла with known hosts
 */
public class KnownHostsFragment extends GridFragment {

    public KnownHostsFragment(){
        setEmptyViewTextId(R.string.no_known_hosts, 0);
    }

    @Override
    public void onStart(){
        super.onStart();
        EasyTracker.getTracker().sendEvent("KnownHosts", "KnownHostsFragment", "onStart()", 0l);
        disableSwipeToRefresh();
    }

    @Override
    public void initFloatingActions(){
        isFloatingActionButtonEnabled = false;
        setVisibleFloatingButtonMenu(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        super.onPrepareActionMode(mode, menu);
        long[] checkedIds = getCheckedItemIds();
        // The copy item is shown only when exactly one entry is checked and that entry is not yet
        // among the hosts. Each checked id is used as an adapter position.
        if (checkedIds.length == 1 && !(((KnownHost)getBaseAdapter().getItem((int)checkedIds[0])).getIsInHosts())) {
            menu.findItem(R.id.menu_copy_known_host_to_hosts).setVisible(true);
        } else {
            menu.findItem(R.id.menu_copy_known_host_to_hosts).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The inherited handler sees the item first. Only unhandled items reach the copy case, and
        // any other id returns false.
        if(super.onActionItemClicked(mode,item)) {
            return true;
        } else {
            switch (item.getItemId()) {
                case R.id.menu_copy_known_host_to_hosts:
                    long id = getCheckedItemIds()[0];
                    KnownHost knownHost = (KnownHost) getBaseAdapter().getItem((int)id);
                    String host = knownHost.getHost();
                    Host newHost;
                    if (knownHost.getPort() == null) {
                        newHost = new Host(host, null, null);
                    } else {
                        // The port text is whatever readList found after "]:", so "2222" becomes
                        // port 2222. Integer.parseInt throws if that text is not a decimal number.
                        int port = Integer.parseInt(knownHost.getPort());
                        SshConfig sshConfig = new SshConfig(port, null, null, null, null);
                        newHost = new Host(host, null, sshConfig);
                    }
                    mOnChangeStateItem.onAddConnectionToHost(newHost);
                    clearChoices();
                    mode.finish();
                    return true;
            }
            return false;
        }
    }

    @Override
    public int getMenuId() {
        return R.menu.actions_known_hosts_menu;
    }

    @Override
    public void connectCheckedItem() {
    }

    @Override
    public void editCheckedItem(int position) {
    }

    @Override
    public void editCheckedItem() {
    }

    /**
     * Deletion goes through the state listener, which rewrites the known hosts file; the adapter
     * is then asked to redraw. The listener removes file lines, so each checked position is given
     * as the line its entry was read from.
     */
    @Override
    public void deleteCheckedItems() {
        long[] checkedIds = getCheckedItemIds();
        for (int i = 0; i < checkedIds.length; i++) {
            checkedIds[i] = ((KnownHost) getBaseAdapter().getItem((int) checkedIds[i])).getLine();
        }
        Arrays.sort(checkedIds);
        mOnChangeStateItem.onDelete(checkedIds);
        getBaseAdapter().notifyDataSetChanged();
    }

    public List<KnownHost>  readList() {
        File file = SAFactory.getInstance().getKnownHostsFile();
        BufferedReader reader;
        List<KnownHost> hostsList = new ArrayList<KnownHost>();
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            // The counter starts at -1 and is bumped before each line, so it is the zero-based
            // index of every line, skipped lines included. This matches the index that
            // onDelete(long) removes.
            int lineNumber = -1;
            while( (line = reader.readLine()) != null ) {
                lineNumber++;
                // Only the first comma-separated name is kept. For example, "[srv]:2222,alt
                // ssh-rsa KEY" gives the name "[srv]:2222", and splitting it at the last "]:"
                // gives host "srv" and port "2222".
                String [] splittedLine = line.split("\\s+");
                String name = splittedLine[0].split(",")[0];
                String [] ipAndPort;
                //разнесение строки на ip и port, если у ip есть port
                if (name.startsWith("[") && name.contains("]:")) {
                    int portSeparator = name.lastIndexOf("]:");
                    ipAndPort = new String[] {name.substring(1, portSeparator), name.substring(portSeparator + 2)};
                } else {
                    // A name without a port loses any brackets, so "[srv]" becomes "srv".
                    ipAndPort = new String[] {name.replace("[", "").replace("]", "")};
                }
                // Lines with fewer than three fields, such as empty lines, are skipped, and the
                // third field is kept as the key.
                if ((splittedLine.length > 2) && (splittedLine[2] != null)) {
                    KnownHost knownHost = new KnownHost(ipAndPort[0] ,splittedLine[2]);
                    knownHost.setLine(lineNumber);
                    if (ipAndPort.length > 1) {
                        knownHost.setPort(ipAndPort[1]);
                    }
                    hostsList.add(knownHost);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hostsList;
    }

    @Override
    public int getLabelId() {
        return R.string.knownhosts_fragment_label;
    }

    @Override
    public int getImageId() {
        return R.drawable.ic_hosts_white;
    }

    @Override
    public int[] getMenuItemsIds() {
        return new int[] {R.id.search};
    }
}
