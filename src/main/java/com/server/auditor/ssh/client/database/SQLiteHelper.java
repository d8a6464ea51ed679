/*
 * Creates the database by running CREATE_TABLES and then CREATE_VIEWS, whose SELECTs read from
 * those tables. Every table except users_keys ends with the sync columns: server id (-1 until
 * known), status and update time. The views pass these columns on through sync(). The app-model
 * views join a row with the rows it points to, and the API views give each reference as a server
 * id where one exists. onUpgrade applies, in ascending order, each version step above the stored
 * version, and then rebuilds every view.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.utils.MigrationUtils;

/**
 * Opens the app database and builds its tables and views. Version 1 is the old scheme (uris,
 * hosts, ssh_connections, port_forwarding, users_keys); each later version is one upgrade step.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ssh_client.db";

    private static final int VERSION_NEW_SCHEME = 2;
    private static final int VERSION_OS_MODEL_TYPE = 3;
    private static final int VERSION_NO_ZERO_SSH_KEY_ID = 4;
    private static final int VERSION_CONFIG_DEFAULT_VALUES = 5;
    private static final int VERSION_COLOR_SCHEME_LOWER_CASE = 6;
    /**
     * The newest step number is the current version. A new step needs its own constant, assigned
     * to DATABASE_VERSION, and a matching block at the end of onUpgrade.
     */
    private static final int DATABASE_VERSION = VERSION_COLOR_SCHEME_LOWER_CASE;

    public static final String HOSTS = "hosts";
    public static final String SSH_CONFIG = "ssh_config";
    public static final String SSH_IDENTITY = "ssh_identity";
    public static final String SSH_KEY = "ssh_key";
    public static final String GROUP = "group_t";
    public static final String TAGS = "tags";
    public static final String TAG_HOST = "tag_host";
    public static final String PORT_FORWARDING = "port_forwarding";
    public static final String HISTORY = "history";
    public static final String SNIPPET = "snippet";
    public static final String USERS_KEYS = "users_keys";

    /**
     * Ends with a comma and space so the first ordinary column follows directly. SYNC starts with
     * a comma, so each table text reads ID, then the columns, then SYNC.
     */
    private static final String ID = Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
    /**
     * New rows get id_on_server -1 and status 0 unless values say otherwise. The > 0 tests in
     * apiReference and getDeletedRemoteId treat -1 as having no server id.
     */
    private static final String SYNC = ", " + Column.ID_ON_SERVER + " INTEGER DEFAULT -1, "
            + Column.STATUS + " INTEGER DEFAULT 0, " + Column.UPDATED_AT + " TEXT";

    /**
     * Every statement uses IF NOT EXISTS. This lets migrateOldScheme call createTables on a
     * database where users_keys already exists, and that table is then kept as it was. users_keys
     * alone has no sync columns. History rows get created_at as the local time of insert when no
     * value is given.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS " + HOSTS + " (" + ID
                    + Column.TITLE + " TEXT, " + Column.ADDRESS + " TEXT, " + Column.OS_NAME + " TEXT, "
                    + Column.ICON + " TEXT, " + Column.GROUP_ID + " INTEGER, " + Column.SSH_CONFIG_ID + " INTEGER"
                    + SYNC + ")",
            "CREATE TABLE IF NOT EXISTS " + SSH_CONFIG + " (" + ID
                    + Column.FONT_SIZE + " INTEGER, " + Column.PORT + " INTEGER, "
                    + Column.STRICT_CHECK_HOST_KEY + " INTEGER, " + Column.USE_SSH_KEY + " INTEGER, "
                    + Column.IS_FORWARD_PORT + " INTEGER, " + Column.IS_CUSROS_BLINK + " INTEGER, "
                    + Column.TIMEOUT + " INTEGER, " + Column.KEEP_ALIVE_PACKAGES + " INTEGER, "
                    + Column.COLOR_SCHEME + " TEXT, " + Column.CHARSET + " TEXT, "
                    + Column.SSH_IDENTITY_ID + " INTEGER, " + Column.START_UP_SNIPPET_ID + " INTEGER"
                    + SYNC + ")",
            "CREATE TABLE IF NOT EXISTS " + SSH_IDENTITY + " (" + ID
                    + Column.TITLE + " TEXT, " + Column.USERNAME + " TEXT, " + Column.PASSWORD + " TEXT, "
                    + Column.SSH_KEY_ID + " INTEGER, " + Column.IS_VISIBLE + " INTEGER DEFAULT 0"
                    + SYNC + ")",
            "CREATE TABLE IF NOT EXISTS " + SSH_KEY + " (" + ID
                    + Column.TITLE + " TEXT, " + Column.KEY_PRIVATE + " TEXT, " + Column.KEY_PUBLIC + " TEXT, "
                    + Column.PASS_PHRASE + " TEXT, " + Column.DATETIME + " TEXT"
                    + SYNC + ")",
            "CREATE TABLE IF NOT EXISTS " + GROUP + " (" + ID
                    + Column.TITLE + " TEXT, " + Column.SSH_CONFIG_ID + " INTEGER, "
                    + Column.PARENT_GROUP_ID + " INTEGER"
                    + SYNC + ")",
            "CREATE TABLE IF NOT EXISTS " + TAGS + " (" + ID
                    + Column.TITLE + " TEXT"
                    + SYNC + ")",
            "CREATE TABLE IF NOT EXISTS " + TAG_HOST + " (" + ID
                    + Column.TAG_ID + " INTEGER, " + Column.HOST_ID + " INTEGER"
                    + SYNC + ")",
            "CREATE TABLE IF NOT EXISTS " + PORT_FORWARDING + " (" + ID
                    + Column.HOST_ID + " INTEGER, " + Column.TYPE + " TEXT, "
                    + Column.LOCAL_PORT + " INTEGER, " + Column.REMOTE_PORT + " INTEGER, "
                    + Column.BOUND_ADDRESS + " TEXT, " + Column.FORWARDING_HOST + " TEXT, "
                    + Column.AUTO_FORWARD + " INTEGER DEFAULT 0"
                    + SYNC + ")",
            "CREATE TABLE IF NOT EXISTS " + HISTORY + " (" + ID
                    + Column.COMMAND + " TEXT, "
                    + Column.CREATED_AT + " TEXT DEFAULT (datetime('now','localtime'))"
                    + SYNC + ")",
            "CREATE TABLE IF NOT EXISTS " + SNIPPET + " (" + ID
                    + Column.TITLE + " TEXT, " + Column.EXPRESSION + " TEXT"
                    + SYNC + ")",
            "CREATE TABLE IF NOT EXISTS " + USERS_KEYS + " (" + ID
                    + Column.TITLE_USERS_KEY + " TEXT, " + Column.EXPRESSION + " TEXT)"
    };

    // A referenced row is joined only while it is not deleted locally (status 2).
    private static final String NOT_DELETED = " AND %s.status!=2";

    // In the *_api views a reference holds the referenced row's server id where it has one, and
    // its local id otherwise.
    private static String apiReference(String alias, String column) {
        // Example: a config with _id 5 and id_on_server 12 gives 12; one still at -1 gives 5. When
        // the LEFT JOIN finds no row, both columns are NULL, the test is not true, and the result
        // is NULL.
        return "CASE WHEN " + alias + ".id_on_server>0 THEN " + alias + ".id_on_server ELSE "
                + alias + "._id END AS " + column;
    }

    private static String sync(String alias) {
        // Exposes the main row's _id and sync columns under their plain names, so each view row
        // carries _id, id_on_server, status and updated_at just like a table row.
        return alias + "._id AS _id, " + alias + ".id_on_server AS id_on_server, "
                + alias + ".status AS status, " + alias + ".updated_at AS updated_at";
    }

    /**
     * Each entry is a view name and its SELECT. NOT_DELETED sits in the ON clause of a LEFT JOIN
     * rather than in WHERE. A host whose config is deleted locally therefore still appears, with
     * the config columns NULL, and because the identity, key and snippet joins go through c and i,
     * those turn NULL too. The tag view instead uses an inner JOIN with WHERE, dropping a link
     * when either it or its tag is deleted. Apart from that view, main rows are never filtered by
     * status here.
     */
    private static final String[][] CREATE_VIEWS = {
            {View.HOST_APP_MODEL, "SELECT " + sync("h") + ", h.address AS address, h.title AS title, "
                    + "h.host_os AS host_os, h.icon AS icon, h.group_id AS group_id, c._id AS ssh_config_id, "
                    + "c.font_size AS font_size, c.port AS port, c.strict_check_host_key AS strict_check_host_key, "
                    + "c.use_ssh_key AS use_ssh_key, c.is_forward_port AS is_forward_port, "
                    + "c.is_cursor_blink AS is_cursor_blink, c.timeout AS timeout, "
                    + "c.keep_alive_packages AS keep_alive_packages, c.color_schema AS color_schema, "
                    + "c.charset AS charset, i._id AS ssh_identity_id, i.title AS ssh_identity_title, "
                    + "i.username AS username, i.password AS password, i.is_visible AS is_visible, "
                    + "k._id AS ssh_key_id, k.title AS ssh_key_title, k.privateKey AS privateKey, "
                    + "k.passPhrase AS passPhrase, s._id AS start_up_snippet_id, "
                    + "s.title AS start_up_snippet_title, s.expression AS start_up_snippet_expression "
                    + "FROM hosts h "
                    + "LEFT JOIN ssh_config c ON c._id=h.ssh_config_id" + String.format(NOT_DELETED, "c")
                    + " LEFT JOIN ssh_identity i ON i._id=c.ssh_identity_id" + String.format(NOT_DELETED, "i")
                    + " LEFT JOIN ssh_key k ON k._id=i.ssh_key_id" + String.format(NOT_DELETED, "k")
                    + " LEFT JOIN snippet s ON s._id=c.start_up_snippet_id" + String.format(NOT_DELETED, "s")},
            {View.SSH_HOST, "SELECT " + sync("h") + ", h.title AS host_title, h.address AS address, "
                    + "h.ssh_config_id AS ssh_config_id, g._id AS group_id, g.title AS group_title "
                    + "FROM hosts h LEFT JOIN group_t g ON g._id=h.group_id" + String.format(NOT_DELETED, "g")},
            {View.SSH_IDENTITY_APP_MODEL, "SELECT " + sync("i") + ", i.title AS title, i.username AS username, "
                    + "i.password AS password, i.is_visible AS is_visible, k._id AS ssh_key_id, "
                    + "k.title AS ssh_key_title, k.privateKey AS privateKey, k.publicKey AS publicKey, "
                    + "k.passPhrase AS passPhrase, k.datetime AS datetime "
                    + "FROM ssh_identity i LEFT JOIN ssh_key k ON k._id=i.ssh_key_id" + String.format(NOT_DELETED, "k")},
            {View.PF_APP_MODEL, "SELECT " + sync("p") + ", p.host_id AS host_id, p.type AS type, "
                    + "p.local_port AS local_port, p.remote_port AS remote_port, p.bound_address AS bound_address, "
                    + "p.forwarding_host AS forwarding_host, p.auto_forwarding AS auto_forwarding, "
                    + "h.title AS host_title, h.address AS address "
                    + "FROM port_forwarding p LEFT JOIN hosts h ON h._id=p.host_id"},
            {View.TAG_HOST, "SELECT th._id AS _id, t.title AS title, th.host_id AS host_id, th.tag_id AS tag_id "
                    + "FROM tag_host th JOIN tags t ON t._id=th.tag_id WHERE th.status!=2 AND t.status!=2"},
            {View.HOST_API, "SELECT " + sync("h") + ", h.address AS address, h.title AS title, "
                    + "h.host_os AS host_os, h.icon AS icon, " + apiReference("c", "ssh_config_id") + ", "
                    + apiReference("g", "group_id") + " "
                    + "FROM hosts h LEFT JOIN ssh_config c ON c._id=h.ssh_config_id "
                    + "LEFT JOIN group_t g ON g._id=h.group_id"},
            {View.CONFIG_API, "SELECT " + sync("c") + ", c.font_size AS font_size, c.port AS port, "
                    + "c.strict_check_host_key AS strict_check_host_key, c.use_ssh_key AS use_ssh_key, "
                    + "c.is_forward_port AS is_forward_port, c.is_cursor_blink AS is_cursor_blink, "
                    + "c.timeout AS timeout, c.keep_alive_packages AS keep_alive_packages, "
                    + "c.color_schema AS color_schema, c.charset AS charset, "
                    + apiReference("i", "ssh_identity_id") + ", " + apiReference("s", "start_up_snippet_id") + " "
                    + "FROM ssh_config c LEFT JOIN ssh_identity i ON i._id=c.ssh_identity_id "
                    + "LEFT JOIN snippet s ON s._id=c.start_up_snippet_id"},
            {View.IDENTITY_API, "SELECT " + sync("i") + ", i.title AS title, i.username AS username, "
                    + "i.password AS password, i.is_visible AS is_visible, " + apiReference("k", "ssh_key_id") + " "
                    + "FROM ssh_identity i LEFT JOIN ssh_key k ON k._id=i.ssh_key_id"},
            {View.GROUP_API, "SELECT " + sync("g") + ", g.title AS title, " + apiReference("c", "ssh_config_id")
                    + ", " + apiReference("p", "parent_group_id") + " "
                    + "FROM group_t g LEFT JOIN ssh_config c ON c._id=g.ssh_config_id "
                    + "LEFT JOIN group_t p ON p._id=g.parent_group_id"},
            {View.TAG_HOST_API, "SELECT " + sync("th") + ", " + apiReference("t", "tag_id") + ", "
                    + apiReference("h", "host_id") + " "
                    + "FROM tag_host th LEFT JOIN tags t ON t._id=th.tag_id LEFT JOIN hosts h ON h._id=th.host_id"}
    };

    /**
     * Kept only for migrateOldScheme, which hands it to OldDataSchemeLoader.
     */
    private final Context mContext;

    public SQLiteHelper(Context context) {
        // On first open, SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the
        // file. It calls onCreate for a new file and onUpgrade for an older one.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables come first because the views select from them.
        createTables(db);
        createViews(db);
    }

    /**
     * Runs every step from the stored version on, in order, so a database of any older version
     * ends up at the current one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 files have only the old tables. This step must come first because the later
        // steps query hosts, ssh_identity and ssh_config in the new layout it creates.
        if (oldVersion < VERSION_NEW_SCHEME) {
            migrateOldScheme(db);
        }
        if (oldVersion < VERSION_OS_MODEL_TYPE) {
            // Each step reads the whole table through one cursor and lets MigrationUtils rewrite
            // the rows. The cursor is closed here once the step returns.
            Cursor hosts = db.query(HOSTS, null, null, null, null, null, null);
            MigrationUtils.migrateOsModelTypeData(hosts, db);
            hosts.close();
        }
        if (oldVersion < VERSION_NO_ZERO_SSH_KEY_ID) {
            Cursor identities = db.query(SSH_IDENTITY, null, null, null, null, null, null);
            MigrationUtils.migrateIdentitiesForRemoveZeroSshKeyId(identities, db);
            identities.close();
        }
        if (oldVersion < VERSION_CONFIG_DEFAULT_VALUES) {
            // The step copies every config into a new row and moves hosts and groups over, so the
            // rows it copied are removed afterwards.
            Cursor maxId = db.rawQuery("SELECT MAX(_id) FROM " + SSH_CONFIG, null);
            // An aggregate query always yields one row. The id is read before any copy exists, and
            // AUTOINCREMENT gives each copy an _id above every id used so far. Example: configs 1
            // to 3 give lastOldId 3, the copies get 4 to 6, and the delete removes 1 to 3.
            long lastOldId = maxId.moveToFirst() ? maxId.getLong(0) : 0;
            maxId.close();
            Cursor configs = db.query(SSH_CONFIG, null, null, null, null, null, null);
            MigrationUtils.migrateSshConfigForImproveDefaultValues(configs, db);
            configs.close();
            db.delete(SSH_CONFIG, Column.ID + "<=?", new String[]{String.valueOf(lastOldId)});
        }
        // Runs after the copy step, so it rewrites the configs that step left behind.
        if (oldVersion < VERSION_COLOR_SCHEME_LOWER_CASE) {
            Cursor configs = db.query(SSH_CONFIG, null, null, null, null, null, null);
            MigrationUtils.migrateColorSchemeToLowerCase(configs, db);
            configs.close();
        }
        // Views are rebuilt after every upgrade, so they follow the current definitions over the
        // tables the steps changed.
        createViews(db);
    }

    private void createTables(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    private void createViews(SQLiteDatabase db) {
        for (String[] view : CREATE_VIEWS) {
            // Dropping first lets CREATE VIEW, which has no IF NOT EXISTS, succeed on a database
            // that already has the view. It also replaces an older definition.
            db.execSQL("DROP VIEW IF EXISTS " + view[0]);
            db.execSQL("CREATE VIEW " + view[0] + " AS " + view[1]);
        }
    }

    /**
     * The old hosts and port_forwarding tables are renamed out of the way, the new tables are made
     * (users_keys keeps its old table), the old rows are copied over and the old tables dropped.
     */
    private void migrateOldScheme(SQLiteDatabase db) {
        // The new hosts and port_forwarding tables take these names, so the old ones are moved
        // aside first. uris and ssh_connections need no rename because no new table uses their
        // names.
        db.execSQL("ALTER TABLE " + HOSTS + " RENAME TO old_hosts");
        db.execSQL("ALTER TABLE " + PORT_FORWARDING + " RENAME TO old_port_forwarding");
        createTables(db);

        // All four cursors stay open while the loader reads them. They are closed before their
        // tables are dropped.
        Cursor uris = db.query("uris", null, null, null, null, null, null);
        Cursor hosts = db.query("old_hosts", null, null, null, null, null, null);
        Cursor connections = db.query("ssh_connections", null, null, null, null, null, null);
        Cursor portForwarding = db.query("old_port_forwarding", null, null, null, null, null, null);

        OldDataSchemeLoader loader = new OldDataSchemeLoader(mContext, db, uris, hosts, connections, portForwarding);
        loader.migrateHosts();
        loader.migrateHistory();
        loader.migratePortForwarding();

        uris.close();
        hosts.close();
        connections.close();
        portForwarding.close();

        db.execSQL("DROP TABLE uris");
        db.execSQL("DROP TABLE old_hosts");
        db.execSQL("DROP TABLE ssh_connections");
        db.execSQL("DROP TABLE old_port_forwarding");
    }
}
