/*
 * Wraps one stored key for list display, keeping its local id and label and a type found by
 * parsing the key once when the item is built. A key that fails to parse still yields an item,
 * only with an empty type. getConnections scans every stored host on each call and keeps those
 * whose identity points at this key.
 */
package com.server.auditor.ssh.client.keymanager;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.tool.KeyTool;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored SSH key as shown in the identities list: local id, title and key type ("RSA" or
 * "DSA", empty when the key can not be read).
 */
public class SshKeyItem {

    /**
     * Local row id narrowed from long to int; getConnections compares the hosts' keys against it.
     */
    private int mId;
    private String mTitle;
    private String mType = "";

    public SshKeyItem(SshKeyDBModel sshKey) {
        mId = (int) sshKey.getIdInDatabase();
        mTitle = sshKey.getLabel();
        try {
            // The type is known once the public key is read (or rebuilt from the private key).
            KeyTool keyTool = new KeyTool(sshKey);
            keyTool.getFormatedPublicKey();
            mType = keyTool.getKeyType();
        } catch (RuntimeException e) {
            // A parse failure is only logged, so mType stays empty.
            e.printStackTrace();
        }
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    /**
     * The saved hosts whose identity uses this key, read from the database on each call.
     */
    public List<SshConnection> getConnections() {
        List<SshConnection> connections = new ArrayList<SshConnection>();
        for (Host host : SAFactory.getInstance().getHostDBAdapter().getItemsForBaseAdapter()) {
            SshKeyDBModel key = host.getSshKey();
            // Hosts without a key are skipped, and the id comparison widens mId back to long. When
            // nothing matches, the result is an empty list, never null.
            if (key != null && key.getIdInDatabase() == mId) {
                connections.add(host);
            }
        }
        return connections;
    }
}
