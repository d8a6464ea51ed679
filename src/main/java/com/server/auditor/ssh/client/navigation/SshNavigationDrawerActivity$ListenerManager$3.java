/*
 * Refreshes the snippets list from the database and runs a snippet in the terminals screen.
 * Executing stores the snippet on the connections manager as a one-time snippet. It then marks the
 * terminals fragment as both current and selected and swaps it into the content frame on the back
 * stack.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.snippets.OnSnippetsItemStateListener;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

class SshNavigationDrawerActivity$ListenerManager$3 implements OnSnippetsItemStateListener.SnippetsChanger {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$3(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void notifySnippetsChanged() {
        List<SnippetItem> allSnippetItems = listenerManager.activity.mSnippetDBAdapter.getAllSnippetItems();
        listenerManager.activity.mSnippetsAdapter.setItems(allSnippetItems);
        listenerManager.activity.mSnippetsAdapter.notifyDataSetChanged();
    }

    @Override
    public void executeSnippet(SnippetItem snippet) {
        // With no terminals fragment the snippet is dropped without any message.
        if (listenerManager.activity.mTerminalsFragment != null) {
            listenerManager.activity.mCurrentConnectionsManager.setOneTimeSnippetItem(snippet);
            listenerManager.activity.mCurrentFragment = listenerManager.activity.mTerminalsFragment;
            listenerManager.activity.mSelectedFragment = listenerManager.activity.mCurrentFragment;
            // addToBackStack(null) lets Back return to the screen the snippet was run from.
            listenerManager.activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, listenerManager.activity.mTerminalsFragment).addToBackStack(null).commit();
        }
    }

}
