package com.server.auditor.ssh.client.screenwidget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.managers.HostManager;

/**
 * The home-screen widget, updated as the system does, for a user who is not pro: no list, the
 * upgrade text that leads to the purchase screen, and "+" that opens quick connect.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenListWidgetTest {

    @Test
    public void userWhoIsNotProSeesUpgradeTextAndQuickConnect() {
        Application app = Device.withAndroidId();
        new HostManager().addHost(new Host("example.org", "web", new SshConfig(22, null, null, null, null)));
        assertEquals(1, SAFactory.getInstance().getHostDBAdapter().getItemsForBaseAdapter().size());

        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(SaListWidgetProvider.class, R.layout.screen_list_widget);
        View widget = widgets.getViewFor(widgetId);

        // The list, as the system fills it through the widget's RemoteViewsService.
        Intent listIntent = new Intent(app, SaListRemoteViewsService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory list = Robolectric.buildService(SaListRemoteViewsService.class, listIntent)
                .create().get().onGetViewFactory(listIntent);
        list.onCreate();
        list.onDataSetChanged();
        assertEquals(0, list.getCount());

        TextView empty = (TextView) widget.findViewById(R.id.empty_text);
        assertEquals(app.getString(R.string.screen_list_widget_upgrade), empty.getText().toString());
        empty.performClick();
        ShadowLooper.idleMainLooper();
        assertStarted(app, SaListWidgetProvider.ACTION_OPEN_PRO);

        // "+" opens the app on quick connect.
        widget.findViewById(R.id.quick_connect_image).performClick();
        ShadowLooper.idleMainLooper();
        assertStarted(app, SaListWidgetProvider.ACTION_OPEN_QUICK_CONNECT);
    }

    private static void assertStarted(Application app, String action) {
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SshNavigationDrawerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }
}
