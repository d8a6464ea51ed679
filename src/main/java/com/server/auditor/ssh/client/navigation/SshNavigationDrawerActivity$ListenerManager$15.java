/*
 * Saves snippets created or edited in the snippet editor, resets the editor and refreshes the
 * snippets list. An edit, or a create with no recorded origin or started from the snippets list,
 * ends on the snippets screen with a full sync. A create started from another screen instead
 * removes the editor. It then passes the new snippet, wrapped as a SnippetItem, to that screen as
 * its startup snippet.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;
import com.server.auditor.ssh.client.utils.log.Logger;

class SshNavigationDrawerActivity$ListenerManager$15 implements OnCreationOrEditionListener<SnippetDBModel> {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$15(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public void onCreateFinished(SnippetDBModel snippetModel) {
        Logger.d("SnippetListener", "createSnippet");
        // The write comes before the list refresh on both branches, so the refresh runs after the
        // new row is stored.
        listenerManager.activity.mSnippetApiAdapter.postItem(snippetModel);
        listenerManager.activity.mCreateSnippetFragment.prepareToCreation();
        // Null is tested first, so the switch below never receives a null origin.
        if (listenerManager.activity.mStateFragmentBeforeChoose == null || listenerManager.activity.mStateFragmentBeforeChoose == StateFragmentNavigation.Snippets) {
            listenerManager.activity.mListenerManager.snippetsListener.notifySnippetsChanged();
            listenerManager.activity.mNavigationDrawerFragmentManager.selectItemFragment(listenerManager.activity.mSnippetsFragment);
            SAFactory.getInstance().getSyncServiceHelper().startFullSync();
            return;
        }
        // This branch starts no full sync and does not select the snippets screen.
        listenerManager.activity.mListenerManager.snippetsListener.notifySnippetsChanged();
        listenerManager.activity.mNavigationDrawerFragmentManager.removeLastFragment(listenerManager.activity.mCreateSnippetFragment);
        SnippetItem snippetItem = new SnippetItem(snippetModel);
        // Hand the new snippet back to the screen that requested it
        switch (listenerManager.activity.mStateFragmentBeforeChoose) {
            // No ChangeAndConnect case exists here, unlike the identity listener, so that origin
            // falls to default and gets no snippet.
            case QuickConnect:
                listenerManager.activity.mQuickConnectFragment.setStartupSnippet(snippetItem, false, true);
                break;
            case CreateNewHost:
                listenerManager.activity.mCreateNewHostFragment.setStartupSnippet(snippetItem, false, true);
                break;
            case EditHost:
                listenerManager.activity.mEditHostFragment.setStartupSnippet(snippetItem, false, true);
                break;
            // Both group states pass the snippet to the same group editor fragment.
            case CreateNewGroup:
                listenerManager.activity.mEditorGroupFragment.setStartupSnippet(snippetItem, false, true);
                break;
            case EditGroup:
                listenerManager.activity.mEditorGroupFragment.setStartupSnippet(snippetItem, false, true);
                break;
            default:
                return;
        }
    }

    @Override
    public void onEditFinished(SnippetDBModel snippetModel) {
        Logger.d("SnippetListener", "updateSnippet");
        // An edit always returns to the snippets screen, whatever the origin, and starts a full
        // sync.
        listenerManager.activity.mSnippetApiAdapter.putItem(snippetModel);
        listenerManager.activity.mCreateSnippetFragment.prepareToCreation();
        listenerManager.activity.mListenerManager.snippetsListener.notifySnippetsChanged();
        listenerManager.activity.mNavigationDrawerFragmentManager.selectItemFragment(listenerManager.activity.mSnippetsFragment);
        SAFactory.getInstance().getSyncServiceHelper().startFullSync();
    }

}
