/*
 * Reads and resets stored ssh keys. Lookups by title and the display list skip deleted keys.
 * resetPreviousStorageKeys rewrites the whole table directly through the content resolver, outside
 * the per-row model path.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the ssh_key table.
 */
public class SshKeyDBAdapter extends DbAdapterAbstract<SshKeyDBModel> {

    private static final String TABLE = "ssh_key";

    @Inject
    public SshKeyDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * The first key with this label that is not deleted, or null.
     */
    public SshKeyDBModel getStorageKeysByLabel(String label) {
        // Status 2 marks deleted keys. No sort order is given, so when several keys share a title,
        // this method does not fix which of them comes first.
        List<SshKeyDBModel> items = getItemList(String.format("%s=? AND %s!=?", Column.TITLE, Column.STATUS),
                new String[]{label, "2"});
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * True only for a key that is not deleted and has exactly this title; a deleted key with the
     * same title does not count.
     */
    public boolean isSshKeyExists(String title) {
        return getStorageKeysByLabel(title) != null;
    }

    /**
     * Every key that is not deleted, as list items.
     */
    public List<SshKeyItem> getStorageKeysItemListView() {
        List<SshKeyItem> result = new ArrayList<>();
        for (SshKeyDBModel sshKeyDBModel : getItemListWhichNotDeleted()) {
            result.add(new SshKeyItem(sshKeyDBModel));
        }
        return result;
    }

    /**
     * Called when another account logs in: keys deleted for the previous account go, and the
     * others lose their server ids and are marked changed, so they are sent to the new account.
     */
    public void resetPreviousStorageKeys() {
        // Deleting first matters: the update below has no selection and would otherwise set status
        // 1 on the deleted keys too, bringing them back as changed.
        mContentResolver.delete(getContentUri(), String.format("%s=?", Column.STATUS), new String[]{"2"});
        ContentValues values = new ContentValues();
        // -1 stands for no server id, the same value the models test for before using a server id.
        values.put(Column.ID_ON_SERVER, -1L);
        values.put(Column.STATUS, 1);
        mContentResolver.update(getContentUri(), values, null, null);
    }

    @Override
    protected String getTable() {
        return TABLE;
    }

    @Override
    public SshKeyDBModel createItemFromCursor(Cursor cursor) {
        return new SshKeyDBModel(cursor);
    }

    @Override
    public SshKeyDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        return new SshKeyDBModel(cursor);
    }
}
