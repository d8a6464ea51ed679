/*
 * Declares how a chosen Host is turned into the title that the picker shows.
 */
package com.server.auditor.ssh.client.fragments.hostngroups.picker;

import com.server.auditor.ssh.client.models.Host;

public interface ConnectionTitleMakeble {
    String makeTitle(Host connection);
}
