/*
 * Serialises SSH connection details into org.json objects for history records, encrypting
 * passwords with one shared LocaleCryptor. makeSshConnection flattens an SshConnection into a
 * single object. The private put helpers write the same keys from an SshConfig tree; each skips a
 * null part and returns the object it was given, so calls can be chained.
 */
package com.server.auditor.ssh.client.utils;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.encryption.LocaleCryptor;
import com.server.auditor.ssh.client.encryption.interfaces.RealCryptor;
import com.server.auditor.ssh.client.models.History;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.SshIdentity;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryGenerator {

    /**
     * A single cryptor instance is used for every encryption in this class.
     */
    private static final RealCryptor sCryptor = new LocaleCryptor();

    private HistoryGenerator() {

    }

    /**
     * Builds the short form with only command, host, username and port, and returns it as a JSON
     * string rather than an object.
     */
    public static String makeSshOldHistory(String host, String username,
                                           int port) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("command", "ssh")
                .put("host", host)
                .put("username", username)
                .put("port", port);

        return jsonObject.toString();
    }

    public static JSONObject makeSshConnection(SshConnection connection) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // org.json's put removes the key when given a null value, so unset fields such as title or
        // color_scheme are left out rather than stored as null. The password key is always
        // present, because null becomes an empty string before encryption.
        jsonObject.put("command", "ssh")
                .put("title", connection.getAlias())
                .put("host", connection.getHost())
                .put("username", connection.getUser())
                .put("port", connection.getPort())
                .put("password", sCryptor.encrypt(CommonUtils.nullToEmptyString(connection.getPassword())))
                .put("color_scheme", connection.getColorScheme())
                .put("font_size", connection.getFontSize())
                .put("charset", connection.getCharset());

        // host_id is the host's own id for a Host, the linked host id for a History entry that
        // belongs to a host, and is left out otherwise.
        if (connection instanceof Host) {
            jsonObject.put("host_id", connection.getId());
        } else if (connection instanceof History && ((History) connection).isHostHistory()) {
            jsonObject.put("host_id", ((History) connection).getHostId());
        }

        if (connection.getSshKey() != null) {
            jsonObject.put("ssh_key_id", connection.getSshKey().getIdInDatabase());
        }

        return jsonObject;
    }

    private static JSONObject putSshKey(JSONObject from, SshKeyDBModel key) throws JSONException {
        if (key != null) {
            from.put("ssh_key_id", key.getIdInDatabase());
        }

        return from;
    }

    /**
     * Writes port, color scheme, charset and font size, then the identity and startup snippet
     * fields, all into the same object.
     */
    private static JSONObject putSshConfig(JSONObject from, SshConfig sshConfig) throws JSONException {
        if (sshConfig != null) {
            from.put("port", sshConfig.getPort())
                    .put("color_scheme", sshConfig.getColorScheme())
                    .put("charset", sshConfig.getCharset())
                    .put("font_size", sshConfig.getFontSize());

            putSshIdentity(from, sshConfig.getSshIdentity());
            putSnippet(from, sshConfig.getStartupSnippet());
        }

        return from;
    }

    private static JSONObject putSnippet(JSONObject from, SnippetItem snippetItem) throws JSONException {
        if (snippetItem != null) {
            from.put("snippet", snippetItem.getScript());
        }

        return from;
    }

    /**
     * Writes the username and encrypted password, then ssh_key_id when the identity has a key.
     */
    private static JSONObject putSshIdentity(JSONObject from, SshIdentity sshIdentity) throws JSONException {
        if (sshIdentity != null) {
            from.put("username", sshIdentity.getUsername())
                    .put("password", sCryptor.encrypt(CommonUtils.nullToEmptyString(sshIdentity.getPassword())));

            putSshKey(from, sshIdentity.getSshKey());
        }

        return from;
    }

}
