/*
 * Chooses which fragment fills the activity's content frame and keeps the drawer and menu in step
 * with it. getStartFragment restores the section saved under "LastOpenedFragment" at launch.
 * selectItemFragment handles drawer picks: it records the navigation state, asks the matching
 * listener to reload and swaps the fragment without a back stack entry. The show methods reset an
 * editor or detail fragment and push it onto the back stack. Every swap goes through
 * replaceFragment, which also sets the activity's current and selected fragment and checks the
 * drawer row.
 */
package com.server.auditor.ssh.client.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.updater.StateFragmentNavigation;

	class SshNavigationDrawerActivity$NavigationDrawerFragmentManager {

		/**
		 * Activity whose fragments, preferences, drawer list and menu updater this manager reads
		 * and writes.
		 */
		final SshNavigationDrawerActivity activity;

		SshNavigationDrawerActivity$NavigationDrawerFragmentManager(SshNavigationDrawerActivity act) {
			activity = act;
		}

		/**
		 * Each call adds another back stack listener, so it should run once per activity.
		 */
		final void initializeBackStackListener() {
			activity.getSupportFragmentManager().addOnBackStackChangedListener(
					new SshNavigationDrawerActivity$BackStackListener(activity));
		}

		/**
		 * Maps the saved section name to a fragment and stores the parsed state in
		 * mStateFragmentForSaving; Sftp and Snippets get newly created fragments instead of held
		 * instances.
		 */
		public Fragment getStartFragment() {
			Fragment fragment;
			try {
				// A missing preference falls back to the Hosts name; a stored "History", for
				// example, parses to History and returns mHistoryFragment.
				activity.mStateFragmentForSaving = StateFragmentNavigation.valueOf(activity.mSharedPreferences.getString("LastOpenedFragment",
						StateFragmentNavigation.Hosts.name()));
			} catch (IllegalArgumentException e) {
				// Reached when the stored string matches no enum constant, since valueOf throws
				// for unknown names.
				activity.mStateFragmentForSaving = StateFragmentNavigation.Hosts;
			}
			switch (activity.mStateFragmentForSaving) {
				case Hosts:
					fragment = activity.mHostsFragment;
					break;
				case QuickConnect:
					fragment = activity.mQuickConnectFragment;
					break;
				case PFRules:
					fragment = activity.mPFRulesFragment;
					break;
				case SshIdentities:
					fragment = activity.mSshIdentitiesFragment;
					break;
				case History:
					fragment = activity.mHistoryFragment;
					break;
				case Terminals:
					// With no open connection URIs the Hosts list is shown instead, while
					// mStateFragmentForSaving stays Terminals.
					fragment = activity.mCurrentUris.isEmpty() ? activity.mHostsFragment : activity.mTerminalsFragment;
					break;
				case Sftp:
					fragment = activity.createSftpFragment();
					break;
				case Snippets:
					fragment = activity.createSnippetsFragment();
					break;
				case KnownHosts:
					fragment = activity.mKnownHostsFragment;
					break;
				case Support:
					fragment = activity.mSupportFragment;
					break;
				default:
					// Any constant not listed above opens Hosts.
					fragment = activity.mHostsFragment;
					break;
			}
			return fragment;
		}

		//** Others
		final void removeLastFragment(Fragment lastFragment) {
			// A null fragment leaves the fragment manager untouched.
			if (lastFragment != null) {

				FragmentManager fragmentWalker = activity.getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentWalker.beginTransaction();
				fragmentTransaction.remove(lastFragment);

				fragmentTransaction.commit();
				// With a null name and flags 0, only the top back stack entry is popped.
				activity.getSupportFragmentManager().popBackStackImmediate(null, 0);
			}
		}

		/**
		 * Saves the navigation state matching the selected drawer fragment, refreshes its data and shows it
		 * with {@link #replaceFragment(Fragment, boolean)}. A new Sftp fragment is created each time it is selected.
		 *
		 * @param item
		 * 			the {@link Fragment} selected in the drawer.
		 */
		final void selectItemFragment(Fragment item) {
			// Pops one back stack entry so an editor pushed by a show method is dropped before the
			// drawer section replaces the content.
			activity.getSupportFragmentManager().popBackStackImmediate();
			// The item must implement Viewable or the cast throws; sections are matched by label
			// id, first match wins, and an unmatched id leaves the saved state unchanged but still
			// shows the item.
			final int fragmentLabelId = ((Viewable) item).getLabelId();
			Fragment mItem = item;

			if (fragmentLabelId == activity.mQuickConnectFragment.getLabelId()) {
				activity.mStateFragmentForSaving = StateFragmentNavigation.QuickConnect;
			} else if (fragmentLabelId == activity.mTerminalsFragment.getLabelId()) {
				activity.mStateFragmentForSaving = StateFragmentNavigation.Terminals;
			} else if (fragmentLabelId == activity.mHostsFragment.getLabelId()) {
				activity.mStateFragmentForSaving = StateFragmentNavigation.Hosts;
				// Hosts, PF rules, identities, snippets and known hosts are told to reload on
				// selection; the other sections are not.
				activity.mListenerManager.hostChangeListener.notifyHostsChanged(null);
			} else if (fragmentLabelId == activity.mPFRulesFragment.getLabelId()) {
				activity.mStateFragmentForSaving = StateFragmentNavigation.PFRules;
				activity.mListenerManager.pfrulesChangeListener.notifyPFRulesChanged();
			} else if (fragmentLabelId == activity.mSshIdentitiesFragment.getLabelId()) {
				activity.mStateFragmentForSaving = StateFragmentNavigation.SshIdentities;
				activity.mListenerManager.sshIdentitiesChangeListener.notifySshIdentitiesChanged();
			} else if (fragmentLabelId == activity.mHistoryFragment.getLabelId()) {
				activity.mStateFragmentForSaving = StateFragmentNavigation.History;
			} else if (activity.mSnippetsFragment != null && fragmentLabelId == activity.mSnippetsFragment.getLabelId()) {
				activity.mStateFragmentForSaving = StateFragmentNavigation.Snippets;
				activity.mListenerManager.snippetsListener.notifySnippetsChanged();
			} else if (fragmentLabelId == activity.mKnownHostsFragment.getLabelId()) {
				activity.mStateFragmentForSaving = StateFragmentNavigation.KnownHosts;
				activity.mListenerManager.knownHostsListener.notifyKnownHostsChanged();
			} else if (fragmentLabelId == activity.mSupportFragment.getLabelId()) {
				activity.mStateFragmentForSaving = StateFragmentNavigation.Support;
			} else if (activity.mSftpFragment != null && fragmentLabelId == activity.mSftpFragment.getLabelId()) {
				// The selected Sftp instance is swapped for a newly created one before it is
				// shown.
				mItem = activity.createSftpFragment();
				activity.mStateFragmentForSaving = StateFragmentNavigation.Sftp;
			}

			// Null-checked here, while the show methods call the menu updater directly.
			if (activity.mMenuUpdater != null) activity.mMenuUpdater.updateState((Viewable) mItem);

			// false keeps drawer switches off the back stack, so Back does not step through
			// previously visited sections.
			replaceFragment(mItem, false);
		}

		//**********************************************************************
		//******************************SHOW ****************************************
		//**********************************************************************

		final void showReplicateFragment() {
			// Clears leftover input before display; the menu is updated after the replace is
			// committed.
			activity.mReplicateFragment.clearPreviousData();
			replaceFragment(activity.mReplicateFragment, true);

			activity.mMenuUpdater.updateState(activity.mReplicateFragment);
		}

		final void showEditHostFragment() {
			activity.mEditHostFragment.clearPreviousData();
			replaceFragment(activity.mEditHostFragment, true);

			activity.mMenuUpdater.updateState(activity.mEditHostFragment);
		}

		final void showEditSshIdentityFragment() {
			// Same effect as showCreateNewSshIdentity.
			replaceFragment(activity.mCreateSshIdentityFragment, true);

			activity.mMenuUpdater.updateState(activity.mCreateSshIdentityFragment);
		}

		final void showKnownHostInfoFragment() {
			// Unlike the other show methods, this one leaves the menu state unchanged.
			replaceFragment(activity.mKnownHostInfoFragment, true);
		}

		final void showCreateNewHostFragment(Long groupId) {
			// A null groupId leaves the new host without a parent group; otherwise the group is
			// looked up by its local id.
			GroupDBModel parent = null;
			if (groupId != null) {
				GroupDBAdapter groupDBAdapter = SAFactory.getInstance().getGroupDBAdapter();
				parent = groupDBAdapter.getItemByLocalId(groupId.longValue());
			}

			activity.mCreateNewHostFragment.clearPreviousData();
			activity.mCreateNewHostFragment.setParentGroup(parent, false);
			replaceFragment(activity.mCreateNewHostFragment, true);

			activity.mMenuUpdater.updateState(activity.mCreateNewHostFragment);
		}

		final void showGroupFragment(GroupDBModel groupEdit, GroupDBModel parent, StateFragmentNavigation state) {
			// Cleared first so the following state, edited model and parent are not wiped by the
			// reset.
			activity.mEditorGroupFragment.clearPreviousData();

			activity.mEditorGroupFragment.setState(state);

			activity.mEditorGroupFragment.setGroupDBModel(groupEdit);

			activity.mEditorGroupFragment.setParentGroup(parent, false);

			replaceFragment(activity.mEditorGroupFragment, true);

			activity.mMenuUpdater.updateState(activity.mEditorGroupFragment);
		}

		final void showCreateNewPFRuleFragment() {
			replaceFragment(activity.mCreatePFRuleFragment, true);

			activity.mMenuUpdater.updateState(activity.mCreatePFRuleFragment);
		}

		final void showCreateSnippetFragment() {
			replaceFragment(activity.mCreateSnippetFragment, true);

			activity.mMenuUpdater.updateState(activity.mCreateSnippetFragment);
		}

		final void showCreateNewSshIdentity() {
			replaceFragment(activity.mCreateSshIdentityFragment, true);

			activity.mMenuUpdater.updateState(activity.mCreateSshIdentityFragment);
		}

		final void showQuickConnectFragment() {
			// The one-time snippet is read and cleared at once so it applies to this opening only.
			SnippetItem startupSnippetItem = activity.mCurrentConnectionsManager.getOneTimeSnippetItem();
			activity.mCurrentConnectionsManager.setOneTimeSnippetItem(null);

			activity.mQuickConnectFragment.clearPreviousData();

			replaceFragment(activity.mQuickConnectFragment, true);

			activity.mMenuUpdater.updateState(activity.mQuickConnectFragment);
			// Set after clearPreviousData so the reset does not discard it.
			activity.mQuickConnectFragment.setStartupSnippetItem(startupSnippetItem);
		}

		/**
		 * Shows a fragment in the content frame and marks its drawer row; the row is position in
		 * mFragmentsList plus one, so index 0 checks row 1, and fragments not in the list (index
		 * -1) check no row.
		 */
		private void replaceFragment(Fragment fragmentExchanger, boolean addToBackStack) {
			activity.mCurrentFragment = fragmentExchanger;

			activity.mSelectedFragment = activity.mCurrentFragment;
			int positionInList = activity.mFragmentsList.indexOf(activity.mSelectedFragment);
			if (positionInList != -1) {
				activity.mDrawerList.setItemChecked(positionInList + 1, true);
			}

			// Insert the fragment by replacing any existing fragment
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (addToBackStack) {
				// The back stack entry lets Back return to the fragment being replaced.
				fragmentTransaction.replace(R.id.content_frame, fragmentExchanger).addToBackStack(null);
			} else {
				fragmentTransaction.replace(R.id.content_frame, fragmentExchanger);
			}
			fragmentTransaction.commit();
		}

	}
