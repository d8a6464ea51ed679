package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.server.auditor.ssh.client.AccountTest;
import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.LoginActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SyncHost;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.database.SAContentProvider;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.managers.HostManager;
import com.server.auditor.ssh.client.utils.managers.TagManager;

import stubs.syncserver.SyncServer;

/**
 * Cloud sync against the sync server stand-in: what one install makes goes up encrypted, a second
 * install of the same account pulls it, and its changes come back to the first on a push message;
 * a pro account also syncs from the profile, on pull-to-refresh and when the network returns.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final String PRIVATE_KEY = "-----BEGIN RSA PRIVATE KEY-----\nMIIBOgIBAAJBAKj34GkxFhD90vcNLYLInFEX6Ppy1tPf9Cnzj4p4WGeKLs1Pt8Qu\n-----END RSA PRIVATE KEY-----";

    private SyncServer mServer;
    private Application mApp;
    private SharedPreferences mPrefs;
    private SAFactory mFactory;
    private ActivityController<SshNavigationDrawerActivity> mScreen;

    @Before
    public void setUp() throws Exception {
        mServer = SyncHost.startServer();
        mApp = Device.withAndroidId();
        HostsScreenTest.returningUser(mApp);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
        mFactory = SAFactory.getInstance();
    }

    @After
    public void tearDown() {
        mScreen.pause().stop().destroy();
        SyncHost.stopServer(mServer);
    }

    @Test
    public void changesGoUpEncryptedComeToASecondInstallAndBackOnAPush() throws Exception {
        SshNavigationDrawerActivity activity = startScreen();
        AccountTest.register("first pass");
        SshKeyDBModel key = new SshKeyDBModel("laptop", "", PRIVATE_KEY, "ssh-rsa AAAAB3NzaC1yc2E laptop");
        key.setIdInDatabase(mFactory.getSshKeyApiAdapter().postItem(key));
        int web = new HostManager().addHost(new Host("web.example.org", "", new SshConfig(null, null, null, null,
                new SshIdentity("deploy", "s3cret-pw", key, false)), new GroupDBModel("servers")));
        TagManager.saveTagToDataBase(web, Arrays.asList(new TagDBModel("prod")));
        new HostManager().addHost(new Host("old.example.org", "", null));
        SyncHost.runUntil(() -> allSynced());
        String stored = serverBulk();
        JsonObject sets = JsonParser.parseString(stored).getAsJsonObject();
        assertEquals(1, sets.getAsJsonArray("sshkeycrypt_set").size());
        assertEquals(1, sets.getAsJsonArray("sshidentity_set").size());
        for (String plain : Arrays.asList("s3cret-pw", "web.example.org", "deploy", "servers", "prod", "MIIBOgIBAAJBAKj3")) {
            assertFalse(plain, stored.contains(plain));
        }

        // Without pro the profile's sync button offers the purchase instead.
        DrawerScreens.openAccount(activity);
        activity.findViewById(R.id.sync_all_button).performClick();
        assertEquals("action_open_pro", shadowOf(activity).getNextStartedActivity().getAction());
        File first = installAside();

        // The second install: a fresh database and preferences, the same account.
        activity = startScreen();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.ACTION_LOGIN)).setup();
        AccountTest.submit(login.get(), AccountTest.EMAIL, "first pass");
        AccountTest.close(login);
        SyncHost.runUntil(() -> hosts().size() == 2);
        Host pulled = host("web.example.org");
        assertEquals("deploy", pulled.getUser());
        assertEquals("s3cret-pw", pulled.getPassword());
        assertEquals(PRIVATE_KEY, pulled.getSshKey().getPrivateKey());
        assertEquals("servers", pulled.getGroup().getTitle());
        assertEquals(Arrays.asList("prod"), mFactory.getTagDBAdapter().getTagsByHostId(pulled.getId()));

        // Without pro the list cannot be pulled; a delete and an edit sync by themselves.
        DrawerScreens.idle();
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.grid_swipe_refresh_layout)).isEnabled());
        HostsScreenTest.longPress(activity, "old.example.org");
        DrawerScreens.actionMenu(activity).performIdentifierAction(R.id.delete, 0);
        DrawerScreens.idle();
        new HostManager().updateHost(pulled.getId(), new Host("www.example.org", "", pulled.getSshConfig(), pulled.getGroup()));
        SyncHost.runUntil(() -> allSynced() && hosts().size() == 1);

        // Back on the first install, a push message from the server brings both changes.
        installBack(first);
        push();
        SyncHost.runUntil(() -> hosts().size() == 1 && hosts().get(0).getHost().equals("www.example.org"));
        assertEquals("s3cret-pw", hosts().get(0).getPassword());
    }

    @Test
    public void aPasswordChangedOnAnotherInstallIsAskedForAndTheDataReadsBack() throws Exception {
        startScreen();
        AccountTest.register("first pass");
        new HostManager().addHost(new Host("web.example.org", "", new SshConfig(null, null, null, null,
                new SshIdentity("deploy", "s3cret-pw", null, false)), null));
        SyncHost.runUntil(() -> allSynced());
        File second = installAside();

        // Another install logs in, changes the password and makes a host.
        SshNavigationDrawerActivity activity = startScreen();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.ACTION_LOGIN)).setup();
        AccountTest.submit(login.get(), AccountTest.EMAIL, "first pass");
        AccountTest.close(login);
        SyncHost.runUntil(() -> hosts().size() == 1);
        AccountTest.changePassword(activity, "first pass", "second pass");
        new HostManager().addHost(new Host("new.example.org", "", new SshConfig(null, null, null, null,
                new SshIdentity("ops", "n3w-pw", null, false)), null));
        SyncHost.runUntil(() -> allSynced());

        // This install's next sync is refused: the password is asked for, and the new one logs in.
        installBack(second);
        push();
        SyncHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.edtPassword)).setText("second pass");
        ask.findViewById(R.id.btnPassOk).performClick();
        SyncHost.runUntil(() -> !ask.isShowing() && !mPrefs.getString("remote_secret_key", "").isEmpty()
                && !mPrefs.getString("remote_hmac_secret_key", "").isEmpty());
        // The next sync brings what the other install made, readable with the new keys.
        push();
        SyncHost.runUntil(() -> hosts().size() == 2);
        assertEquals("s3cret-pw", host("web.example.org").getPassword());
        assertEquals("n3w-pw", host("new.example.org").getPassword());
    }

    @Test
    public void aProAccountSyncsFromTheProfileOnPullAndWhenTheNetworkReturns() throws Exception {
        // The state a purchase leaves: the registration carries its token, so the account is pro.
        mPrefs.edit().putString("sa_pro_purchase_tooken", "purchase-token-1")
                .putString("sa_pro_subscription_sku", "sa_production_yearly").commit();
        SshNavigationDrawerActivity activity = startScreen();
        AccountTest.register("first pass");
        SyncHost.runUntil(() -> ServerAuditorStorage.getInstance().isProModeActive());

        DrawerScreens.openAccount(activity);
        mFactory.getHostsApiAdapter().postItem(new HostDBModel("", null, "one.example.org"));
        activity.findViewById(R.id.sync_all_button).performClick();
        SyncHost.runUntil(() -> allSynced());

        mFactory.getHostsApiAdapter().postItem(new HostDBModel("", null, "two.example.org"));
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SyncHost.runUntil(() -> allSynced());

        DrawerScreens.open(activity, R.string.hosts_and_groups);
        mFactory.getHostsApiAdapter().postItem(new HostDBModel("", null, "three.example.org"));
        pull((SwipeRefreshLayout) activity.findViewById(R.id.grid_swipe_refresh_layout));
        SyncHost.runUntil(() -> allSynced());
        assertEquals(3, hosts().size());
    }

    @Test
    public void withoutSyncKeysNothingGoesUpAndTheRowWaits() throws Exception {
        startScreen();
        AccountTest.register("first pass");
        // No sync keys, as while they are made again after a login.
        mPrefs.edit().remove("remote_secret_key").remove("remote_hmac_secret_key").commit();
        ServerAuditorStorage.getInstance().setEncryptionKeySync(null);
        ServerAuditorStorage.getInstance().setHMacKeySync(null);
        new HostManager().addHost(new Host("later.example.org", "", null));
        SyncHost.runStartedServices();
        DrawerScreens.idle();
        HostDBModel waiting = mFactory.getHostDBAdapter().getItemList(null).get(0);
        assertEquals(1, waiting.getStatus());
        assertEquals(0, JsonParser.parseString(serverBulk()).getAsJsonObject().getAsJsonArray("host_set").size());
    }

    private SshNavigationDrawerActivity startScreen() {
        mScreen = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        DrawerScreens.idle();
        return mScreen.get();
    }

    /** A push message from the server: the account's data changed. */
    private void push() {
        mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(mApp.getPackageName())
                .putExtra("info", "Terminal data updated!"));
    }

    private boolean allSynced() {
        for (HostDBModel host : mFactory.getHostDBAdapter().getItemList(null)) {
            if (host.getStatus() != 0 || host.getIdOnServer() <= 0) {
                return false;
            }
        }
        return true;
    }

    private List<Host> hosts() {
        return mFactory.getHostDBAdapter().getItemsForBaseAdapter();
    }

    private Host host(String address) {
        for (Host host : hosts()) {
            if (address.equals(host.getHost())) {
                return host;
            }
        }
        throw new AssertionError("no host " + address);
    }

    /** All the account holds on the server, as the server stores it. */
    private String serverBulk() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getBaseUrl() + "api/v2/terminal/bulk/").openConnection();
        connection.setRequestProperty("Authorization", "ApiKey " + ServerAuditorStorage.getInstance().getApiKey());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Pulls the list down as a finger does. The spinner then runs its animation, which ends as the
     * screen is drawn; the screen is drawn here with that time already gone.
     */
    private static void pull(SwipeRefreshLayout layout) {
        assertTrue(layout.isEnabled());
        long down = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, 400, 0));
        assertTrue(layout.isRefreshing());
        Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < layout.getChildCount(); i++) {
            Animation animation = layout.getChildAt(i).getAnimation();
            if (animation != null) {
                animation.setStartTime(layout.getDrawingTime() - animation.getDuration() - 1);
            }
        }
        // The first drawing runs the animation to its end, the second one tells that it ended.
        layout.draw(canvas);
        layout.draw(canvas);
    }

    // The host's part of a second device with the same account: this install's database and
    // preferences are put aside, as on another phone, and come back later.

    private Map<String, ?> mFirstPrefs;

    private File installAside() throws Exception {
        mScreen.pause().stop().destroy();
        File aside = Files.createTempDirectory("install").toFile();
        moveDatabase(mApp.getDatabasePath("ssh_client.db").getParentFile(), aside);
        mFirstPrefs = new HashMap<>(mPrefs.getAll());
        mPrefs.edit().clear().commit();
        ServerAuditorStorage.getInstance().initFromPreferences(mPrefs);
        ServerAuditorStorage.getInstance().setEncryptionKeySync(null);
        ServerAuditorStorage.getInstance().setHMacKeySync(null);
        HostsScreenTest.returningUser(Device.withAndroidId());
        return aside;
    }

    private void installBack(File aside) throws Exception {
        mScreen.pause().stop().destroy();
        moveDatabase(aside, mApp.getDatabasePath("ssh_client.db").getParentFile());
        SharedPreferences.Editor editor = mPrefs.edit().clear();
        for (Map.Entry<String, ?> entry : mFirstPrefs.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            }
        }
        editor.commit();
        ServerAuditorStorage.getInstance().setEncryptionKeySync(null);
        ServerAuditorStorage.getInstance().setHMacKeySync(null);
        Device.withAndroidId();
        startScreen();
    }

    /** Closes the app's database and moves its files from one folder to the other. */
    private void moveDatabase(File from, File to) throws Exception {
        ContentProviderClient client = mApp.getContentResolver().acquireContentProviderClient(SAContentProvider.AUTHORITY);
        Field helper = SAContentProvider.class.getDeclaredField("mDbHelper");
        helper.setAccessible(true);
        ((SQLiteOpenHelper) helper.get(client.getLocalContentProvider())).close();
        client.close();
        for (File file : to.listFiles((dir, name) -> name.startsWith("ssh_client.db"))) {
            assertTrue(file.delete());
        }
        for (File file : from.listFiles((dir, name) -> name.startsWith("ssh_client.db"))) {
            Files.move(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
