/*
 * Turns an incoming Intent that carries an SSH address into a stored Host. createNewConnection
 * reads the intent's data URI and its optional group-name and password extras, and resolves a
 * group and a tag of that name through the two private lookups. It then either reuses a stored
 * host with the same address, user, port and group title, or saves a new host through HostManager
 * and attaches the tag. The database adapters and the host manager all come from the SAFactory
 * singleton.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.utils.managers.HostManager;
import com.server.auditor.ssh.client.utils.managers.TagManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ExternalHostManagerUtils {
    /**
     * Name used for both the group and the tag when the intent gives no group name.
     */
    private final static String CONNECT_BOT = "ConnectBot";

    private static final String SA_GROUP_NAME = "com.serverauditor.groupname";
    private static final String SA_PASSWORD = "com.serverauditor.password";

    /**
     * Returns null when SshUtils.makeSshUri yields null; otherwise returns the matching stored
     * host, or the newly built host after it has been saved.
     */
    public static Host createNewConnection(Intent startIntent) {
        Host connectionInstance = null;
        // The intent must carry data; a null data URI fails at the getUserInfo call below.
        Uri data = startIntent.getData();
        String groupName = startIntent.getStringExtra(SA_GROUP_NAME);
        String password = startIntent.getStringExtra(SA_PASSWORD);

        URI uri = SshUtils.makeSshUri(data.getUserInfo(), data.getHost(), data.getPort());
        if (uri != null) {
            GroupDBModel group = getGroupForHost(groupName);
            // The group-name extra also names the tag, so the group and the tag resolve to the
            // same title.
            TagDBModel tag = getTagForHost(groupName);

            connectionInstance = new Host(uri.getHost(), uri.getHost(),
                    new SshConfig(uri.getPort(), null, null, null,
                            new SshIdentity(uri.getUserInfo(), password, null, false)), group);
            // saveTagToDataBase takes its tags as a list, and this list holds only the one
            // resolved tag.
            List<TagDBModel> tagDBModels = new ArrayList<TagDBModel>();
            tagDBModels.add(tag);

            HostsDBAdapter dbAdapter = SAFactory.getInstance().getHostDBAdapter();

            SyncServiceHelper syncServiceHelper = SAFactory.getInstance().getSyncServiceHelper();
            HostManager hostManager = SAFactory.getInstance().getHostManager(syncServiceHelper);

            List<Host> allHosts = dbAdapter.getItemsForBaseAdapter();
            List<Host> filteredList = new ArrayList<>();

            // When several stored hosts match, connectionInstance ends up as the last one found.
            for (Host host : allHosts) {
                // Ports are compared by value; a missing port matches only a missing port.
                if (host.getHost().equals(connectionInstance.getHost()) &&
                        TextUtils.equals(host.getUser(), connectionInstance.getUser()) &&
                        (host.getPort() != null ? host.getPort().equals(connectionInstance.getPort()) : connectionInstance.getPort() == null)
                        ) {

                    // an existing host with the same address and group is reused instead of adding a duplicate
                    if (host.getGroup() == null && connectionInstance.getGroup() == null) {
                        filteredList.add(host);
                        connectionInstance = host;
                    } else if (host.getGroup() != null && connectionInstance.getGroup() != null &&
                            host.getGroup().getTitle().equals(connectionInstance.getGroup().getTitle())) {
                        filteredList.add(host);
                        connectionInstance = host;
                    }
                }
            }

            // The new host is saved only when nothing matched; the value addHost returns goes to
            // saveTagToDataBase together with the tag list.
            if (filteredList.isEmpty()) {
                TagManager.saveTagToDataBase(hostManager.addHost(connectionInstance), tagDBModels);
            }
        }

        return connectionInstance;
    }

    /**
     * Returns the stored group that equals a new GroupDBModel of this name, as judged by its
     * equals, or the new unsaved model if no stored group is equal; an empty name becomes
     * ConnectBot.
     */
    private static GroupDBModel getGroupForHost(String groupName) {
        groupName = TextUtils.isEmpty(groupName) ? CONNECT_BOT : groupName;
        GroupDBModel group = new GroupDBModel(groupName);
        List<GroupDBModel> groupsList = SAFactory.getInstance().getGroupDBAdapter().getItemList(null);
        return groupsList.contains(group) ? groupsList.get(groupsList.indexOf(group)) : group;
    }

    /**
     * Does the same lookup as getGroupForHost, applied to the stored tags.
     */
    private static TagDBModel getTagForHost(String tagName) {
        tagName = TextUtils.isEmpty(tagName) ? CONNECT_BOT : tagName;
        TagDBModel tag = new TagDBModel(tagName);
        List<TagDBModel> tagsList = SAFactory.getInstance().getTagDBAdapter().getItemList(null);
        return tagsList.contains(tag) ? tagsList.get(tagsList.indexOf(tag)) : tag;
    }
}
