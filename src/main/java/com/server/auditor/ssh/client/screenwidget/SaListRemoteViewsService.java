/*
 * Supplies the home-screen list widget with its row factory: whenever the system asks for one, a
 * new SaRemoteViewsListAdapter is built from the application context and the request intent and
 * kept in mAdapter.
 */
package com.server.auditor.ssh.client.screenwidget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.server.auditor.ssh.client.utils.log.Logger;

@TargetApi(11)
public class SaListRemoteViewsService extends RemoteViewsService {

	public static final String ACTION_UPDATE = "remote_views_service_action_update";

	private SaRemoteViewsListAdapter mAdapter;

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Logger.d("RemoteViewsFactory", "onGetViewFactory");

		mAdapter = new SaRemoteViewsListAdapter(getApplicationContext(),
				intent);
		return mAdapter;
	}

}
