/*
 * Drawer toggle that keeps the toolbar menu and the shown screen in step with the navigation
 * drawer. Opening refreshes the drawer list, updates the menu for the content fragment and hides
 * the keyboard. Closing updates the menu back and then switches to the fragment chosen in the
 * drawer if it differs from the one shown. The drawer click listeners only set mSelectedFragment,
 * so the actual switch waits until the drawer has closed.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.Viewable;

class SshNavigationDrawerActivity$8 extends ActionBarDrawerToggle {
    final SshNavigationDrawerActivity activity;

    SshNavigationDrawerActivity$8(SshNavigationDrawerActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(hostActivity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        Fragment fragmentByTag = this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only fragments that implement Viewable get a menu update; any other content leaves the
        // menu as it is.
        if (fragmentByTag instanceof Viewable) {
            this.activity.mMenuUpdater.updateMenuOnNavDrawerChanged(false, (Viewable) fragmentByTag);
        }
        // A null selection, or one equal to the current fragment, causes no switch. This is how
        // reselecting the shown screen, or a back stack change that set both fields equal, is
        // ignored.
        if (this.activity.mSelectedFragment != null && !this.activity.mCurrentFragment.equals(this.activity.mSelectedFragment)) {
            this.activity.mNavigationDrawerFragmentManager.selectItemFragment(this.activity.mSelectedFragment);
        }
    }

    @Override
    public void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        // The list is refreshed on each open so that its rows show the current state.
        this.activity.mDrawerListAdapter.notifyDataSetChanged();
        Fragment fragmentByTag = this.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragmentByTag instanceof Viewable) {
            this.activity.mMenuUpdater.updateMenuOnNavDrawerChanged(true, (Viewable) fragmentByTag);
        }
        this.activity.hideSoftKeyboard();
    }
}
