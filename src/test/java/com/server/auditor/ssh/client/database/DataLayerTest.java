/*
 * Exercises the app's data layer directly through the SAFactory singleton's database and API
 * adapters and the managers, with no server involved. The tests check that a host round-trips with
 * its group, tags, config and identity, and that deleting a group asks first and then removes its
 * nested hosts. They also check that a synced row deleted locally is hidden but reported to the
 * server, and that the old app's provider data is imported at start. Two further tests cover the
 * migration of keys stored in the old hex form and the parcel round trip of bulk sync data.
 * saveHost builds the fully populated host most tests need.
 */
package com.server.auditor.ssh.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.server.auditor.ssh.client.Device;
import com.server.auditor.ssh.client.DrawerScreens;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.encryption.EncryptionKeyStorage;
import com.server.auditor.ssh.client.encryption.EncryptionUtil;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshIdentity;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.utils.managers.GroupManager;
import com.server.auditor.ssh.client.utils.managers.HostManager;
import com.server.auditor.ssh.client.utils.managers.TagManager;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Taken after Device.withAndroidId in setUp, so the factory's adapters see the device set up.
     */
    private SAFactory mFactory;

    @Before
    public void setUp() {
        Device.withAndroidId();
        mFactory = SAFactory.getInstance();
    }

    /**
     * Posts an SSH key through the API adapter first, so the identity points to a stored key. The
     * host uses port 2222, the "Monokai" scheme, font size 14 and UTF-8, which the first test
     * reads back. The helper returns the host's local id.
     */
    private int saveHost(String address, GroupDBModel group) {
        SshKeyDBModel key = new SshKeyDBModel("key", "phrase", "PRIVATE KEY", "PUBLIC KEY");
        mFactory.getSshKeyApiAdapter().postItem(key);
        SshIdentity identity = new SshIdentity("root", "secret", key, false);
        return new HostManager().addHost(new Host(address, "alias", new SshConfig(2222, "Monokai", 14, "UTF-8", identity), group));
    }

    @Test
    public void hostWithGroupTagsConfigAndIdentityReadsBack() {
        int id = saveHost("example.org", new GroupDBModel("servers"));
        // Two tags are attached to the host by its local id, so getTagsByHostId returns two.
        TagManager.saveTagToDataBase(id, Arrays.asList(new TagDBModel("web"), new TagDBModel("db")));

        Host host = mFactory.getHostDBAdapter().getApplicationModel(id);
        assertEquals("example.org", host.getHost());
        assertEquals("root", host.getUser());
        assertEquals("secret", host.getPassword());
        assertEquals(Integer.valueOf(2222), host.getPort());
        assertEquals("UTF-8", host.getCharset());
        assertEquals("Monokai", host.getColorScheme());
        assertEquals(Integer.valueOf(14), host.getFontSize());
        assertEquals("PRIVATE KEY", host.getSshKey().getPrivateKey());
        assertEquals("servers", host.getGroup().getTitle());
        assertEquals(2, mFactory.getTagDBAdapter().getTagsByHostId(id).size());
        // A search for "root@example" matches the host by its user@address form, giving exactly
        // one result.
        assertEquals(1, mFactory.getHostDBAdapter().getSearchCursor("root@example").size());
    }

    @Test
    public void deletingGroupAsksThenRemovesItsNestedHosts() {
        GroupDBModel parent = new GroupDBModel("parent");
        int outer = saveHost("outer.example", parent);
        // The group is read back through the stored host, because addHost saved the passed
        // GroupDBModel. The child group needs that saved row as its parent.
        GroupDBModel saved = mFactory.getGroupDBAdapter().getItemByLocalId(
                mFactory.getHostDBAdapter().getItemByLocalId(outer).getGroupId());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array, so the lambda can write to it. It starts at -1 so that a null
        // afterwards shows the callback ran and passed null.
        Long[] notified = {-1L};
        GroupManager manager = new GroupManager(activity, groupId -> notified[0] = groupId, mFactory.getSyncServiceHelper());
        GroupDBModel child = new GroupDBModel("child", null, saved);
        manager.saveGroupToDataBase(child);
        int inner = saveHost("inner.example", child);

        // deleteGroups only shows a confirmation dialog. Both hosts still exist until it is
        // confirmed.
        manager.deleteGroups(Collections.singletonList(saved), null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, mFactory.getHostDBAdapter().getItemListWhichNotDeleted().size());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the work posted by the confirmation finishes before the checks.
        ShadowLooper.idleMainLooper();
        // Both the outer and inner hosts are gone, which shows the delete reaches the nested
        // group's hosts. No live groups are left.
        assertNull(notified[0]);
        assertNull(mFactory.getHostDBAdapter().getItemByLocalId(outer));
        assertNull(mFactory.getHostDBAdapter().getItemByLocalId(inner));
        assertTrue(mFactory.getGroupDBAdapter().getItemListWhichNotDeleted().isEmpty());
    }

    @Test
    public void rowDeletedAfterSyncIsHiddenButListedForTheServer() {
        int id = saveHost("synced.example", null);
        HostDBModel row = mFactory.getHostDBAdapter().getItemByLocalId(id);
        // The row is given server id 42 and status 0 and saved, so it counts as one the server
        // already has.
        row.setIdOnServer(42);
        row.setStatus(0);
        mFactory.getHostDBAdapter().editByLocalId(id, row);

        // Deleting through the API adapter hides the row from the live list but keeps its server
        // id, so getDeletedRemoteId can report 42.
        mFactory.getHostsApiAdapter().deleteItem(mFactory.getHostDBAdapter().getItemByLocalId(id));

        assertFalse(mFactory.getHostDBAdapter().getItemListWhichNotDeleted().stream()
                .anyMatch(h -> h.getIdInDatabase() == id));
        assertEquals(Collections.singletonList(42L), mFactory.getHostDBAdapter().getDeletedRemoteId());
    }

    @Test
    public void theOldAppsDataIsMergedAtStartAndListedOnTheHostsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers OldAppProvider under the old app's authority, so the app can read it when
        // onCreate runs.
        Robolectric.setupContentProvider(OldAppProvider.class, "com.valmenex.gloria.DataBase");
        // The local encryption key is cleared before onCreate. The wait below treats the key being
        // set again as the point where start-up has finished.
        ServerAuditorStorage.getInstance().setEncryptionKeyLocal(null);
        app.onCreate();
        Device.waitFor(() -> ServerAuditorStorage.getInstance().getEncryptionKeyLocal(app) != null);
        // The import marks itself done in preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("users_data_already_loaded", false));

        HostsScreenTest.returningUser(app);
        // The hosts screen lists only the imported host, by its alias. Its address, user and port
        // come from the provider's "uris" row.
        assertEquals(Arrays.asList("old box"), HostsScreenTest.titles(DrawerScreens.start()));
        Host host = mFactory.getHostDBAdapter().getItemsForBaseAdapter().get(0);
        assertEquals("old.example.org", host.getHost());
        assertEquals("admin", host.getUser());
        assertEquals(Integer.valueOf(2222), host.getPort());
    }

    @Test
    public void keysStoredInTheOldHexFormKeepAllTheirBytesThroughTheMigration() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        EncryptionKeyStorage storage = new EncryptionKeyStorage(prefs);
        // Two 32-byte keys: one whose first byte is zero, and one whose first two bytes are 0xFF
        // and 0x80. These are the edge cases the migration must carry over byte for byte.
        byte[] leadingZero = new byte[32];
        leadingZero[1] = 0x42;
        byte[] leadingMinusOne = new byte[32];
        leadingMinusOne[0] = (byte) 0xFF;
        leadingMinusOne[1] = (byte) 0x80;
        // convertByteArrayToHex with true gives the form stored before the migration, and with
        // false the form the asserts expect after it.
        storage.storeSecretKey(EncryptionKeyStorage.KeyTypes.HMAC, EncryptionUtil.convertByteArrayToHex(leadingZero, true));
        storage.storeSecretKey(EncryptionKeyStorage.KeyTypes.ENCRIPTION, EncryptionUtil.convertByteArrayToHex(leadingMinusOne, true));
        // The flag is set to false so that the migration runs.
        prefs.edit().putBoolean(EncryptionUtil.KEY_USE_NEW_ALGORITHM, false).commit();

        EncryptionUtil.migrateToNewHexByteConvertation(RuntimeEnvironment.getApplication());

        assertEquals(EncryptionUtil.convertByteArrayToHex(leadingZero, false),
                storage.loadSecretKey(EncryptionKeyStorage.KeyTypes.HMAC));
        assertEquals(EncryptionUtil.convertByteArrayToHex(leadingMinusOne, false),
                storage.loadSecretKey(EncryptionKeyStorage.KeyTypes.ENCRIPTION));
    }

    @Test
    public void aSyncedConfigCarriedInAParcelComesBackAsAConfig() {
        BulkModelFullData bulk = new BulkModelFullData();
        // A config parsed from JSON with id 7, port 2222 and charset UTF-8.
        bulk.sshConfigs = Collections.singletonList(new Gson().fromJson(
                "{\"id\": 7, \"port\": 2222, \"charset\": \"UTF-8\"}", SshConfigFullData.class));
        Parcel parcel = Parcel.obtain();
        bulk.writeToParcel(parcel, 0);
        // The parcel is rewound to the start so that reading begins where writing did.
        parcel.setDataPosition(0);

        Object config = BulkModelFullData.CREATOR.createFromParcel(parcel).sshConfigs.get(0);
        // The message shows the element if it comes back as some other type.
        assertTrue(String.valueOf(config), config instanceof SshConfigFullData);
        assertEquals(7, ((SshConfigFullData) config).getId());
        assertEquals(Integer.valueOf(2222), ((SshConfigFullData) config).getPort());
        parcel.recycle();
    }

    /** The old app's provider, as installed beside this one: a host, its address and a connection. */
    public static class OldAppProvider extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers by the URI's last path segment. Any other table gets an empty cursor with
            // only an "_id" column.
            switch (uri.getLastPathSegment()) {
                case "uris":
                    // The address row has _id 7. The host row points to it through uri_id 7, and
                    // the connection row also has _id 7.
                    return row(new String[]{"_id", "username", "host", "port"}, 7, "admin", "old.example.org", "2222");
                case "hosts":
                    return row(new String[]{"_id", "host_os", "alias", "id_on_server", "charset", "color_schema",
                            "font_size", "uri_id"}, 3, "linux", "old box", 0, "UTF-8", null, -1, 7);
                case "ssh_connections":
                    return row(new String[]{"_id", "datetime", "id_on_server"}, 7, "2015-03-01 10:00:00", 0);
                default:
                    return new MatrixCursor(new String[]{"_id"});
            }
        }

        /**
         * A cursor holding exactly one row, with the values in the order of the columns.
         */
        private static Cursor row(String[] columns, Object... values) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers queries. The other operations return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
