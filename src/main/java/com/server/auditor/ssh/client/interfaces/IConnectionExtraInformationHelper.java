/*
 * Actions a connection-editing screen can delegate: connecting, saving, or both, and creating a
 * group, identity or snippet through a navigation state. It also covers building port forwarding
 * rules for a connection, and importing, pasting or generating a key. Import and paste receive the
 * requesting fragment.
 */
package com.server.auditor.ssh.client.interfaces;

import android.support.v4.app.Fragment;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;

public interface IConnectionExtraInformationHelper {
    void connect();

    void save();

    void saveAndConnect();

    void newGroup(GroupDBModel group, StateFragmentNavigation navigation);

    void newSshIdentity(StateFragmentNavigation navigation);

    void newSnippet(StateFragmentNavigation navigation);

    void makePortForwardingRules(SshConnection sshCon);

    void importKey(Fragment fragment);

    void pasteKey(Fragment fragment);

    void generateKey();
}
