/*
 * Handles actions on snippet list items. Deletions look up each snippet by local id and remove it
 * through a SnippetApiAdapter built on the shared snippet database adapter. After that, the
 * SnippetsChanger is told to refresh and a full sync is started. Selecting a snippet for a
 * connection, or calling putSnippetToConnection directly, hands the snippet to the changer's
 * executeSnippet. The host-related callbacks do nothing.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Context;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.interfaces.IOnChangeItemState;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.synchronization.api.adapters.SnippetApiAdapter;

public abstract class OnSnippetsItemStateListener implements IOnChangeItemState {

    /**
     * Implemented by the owner of the snippet list: it refreshes after changes and carries out a
     * snippet's script.
     */
    public interface SnippetsChanger {
        void notifySnippetsChanged();

        void executeSnippet(SnippetItem snippet);
    }

    private final SnippetsChanger mNotifier;
    private final SnippetDBAdapter mSnippetDBAdapter;
    private final SnippetApiAdapter mSnippetApiAdapter;

    public OnSnippetsItemStateListener(SnippetsChanger notifier, Context context) {
        mNotifier = notifier;
        mSnippetDBAdapter = SAFactory.getInstance().getSnippetDBAdapter();
        // The API adapter wraps the same database adapter that the lookups use, so each delete
        // goes through it.
        mSnippetApiAdapter = new SnippetApiAdapter(mSnippetDBAdapter);
    }

    @Override
    public void onDelete(long id) {
        SnippetDBModel snippetToDelete = mSnippetDBAdapter.getItemByLocalId(id);
        mSnippetApiAdapter.deleteItem(snippetToDelete);
        mNotifier.notifySnippetsChanged();
        SAFactory.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onDelete(long[] ids) {
        for (long id : ids) {
            SnippetDBModel snippetToDelete = mSnippetDBAdapter.getItemByLocalId(id);
            mSnippetApiAdapter.deleteItem(snippetToDelete);
        }
        // The refresh and the sync run once after the whole batch rather than once per id, and
        // they still run for an empty array.
        mNotifier.notifySnippetsChanged();
        SAFactory.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public void onConnectToSelect(SshConnection connection, long id) {
        SnippetDBModel snippet = mSnippetDBAdapter.getItemByLocalId(id);

        if (snippet != null) {
            // Choosing a snippet for a connection goes the same way as the menu's run action and
            // appends a newline.
            putSnippetToConnection(new SnippetItem(snippet), true);
        }
    }

    public void putSnippetToConnection(SnippetItem snippet, boolean fromMenu) {

        // Run passes true and paste passes false, so a script "ls" becomes "ls\n" when run and
        // stays "ls" when pasted.
        String temp = fromMenu ? "\n" : "";

        if (snippet != null) {
            String newScript = snippet.getScript() + temp;
            // The passed SnippetItem is changed in place, so giving the same instance twice with
            // fromMenu true adds two newlines.
            snippet.setScript(newScript);
            mNotifier.executeSnippet(snippet);
        }

    }

    @Override
    public void onAddConnectionToHost(SshConnection connection) {
    }

    @Override
    public void onChangeAndConnect(SshConnection connection) {

    }

    @Override
    public void onClone(SshConnection connection) {

    }
}
