/*
 * Replaces the set of tags linked to one host. Every tag-host link for the host is first set to
 * status 2. Then each listed tag is saved if new, and its link is revived, re-saved or created, so
 * links for tags missing from the list keep status 2.
 */
package com.server.auditor.ssh.client.utils.managers;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;

import java.util.List;

public class TagManager {
    /** Don't call this method in UI Thread! */
    public static void saveTagToDataBase(long hostItemDBId, List<TagDBModel> tags) {
        // A host id of -1 skips all work.
        if (hostItemDBId != -1) {
            TagDBAdapter tagDBAdapter = SAFactory.getInstance().getTagDBAdapter();
            TagHostDBAdapter tagHostDBAdapter = SAFactory.getInstance().getTagHostDBAdapter();
            TagHostApiAdapter tagHostApiAdapter = SAFactory.getInstance().getTagHostApiAdapter();

            // mark all tag links of the host as deleted (status 2)
            String where = String.format("%s=%s", "host_id", hostItemDBId);
            tagHostDBAdapter.setStatus(where, 2);

            for (TagDBModel tag : tags) {
                // Tags with an id of zero or less are inserted, and the new id is written back
                // onto the caller's object so the link can use it.
                if (tag.getIdInDatabase() <= 0) {
                    tag.setIdInDatabase(tagDBAdapter.add(tag));
                }
                where = String.format("%s=%s AND %s=%s",
                        "host_id",
                        hostItemDBId,
                        "tag_id",
                        tag.getIdInDatabase());

                // Looks up the link by numeric ids, for example "host_id=5 AND tag_id=7".
                TagHostDBModel tagHostDBModel = tagHostDBAdapter.getItem(where);


                if (tagHostDBModel != null) {
                    // A link known on the server is set back to status 0 through the DB adapter
                    // directly. A link without a server id is re-saved through the API adapter
                    // instead.
                    if (tagHostDBModel.getIdOnServer() > 0) { // item on server is present
                        tagHostDBModel.setStatus(0);
                        tagHostDBAdapter.editByLocalId((int) tagHostDBModel.getIdInDatabase(), tagHostDBModel);
                    } else {
                        tagHostApiAdapter.putItem(tagHostDBModel);
                    }
                } else {
                    tagHostDBModel = new TagHostDBModel(tag.getIdInDatabase(), hostItemDBId);
                    tagHostApiAdapter.postItem(tagHostDBModel);
                }
            }
        }
    }
}
