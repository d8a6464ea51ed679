package com.server.auditor.ssh.client.fragments.knownhost;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The Known hosts screen reads the known hosts file the SSH sessions write.
 */
@RunWith(RobolectricTestRunner.class)
public class KnownHostsTest {

    private static final String SERVER = "[127.0.0.1]:2222 ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAABAQC7";
    private static final String OTHER = "example.org ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIHx";

    private File mFile;
    private SshNavigationDrawerActivity mActivity;

    @Before
    public void setUp() throws Exception {
        HostsScreenTest.returningUser(Device.withAndroidId());
        mFile = SAFactory.getInstance().getKnownHostsFile();
        // A blank line is not listed, so list positions and file lines differ after it.
        Files.write(mFile.toPath(), Arrays.asList(SERVER, "", OTHER));
        mActivity = DrawerScreens.start();
        DrawerScreens.open(mActivity, R.string.knownhosts_fragment_label);
    }

    @Test
    public void deletingAnEntryRemovesItsOwnLine() throws Exception {
        assertEquals(Arrays.asList("127.0.0.1:2222", "example.org"), HostsScreenTest.titles(mActivity));
        HostsScreenTest.longPress(mActivity, "example.org");
        DrawerScreens.actionMenu(mActivity).performIdentifierAction(R.id.delete, 0);
        DrawerScreens.idle();
        assertEquals(Arrays.asList(SERVER, ""), Files.readAllLines(mFile.toPath()));
        assertEquals(Arrays.asList("127.0.0.1:2222"), HostsScreenTest.titles(mActivity));
    }

    @Test
    public void entryShowsItsKeyAndIsSavedAsAHost() {
        HostsScreenTest.tap(mActivity, "127.0.0.1:2222");
        assertEquals("127.0.0.1:2222", text(R.id.known_host_host));
        assertEquals("AAAAB3NzaC1yc2EAAAADAQABAAABAQC7", text(R.id.known_host_key));

        mActivity.onBackPressed();
        DrawerScreens.idle();
        HostsScreenTest.longPress(mActivity, "127.0.0.1:2222");
        DrawerScreens.actionMenu(mActivity).performIdentifierAction(R.id.menu_copy_known_host_to_hosts, 0);
        DrawerScreens.idle();
        assertEquals("127.0.0.1", text(R.id.host));
        assertEquals("2222", text(R.id.port));
    }

    private String text(int id) {
        return ((EditText) mActivity.findViewById(id)).getText().toString();
    }
}
