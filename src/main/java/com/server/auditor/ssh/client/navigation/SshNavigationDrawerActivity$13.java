/*
 * Opens the snippet editor for an existing snippet. It loads the snippet by its local id, prepares
 * the create-snippet fragment with that id and model, and then shows that fragment.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.fragments.snippets.OnSnippetsItemStateListener;

class SshNavigationDrawerActivity$13 extends OnSnippetsItemStateListener {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$13(SshNavigationDrawerActivity activity, OnSnippetsItemStateListener.SnippetsChanger snippetsChanger, Context context) {
        super(snippetsChanger, context);
        this.activity = activity;
    }

    @Override
    public void onEdit(long snippetId) {
        SnippetDBModel snippetDBEntityItem = (SnippetDBModel) this.activity.mSnippetDBAdapter.getItemByLocalId(snippetId);
        // Preparing comes before showing, so the fragment already holds the loaded snippet when it
        // is displayed.
        this.activity.mCreateSnippetFragment.prepareToEdition(snippetId, snippetDBEntityItem);
        this.activity.mNavigationDrawerFragmentManager.showCreateSnippetFragment();
    }
}
