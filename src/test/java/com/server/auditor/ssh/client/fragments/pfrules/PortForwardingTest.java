package com.server.auditor.ssh.client.fragments.pfrules;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.TestSshServer;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.managers.HostManager;

@RunWith(RobolectricTestRunner.class)
public class PortForwardingTest {

    private TestSshServer mServer;
    private ServerSocket mEcho;
    private SshNavigationDrawerActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = new TestSshServer();
        mEcho = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = mEcho.accept();
                    new Thread(() -> {
                        try (Socket c = s) {
                            InputStream in = c.getInputStream();
                            OutputStream out = c.getOutputStream();
                            byte[] b = new byte[1024];
                            int n;
                            while ((n = in.read(b)) > 0) { out.write(b, 0, n); out.flush(); }
                        } catch (Exception ignored) { }
                    }).start();
                } catch (Exception e) { return; }
            }
        });
        t.setDaemon(true);
        t.start();
        Device.withAndroidId();
        new HostManager().addHost(new Host("127.0.0.1", "pf host", new SshConfig(mServer.getPort(), null, null, "UTF-8",
                new SshIdentity(TestSshServer.USER, TestSshServer.PASSWORD, null, false))));
        mActivity = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        mServer.close();
        mEcho.close();
    }

    @Test
    public void localRule() throws Exception {
        {android.support.v4.widget.DrawerLayout dl0 = (android.support.v4.widget.DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        dl0.openDrawer(android.support.v4.view.GravityCompat.START);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("after open: " + dl0.isDrawerOpen(android.support.v4.view.GravityCompat.START) + " w=" + dl0.getWidth() + " dw=" + mActivity.findViewById(R.id.left_drawer_layout).getWidth() + " attached " + dl0.isAttachedToWindow() + " laidout " + dl0.isLaidOut());}
        com.server.auditor.ssh.client.DrawerScreens.open(mActivity, R.string.pf_rules_label);
        for (String n : new String[]{"mSelectedFragment","mCurrentFragment"}) { java.lang.reflect.Field fl = SshNavigationDrawerActivity.class.getDeclaredField(n); fl.setAccessible(true); System.out.println(n + " = " + fl.get(mActivity)); }
        android.support.v4.widget.DrawerLayout dl = (android.support.v4.widget.DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        System.out.println("open? " + dl.isDrawerOpen(android.support.v4.view.GravityCompat.START) + " visible " + dl.isDrawerVisible(android.support.v4.view.GravityCompat.START));
        Object f = mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        System.out.println("fragment " + f);
        View fab = ((PFRulesFragment) f).getView().findViewById(R.id.fab_expand_menu_button);
        fab.performClick();
        ShadowLooper.idleMainLooper();
        f = mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        System.out.println("fragment " + f);
        View root = ((CreatePFRuleFragment) f).getView();
        root.findViewById(R.id.tv_choose_host).performClick();
        ShadowLooper.idleMainLooper();
        AdapterView<?> picker = findGrid(root.findViewById(R.id.container));
        System.out.println("picker " + picker + " " + picker.getCount());
        for (int i = 0; i < picker.getCount(); i++) System.out.println("item " + i + " " + picker.getItemAtPosition(i) + " / " + picker.getAdapter().getItem(i));
        picker.performItemClick(picker.getAdapter().getView(0, null, picker), 0, picker.getAdapter().getItemId(0));
        ShadowLooper.idleMainLooper();
        int localPort;
        try (ServerSocket free = new ServerSocket(0)) { localPort = free.getLocalPort(); }
        ((EditText) root.findViewById(R.id.port_local)).setText(String.valueOf(localPort));
        ((EditText) root.findViewById(R.id.host)).setText("127.0.0.1");
        ((EditText) root.findViewById(R.id.port_destination)).setText(String.valueOf(mEcho.getLocalPort()));
        Shadows.shadowOf(mActivity).clickMenuItem(R.id.action_save_app);
        ShadowLooper.idleMainLooper();
        f = mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        System.out.println("fragment " + f);
        System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("rules " + com.server.auditor.ssh.client.app.SAFactory.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted());
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static AdapterView<?> findGrid(View v) {
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                AdapterView<?> l = findGrid(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
