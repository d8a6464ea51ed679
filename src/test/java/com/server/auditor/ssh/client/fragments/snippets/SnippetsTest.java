package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.models.SnippetItem;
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

    private SshNavigationDrawerActivity mActivity;

    @Before
    public void setUp() throws Exception {
        HostsScreenTest.returningUser(Device.withAndroidId());
        mActivity = DrawerScreens.start();
        DrawerScreens.open(mActivity, R.string.fragment_snippet_label);
    }

    @Test
    public void snippetMadeEditedAndDeleted() {
        mActivity.findViewById(R.id.fab_expand_menu_button).performClick();
        DrawerScreens.idle();
        type(R.id.snippet_title_editor, "where");
        type(R.id.snippet_script_editor, "pwd");
        Shadows.shadowOf(mActivity).clickMenuItem(R.id.save);
        DrawerScreens.idle();
        assertEquals(Arrays.asList("where"), HostsScreenTest.titles(mActivity));

        HostsScreenTest.longPress(mActivity, "where");
        DrawerScreens.actionMenu(mActivity).performIdentifierAction(R.id.action_edit_snippet, 0);
        DrawerScreens.idle();
        assertEquals("pwd", ((EditText) mActivity.findViewById(R.id.snippet_script_editor)).getText().toString());
        type(R.id.snippet_title_editor, "list");
        type(R.id.snippet_script_editor, "ls -a");
        Shadows.shadowOf(mActivity).clickMenuItem(R.id.save);
        DrawerScreens.idle();
        List<SnippetItem> stored = SAFactory.getInstance().getSnippetDBAdapter().getAllSnippetItems();
        assertEquals(1, stored.size());
        assertEquals("ls -a", stored.get(0).getScript());
        assertEquals(Arrays.asList("list"), HostsScreenTest.titles(mActivity));

        HostsScreenTest.longPress(mActivity, "list");
        DrawerScreens.actionMenu(mActivity).performIdentifierAction(R.id.action_delete_connection, 0);
        DrawerScreens.idle();
        assertEquals(Collections.emptyList(), HostsScreenTest.titles(mActivity));
        assertEquals(0, SAFactory.getInstance().getSnippetDBAdapter().getAllSnippetItems().size());
    }

    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }
}
