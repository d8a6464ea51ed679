package com.server.auditor.ssh.client.fragments.sftp;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

@RunWith(RobolectricTestRunner.class)
public class SftpTest {

    private TestSshServer mServer;
    private SshNavigationDrawerActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = new TestSshServer();
        mActivity = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        mServer.close();
    }

    @Test
    public void opens() throws Exception {
        ListView drawer = (ListView) mActivity.findViewById(R.id.left_drawer_list).findViewById(android.R.id.list);
        System.out.println("drawer " + drawer);
        SftpFragment sftp = openSftp();
        System.out.println("sftp " + sftp);
    }

    private SftpFragment openSftp() {
        ((android.support.v4.widget.DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START);
        frames();
        ListView list = findList(mActivity.findViewById(R.id.left_drawer_list));
        ListAdapter adapter = list.getAdapter();
        System.out.println("open " + ((android.support.v4.widget.DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START));
        for (int i = 0; i < adapter.getCount(); i++) {
            System.out.println("item " + i + " " + adapter.getItem(i));
            if (adapter.getItem(i) instanceof SftpFragment) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        frames();
        System.out.println("open " + ((android.support.v4.widget.DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).isDrawerOpen(android.view.Gravity.START));
        return (SftpFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Lets the drawer's animation run: each frame draws the window, which moves the drawer on. */
    private void frames() {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            mActivity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
