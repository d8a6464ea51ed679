package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnippetsTest {

    @Test
    public void editorSavesNewSnippet() {
        SshNavigationDrawerActivity activity = DrawerScreens.start();
        DrawerScreens.open(activity, R.string.fragment_snippet_label);
        System.out.println("FRAG " + activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        activity.findViewById(R.id.fab_expand_menu_button).performClick();
        DrawerScreens.idle();
        System.out.println("FRAG " + activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        ((EditText) activity.findViewById(R.id.snippet_title_editor)).setText("where");
        ((EditText) activity.findViewById(R.id.snippet_script_editor)).setText("pwd");
        Shadows.shadowOf(activity).clickMenuItem(R.id.save);
        DrawerScreens.idle();
        List<SnippetItem> items = SAFactory.getInstance().getSnippetDBAdapter().getAllSnippetItems();
        assertEquals(1, items.size());
        assertEquals("pwd", items.get(0).getScript());
        System.out.println("FRAG " + activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }
}
