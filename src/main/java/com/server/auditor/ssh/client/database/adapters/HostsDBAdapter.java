/*
 * Reads and removes rows of the hosts table through the ContentResolver held by DbAdapterAbstract,
 * and builds host models from the host_app and host_api views. Lookups by server id, local id or
 * group id format a "column=value" selection for getItemList. List queries over the app view add a
 * status filter and pass the cursor to associateCursorToList, which puts the key into the
 * identity, the identity and snippet into the config, and the config and group into each Host.
 * Single-row reads append the local id to a view URI, and secret columns are decrypted with one
 * static cryptor shared by every instance.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.encryption.LocaleCryptor;
import com.server.auditor.ssh.client.encryption.interfaces.RealCryptor;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostWithForeign;
import com.server.auditor.ssh.client.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class HostsDBAdapter extends DbAdapterAbstract<HostDBModel> {

    public static String TABLE = "hosts";
    public static String CONFIG_GROUP_VIEW = "ssh_host";
    /**
     * View name for getModelForApi; getViewContentUri turns it into the URI that the local id is
     * appended to.
     */
    public static String API_HOST_VIEW = "host_api";
    /**
     * View name behind the list queries (getItemsSearch, the cursor-adapter query) and
     * getApplicationModel; its columns must match the names read in associateCursorToList.
     */
    public static String APP_VIEW = "host_app";
    /**
     * Static, so every adapter instance decrypts password, private key and passphrase columns with
     * this same cryptor.
     */
    private static final RealCryptor sCryptor = new LocaleCryptor();

    @Inject
    public HostsDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * Gives a local id only when exactly one row carries the server id; a null argument, no match
     * or several matches all return null. The value is formatted into the selection text, not
     * bound as an argument.
     */
    public Long getIdByIdOnServer(Integer idOnServer) {
        Long idInDb = null;
        if (idOnServer != null) {
            String selection = String.format("%s=%s", "id_on_server", idOnServer);
            List<HostDBModel> items = getItemList(selection);
            if (items.size() == 1) {
                idInDb = items.get(0).getIdInDatabase();
            }
        }
        return idInDb;
    }

    /**
     * Reverse of getIdByIdOnServer: looks the row up by _id and narrows the stored server id to
     * int with a cast; null input or any count other than one returns null.
     */
    public Integer getIdOnServerByIdDb(Integer id) {
        Integer idOnServer = null;
        if (id != null) {
            String selection = String.format("%s=%s", "_id", id);
            List<HostDBModel> items = getItemList(selection);
            if (items.size() == 1) {
                idOnServer = (int) items.get(0).getIdOnServer();
            }
        }
        return idOnServer;
    }

    /**
     * Returns a host only when the group holds exactly one; a group with zero or several hosts
     * gives null, so callers needing all of them should use getItemsListByGroupId.
     */
    public HostDBModel getItemByGroupId(long groupId) {
        String selection = String.format("%s=%s", "group_id", groupId);
        List<HostDBModel> items = getItemList(selection);
        if (items.size() == 1) {
            return items.get(0);
        }
        return null;
    }

    public List<HostDBModel> getItemsListByGroupId(long groupId) {
        String selection = String.format("%s=%s", "group_id", groupId);
        List<HostDBModel> items = getItemList(selection);
        return items;
    }

    /**
     * Matches the text either against a URL built in SQL from username, address and port, or
     * against the title, and returns Host models from the app view.
     */
    public List<Host> getSearchCursor(String search) {
        List<Host> result = null;
        // Wraps the text for substring matching: "root@h" becomes "%root@h%". Any % or _ the user
        // types also acts as a LIKE wildcard.
        search = String.format("%%%s%%", search);
        String selection = String.format("'ssh://'||%s||'@'||%s||':'||%s" +
                        " LIKE ? or %s LIKE ?",
                "username", "address", "port", "title");
        result = getItemsSearch(
                selection,
                new String[]{search, search});
        return result;
    }

    /**
     * Selection "1" is always true, so the cursor holds every app-view row whose status is not 2.
     * The cursor is returned open and the caller must close it.
     */
    public Cursor getCursorForCursorAdapter() {
        return getCursorForCursorAdapter("1", null);
    }

    private Cursor getCursorForCursorAdapter(String selection, String[] selectionArgs) {
        // The caller's selection is wrapped in parentheses so an OR inside it cannot bypass the
        // status filter.
        String noDeletedSelection = String.format("%s!=%s and (%s)",
                "status", 2, selection);
        return mContentResolver.query(
                getViewContentUri(APP_VIEW),
                null, noDeletedSelection, selectionArgs, null);
    }

    /**
     * Runs the filtered query on the app view, converts the rows, then closes the cursor; a null
     * cursor yields an empty list rather than null.
     */
    private List<Host> getItemsSearch(String selection, String[] selectionArgs) {
        String noDeletedSelection = String.format("%s!=%s and (%s)",
                "status", 2, selection);
        Cursor cursor = mContentResolver.query(
                getViewContentUri(APP_VIEW), null,
                noDeletedSelection, selectionArgs, null);

        List<Host> items = associateCursorToList(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return items;
    }

    /**
     * Deletes by group_id through the inherited remove and returns its result.
     */
    public int removeHostsByGroupId(long groupId) {
        String selection = String.format("%s=%s", "group_id", groupId);
        return remove(selection);
    }

    /**
     * Walks the cursor once and returns one Host per row, or an empty list for a null or empty
     * cursor. The cursor is left open; each caller closes it.
     */
    private List<Host> associateCursorToList(Cursor cursor) {
        List<Host> result = new ArrayList<>();
        if (cursor != null) {

            // Column indices are looked up once, before the loop, instead of per row;
            // getColumnIndex returns -1 for a column the view lacks.
            int hostIdColumnId = cursor.getColumnIndex("_id");
            int addressColumnId = cursor.getColumnIndex("address");
            int hostTitleColumnId = cursor.getColumnIndex("title");
            int identityTitleColumnId = cursor.getColumnIndex("ssh_identity_title");
            int osColumnId = cursor.getColumnIndex("host_os");
            int iconColumnId = cursor.getColumnIndex("icon");
            int fontSizeColumnId = cursor.getColumnIndex("font_size");
            int portColumnId = cursor.getColumnIndex("port");
            int strictCheckHostKeyColumnId = cursor.getColumnIndex("strict_check_host_key");
            int useSshKeyColumnId = cursor.getColumnIndex("use_ssh_key");
            int isForwardPortColumnId = cursor.getColumnIndex("is_forward_port");
            int isCursorBlinkColumnId = cursor.getColumnIndex("is_cursor_blink");
            int timeoutColumnId = cursor.getColumnIndex("timeout");
            int keepAlivePackagesColumnId = cursor.getColumnIndex("keep_alive_packages");
            int colorSchemaColumnId = cursor.getColumnIndex("color_schema");
            int charsetColumnId = cursor.getColumnIndex("charset");
            int usernameColumnId = cursor.getColumnIndex("username");
            int passwordColumnId = cursor.getColumnIndex("password");
            int privateKeyColumnId = cursor.getColumnIndex("privateKey");
            int passphraseColumnId = cursor.getColumnIndex("passPhrase");
            int sshConfigIdColumnId = cursor.getColumnIndex("ssh_config_id");
            int identityIdColumnId = cursor.getColumnIndex("ssh_identity_id");
            int keyIdColumnId = cursor.getColumnIndex("ssh_key_id");
            int identityKeyTitleColumnId = cursor.getColumnIndex("ssh_key_title");
            int visibilityColumnId = cursor.getColumnIndex("is_visible");
            int groupIdColumnId = cursor.getColumnIndex("group_id");
            int snippetIdColumnId = cursor.getColumnIndex("start_up_snippet_id");
            int snippetTitleColumnId = cursor.getColumnIndex("start_up_snippet_title");
            int snippetExpressionColumnId = cursor.getColumnIndex("start_up_snippet_expression");
            if (cursor.moveToFirst()) {
                do {
                    String hostTitle = cursor.getString(hostTitleColumnId);
                    String address = cursor.getString(addressColumnId);
                    String identityTitle = null;
                    String icon = cursor.getString(iconColumnId);
                    String os = cursor.getString(osColumnId);
                    long id = cursor.getLong(hostIdColumnId);
                    Long groupId = cursor.getLong(groupIdColumnId);
                    SshConfig sshConfigModel = null;
                    // A host whose ssh_config_id is null gets a null config, and then no identity,
                    // key or snippet is read either, since those are only reachable through the
                    // config.
                    if (!cursor.isNull(sshConfigIdColumnId)) {
                        Integer fontSize = cursor.getInt(fontSizeColumnId);
                        Integer port = cursor.getInt(portColumnId);
                        Boolean strictCheckHost = cursor.getInt(strictCheckHostKeyColumnId) == 1;
                        Boolean useSshKey = cursor.getInt(useSshKeyColumnId) == 1;
                        Boolean isForwardPort = cursor.getInt(isForwardPortColumnId) == 1;
                        Boolean isCyrsorBlink = cursor.getInt(isCursorBlinkColumnId) == 1;
                        Integer timeOut = cursor.getInt(timeoutColumnId);
                        Integer keepAlivePackages = cursor.getInt(keepAlivePackagesColumnId);
                        String colorSchema = cursor.getString(colorSchemaColumnId);
                        String charset = cursor.getString(charsetColumnId);

                        Long sshConfigId = cursor.getLong(sshConfigIdColumnId);
                        SshIdentity sshIdentityModel = null;
                        // The identity is built only when ssh_identity_id is present; its title,
                        // username and visibility come from the joined identity columns.
                        if (!cursor.isNull(identityIdColumnId)) {
                            identityTitle = cursor.getString(identityTitleColumnId);
                            String identityUsername = cursor.getString(usernameColumnId);
                            Boolean isVisible = cursor.getInt(visibilityColumnId) == 1;
                            String password = cursor.getString(passwordColumnId);
                            // Null is mapped by nullToEmptyString before decrypting, so the
                            // cryptor receives a string rather than null; the same is done for the
                            // key and passphrase.
                            password = sCryptor.decrypt(CommonUtils.nullToEmptyString(password));

                            SshKeyDBModel sshKeyDBModel = null;
                            Long sshIdentityId = cursor.getLong(identityIdColumnId);
                            // A key is attached only when ssh_key_id is present; its local id is
                            // set after construction because the constructor takes no id.
                            if (!cursor.isNull(keyIdColumnId)) {
                                String privateKey = cursor.getString(privateKeyColumnId);
                                privateKey = sCryptor.decrypt(CommonUtils.nullToEmptyString(privateKey));
                                String passPhrase = cursor.getString(passphraseColumnId);
                                passPhrase = sCryptor.decrypt(CommonUtils.nullToEmptyString(passPhrase));
                                String keyTitle = cursor.getString(identityKeyTitleColumnId);
                                sshKeyDBModel = new SshKeyDBModel(
                                        keyTitle, passPhrase, privateKey, "");

                                Long keyId = cursor.getLong(keyIdColumnId);
                                sshKeyDBModel.setIdInDatabase(keyId);
                            }

                            sshIdentityModel = new SshIdentity(
                                    identityTitle, identityUsername, password,
                                    sshKeyDBModel, sshIdentityId, isVisible);
                        }


                        SnippetItem snippetItem = null;
                        // A snippet needs both an id and an expression; a missing title alone does
                        // not drop it, it just stays null.
                        if (!cursor.isNull(snippetIdColumnId) && !cursor.isNull(snippetExpressionColumnId)) {
                            Long snippetId = cursor.getLong(snippetIdColumnId);
                            String snippetExpression = cursor.getString(snippetExpressionColumnId);
                            String snippetTitle = null;
                            if (!cursor.isNull(snippetTitleColumnId)) {
                                snippetTitle = cursor.getString(snippetTitleColumnId);
                            }
                            snippetItem = new SnippetItem(snippetTitle, snippetExpression, snippetId);
                        }
                        sshConfigModel = new SshConfig(port,
                                colorSchema, fontSize, charset, sshIdentityModel, sshConfigId,
                                snippetItem);
                    }
                    // The group is fetched per row through the group adapter from SAFactory, so
                    // each host costs one extra lookup.
                    GroupDBModel groupDBModel =
                            SAFactory.getInstance().getGroupDBAdapter().getItemByLocalId(groupId);
                    Host host = new Host(address, hostTitle, sshConfigModel, groupDBModel, os, id);
                    result.add(host);

                } while (cursor.moveToNext());
            }
        }
        return result;
    }

    @Override
    protected String getTable() {
        return TABLE;
    }

    @Override
    public HostDBModel createItemFromCursor(Cursor cursor) {
        return new HostDBModel(cursor);
    }

    @Override
    public HostDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        return HostDBModel.getHostDBModelWithExternalReferences(cursor);
    }

    /**
     * Same filter as getCursorForCursorAdapter, but the rows come back as Host models and the
     * cursor is closed here.
     */
    public List<Host> getItemsForBaseAdapter() {
        return getItemsSearch("1", null);
    }

    /**
     * Reads one row of the API view by local id and returns its plain fields and foreign ids, or
     * null when the view has no such row. The cursor is closed on both paths.
     */
    public HostWithForeign getModelForApi(HostDBModel hostDBModel) {
        HostWithForeign result;
        Uri uri = ContentUris.withAppendedId(
                getViewContentUri(API_HOST_VIEW), hostDBModel.getIdInDatabase());
        Cursor cursor = mContentResolver.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String os = cursor.getString(cursor.getColumnIndex("host_os"));
            String icon = cursor.getString(cursor.getColumnIndex("icon"));

            int configPosition = cursor.getColumnIndex("ssh_config_id");
            int groupIdPosition = cursor.getColumnIndex("group_id");
            // Config and group ids stay null when their columns are SQL NULL instead of being read
            // as numbers.
            Long configId = !cursor.isNull(configPosition) ? cursor.getLong(configPosition) : null;
            Long groupId = !cursor.isNull(groupIdPosition) ? cursor.getLong(groupIdPosition) : null;
            result = new HostWithForeign(address, title, os, icon, configId, groupId);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            result = null;
        }
        return result;
    }

    /**
     * Loads one host by local id through the same conversion as the list queries; a null cursor or
     * no matching row returns null.
     */
    public Host getApplicationModel(long localId) {
        Host result = null;
        Uri uri = ContentUris.withAppendedId(
                getViewContentUri(APP_VIEW), localId);
        Cursor cursor = mContentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            List<Host> hostList = associateCursorToList(cursor);
            cursor.close();
            // Only the first host is used; the id-appended URI is expected to match at most one
            // row.
            if (!hostList.isEmpty()) return hostList.get(0);
        }
        return result;
    }
}
