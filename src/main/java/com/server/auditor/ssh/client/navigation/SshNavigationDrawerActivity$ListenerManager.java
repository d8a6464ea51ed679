/*
 * Holds the listener objects that the navigation drawer activity hands to its fragments, search
 * view and receivers, and rebuilds the identities list. The constructor builds every listener once
 * and binds each to this manager. Other parts of the activity call through these fields: the
 * drawer fragment manager and the refresh receiver invoke the change notifiers to make fragments
 * reload. updateKeysAndIdentities reads the activity's key and identity adapters and pushes a
 * combined list into the identities view adapter.
 */
package com.server.auditor.ssh.client.navigation;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.fragments.history.OnHistoryItemStateListener;
import com.server.auditor.ssh.client.fragments.hostngroups.OnHostItemStateListener;
import com.server.auditor.ssh.client.fragments.knownhost.OnKnownHostsItemStateListener$KnownHostsChanger;
import com.server.auditor.ssh.client.fragments.pfrules.OnPFRulesItemStateListener;
import com.server.auditor.ssh.client.fragments.snippets.OnSnippetsItemStateListener;
import com.server.auditor.ssh.client.fragments.sshidentity.OnSshIdentityItemStateListener;
import com.server.auditor.ssh.client.fragments.terminals.OnTerminalsItemStateListener;
import com.server.auditor.ssh.client.interfaces.IOnNetworkStateChanged;
import com.server.auditor.ssh.client.interfaces.IUriTemplateUser;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.receivers.ConnectionReceiver;

import java.util.ArrayList;
import java.util.List;

	class SshNavigationDrawerActivity$ListenerManager {

		/**
		 * Owning activity, through which updateKeysAndIdentities reaches its database adapters and
		 * list adapter.
		 */
		final SshNavigationDrawerActivity activity;

		//**********************************************************************
		// Listeners
		IOnNetworkStateChanged mNetworkChangedStateListener;
		IUriTemplateUser uriTemplateUserListener;

		/**
		 * Change notifiers for the drawer sections; the drawer fragment manager calls several of
		 * them when a section is selected, and the refresh receiver calls them on its broadcasts.
		 */
		OnHostItemStateListener.NotifyHostsChanger hostChangeListener;
		OnTerminalsItemStateListener.NotifyTerminalsChanger terminalsChangeListener;
		OnPFRulesItemStateListener.NotifyPFRulesChanger pfrulesChangeListener;
		OnSshIdentityItemStateListener.NotifySshIdentitiesChanger sshIdentitiesChangeListener;
		OnHistoryItemStateListener.NotifyHistoryChanger historyChangeListener;
		OnKnownHostsItemStateListener$KnownHostsChanger knownHostsListener;
		OnSnippetsItemStateListener.SnippetsChanger snippetsListener;
		ConnectionReceiver.NotifyCurrentConnectionsChanged currentConnectionsChangeListener;

		/**
		 * Query text and expand or collapse callbacks for a search menu item, going by their
		 * listener types.
		 */
		SearchView.OnQueryTextListener mSearchOnQueryListener;
		MenuItemCompat.OnActionExpandListener mSearchOnCloseListener;

		/**
		 * Callbacks typed by the model they receive when a port forwarding rule, identity or
		 * snippet is created or edited.
		 */
		OnCreationOrEditionListener<RuleDBModel> mPfRulesCreationListener;
		OnCreationOrEditionListener<SshIdentityDBModel> mIdentCreationOrEditionListener;
		OnCreationOrEditionListener<SnippetDBModel> mSnippetCreationOrEditionListener;

		/**
		 * The order of the constructions carries no dependency: each listener only keeps this
		 * manager and reads the activity lazily, when a callback fires.
		 */
		SshNavigationDrawerActivity$ListenerManager(SshNavigationDrawerActivity act) {
			// Assigned before any listener is built, so the field is already set when this manager
			// is passed to each of them.
			activity = act;

			//**********************************************************************
			// Init Listeners
			sshIdentitiesChangeListener = new SshNavigationDrawerActivity$ListenerManager$1(this);
			knownHostsListener = new SshNavigationDrawerActivity$ListenerManager$2(this);
			snippetsListener = new SshNavigationDrawerActivity$ListenerManager$3(this);
			historyChangeListener = new SshNavigationDrawerActivity$ListenerManager$4(this);
			uriTemplateUserListener = new SshNavigationDrawerActivity$ListenerManager$5(this);
			hostChangeListener = new SshNavigationDrawerActivity$ListenerManager$6(this);
			pfrulesChangeListener = new SshNavigationDrawerActivity$ListenerManager$7(this);
			currentConnectionsChangeListener = new SshNavigationDrawerActivity$ListenerManager$8(this);
			terminalsChangeListener = new SshNavigationDrawerActivity$ListenerManager$9(this);
			mSearchOnCloseListener = new SshNavigationDrawerActivity$ListenerManager$10(this);
			mSearchOnQueryListener = new SshNavigationDrawerActivity$ListenerManager$11(this);
			mNetworkChangedStateListener = new SshNavigationDrawerActivity$ListenerManager$12(this);
			mPfRulesCreationListener = new SshNavigationDrawerActivity$ListenerManager$13(this);
			mIdentCreationOrEditionListener = new SshNavigationDrawerActivity$ListenerManager$14(this);
			mSnippetCreationOrEditionListener = new SshNavigationDrawerActivity$ListenerManager$15(this);
		}

		/**
		 * Replaces the identities list content with identity items followed by stored key items,
		 * in that order; if both sources are empty the adapter gets an empty list.
		 */
		final void updateKeysAndIdentities() {
			List<SshKeyItem> storageKeysItemListView = activity.mKeysDbAdapter.getStorageKeysItemListView();

			// Raw list, because it mixes identity items with SshKeyItem entries.
			List viewItemList = new ArrayList<>();
			viewItemList.addAll(activity.mSshIdentityDbAdapter.getItemsForBaseAdapter());
			viewItemList.addAll(storageKeysItemListView);

			activity.mSshIdentitiesAdapter.setItems(viewItemList);
			// Needed after setItems so the bound list view redraws with the new items.
			activity.mSshIdentitiesAdapter.notifyDataSetChanged();
		}

	}
