/*
 * Builds a History entry that always has the ssh type, passing the query, title and timestamp
 * through unchanged.
 */
package com.server.auditor.ssh.client.models;

import org.json.JSONObject;

public class SshCurrentUri extends History {

    public SshCurrentUri(JSONObject query, String title, long timestamp) {
        super(History.Type.ssh, query, title, timestamp);
    }

}
