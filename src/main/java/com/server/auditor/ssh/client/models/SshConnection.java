/*
 * Defines the common contract for a connectable SSH entry, covering id, display values, address
 * parts, credentials and config. It extends Parcelable so implementations can be passed in
 * parcels.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.net.URI;

public interface SshConnection extends Parcelable {

    long getId();
    void setId(long id);

    String getAlias();

    String getHeaderText();

    String getColorScheme();

    Integer getFontSize();

    /**
     * An overload taking another connection, separate from Object.equals.
     */
    boolean equals(SshConnection history);

    URI getUri();

    String getHost();

    String getUser();

    Integer getPort();

    String getCharset();

    Authentication getAuthentication();

    String getPassword();

    void setPassword(String password);

    void setSshKey(SshKeyDBModel key);

    SshKeyDBModel getSshKey();

    /**
     *
     * @return local id of the host this connection belongs to, otherwise -1
     */
    long getHostId();

    SshConfig getSshConfig();
}
