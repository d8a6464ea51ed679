/*
 * Refreshes drawer sections when one of two broadcast actions arrives. The connections refresh
 * makes terminals, history, hosts and port forwarding rules reload, and snippets too once that
 * fragment exists; the SSH keys refresh reloads identities. Each action is checked separately, and
 * any other action is ignored.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	class SshNavigationDrawerActivity$RefreshReceiver extends BroadcastReceiver {

		final SshNavigationDrawerActivity activity;

		SshNavigationDrawerActivity$RefreshReceiver(SshNavigationDrawerActivity act) {
			super();
			activity = act;
		}

		@Override
		public void onReceive(Context context, Intent i) {
			final String action = i.getAction();
			if ("com.valmenex.gloria.SA_REFRESH_CONNECTIONS".equals(action)) {
				activity.mListenerManager.terminalsChangeListener.notifyTerminalsChanged();

				activity.mListenerManager.historyChangeListener.notifyHistoryChanger();

				activity.mListenerManager.hostChangeListener.notifyHostsChanged(null);
				activity.mListenerManager.pfrulesChangeListener.notifyPFRulesChanged();
				// Snippets are notified only after the activity has created that fragment.
				if ( activity.mSnippetsFragment != null )
					activity.mListenerManager.snippetsListener.notifySnippetsChanged();
			}
			if ("com.valmenex.gloria.SA_REFRESH_SSH_KEYS".equals(action)) {
				activity.mListenerManager.sshIdentitiesChangeListener.notifySshIdentitiesChanged();
			}
		}
	}
