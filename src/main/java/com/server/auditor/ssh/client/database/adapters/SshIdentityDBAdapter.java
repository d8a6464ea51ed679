/*
 * Reads ssh identities and turns them into SshIdentity objects. Single lookups by local id, the
 * display list and the title clash check all go through the base adapter. The two list paths share
 * getVisibleNotDeletedItems, so hidden or deleted identities never appear in either.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.models.SshIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the ssh_identity table. Lists show only visible identities that are not deleted;
 * hidden ones belong to a single config.
 */
public class SshIdentityDBAdapter extends DbAdapterAbstract<SshIdentityDBModel> {

    private static final String TABLE = "ssh_identity";

    @Inject
    public SshIdentityDBAdapter(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * Null when there is no row with this id.
     */
    public SshIdentity getApplicationModel(long localId) {
        SshIdentityDBModel sshIdentityDBModel = getItemByLocalId(localId);
        return sshIdentityDBModel == null ? null : sshIdentityDBModel.convertToSshIdnetity();
    }

    public List<SshIdentity> getItemsForBaseAdapter() {
        List<SshIdentity> result = new ArrayList<>();
        for (SshIdentityDBModel sshIdentityDBModel : getVisibleNotDeletedItems()) {
            result.add(sshIdentityDBModel.convertToSshIdnetity());
        }
        return result;
    }

    /**
     * True when another visible identity that is not deleted has the same title.
     */
    public boolean checkOnRepeatInNotDeletedItems(SshIdentityDBModel model) {
        for (SshIdentityDBModel sshIdentityDBModel : getVisibleNotDeletedItems()) {
            // The model is skipped by its own id, so saving an identity without changing its title
            // is not a clash. Titles are compared exactly, case included, and a null stored title
            // never matches. Example: saving id 3 titled "web" while id 8 is also "web" gives
            // true; if only id 3 has that title, the result is false.
            if (sshIdentityDBModel.getIdInDatabase() != model.getIdInDatabase()
                    && sshIdentityDBModel.getTitle() != null
                    && sshIdentityDBModel.getTitle().equals(model.getTitle())) {
                return true;
            }
        }
        return false;
    }

    private List<SshIdentityDBModel> getVisibleNotDeletedItems() {
        // Status 2 marks deleted rows and IS_VISIBLE 1 marks shown ones; both values are bound as
        // arguments.
        return getItemList(String.format("%s!=? AND %s=?", Column.STATUS, Column.IS_VISIBLE),
                new String[]{"2", "1"});
    }

    @Override
    protected String getTable() {
        return TABLE;
    }

    @Override
    public SshIdentityDBModel createItemFromCursor(Cursor cursor) {
        return new SshIdentityDBModel(cursor);
    }

    @Override
    public SshIdentityDBModel createItemFromCursorWithExternalReferences(Cursor cursor) {
        return SshIdentityDBModel.getSshIdentityDBModelWithExternalReferences(cursor);
    }
}
