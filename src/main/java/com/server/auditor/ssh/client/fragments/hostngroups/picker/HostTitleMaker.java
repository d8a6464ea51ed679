/*
 * Builds a title from the alias, falling back to user@host and then to the bare host.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import com.server.auditor.ssh.client.models.Host;

public class HostTitleMaker implements ConnectionTitleMakeble {

    @Override
    public String makeTitle(Host host) {
        String title;
        
        // An empty alias falls through to the next case. For example, user root on host srv gives
        // root@srv.
        if (!host.getAlias().isEmpty()) {
            title = host.getAlias();
        } else if (host.getUser() != null) {
            title = host.getUser() + "@" + host.getHost();
        } else {
            title = host.getHost();
        }
        
        return title;
    }
    
}
