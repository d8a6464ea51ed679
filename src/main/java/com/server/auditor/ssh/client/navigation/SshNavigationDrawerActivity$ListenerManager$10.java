/*
 * Reacts to the search action view opening and closing. Expanding switches the activity's color
 * scheme to the search scheme. Collapsing restores the previous scheme and rebuilds whichever list
 * is visible, terminals or hosts, through the manager's change listeners.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.MenuItem;

import com.server.auditor.ssh.client.utils.managers.ColorSchemeManager;

class SshNavigationDrawerActivity$ListenerManager$10 implements android.support.v4.view.MenuItemCompat.OnActionExpandListener {
    final SshNavigationDrawerActivity$ListenerManager listenerManager;

    SshNavigationDrawerActivity$ListenerManager$10(SshNavigationDrawerActivity$ListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        listenerManager.activity.mColorSchemeManager.changeColorScheme(ColorSchemeManager.Scheme.Search);
        // Returning true lets the action view go ahead and expand; the collapse handler returns
        // true for the same reason.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        listenerManager.activity.mColorSchemeManager.retrieveLastScheme();
        // Terminals are checked first, so only one list is reset, and if neither fragment is
        // visible nothing is refreshed.
        if (listenerManager.activity.mTerminalsFragment.isVisible()) {
            listenerManager.activity.mTerminalsFragment.setEmptyText(false);
            listenerManager.terminalsChangeListener.notifyTerminalsChanged();
        } else if (listenerManager.activity.mHostsFragment.isVisible()) {
            listenerManager.activity.mHostsFragment.setEmptyText(false);
            // A null group id is passed, as the connection-change listener also does.
            listenerManager.hostChangeListener.notifyHostsChanged(null);
        }
        return true;
    }

}
