/*
 * Exercises the Snippets screen: a snippet is made, edited and deleted through its editor and
 * selection menu and checked both in the list titles and in the snippet database. With a
 * TestSshServer and an SshServiceHost, it then checks two terminal paths: a saved snippet run in
 * an open terminal, and a host's startup snippet run when the host connects, each confirmed by
 * text on the terminal screen. setUp leaves the activity on Snippets, and the terminal tests go
 * through Hosts to connect to the saved host "box". Helpers from HostsScreenTest and DrawerScreens
 * read the titles and open the long-press menus.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.SshServiceHost;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.models.viewholders.ConnectionViewHolder;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalActivity;
import com.server.auditor.ssh.client.utils.managers.HostManager;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Snippets made, changed and deleted on the Snippets screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SnippetsTest {

    /**
     * The drawer activity from setUp, already on the Snippets screen; tests move to other screens
     * through the drawer.
     */
    private SshNavigationDrawerActivity mActivity;

    @Before
    public void setUp() throws Exception {
        HostsScreenTest.returningUser(Device.withAndroidId());
        mActivity = DrawerScreens.start();
        DrawerScreens.open(mActivity, R.string.fragment_snippet_label);
    }

    @Test
    public void snippetMadeEditedAndDeleted() {
        // The button opens the snippet editor inside the same activity, so its fields are found
        // through mActivity.
        mActivity.findViewById(R.id.fab_expand_menu_button).performClick();
        DrawerScreens.idle();
        type(R.id.snippet_title_editor, "where");
        type(R.id.snippet_script_editor, "pwd");
        Shadows.shadowOf(mActivity).clickMenuItem(R.id.save);
        DrawerScreens.idle();
        // The list shows exactly the one new title.
        assertEquals(Arrays.asList("where"), HostsScreenTest.titles(mActivity));

        HostsScreenTest.longPress(mActivity, "where");
        // The long press opens a selection whose menu carries the edit, delete and run actions
        // used in these tests.
        DrawerScreens.actionMenu(mActivity).performIdentifierAction(R.id.action_edit_snippet, 0);
        DrawerScreens.idle();
        // The editor comes preloaded with the stored script.
        assertEquals("pwd", ((EditText) mActivity.findViewById(R.id.snippet_script_editor)).getText().toString());
        type(R.id.snippet_title_editor, "list");
        type(R.id.snippet_script_editor, "ls -a");
        Shadows.shadowOf(mActivity).clickMenuItem(R.id.save);
        DrawerScreens.idle();
        List<SnippetItem> stored = SAFactory.getInstance().getSnippetDBAdapter().getAllSnippetItems();
        // Still one row after saving the edit, so editing updates the snippet instead of adding
        // another.
        assertEquals(1, stored.size());
        assertEquals("ls -a", stored.get(0).getScript());
        assertEquals(Arrays.asList("list"), HostsScreenTest.titles(mActivity));

        HostsScreenTest.longPress(mActivity, "list");
        DrawerScreens.actionMenu(mActivity).performIdentifierAction(R.id.action_delete_connection, 0);
        DrawerScreens.idle();
        assertEquals(Collections.emptyList(), HostsScreenTest.titles(mActivity));
        // Deleting removes the row from the database as well as from the list.
        assertEquals(0, SAFactory.getInstance().getSnippetDBAdapter().getAllSnippetItems().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snippetRunOnAnOpenTerminalSendsItsCommand() throws Exception {
        // The resources close in reverse order, host first and then the server.
        try (TestSshServer server = new TestSshServer();
             SshServiceHost host = new SshServiceHost(RuntimeEnvironment.getApplication(), server)) {
            addHost(server, null);
            DrawerScreens.open(mActivity, R.string.hosts_and_groups);
            HostsScreenTest.tap(mActivity, "box");
            SshTerminalActivity terminal = host.showTerminal(mActivity);
            host.acceptHostKey();
            // Once connected, back returns to the drawer; the session is still open, since the
            // Terminals screen offers it below.
            host.waitForScreen(terminal, "");
            host.back(terminal, mActivity);

            DrawerScreens.open(mActivity, R.string.fragment_snippet_label);
            mActivity.findViewById(R.id.fab_expand_menu_button).performClick();
            DrawerScreens.idle();
            // No title is typed, so the row is found below by its script. The shell's arithmetic
            // makes the output snip-5 and not the typed text, so seeing snip-5 shows that the
            // command ran.
            type(R.id.snippet_script_editor, "echo snip-$((2+3))");
            Shadows.shadowOf(mActivity).clickMenuItem(R.id.save);
            DrawerScreens.idle();
            HostsScreenTest.longPress(mActivity, "echo snip-$((2+3))");
            DrawerScreens.actionMenu(mActivity).performIdentifierAction(R.id.action_run_snippet, 0);
            DrawerScreens.idle();

            // The Terminals screen is shown to choose the terminal the snippet runs in.
            GridView terminals = (GridView) mActivity.findViewById(R.id.grid);
            // Only visible cells tagged with a ConnectionViewHolder are terminals; every one of
            // them is clicked, and here only one session is open.
            for (int i = 0; i < terminals.getChildCount(); i++) {
                View cell = terminals.getChildAt(i);
                if (cell.getTag() instanceof ConnectionViewHolder) {
                    int position = terminals.getPositionForView(cell);
                    terminals.performItemClick(cell, position, terminals.getItemIdAtPosition(position));
                }
            }
            DrawerScreens.idle();
            // The snippet's output appears in the terminal that showTerminal returns after the
            // pick.
            terminal = host.showTerminal(mActivity);
            host.waitForScreen(terminal, "snip-5");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hostsStartupSnippetRunsOnConnect() throws Exception {
        try (TestSshServer server = new TestSshServer();
             SshServiceHost host = new SshServiceHost(RuntimeEnvironment.getApplication(), server)) {
            // Stored through the API adapter and given its id back, so the SnippetItem refers to
            // the saved row. Its output should be start-12, since 3*4 is 12.
            SnippetDBModel snippet = new SnippetDBModel("count", "echo start-$((3*4))");
            snippet.setIdInDatabase(SAFactory.getInstance().getSnippetApiAdapter().postItem(snippet));
            // The host carries the snippet in its SshConfig, so it runs on connect with no step in
            // the Snippets screen.
            addHost(server, new SnippetItem(snippet));
            DrawerScreens.open(mActivity, R.string.hosts_and_groups);
            HostsScreenTest.tap(mActivity, "box");
            SshTerminalActivity terminal = host.showTerminal(mActivity);
            host.acceptHostKey();
            host.waitForScreen(terminal, "start-12");
        }
    }

    /**
     * Saves the host "box" on the server's port with the server's login; startupSnippet is null
     * when the host has none.
     */
    private static void addHost(TestSshServer server, SnippetItem startupSnippet) {
        new HostManager().addHost(new Host("127.0.0.1", "box", new SshConfig(server.getPort(), null, null, "UTF-8",
                new SshIdentity(TestSshServer.USER, TestSshServer.PASSWORD, null, false), startupSnippet)));
    }

    /**
     * Sets the field's text directly, with no key events.
     */
    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }
}
