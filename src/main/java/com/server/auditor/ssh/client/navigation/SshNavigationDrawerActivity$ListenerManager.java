package com.server.auditor.ssh.client.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat$OnActionExpandListener;
import android.support.v7.widget.SearchView$OnQueryTextListener;
import android.view.MenuItem;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.fragments.history.OnHistoryItemStateListener$NotifyHistoryChanger;
import com.server.auditor.ssh.client.fragments.hostngroups.OnHostItemStateListener$NotifyHostsChanger;
import com.server.auditor.ssh.client.fragments.knownhost.OnKnownHostsItemStateListener$KnownHostsChanger;
import com.server.auditor.ssh.client.fragments.pfrules.OnPFRulesItemStateListener$NotifyPFRulesChanger;
import com.server.auditor.ssh.client.fragments.snippets.OnSnippetsItemStateListener$SnippetsChanger;
import com.server.auditor.ssh.client.fragments.sshidentity.OnSshIdentityItemStateListener$NotifySshIdentitiesChanger;
import com.server.auditor.ssh.client.fragments.terminals.OnTerminalsItemStateListener$NotifyTerminalsChanger;
import com.server.auditor.ssh.client.interfaces.IOnNetworkStateChanged;
import com.server.auditor.ssh.client.interfaces.ISearchEnabled;
import com.server.auditor.ssh.client.interfaces.IUriTemplateUser;
import com.server.auditor.ssh.client.interfaces.NetworkChangedState;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.receivers.ConnectionReceiver$NotifyCurrentConnectionsChanged;

import java.util.ArrayList;
import java.util.List;

	/**
	 * Builds every listener the drawer activity hands out to its fragments and receivers, all
	 * eagerly in the constructor so none of the fields is null once construction returns.
	 */
	class SshNavigationDrawerActivity$ListenerManager {

		final SshNavigationDrawerActivity activity;

		//**********************************************************************
		// Listeners
		IOnNetworkStateChanged mNetworkChangedStateListener;
		IUriTemplateUser uriTemplateUserListener;

		OnHostItemStateListener$NotifyHostsChanger hostChangeListener;
		OnTerminalsItemStateListener$NotifyTerminalsChanger terminalsChangeListener;
		OnPFRulesItemStateListener$NotifyPFRulesChanger pfrulesChangeListener;
		OnSshIdentityItemStateListener$NotifySshIdentitiesChanger sshIdentitiesChangeListener;
		OnHistoryItemStateListener$NotifyHistoryChanger historyChangeListener;
		OnKnownHostsItemStateListener$KnownHostsChanger knownHostsListener;
		OnSnippetsItemStateListener$SnippetsChanger snippetsListener;
		ConnectionReceiver$NotifyCurrentConnectionsChanged currentConnectionsChangeListener;

		SearchView$OnQueryTextListener mSearchOnQueryListener;
		MenuItemCompat$OnActionExpandListener mSearchOnCloseListener;

		OnCreationOrEditionListener<RuleDBModel> mPfRulesCreationListener;
		OnCreationOrEditionListener<SshIdentityDBModel> mIdentCreationOrEditionListener;
		OnCreationOrEditionListener<SnippetDBModel> mSnippetCreationOrEditionListener;

		/**
		 * The order of the init calls carries no dependency: each one only assigns its own field
		 * and reads the activity lazily, when a callback fires.
		 */
		SshNavigationDrawerActivity$ListenerManager(SshNavigationDrawerActivity act) {
			activity = act;

			//**********************************************************************
			// Init Listeners
			initUriTemplateListener();
			initNotifyHostsChangeListener();
			initNotifyTerminalsChangeListener();
			initNotifyPFRulesChangeListener();
			initNotifySshIdentitiesChangeListener();
			initKnownHostsListener();
			initSnippetsListener();
			initNotifyHistoryChangeListener();
			initCurrentConnectionsChangeListener();
			initSearchOnCloseListener();
			initSearchOnQueryListener();
			initOnNetworkStateChanged();
			initOnCreationPFListener();
			initOnCreationIdentityListener();
			initOnCreationSnippetListener();
		}

		private void initNotifySshIdentitiesChangeListener() {
			sshIdentitiesChangeListener = new OnSshIdentityItemStateListener$NotifySshIdentitiesChanger() {

				@Override
				public void notifySshIdentitiesChanged() {
					updateKeysAndIdentities();
				}
			};
		}

		/**
		 * Rebuilds the identities list from two sources; identities come first and storage keys
		 * after them, so the adapter shows that order.
		 */
		final void updateKeysAndIdentities() {
			List<SshKeyItem> storageKeysItemListView = activity.mKeysDbAdapter.getStorageKeysItemListView();

			// Raw list because it mixes identity items and SshKeyItem objects in one adapter.
			List viewItemList = new ArrayList<>();
			viewItemList.addAll(activity.mSshIdentityDbAdapter.getItemsForBaseAdapter());
			viewItemList.addAll(storageKeysItemListView);

			activity.mSshIdentitiesAdapter.setItems(viewItemList);
			activity.mSshIdentitiesAdapter.notifyDataSetChanged();
		}

		private void initKnownHostsListener() {
			knownHostsListener = new OnKnownHostsItemStateListener$KnownHostsChanger() {

				@Override
				public void notifyKnownHostsChanged( ) {
					// Reload before getAll, otherwise the adapter would be handed the cached,
					// stale list.
					activity.mSshKnownHostDbAdapter.reloadHosts();
					activity.mKnownHostsAdapter.setKnownHosts( activity.mSshKnownHostDbAdapter.getAll() );
					activity.mKnownHostsAdapter.notifyDataSetChanged();
				}};
		}

		private void initSnippetsListener() {
			snippetsListener = new OnSnippetsItemStateListener$SnippetsChanger() {

				@Override
				public void notifySnippetsChanged() {
					// Same reload-then-read order as for known hosts, applied to the snippet
					// store.
					activity.mSnippetDBAdapter.reloadHosts();
					activity.mSnippetsAdapter.setSnippets(activity.mSnippetDBAdapter.getSnippetListViewItems());
					activity.mSnippetsAdapter.notifyDataSetChanged();
				}};
		}

		private void initNotifyHistoryChangeListener() {
			historyChangeListener = new OnHistoryItemStateListener$NotifyHistoryChanger() {
				@Override
				public void notifyHistoryChanger() {
					activity.updateLogEntriesDescription();
				}

			};
		}

		private void initUriTemplateListener() {
			uriTemplateUserListener = new IUriTemplateUser() {

				@Override
				public void onUriTemplateDataSet() {
					// Clears the form, pops the current screen and opens a fresh create-host
					// screen with no parent group, so the template data is shown in a clean form.
					activity.mCreateNewHostFragment.clearPreviousData();

					activity.getSupportFragmentManager().popBackStackImmediate();

					activity.showCreateNewHostFragment(null);
				}

				@Override
				public void onWrongTemplateUri() {
					Toast.makeText(activity, R.string.toast_wrong_template_uri, Toast.LENGTH_LONG).show();
				}

			};
		}

		private void initNotifyHostsChangeListener() {
			hostChangeListener = new OnHostItemStateListener$NotifyHostsChanger() {

				// A null identities list skips the cleanup of unused SSH identities; the drawer
				// and refresh paths pass null to only refresh the list.
				@Override
				public void notifyHostsChanged(List<Long> identities) {
					// Groups and hosts are both reloaded before the adapter is given either list,
					// so the two stay consistent.
					activity.mGroupDBAdapter.reloadHosts();
					activity.mHostDBAdapter.reloadHosts();

					activity.mHostsAdapter.setHostsList(activity.mGroupDBAdapter.getDBModelsList(),
							activity.mHostDBAdapter.getDBModelsList());
					activity.mHostsAdapter.notifyDataSetChanged();

					activity.clearBackStackFromSnippet();

					if (identities != null) activity.removeUnusedSshIdentities(identities);

				}

			};
		}

		private void initNotifyPFRulesChangeListener() {
			pfrulesChangeListener = new OnPFRulesItemStateListener$NotifyPFRulesChanger() {

				@Override
				public void notifyPFRulesChanged() {

					activity.mPFRuleDBAdapter.reloadHosts();

					activity.mPFRulesFragment.setPFRule(
							activity.mPFRuleDBAdapter.getDBModelsMap(),
							activity.mGroupDBAdapter.getDBModelsList(),
							activity.mHostDBAdapter.getDBModelsList());

					// Runs after the rules are pushed to the fragment, so the refreshed data is in
					// place when the back stack unwinds.
					activity.clearBackStackFromSnippet();
				}

			};
		}

		private void initCurrentConnectionsChangeListener() {
			currentConnectionsChangeListener = new ConnectionReceiver$NotifyCurrentConnectionsChanged() {
				@Override
				public void onCurrentConnectionChanged() {
					// Any change in the live connections sends the user back to the launcher.
					activity.returnToLauncher();
				}

			};
		}

		private void initNotifyTerminalsChangeListener() {
			terminalsChangeListener = new OnTerminalsItemStateListener$NotifyTerminalsChanger() {

				@Override
				public void notifyTerminalsChanged() {

					activity.clearBackStackFromSnippet();

					activity.mTerminalsAdapter.setItems(SAFactory.getInstance().getCurrentUris());
					activity.mTerminalsAdapter.notifyDataSetChanged();

					// Shown in the adapter's current mode after the item list is replaced, so the
					// fragment renders the new URIs.
					activity.mTerminalsFragment.show(activity.mTerminalsAdapter.getMode());
				}

			};
		}

		private void initSearchOnCloseListener() {
			mSearchOnCloseListener = new MenuItemCompat$OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					// Searching targets whatever fragment matches the current state; returning
					// true lets the action view expand.
					activity.setCurrentSearchFragment(activity.getFragmentByStateSearch());

					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					return true;
				}
			};
		}

		private void initSearchOnQueryListener() {
			mSearchOnQueryListener = new SearchView$OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Pops every back-stack entry before filtering so the query applies to the
					// top-level list, not a pushed editor.
					if (activity.getSupportFragmentManager().getBackStackEntryCount() != 0)
						activity.getSupportFragmentManager().popBackStackImmediate(null, 0);
					Fragment search_fragment = activity.getFragmentByStateSearch();
					// Only fragments implementing ISearchEnabled are filtered; the filter text is
					// stored only then.
					if (search_fragment != null && search_fragment instanceof ISearchEnabled) {
						activity.mCurrentFilter = newText;
						((ISearchEnabled) search_fragment).applyNewFilter(newText);
					}
					return true;
				}
			};
		}

		private void initOnNetworkStateChanged() {
			mNetworkChangedStateListener = new IOnNetworkStateChanged() {
				@Override
				public void onNetworkStateChanged(NetworkChangedState state) {
					switch (state) {
						case None:
							activity.mTextIsWifi.setText(activity.getString(R.string.no_connection));
							break;
						case HasConnection:
							// checkNetworkAvailable picks between the Wi-Fi and cellular text for
							// each state; None ignores it.
							if (activity.checkNetworkAvailable()) {
								activity.mTextIsWifi.setText(activity.getString(R.string.wifi_connection));
							} else {
								activity.mTextIsWifi.setText(activity.getString(R.string.cellular_connection));
							}
							break;
						case Connected:
							if (activity.checkNetworkAvailable()) {
								activity.mTextIsWifi.setText(activity.getString(R.string.wifi_connected));
							} else {
								activity.mTextIsWifi.setText(activity.getString(R.string.cellular_connected));
							}
							break;
						case Connecting:
							if (activity.checkNetworkAvailable()) {
								activity.mTextIsWifi.setText(activity.getString(R.string.wifi_connecting));
							} else {
								activity.mTextIsWifi.setText(activity.getString(R.string.cellular_connecting));

							}
							break;
					}
				}
			};
		}

		private void initOnCreationPFListener() {
			mPfRulesCreationListener = new OnCreationOrEditionListener<RuleDBModel>() {
				@Override
				public void onEntityCreated(RuleDBModel entity) {
					// Null entities are silently ignored in every create and edit callback below.
					if (entity !=null) {
						activity.showRequest(Request.createAddPFRule(entity));
					}
				}

				@Override
				public void onEntityEdited(RuleDBModel newEntity, RuleDBModel oldEntity) {
					if (newEntity != null && oldEntity != null) {
						// The edited copy takes the old local id so the request targets the
						// existing record instead of adding a new one.
						newEntity.setLocalId(oldEntity.getLocalId());
						activity.showRequest(Request.createEditPFRule(newEntity, oldEntity));
					}
				}
			};
		}

		private void initOnCreationIdentityListener() {
			mIdentCreationOrEditionListener = new OnCreationOrEditionListener<SshIdentityDBModel>() {
				@Override
				public void onEntityCreated(SshIdentityDBModel entity) {
					if(entity !=null){
						activity.showRequest(Request.createAddIdentity(entity));
					}
				}

				@Override
				public void onEntityEdited(SshIdentityDBModel newEntity, SshIdentityDBModel oldEntity) {
					if(newEntity!=null && oldEntity!= null) {
						newEntity.setLocalId(oldEntity.getLocalId());
						activity.showRequest(Request.createEditIdentity(newEntity, oldEntity));
					}
				}
			};
		}

		private void initOnCreationSnippetListener() {
			mSnippetCreationOrEditionListener = new OnCreationOrEditionListener<SnippetDBModel>() {
				@Override
				public void onEntityCreated(SnippetDBModel entity) {
					if (entity != null) {
						Request request = Request.createAddSnippet(entity);
						activity.showRequest(request);
					}
				}

				@Override
				public void onEntityEdited(SnippetDBModel newEntity, SnippetDBModel oldEntity) {
					if (newEntity != null && oldEntity != null) {
						newEntity.setLocalId(oldEntity.getLocalId());
						Request request = Request.createEditSnippet(newEntity, oldEntity);
						activity.showRequest(request);
					}
				}
			};
		}

	}
