/*
 * Lists navigation states: drawer open and close, plus screens such as hosts, terminals, SFTP,
 * snippets and identities. The constants carry no data or behaviour of their own.
 */
package com.server.auditor.ssh.client.navigation.updater;

public enum StateFragmentNavigation {

    DrawerLayoutOpen,
    DrawerLayoutClose,
    ChangeAndConnect,
    QuickConnect,
    CreateNewHost,
    Terminals,
    Hosts,
    KeyManager,
    EditHost,
    KeyChoose,
    SearchResult,
    PFRules,
    Support,
    CreateNewPFRule,
    EditPFRule,
    Sftp,
    CreateNewSshIdentity,
    EditSshIdentity,
    SshIdentities,
    CreateNewGroup,
    EditGroup,
    KnownHosts,
    History,
    Snippets,

}
