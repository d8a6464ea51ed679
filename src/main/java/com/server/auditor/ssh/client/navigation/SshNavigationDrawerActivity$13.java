package com.server.auditor.ssh.client.navigation;

import android.content.Context;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.fragments.snippets.OnSnippetsItemStateListener;

/**
 * Snippet list listener whose edit loads the stored snippet before opening the editor.
 */
class SshNavigationDrawerActivity$13 extends OnSnippetsItemStateListener {
    final SshNavigationDrawerActivity this$0;

    SshNavigationDrawerActivity$13(SshNavigationDrawerActivity this$0, OnSnippetsItemStateListener.SnippetsChanger snippetsChanger, Context context) {
        super(snippetsChanger, context);
        this.this$0 = this$0;
    }

    @Override
    public void onEdit(long snippetId) {
        // The cast assumes the snippet adapter returns a SnippetDBModel for a local id; the result
        // is passed on without a null check.
        SnippetDBModel snippetDBEntityItem = (SnippetDBModel) this.this$0.mSnippetDBAdapter.getItemByLocalId(snippetId);
        // The editor is filled before it is shown so it opens with the snippet's values.
        this.this$0.mCreateSnippetFragment.prepareToEdition(snippetId, snippetDBEntityItem);
        this.this$0.mNavigationDrawerFragmentManager.showCreateSnippetFragment();
    }
}
