/*
 * Drives the account flows through real app screens under Robolectric, against a sync server
 * started before each test and stopped after it. Each test first calls start(), which keeps the
 * drawer screen's controller in mScreen so that tearDown can end it. The static helpers register,
 * submit, close and changePassword work the login, registration and change-password screens the
 * way a user would. They wait on SyncHost for the background sync work to finish. derived
 * recomputes the PBKDF2 keys, so the tests can compare them with what the app wrote to the default
 * shared preferences.
 */
package com.server.auditor.ssh.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.fragments.LoginFragment;
import com.server.auditor.ssh.client.fragments.UserProfileFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.HostsScreenTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.managers.HostManager;

import stubs.syncserver.SyncServer;

/**
 * The account, against the sync server stand-in: registration, log in from the drawer's account
 * row, the profile, password change and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The address that register submits and that the later logins use; the first test submits a
     * malformed one before it.
     */
    public static final String EMAIL = "ann@example.org";

    private SyncServer mServer;
    private SharedPreferences mPrefs;
    /**
     * Only start() sets this. tearDown pauses, stops and destroys it, so a test that never calls
     * start() fails in tearDown with a NullPointerException.
     */
    private ActivityController<SshNavigationDrawerActivity> mScreen;

    @Before
    public void setUp() throws Exception {
        // The server must be running before any screen starts, because the screens talk to it.
        // tearDown stops it only after the screen is destroyed.
        mServer = SyncHost.startServer();
        HostsScreenTest.returningUser(Device.withAndroidId());
        mPrefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The screen is ended before the server stops, in the reverse of the order setUp used.
        mScreen.pause().stop().destroy();
        SyncHost.stopServer(mServer);
    }

    @Test
    public void registerLogOutAndLogInAgainFromTheAccountRow() throws Exception {
        SshNavigationDrawerActivity activity = start();
        // Running the services the drawer queued at start empties the queue. Without this step,
        // the assertNull below would see those services and not only what the malformed email
        // started.
        SyncHost.runStartedServices();
        ActivityController<LoginActivity> registration = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.ACTION_REGISTRATION)).setup();
        // "ann.example.org" has no @, so the app shows the valid-email toast and starts no sync
        // service.
        submit(registration.get(), "ann.example.org", "first pass");
        assertEquals(activity.getString(R.string.toast_message_valid_email), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        register(registration, "first pass");
        assertTrue(ServerAuditorStorage.getInstance().isLogined());
        // The API key is stored as a non-empty "SA_KEY". The two remote keys must equal PBKDF2 of
        // the password, each with its own salt from storage.
        assertFalse(mPrefs.getString("SA_KEY", "").isEmpty());
        assertEquals(derived("first pass", ServerAuditorStorage.getInstance().getSalt()),
                mPrefs.getString("remote_secret_key", ""));
        assertEquals(derived("first pass", ServerAuditorStorage.getInstance().getHMacSalt()),
                mPrefs.getString("remote_hmac_secret_key", ""));
        // What the device keeps of the password is salted and slow, not the hash that logs in.
        assertEquals(derived("first pass", ServerAuditorStorage.getInstance().getLocalSalt()),
                mPrefs.getString("master_password_hash", ""));
        assertEquals(EMAIL, accountRow(activity));

        // After log out, the API key and the remote key are both back to the empty default.
        logOut();
        assertFalse(ServerAuditorStorage.getInstance().isLogined());
        assertEquals(activity.getString(R.string.label_sign_in), accountRow(activity));
        assertTrue(ServerAuditorStorage.getInstance().isEmptyApiKey());
        assertEquals("", mPrefs.getString("SA_KEY", ""));
        assertEquals("", mPrefs.getString("remote_secret_key", ""));

        // When signed out, the account row opens LoginFragment, and its login button starts
        // LoginActivity for a result. The test builds that activity from the recorded intent,
        // because Robolectric does not start it.
        DrawerScreens.openAccount(activity);
        assertTrue(current(activity) instanceof LoginFragment);
        activity.findViewById(R.id.btn_login).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.ACTION_LOGIN, started.intent.getAction());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup();
        submit(login.get(), EMAIL, "wrong pass");
        // The login runs in the background, so the test waits for the error toast rather than
        // checking at once.
        SyncHost.runUntil(() -> activity.getString(R.string.toast_message_an_error_has_occured)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ServerAuditorStorage.getInstance().isLogined());

        submit(login.get(), EMAIL, "first pass");
        close(login);
        // Robolectric does not hand the login screen's result back, so the result code and intent
        // are passed to the drawer by hand. After this the drawer shows the profile.
        shadowOf(activity).receiveResult(started.intent, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        DrawerScreens.idle();
        assertTrue(current(activity) instanceof UserProfileFragment);
        assertTrue(ServerAuditorStorage.getInstance().isLogined());
        assertEquals(EMAIL, accountRow(activity));
    }

    @Test
    public void changedPasswordLogsInAndReadsTheSyncedHosts() {
        SshNavigationDrawerActivity activity = start();
        register("first pass");
        new HostManager().addHost(new Host("kept.example.org", "", null));
        // Waits until the host has a server id, that is, until it is synced. This way the host
        // exists on the server before the password changes.
        SyncHost.runUntil(() -> SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().get(0).getIdOnServer() > 0);

        changePassword(activity, "first pass", "second pass");

        logOut();
        // Log out leaves no hosts on the device, so the host found after the next login can only
        // have come from the server.
        assertEquals(0, SAFactory.getInstance().getHostDBAdapter().getItemList(null).size());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(LoginActivity.ACTION_LOGIN)).setup();
        submit(login.get(), EMAIL, "first pass");
        // The old password is now refused, which shows up as the error toast.
        SyncHost.runUntil(() -> activity.getString(R.string.toast_message_an_error_has_occured)
                .equals(ShadowToast.getTextOfLatestToast()));
        submit(login.get(), EMAIL, "second pass");
        close(login);
        // Logging in with the new password syncs the hosts down. The test waits for exactly one
        // live host and checks that it is the one kept.
        SyncHost.runUntil(() -> SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().size() == 1);
        assertEquals("kept.example.org", SAFactory.getInstance().getHostDBAdapter().getItemListWhichNotDeleted().get(0).getAddress());
    }

    @Test
    public void aChangedUsernameIsTheAccountRowsNewName() {
        SshNavigationDrawerActivity activity = start();
        register("first pass");
        DrawerScreens.openAccount(activity);
        // The change-email button opens a dialog. The new address is typed into it and confirmed
        // with the positive button.
        activity.findViewById(R.id.change_email_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.change_email_edittext)).setText("bea@example.org");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename goes through the server, so the test polls until the account row shows it,
        // then checks the stored API key's username.
        SyncHost.runUntil(() -> "bea@example.org".equals(accountRow(activity)));
        assertEquals("bea@example.org", ServerAuditorStorage.getInstance().getApiKey().getUsername());
    }

    private SshNavigationDrawerActivity start() {
        // A launcher intent, as the home screen would send. setup() takes the activity through
        // create, start and resume.
        mScreen = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        DrawerScreens.idle();
        return mScreen.get();
    }

    /** Registers EMAIL as the registration screen does when the purchase screen opens it. */
    public static void register(String password) {
        // A fresh registration screen, built with the same intent action the purchase screen uses.
        register(Robolectric.buildActivity(LoginActivity.class, new Intent(LoginActivity.ACTION_REGISTRATION)).setup(),
                password);
    }

    /**
     * Registers EMAIL on the registration screen given, keys and passwords synced too; the app
     * logs in right after and the screen closes.
     */
    public static void register(ActivityController<LoginActivity> registration, String password) {
        ((CheckBox) registration.get().findViewById(R.id.cb_sync_ssh_keys)).setChecked(true);
        // The checkbox is set before submitting, so the registration also syncs SSH keys.
        submit(registration.get(), EMAIL, password);
        close(registration);
        // The registration screen reports RESULT_OK once the account is registered and logged in.
        assertEquals(Activity.RESULT_OK, shadowOf(registration.get()).getResultCode());
    }

    /**
     * Waits for the screen to finish and ends it, as a device does; a screen left alive would
     * still take the sync service's results.
     */
    public static void close(ActivityController<? extends Activity> screen) {
        // Waits until the screen calls finish(), then takes it through pause, stop and destroy.
        SyncHost.runUntil(screen.get()::isFinishing);
        screen.pause().stop().destroy();
    }

    public static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.ed_login)).setText(email);
        ((EditText) login.findViewById(R.id.et_new_password)).setText(password);
        // The same action_register menu item submits both the login and the registration screens.
        // Which flow runs depends on the intent action the screen was built with.
        shadowOf(login).clickMenuItem(R.id.action_register);
    }

    /** Changes the account's password from the profile, through the account row. */
    public static void changePassword(SshNavigationDrawerActivity activity, String old, String changed) {
        DrawerScreens.openAccount(activity);
        activity.findViewById(R.id.change_password_button).performClick();
        // The change-password button starts ChangePasswordActivity. The test builds that activity
        // from the recorded intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, started).setup().get();
        ((EditText) change.findViewById(R.id.change_password_old)).setText(old);
        ((EditText) change.findViewById(R.id.change_password_new)).setText(changed);
        change.findViewById(R.id.change_password_button).performClick();
        // The change goes through the server. The screen finishes when it is done, and the toast
        // confirms the password was re-synced.
        SyncHost.runUntil(change::isFinishing);
        assertEquals(change.getString(R.string.password_changed_sync), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Logs out from the profile, through the account row, after the app's warning. The log-out
     * screen covers the app's screen while it runs, as on a device.
     */
    private void logOut() {
        SshNavigationDrawerActivity activity = mScreen.get();
        DrawerScreens.openAccount(activity);
        activity.findViewById(R.id.log_out_button).performClick();
        // Confirms the app's log-out warning dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DrawerScreens.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Log out runs inside ChangePasswordActivity, started with ACTION_LOGOUT.
        assertEquals(ChangePasswordActivity.ACTION_LOGOUT, started.getAction());
        // The drawer is paused while the log-out screen is set up. Its services are then run, and
        // the drawer is resumed and idled, so the checks after logOut see the drawer as it is
        // after log out.
        mScreen.pause();
        Robolectric.buildActivity(ChangePasswordActivity.class, started).setup();
        SyncHost.runStartedServices();
        mScreen.resume();
        DrawerScreens.idle();
    }

    /** The sync key the account's password and salt give: PBKDF2 with HMAC-SHA1, upper-case hex. */
    static String derived(String password, byte[] salt) throws Exception {
        // PBKDF2 with 10000 iterations and a 256-bit key gives 32 bytes. Each byte becomes two
        // upper-case hex digits, so the result is 64 characters. For example, byte -1 gives "FF"
        // and byte 10 gives "0A".
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    static String accountRow(SshNavigationDrawerActivity activity) {
        // The drawer's account row: the account's email when signed in, or the sign-in label when
        // not.
        return ((TextView) activity.findViewById(R.id.profile_spinner_text)).getText().toString();
    }

    static Object current(SshNavigationDrawerActivity activity) {
        // The fragment now shown in the drawer's content frame, or null if there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
