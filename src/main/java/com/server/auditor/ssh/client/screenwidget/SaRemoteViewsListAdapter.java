/*
 * Produces the rows of the widget list for the collection view served by SaListRemoteViewsService.
 * onDataSetChanged rebuilds mWidgetListItemModelList, and getCount and getViewAt then read from
 * that list. Open terminals come first, then all stored hosts, and the first row of each group
 * carries a header. Each row gets fill-in intents whose extras merge into the provider's click
 * template, so taps arrive in SaListWidgetProvider.onReceive. With the pro preference off the list
 * stays empty and the widget shows its empty view.
 */
package com.server.auditor.ssh.client.screenwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.hostinfo.HostIconFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshCurrentUri;
import com.server.auditor.ssh.client.utils.SshConfigMergeUtils;
import com.server.auditor.ssh.client.utils.managers.HostManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SaRemoteViewsListAdapter implements android.widget.RemoteViewsService.RemoteViewsFactory {

	private Context mContext;
	private List<ScreenListItemModel> mWidgetListItemModelList = new ArrayList<>();
	private SharedPreferences mSharedPreferences;
	private HostManager mHostManager;

	/**
	 * The intent is not kept. All row data comes from SAFactory and the default SharedPreferences.
	 */
	public SaRemoteViewsListAdapter(Context context, Intent intent) {
		mContext = context;
		mHostManager = new HostManager();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public void onCreate() {
	}

	@Override
	public int getCount() {
		return mWidgetListItemModelList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host use its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(), com.server.auditor.ssh.client.R.layout.widget_list_item);
		// If the host asks for a position past the current list, for instance after it shrank, a
		// blank row layout is returned.
		if (position < mWidgetListItemModelList.size()) {
			ScreenListItemModel screenListItemModel = mWidgetListItemModelList.get(position);
			rv.setTextViewText(com.server.auditor.ssh.client.R.id.widget_host_info_alias, screenListItemModel.getAlias());
			rv.setImageViewResource(com.server.auditor.ssh.client.R.id.widget_host_icon, screenListItemModel.getIconResourceId());
			rv.setTextViewText(com.server.auditor.ssh.client.R.id.widget_host_info_active, screenListItemModel.getFooter());
			// Only the first row of a group shows the header, with the type name as its text.
			// Every other row hides the header with GONE so it takes no space.
			if (mWidgetListItemModelList.get(position).hasHeader()) {
				rv.setViewVisibility(com.server.auditor.ssh.client.R.id.widget_list_item_header, View.VISIBLE);
				rv.setTextViewText(com.server.auditor.ssh.client.R.id.widget_list_item_header, mWidgetListItemModelList.get(position).getTypeItem().toString());
			} else {
				rv.setViewVisibility(com.server.auditor.ssh.client.R.id.widget_list_item_header, View.GONE);
			}

			Intent onItemClick = new Intent();

			// Terminal rows show a close button with its own fill-in intent holding only the close
			// id. Host rows hide that button with INVISIBLE, which keeps its space so rows stay
			// aligned.
			if (screenListItemModel.getTypeItem() == ScreenListItemModel.TypeItem.Terminals) {
				rv.setViewVisibility(com.server.auditor.ssh.client.R.id.close_button, View.VISIBLE);
				rv.setImageViewResource(com.server.auditor.ssh.client.R.id.close_button, com.server.auditor.ssh.client.R.drawable.ic_action_close_active_connection);
				onItemClick.putExtra(SaListWidgetProvider.EXTRA_ACTIVE_CONNECTION_ID, screenListItemModel.getId());
				onItemClick.putExtra(SaListWidgetProvider.EXTRA_CONNECTION, screenListItemModel.getSshConnection());

				Intent onCloseClick = new Intent();
				onCloseClick.putExtra(SaListWidgetProvider.EXTRA_CONNECTION_ID_CLOSE, screenListItemModel.getId());
				rv.setOnClickFillInIntent(
						R.id.close_button,
						onCloseClick);
			} else {
				rv.setViewVisibility(com.server.auditor.ssh.client.R.id.close_button, View.INVISIBLE);
				// For a host row the stored connection is the Host itself, so its host id goes out
				// as EXTRA_HOST_ID.
				onItemClick.putExtra(SaListWidgetProvider.EXTRA_HOST_ID,
						screenListItemModel.getSshConnection().getHostId());
			}

			rv.setOnClickFillInIntent(
					com.server.auditor.ssh.client.R.id.widget_host_info,
					onItemClick);
		}

		return rv;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onDataSetChanged() {
		// This runs each time the provider calls notifyAppWidgetViewDataChanged, so the flag is
		// read fresh every time.
		boolean is_pro_widget = mSharedPreferences.getBoolean(SaListWidgetProvider.PREFS_IS_WIDGET_ENABLED, false);

		if (is_pro_widget) {
			mWidgetListItemModelList.clear();
			// The connections are read once and shared by both passes, so the host counts agree
			// with the terminal rows.
			final Vector<SshCurrentUri> currentConnectionsVector = SAFactory.getInstance().getCurrentUris();

			// The list is built on a separate thread that is joined right away, so normally the
			// method returns with the list already filled.
			Thread initListThread = new Thread() {

				@Override
				public void run() {

					addActiveConnectionsModels(currentConnectionsVector);
					addHostModels(currentConnectionsVector);

				}
			};
			initListThread.start();

			try {
				initListThread.join();
			} catch (InterruptedException ignored) {
			}
		} else {
			mWidgetListItemModelList.clear();
		}


	}


	/**
	 * Adds one Terminals row per open connection, in vector order; a null vector adds nothing. The
	 * label falls back to the URI authority when the alias is empty. The footer is the creation
	 * time. Only the first row gets the header.
	 */
	final void addActiveConnectionsModels(Vector<SshCurrentUri> currentConnectionsVector) {
		int id = 0;
		boolean first = true;
		if (currentConnectionsVector != null) {
			for (SshCurrentUri currentUri : currentConnectionsVector) {

				// The long connection id is narrowed to int for the row id and the int extras
				// built from it.
				id = (int) currentUri.getId();
				ScreenListItemModel screenListItemModel = new ScreenListItemModel();
				if (!TextUtils.isEmpty(currentUri.getAlias())) {
					screenListItemModel.setAlias(currentUri.getAlias());
				} else {
					screenListItemModel.setAlias(currentUri.getUri().getAuthority());
				}

				for (Host host : SAFactory.getInstance()
						.getHostDBAdapter()
						.getItemsForBaseAdapter()) {
					SshConfigMergeUtils.mergeAndUpdateHostConfig(host);
					// The icon is taken from the stored host whose id matches. If none matches,
					// the icon stays 0.
					if (currentUri.getHostId() == host.getId()) {
						screenListItemModel.setIconResId(HostIconFactory.getIcon(host.getmOsModelType()).getActiveId());
					}
				}
				screenListItemModel.setTypeItem(ScreenListItemModel.TypeItem.Terminals);
				screenListItemModel.setFooter(currentUri.getCreatedAt());
				screenListItemModel.setConnection(currentUri);
				screenListItemModel.setId(id);

				if (first) {
					screenListItemModel.setHeader(true);
					first = false;
				}

				mWidgetListItemModelList.add(screenListItemModel);
			}
		}
	}

	/**
	 * Adds one Hosts row for every stored host, in the order the DB adapter returns them. Each
	 * open connection whose host id equals the host's id counts once. For example, two terminals
	 * on host 5 give that row the active icon and the footer "Active: 2". A host with no
	 * connections gets the inactive icon and "No Active".
	 */
	final void addHostModels(final Vector<SshCurrentUri> currentConnectionsVector) {
		boolean first = true;
		for (Host host : SAFactory.getInstance()
				.getHostDBAdapter()
				.getItemsForBaseAdapter()) {

			ScreenListItemModel screenListItemModel = new ScreenListItemModel();
			SshConfigMergeUtils.mergeAndUpdateHostConfig(host);
			screenListItemModel.setAlias(HostManager.getHostTitle(host));
			screenListItemModel.setConnection(host);
			screenListItemModel.setTypeItem(ScreenListItemModel.TypeItem.Hosts);

			if (first) {
				screenListItemModel.setHeader(true);
				first = false;
			}

			boolean isConnect = false;

			screenListItemModel.setCountActiveConnections(0);

			if (currentConnectionsVector != null) {
				for (SshCurrentUri sshCurrentUri : currentConnectionsVector) {
					// The stored connection here is the Host set just above, so this compares the
					// terminal's host id with the host's own id.
					if (sshCurrentUri.getHostId() == screenListItemModel.getSshConnection().getId()) {
						screenListItemModel.setIconResId(HostIconFactory.getIcon(host.getmOsModelType()).getActiveId());
						screenListItemModel.setCountActiveConnections(screenListItemModel.getCountActiveConnections() + 1);
						screenListItemModel.setFooter(String.format("Active: %d", screenListItemModel.getCountActiveConnections()));
						isConnect = true;
					}
				}
			}

			// isConnect stays false when the vector is null or no terminal matched.
			if (!isConnect) {
				screenListItemModel.setIconResId(HostIconFactory.getIcon(host.getmOsModelType()).getInactiveId());
				screenListItemModel.setFooter("No Active");
			}

			mWidgetListItemModelList.add(screenListItemModel);
		}
	}

	@Override
	public void onDestroy() {

	}
}
