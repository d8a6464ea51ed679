/*
 * Titles a connection by its bare host, ignoring alias and user.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import com.server.auditor.ssh.client.models.Host;

public class SftpHostTitleMaker implements ConnectionTitleMakeble {

    @Override
    public String makeTitle(Host host) {
        return host.getHost();
    }

}
