/*
 * Checks that the Known hosts screen lists, shows, copies and deletes the entries of the app's
 * known hosts file. setUp writes three lines into that file: a bracketed host:port entry, a blank
 * line and a second entry. The first test connects to a TestSshServer, and accepting its key adds
 * a third list entry. It then deletes that entry and expects the file to match the lines setUp
 * wrote. Because the blank line is not listed, this proves the deletion maps a list position to
 * the right file line. The second test opens an entry's detail view and copies the entry into the
 * host editor.
 */
package com.server.auditor.ssh.client.fragments.knownhost;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshServiceHost;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.SshTerminalActivity;
import com.server.auditor.ssh.client.utils.managers.HostManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The Known hosts screen reads the known hosts file the SSH sessions write.
 */
@RunWith(RobolectricTestRunner.class)
public class KnownHostsTest {

    /**
     * The key text alone, used both to build SERVER and to check the detail screen's key field.
     */
    private static final String KEY = "AAAAC3NzaC1lZDI1NTE5AAAAIAEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEB";
    private static final String SERVER = "[127.0.0.1]:2222 ssh-ed25519 " + KEY;
    private static final String OTHER = "example.org ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIAICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgIC";

    /**
     * The app's own known hosts file, which is written in setUp and read back after a delete.
     */
    private File mFile;
    /**
     * Set by each test, because text reads views from it.
     */
    private SshNavigationDrawerActivity mActivity;

    @Before
    public void setUp() throws Exception {
        HostsScreenTest.returningUser(Device.withAndroidId());
        // The file's location comes from SAFactory, so it is looked up after returningUser has set
        // up the app.
        mFile = SAFactory.getInstance().getKnownHostsFile();
        // A blank line is not listed, so list positions and file lines differ after it.
        Files.write(mFile.toPath(), Arrays.asList(SERVER, "", OTHER));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void serversKeyIsListedAfterTheFirstConnectAndDeletedAlone() throws Exception {
        try (TestSshServer server = new TestSshServer();
             SshServiceHost host = new SshServiceHost(RuntimeEnvironment.getApplication(), server)) {
            // The alias "box" is the title the test taps on the Hosts screen.
            new HostManager().addHost(new Host("127.0.0.1", "box", new SshConfig(server.getPort(), null, null, "UTF-8",
                    new SshIdentity(TestSshServer.USER, TestSshServer.PASSWORD, null, false))));
            mActivity = DrawerScreens.start();
            HostsScreenTest.tap(mActivity, "box");
            SshTerminalActivity terminal = host.showTerminal(mActivity);
            // Accepting the key writes it to the known hosts file, where it becomes the list's
            // third title.
            host.acceptHostKey();
            host.waitForScreen(terminal, "");
            host.back(terminal, mActivity);

            DrawerScreens.open(mActivity, R.string.knownhosts_fragment_label);
            String entry = "127.0.0.1:" + server.getPort();
            assertEquals(Arrays.asList("127.0.0.1:2222", "example.org", entry), HostsScreenTest.titles(mActivity));
            HostsScreenTest.longPress(mActivity, entry);
            DrawerScreens.actionMenu(mActivity).performIdentifierAction(R.id.delete, 0);
            DrawerScreens.idle();
            // The blank line survives too, so a delete rewrites only the chosen entry's line.
            assertEquals(Arrays.asList(SERVER, "", OTHER), Files.readAllLines(mFile.toPath()));
            assertEquals(Arrays.asList("127.0.0.1:2222", "example.org"), HostsScreenTest.titles(mActivity));
        }
    }

    @Test
    public void entryShowsItsKeyAndIsSavedAsAHost() {
        mActivity = DrawerScreens.start();
        DrawerScreens.open(mActivity, R.string.knownhosts_fragment_label);
        // Tapping an entry opens its detail view, with the host and key in separate fields.
        HostsScreenTest.tap(mActivity, "127.0.0.1:2222");
        assertEquals("127.0.0.1:2222", text(R.id.known_host_host));
        assertEquals(KEY, text(R.id.known_host_key));

        mActivity.onBackPressed();
        DrawerScreens.idle();
        HostsScreenTest.longPress(mActivity, "127.0.0.1:2222");
        DrawerScreens.actionMenu(mActivity).performIdentifierAction(R.id.menu_copy_known_host_to_hosts, 0);
        DrawerScreens.idle();
        assertEquals("127.0.0.1", text(R.id.host));
        assertEquals("2222", text(R.id.port));
    }

    private String text(int id) {
        // The cast needs each field it reads, in both the detail view and the editor, to be an
        // EditText.
        return ((EditText) mActivity.findViewById(id)).getText().toString();
    }
}
