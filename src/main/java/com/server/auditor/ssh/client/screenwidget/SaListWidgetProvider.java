/*
 * Drives the home-screen widget. It builds each widget's RemoteViews and binds the list to
 * SaListRemoteViewsService. Every tap is turned into a broadcast back to this same provider.
 * onReceive reads the action and extras of that broadcast, then starts SshNavigationDrawerActivity
 * or SshService through a PendingIntent that it sends at once. The pro flag in the default
 * SharedPreferences picks the empty-list text and whether tapping that text leads to the upgrade
 * screen. Enable, delete and tap events are reported to EasyTracker under one category.
 */
package com.server.auditor.ssh.client.screenwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.SshService;

@TargetApi(11)
public class SaListWidgetProvider extends AppWidgetProvider {

	/**
	 * Broadcast action that makes onReceive rebuild every placed instance of this widget, not only
	 * the ids the system passes to onUpdate.
	 */
	public static final String ACTION_UPDATE_LIST_WIDGET = "action_send_connections";
	public static final String ACTION_QUICK_CONNECT_CLICK = "action_quick_connect_click";
	public static final String ACTION_LEARN_MORE_PRO = "action_learn_more_pro";
	public static final String ACTION_ON_CLICK = "action_on_click";

	/**
	 * Extras filled in per row by SaRemoteViewsListAdapter. onReceive checks EXTRA_HOST_ID first,
	 * then EXTRA_ACTIVE_CONNECTION_ID, then EXTRA_CONNECTION_ID_CLOSE, and treats -1 as absent.
	 */
	public static final String EXTRA_CONNECTION = "connection_item";
	public static final String EXTRA_ACTIVE_CONNECTION_ID = "active_connection_item";
	public static final String EXTRA_CONNECTION_ID_CLOSE = "connection_close_item";
	public static final String EXTRA_HOST_ID = "host_item";
	/**
	 * Preference key shared with the adapter. When it is false, which is also the default, the
	 * list stays empty and the upgrade prompt is shown.
	 */
	public static final String PREFS_IS_WIDGET_ENABLED = "is_widget_enabled";

	/**
	 * Actions set on the intents this provider forwards to SshNavigationDrawerActivity or
	 * SshService.
	 */
	public static final String ACTION_CONNECT_HOST = "action_connect_to_host";
	public static final String ACTION_OPEN_APP = "action_open_app";
	public static final String ACTION_CONNECT_CURRENT = "action_connect_to_current";
	public static final String ACTION_CLOSE_CURRENT = "action_close_current";
	public static final String ACTION_OPEN_PRO = "action_open_pro";
	public static final String ACTION_OPEN_QUICK_CONNECT = "action_open_quick_connect";

	private static final String CATEGORY_GA = "Home Screen Widget";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
						 int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (final int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		EasyTracker.getInstance().setContext(context);
		EasyTracker.getTracker().sendEvent(CATEGORY_GA, "Enabled", "label", 0L);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		EasyTracker.getInstance().setContext(context);
		EasyTracker.getTracker().sendEvent(CATEGORY_GA, "Deleted", "label", 0L);
	}

	/**
	 * Rebuilds one widget instance from a fresh RemoteViews, so every click intent must be set
	 * again here. The final notifyAppWidgetViewDataChanged makes the factory run onDataSetChanged.
	 * That is how a change of the pro flag or of the open connections reaches the rows.
	 */
	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean is_pro_widget = sharedPreferences.getBoolean(PREFS_IS_WIDGET_ENABLED, false);

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				com.server.auditor.ssh.client.R.layout.screen_list_widget);

		setList(rv, context, widgetId);

		if (!is_pro_widget) {
			rv.setTextViewText(com.server.auditor.ssh.client.R.id.empty_text,
					context.getString(R.string.screen_list_widget_upgrade));
			// All broadcasts in this class use request code 0 and differ only in their action, so
			// each action keeps its own PendingIntent. In the pro branch the empty text gets no
			// click intent of its own.
			Intent px = new Intent(context, SaListWidgetProvider.class);
			px.setAction(ACTION_LEARN_MORE_PRO);
			PendingIntent ptLearnMorePro = PendingIntent.getBroadcast(context, 0, px, 0);
			rv.setOnClickPendingIntent(R.id.empty_text, ptLearnMorePro);
		} else {
			rv.setTextViewText(R.id.empty_text, context.getString(R.string.screen_list_widget_not_connect));
		}

		setListClickIntent(rv, context, widgetId);
		setQuickConnectImageClickListener(rv, context);

		// Tell the AppWidgetManager to perform an update on the current app widget

		appWidgetManager.updateAppWidget(widgetId, rv);

		appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, com.server.auditor.ssh.client.R.id.widget_list);
	}

	private void setList(RemoteViews rv, Context context, int widgetId) {
		// The service intent is written into its own data URI so that intents for different widget
		// ids compare as unequal. Extras alone do not make intents differ, so without this the
		// system could share one factory between instances.
		Intent svcIntent = new Intent(context, SaListRemoteViewsService.class);
		// Add the app widget ID to the intent extras.
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Encode the intent, extras included, into its data URI
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// The widget id is passed along so the collection is bound to this instance.
		rv.setRemoteAdapter(widgetId, com.server.auditor.ssh.client.R.id.widget_list, svcIntent);

		// The empty view is displayed when the collection has no items.
		// It should be in the same layout used to instantiate the RemoteViews
		// object above.

		rv.setEmptyView(com.server.auditor.ssh.client.R.id.widget_list, R.id.empty_text);
	}

	/**
	 * One broadcast intent serves as the template for all list rows, and each row's fill-in intent
	 * adds its extras to it. The same intent is also set on the whole layout. A tap there carries
	 * no row extras, so it falls to the last ON_CLICK branch and opens the app.
	 */
	private void setListClickIntent(RemoteViews rv, Context context, int widgetId) {
		Intent listClickIntent = new Intent(context, SaListWidgetProvider.class);
		listClickIntent.setAction(SaListWidgetProvider.ACTION_ON_CLICK);
		final PendingIntent listClickPendingIntent = PendingIntent.getBroadcast(context, 0, listClickIntent, 0);

		rv.setPendingIntentTemplate(com.server.auditor.ssh.client.R.id.widget_list, listClickPendingIntent);
		rv.setOnClickPendingIntent(com.server.auditor.ssh.client.R.id.widget_layout, listClickPendingIntent);
	}

	/**
	 * The quick-connect image gets its own action, so onReceive can route it apart from the list
	 * taps.
	 */
	private void setQuickConnectImageClickListener(RemoteViews rv, Context context) {
		Intent addIntent = new Intent(context, SaListWidgetProvider.class);
		addIntent.setAction(ACTION_QUICK_CONNECT_CLICK);
		PendingIntent pt = PendingIntent.getBroadcast(context, 0, addIntent, 0);
		rv.setOnClickPendingIntent(com.server.auditor.ssh.client.R.id.quick_connect_image, pt);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled and
		// onDeleted. Custom actions then go through the branches below.
		super.onReceive(context, intent);

		// Each branch only prepares pendingIntent, and it is sent once at the end. For an action
		// no branch knows, it stays null and nothing starts.
		PendingIntent pendingIntent = null;
		Intent intentSend = new Intent();
		EasyTracker.getInstance().setContext(context);

		if (intent.getAction().equals(ACTION_UPDATE_LIST_WIDGET)) {
			ComponentName thisWidget = new ComponentName(context, SaListWidgetProvider.class);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Every id of this provider is fetched so that a data change refreshes all placed
			// widgets.
			int[] ids = appWidgetManager.getAppWidgetIds(thisWidget);
			for (int widgetId : ids) {
				updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
			}
		} else if ((intent.getAction().equalsIgnoreCase(ACTION_ON_CLICK))) {
			// Host rows carry a long id and terminal rows an int id. A terminal row's body carries
			// the active id, and its close button carries only the close id, so each tap matches
			// exactly one branch.
			if (intent.getLongExtra(EXTRA_HOST_ID, -1) != -1) {
				intentSend.putExtra(EXTRA_HOST_ID, intent.getLongExtra(EXTRA_HOST_ID, -1));
				intentSend.setAction(ACTION_CONNECT_HOST);
				intentSend.setClass(context, SshNavigationDrawerActivity.class);
				// FLAG_ONE_SHOT allows this PendingIntent to be sent a single time, which is all
				// this method needs.
				pendingIntent = PendingIntent.getActivity(context, 0,
						intentSend, PendingIntent.FLAG_ONE_SHOT);
				EasyTracker.getTracker().sendEvent(CATEGORY_GA, "Connect to host", "label", 0L);
			} else if (intent.getIntExtra(EXTRA_ACTIVE_CONNECTION_ID, -1) != -1) {
				// The connection parcelable is copied only when present. The int id alone is
				// enough to select this branch.
				if (intent.getParcelableExtra(EXTRA_CONNECTION) != null) {
					intentSend.putExtra(EXTRA_CONNECTION,
							(android.os.Parcelable) intent.getParcelableExtra(EXTRA_CONNECTION));
				}
				intentSend.putExtra(EXTRA_ACTIVE_CONNECTION_ID,
						intent.getIntExtra(EXTRA_ACTIVE_CONNECTION_ID, -1));
				intentSend.setAction(ACTION_CONNECT_CURRENT);
				intentSend.setClass(context, SshNavigationDrawerActivity.class);
				pendingIntent = PendingIntent.getActivity(context, 0,
						intentSend, PendingIntent.FLAG_ONE_SHOT);
				EasyTracker.getTracker().sendEvent(CATEGORY_GA, "Open active connection", "label", 0L);
			} else if (intent.getIntExtra(EXTRA_CONNECTION_ID_CLOSE, -1) != -1) {
				// The close id arrives as an int but is handed to SshService as a long under the
				// key idOfCloseConnection.
				intentSend.putExtra("idOfCloseConnection",
						(long) intent.getIntExtra(EXTRA_CONNECTION_ID_CLOSE, -1));
				intentSend.setAction(ACTION_CLOSE_CURRENT);
				intentSend.setClass(context, SshService.class);
				pendingIntent = PendingIntent.getService(context, 0,
						intentSend, PendingIntent.FLAG_ONE_SHOT);
				EasyTracker.getTracker().sendEvent(CATEGORY_GA, "Close active connection", "label", 0L);
			} else {
				// No known extra: a tap on the widget background just launches the app's main
				// screen.
				intentSend.setClass(context, SshNavigationDrawerActivity.class);
				intentSend.setAction(Intent.ACTION_MAIN);
				pendingIntent = PendingIntent.getActivity(context, 0,
						intentSend, PendingIntent.FLAG_ONE_SHOT);
				EasyTracker.getTracker().sendEvent(CATEGORY_GA, "Start app from widget", "label", 0L);
			}
		} else if (intent.getAction().equals(ACTION_LEARN_MORE_PRO)) {
			intentSend.setClass(context, SshNavigationDrawerActivity.class);
			intentSend.setAction(ACTION_OPEN_PRO);
			// Unlike the tap branches, these two use flag 0, so an existing matching PendingIntent
			// may be returned and reused.
			pendingIntent = PendingIntent.getActivity(context, 0, intentSend, 0);
			EasyTracker.getTracker().sendEvent(CATEGORY_GA, "Learn more", "label", 0L);
		} else if (intent.getAction().equals(ACTION_QUICK_CONNECT_CLICK)) {
			intentSend.setClass(context, SshNavigationDrawerActivity.class);
			intentSend.setAction(ACTION_OPEN_QUICK_CONNECT);
			pendingIntent = PendingIntent.getActivity(context, 0, intentSend, 0);
			EasyTracker.getTracker().sendEvent(CATEGORY_GA, "Open Quick Connect", "label", 0L);
		}

		if (pendingIntent != null) {
			try {
				// Sending the intent here is what actually starts the activity or service. A
				// cancelled intent is only printed.
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}

	}


}
