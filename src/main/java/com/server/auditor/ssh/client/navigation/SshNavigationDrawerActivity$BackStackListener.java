/*
 * Runs on every back stack change to bring the toolbar and activity state in line with the
 * fragment in the content frame. While the stack has entries, the drawer icon becomes an up button
 * that pops one entry; with none, the drawer icon returns. It then records the shown fragment as
 * both current and selected, refreshes the menu for Viewable fragments, and clears the one-time
 * snippet unless a terminals screen is shown.
 */
package com.server.auditor.ssh.client.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.terminals.TerminalsFragment;
import com.server.auditor.ssh.client.interfaces.Viewable;

class SshNavigationDrawerActivity$BackStackListener implements FragmentManager.OnBackStackChangedListener {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$BackStackListener(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        this.activity.hideSoftKeyboard();
        // For example, a count of 2 shows the up arrow, and a tap pops back to a count of 1. At 0
        // the drawer indicator is restored.
        if (this.activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.activity.mDrawerToggle.setDrawerIndicatorEnabled(false);
            this.activity.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SshNavigationDrawerActivity$BackStackListener.this.activity.getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            this.activity.mDrawerToggle.setDrawerIndicatorEnabled(true);
            // The pop listener is removed so it does not remain attached once the drawer indicator
            // is back.
            this.activity.mDrawerToggle.setToolbarNavigationClickListener(null);
        }
        Fragment currentFragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        this.activity.mCurrentFragment = currentFragment;
        // Setting selected equal to current keeps the drawer-close handler from switching to a
        // stale selection afterwards.
        this.activity.mSelectedFragment = this.activity.mCurrentFragment;
        if (currentFragment instanceof Viewable) {
            Viewable viewable = (Viewable) currentFragment;
            // The menu updater may not exist yet, so it is checked for null before use.
            if (this.activity.mMenuUpdater != null) {
                this.activity.mMenuUpdater.updateState(viewable);
            }
        }
        // The one-time snippet is kept only while a TerminalsFragment is shown; the connections
        // manager may be null, and then nothing is cleared.
        if (!(currentFragment instanceof TerminalsFragment) && this.activity.mCurrentConnectionsManager != null) {
            this.activity.mCurrentConnectionsManager.setOneTimeSnippetItem(null);
        }
    }
}
