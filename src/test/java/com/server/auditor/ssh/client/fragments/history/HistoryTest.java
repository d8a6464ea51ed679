/*
 * Checks the History screen by driving the drawer activity under Robolectric. quickConnect fills
 * the quick-connect form and presses its save item, which starts a terminal and records the
 * connection. The tests then open History, compare its list titles, reconnect from an entry and
 * remove entries. The first test runs a real session against a TestSshServer through
 * SshServiceHost, and it clears the list with the toolbar delete and a confirmation dialog. The
 * second never connects: it only reads the intents the activity would start, and it uses each
 * item's action menu.
 */
package com.server.auditor.ssh.client.fragments.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshServiceHost;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalActivity;

import java.util.Arrays;
import java.util.Collections;

/**
 * Connections made are kept in History, from where they are made again or cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so both start from the same user state on a device built by
        // Device.withAndroidId.
        HostsScreenTest.returningUser(Device.withAndroidId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void connectionMadeIsListedReconnectsAndIsCleared() throws Exception {
        // Try-with-resources closes in reverse order, so the service host is closed before the
        // server it talks to.
        try (TestSshServer server = new TestSshServer();
             SshServiceHost host = new SshServiceHost(RuntimeEnvironment.getApplication(), server)) {
            SshNavigationDrawerActivity activity = DrawerScreens.start();
            // The server listens on a port chosen at run time, so the port is passed as text from
            // getPort.
            quickConnect(activity, "127.0.0.1", String.valueOf(server.getPort()), TestSshServer.USER, TestSshServer.PASSWORD);
            SshTerminalActivity terminal = host.showTerminal(activity);
            // A first connection to this server asks about its key, so the key is accepted before
            // the test waits for the terminal screen.
            host.acceptHostKey();
            host.waitForScreen(terminal, "");
            // Returning to the drawer activity lets History be opened in the same activity that
            // made the connection.
            host.back(terminal, activity);

            DrawerScreens.open(activity, R.string.history_label);
            String title = "tester@127.0.0.1:" + server.getPort();
            assertEquals(Arrays.asList(title), HostsScreenTest.titles(activity));
            HostsScreenTest.tap(activity, title);
            // No acceptHostKey this time, because the key was accepted on the first connect.
            terminal = host.showTerminal(activity);
            host.waitForScreen(terminal, "");
            host.back(terminal, activity);

            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            assertTrue(toolbar.getMenu().findItem(R.id.action_delete).isVisible());
            // The toolbar delete clears the whole history only after the dialog's positive button
            // is pressed.
            toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
            // idle is called between steps so that the dialog exists before it is looked up, and
            // the list has refreshed before it is read.
            DrawerScreens.idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            DrawerScreens.idle();
            assertEquals(Collections.emptyList(), HostsScreenTest.titles(activity));
            // Checks the stored history for the current URIs as well as the screen, so a list that
            // only hides its entries would fail.
            assertEquals(0, SAFactory.getInstance().getHistoryDBAdapter().getItemsForBaseAdapter(
                    SAFactory.getInstance().getCurrentUris()).size());
        }
    }

    @Test
    public void entryReconnectsIsClonedSavedChangedAndDeleted() {
        SshNavigationDrawerActivity activity = DrawerScreens.start();
        // No server listens for this host, and the port and password are empty, so the test checks
        // only that the save starts the terminal activity.
        quickConnect(activity, "history.example.org", "", "tester", "");
        assertEquals(SshTerminalActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The terminal is not shown; the next start of the app lists the connection.
        activity = DrawerScreens.start();
        DrawerScreens.open(activity, R.string.history_label);

        // With an empty port, the title is user@host with no port part.
        HostsScreenTest.tap(activity, "tester@history.example.org");
        Intent terminal = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(SshTerminalActivity.class.getName(), terminal.getComponent().getClassName());
        // The connection reaches the terminal as the Parcelable extra "parameter_connection".
        assertEquals("history.example.org", ((SshConnection) terminal.getParcelableExtra("parameter_connection")).getHost());

        HostsScreenTest.longPress(activity, "tester@history.example.org");
        // Clone also starts a terminal intent that carries the same host.
        DrawerScreens.actionMenu(activity).performIdentifierAction(R.id.clone, 0);
        DrawerScreens.idle();
        terminal = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("history.example.org", ((SshConnection) terminal.getParcelableExtra("parameter_connection")).getHost());

        // Both actions open an editor with the host field filled in. Back returns to History, so
        // that the next long press finds the entry again.
        for (int action : new int[]{R.id.add_to_host, R.id.change_and_connect}) {
            HostsScreenTest.longPress(activity, "tester@history.example.org");
            DrawerScreens.actionMenu(activity).performIdentifierAction(action, 0);
            DrawerScreens.idle();
            assertEquals("history.example.org", ((EditText) activity.findViewById(R.id.host)).getText().toString());
            activity.onBackPressed();
            DrawerScreens.idle();
        }

        HostsScreenTest.longPress(activity, "tester@history.example.org");
        // Delete from the action menu removes the only entry without asking, so the list is read
        // straight after idle.
        DrawerScreens.actionMenu(activity).performIdentifierAction(R.id.delete, 0);
        DrawerScreens.idle();
        assertEquals(Collections.emptyList(), HostsScreenTest.titles(activity));
    }

    /**
     * Fills all four fields before saving. Empty strings are allowed for the port and the
     * password, as the second test uses.
     */
    private static void quickConnect(SshNavigationDrawerActivity activity, String host, String port, String user,
                                     String password) {
        DrawerScreens.open(activity, R.string.quick_connect);
        ((EditText) activity.findViewById(R.id.host)).setText(host);
        ((EditText) activity.findViewById(R.id.port)).setText(port);
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_item_save_connection, 0);
        DrawerScreens.idle();
    }
}
