/*
 * Base class for merging one kind of synced item into the local database. merge decrypts each
 * received item with a shared encryptor and hands it to mergeFirstTime or mergeDefaultTime,
 * depending on the merge type. It then applies the delete set. Subclasses supply the three hooks.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.encryption.EncryptByAnnotation;
import com.server.auditor.ssh.client.encryption.RemoteCryptor;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncResponseHandlerAbstract.MergeType;

import java.util.List;

public abstract class BulkDataMergeService<T> {

    /**
     * A single static instance, shared by every subclass and every merge call.
     */
    protected static final EncryptByAnnotation mRemoteEncryptor = new EncryptByAnnotation(new RemoteCryptor());

    @SuppressWarnings("unchecked")
    public void merge(List<T> items, DeleteSet deleteSet, MergeType mergeType) {
        if (mergeType == MergeType.FirstMerge) {
            for (T item : items) {
                // decrypt is given the item's runtime class. The result is cast back to T
                // unchecked.
                final T decryptedItem = (T) mRemoteEncryptor.decrypt(item, item.getClass());
                mergeFirstTime(decryptedItem);
            }
        } else if (mergeType == MergeType.DefaultMerge) {
            for (T item : items) {
                final T decryptedItem = (T) mRemoteEncryptor.decrypt(item, item.getClass());
                mergeDefaultTime(decryptedItem);
            }
        }
        // Deletions run after all upserts and for any merge type. A type that matches neither
        // branch skips the items but still applies the deletes.
        deleteItems(deleteSet);
    }

    public abstract void mergeFirstTime(T item);

    public abstract void mergeDefaultTime(T item);

    public abstract void deleteItems(DeleteSet deleteSet);

}
