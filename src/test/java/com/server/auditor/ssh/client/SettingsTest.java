/*
 * Tests the settings screen end to end: each test starts the app from its launcher, opens Settings
 * through the drawer and clicks preference rows as a user does, then checks what other code reads
 * back. The terminal test drives the color-scheme dialog and four toggles, then builds session
 * parameters from the same shared preferences. The PIN tests move the app between foreground and
 * background with its controller and feed the resulting PinCodeService intents to one service
 * instance in runPinService. They advance the main looper's clock to stay within the lock delay or
 * to pass it. newProcess must run before each test.
 */
package com.server.auditor.ssh.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.services.PinCodeService;
import com.server.auditor.ssh.client.ssh.SshTerminalSessionParameters;
import com.valmenex.terminal.settings.TerminalColorSchemes;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Settings as the user reaches them from the drawer: the terminal look and behaviour a new session
 * takes, and the PIN lock asked when the app comes back from the background.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** PinCodeService as the system runs it: one instance until it stops itself. */
    private ServiceController<PinCodeService> mPinService;

    /**
     * Each test is a new process, in which no screen of the app is started yet; the sandbox keeps
     * the screens other tests left started in the base activity's count.
     */
    @Before
    public void newProcess() throws Exception {
        // The count is a private static field reached by reflection, so its name must match the
        // field in SshBaseFragmentActivity; otherwise getDeclaredField throws and every test fails
        // in set-up.
        Field count = SshBaseFragmentActivity.class.getDeclaredField("sStartedActivitiesCount");
        count.setAccessible(true);
        count.setInt(null, 0);
    }

    @Test
    public void terminalSettingsChosenInSettingsAreWhatANewSessionUses() {
        SshNavigationDrawerActivity activity = DrawerScreens.startApp().get();
        SettingsFragment settings = openSettings(activity);

        click(settings, "color_scheme_settings");
        // The dialog that the click opened is taken as the most recent dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_color_scheme))
                .setSelection(TerminalColorSchemes.COLOR_SCHEMES_NAME.indexOf("Solarized"));
        SeekBar fontSize = (SeekBar) dialog.findViewById(R.id.seekBar_font_size);
        // One right-arrow press raises the slider by its key step, so the chosen size ends above
        // the default, as the next assertion requires.
        fontSize.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        DrawerScreens.idle();
        // The size is read as the slider progress plus two, the value that the summary and the
        // parameters are compared with below: progress 12 gives size 14.
        int chosenSize = fontSize.getProgress() + 2;
        assertTrue(chosenSize > SettingsFragment.DEFAULT_FONT_SIZE);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DrawerScreens.idle();
        // The summary joins the scheme name and the size with a slash, for example "Solarized/14".
        assertEquals("Solarized/" + chosenSize, settings.findPreference("color_scheme_settings").getSummary());

        // Each row turns its setting from the default the terminal reads to the other value.
        for (String key : new String[]{"preventSleeping", "additional_popup_showing_settings",
                "host_os_permission", "is_pinch_to_zoon_enabled"}) {
            click(settings, key);
        }
        // Only pinch-to-zoom is read back here, and the other three settings are checked through
        // the parameters below. Using true as the default makes a missing key fail the check as
        // well.
        assertFalse(prefs().getBoolean("is_pinch_to_zoon_enabled", true));

        // A new terminal builds its parameters from the preferences as SshTerminalActivity does.
        SshTerminalSessionParameters parameters = new SshTerminalSessionParameters();
        // The density is handed in so the parameters can turn the font size into pixels: size 14
        // at density 1.5 must give 21, truncated to an int.
        float density = activity.getResources().getDisplayMetrics().scaledDensity;
        parameters.setDensityScreen(density);
        parameters.init(PreferenceManager.getDefaultSharedPreferences(activity), activity.getAssets(), null);
        assertEquals("Solarized", parameters.getDefaultColorScheme());
        assertEquals(chosenSize, parameters.getDefaultFontSize());
        assertEquals((int) (chosenSize * density), parameters.getSettings().getFontSize());
        // Each of the three toggles clicked above flips the value these getters return: sleeping
        // is now prevented, and the extra keyboard and the OS-type check are off.
        assertTrue(parameters.isPreventSleeping());
        assertFalse(parameters.isUseAdditionalKeyboard());
        assertFalse(parameters.isCanGetOsType());
    }

    @Test
    public void pinSetInSettingsIsAskedAfterTheDelayInBackgroundAndAWrongPinKeepsTheAppLocked() {
        ActivityController<SshNavigationDrawerActivity> app = DrawerScreens.startApp();
        SettingsFragment settings = openSettings(app.get());

        // Turning the PIN on does not store a code by itself; it starts the PIN screen with the
        // set-code action, and the test builds and drives that screen.
        click(settings, "use_pin_code");
        Intent setPin = Shadows.shadowOf(app.get()).getNextStartedActivity();
        assertEquals(PinScreenActivity.ACTION_SET_CODE, setPin.getAction());
        ActivityController<PinScreenActivity> setPinScreen = Robolectric.buildActivity(PinScreenActivity.class, setPin).setup();
        // The code is typed twice, once to enter it and once to confirm it, and the screen
        // finishes only after the second time.
        type(setPinScreen.get(), "1397");
        type(setPinScreen.get(), "1397");
        assertTrue(setPinScreen.get().isFinishing());
        // The PIN screen goes through pause, stop and destroy before its result is handed back,
        // the same order as when it closes on a device.
        setPinScreen.pause().stop().destroy();
        // The PIN screen's result code reaches the drawer activity as the answer to the set-code
        // intent that the activity started.
        Shadows.shadowOf(app.get()).receiveResult(setPin, Shadows.shadowOf(setPinScreen.get()).getResultCode(), null);

        // The delay is set with the "Lock after" slider: one minute.
        click(settings, "pin_code_time");
        AlertDialog slider = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar delay = (SeekBar) slider.findViewById(R.id.seek_bar);
        // A key increment of 1 makes each left press lower the progress by exactly one.
        delay.setKeyProgressIncrement(1);
        // Steps down until the progress is 1, whatever value it starts at; the summary check below
        // reads that value as "1 min".
        while (delay.getProgress() > 1) {
            delay.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        slider.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DrawerScreens.idle();
        assertEquals("1 min", settings.findPreference("pin_code_time").getSummary().toString());

        // Back within the delay: not locked.
        app.pause().stop();
        // Service intents produced by the stop reach the service before the clock moves, so the
        // service sees the app leave at this moment.
        runPinService();
        // Thirty seconds is under the one-minute delay, so the app must come back without a lock.
        idleFor(Duration.ofSeconds(30));
        app.restart().resume();
        runPinService();
        // nextStarted drains the started activities up to the first PIN screen; null means no lock
        // was asked for.
        assertNull(nextStarted(PinScreenActivity.class));

        // Back after the delay: the PIN is asked.
        app.pause().stop();
        runPinService();
        // Sixty-one seconds is one second past the delay, enough to make the app ask for the PIN.
        idleFor(Duration.ofSeconds(61));
        app.restart().resume();
        runPinService();
        Intent enter = nextStarted(PinScreenActivity.class);
        assertNotNull(enter);
        assertEquals(PinScreenActivity.ACTION_ENTER, enter.getAction());

        PinScreenActivity lock = Robolectric.buildActivity(PinScreenActivity.class, enter).setup().get();
        // A wrong code leaves the lock screen open and replaces its text with the wrong-code
        // message.
        type(lock, "1234");
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.pin_screen_wrong_code),
                ((TextView) lock.findViewById(R.id.textInPinScreen)).getText().toString());
        // Back does not get past the lock: the screen stays open until the right code is typed.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        type(lock, "1397");
        assertTrue(lock.isFinishing());
        // Once the right code is typed the time-left flag is false. Using true as the default
        // makes a missing key fail too.
        assertFalse(prefs().getBoolean(PinCodeService.PIN_CODE_TIME_LEFT, true));
    }

    @Test
    public void aLockPatternAloneIsNotAskedAfterAShortTimeInBackground() {
        // The lock is stored before the app starts: a lock pattern, a code and a delay of 5, which
        // the waits below treat as minutes. commit writes everything before the app reads it.
        prefs().edit().putBoolean("use_lock_pattern", true).putString("pin_screen_lock_code", "0125")
                .putInt("pin_code_time", 5).commit();
        ActivityController<SshNavigationDrawerActivity> app = DrawerScreens.startApp();

        // Two short stays in the background, five minutes of use between them.
        app.pause().stop();
        runPinService();
        // Each stay in the background lasts one minute, under the five-minute delay. The five
        // minutes in the foreground between the stays must not add to it, so no lock follows even
        // though seven minutes have passed since the first stop.
        idleFor(Duration.ofMinutes(1));
        app.restart().resume();
        runPinService();
        idleFor(Duration.ofMinutes(5));
        app.pause().stop();
        runPinService();
        idleFor(Duration.ofMinutes(1));
        app.restart().resume();
        runPinService();
        assertNull(nextStarted(PinScreenActivity.class));

        app.pause().stop();
        runPinService();
        // Six minutes in one stay passes the five-minute delay, so this time the lock screen is
        // started.
        idleFor(Duration.ofMinutes(6));
        app.restart().resume();
        runPinService();
        assertNotNull(nextStarted(PinScreenActivity.class));
    }

    private static SettingsFragment openSettings(SshNavigationDrawerActivity activity) {
        DrawerScreens.open(activity, R.string.action_settings);
        // The settings screen is taken as the fragment now in content_frame; the cast throws if
        // another fragment is there.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the row of the preference in the settings list. */
    private static void click(SettingsFragment settings, String key) {
        Preference preference = settings.findPreference(key);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity with the Preference object, because the list's items
            // are the preferences themselves.
            if (list.getItemAtPosition(i) == preference) {
                // No view is passed, so the click reaches the list by position and id alone.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                DrawerScreens.idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static void type(PinScreenActivity pinScreen, String digits) {
        int[] buttons = {R.id.buttonNumPin0, R.id.buttonNumPin1, R.id.buttonNumPin2, R.id.buttonNumPin3,
                R.id.buttonNumPin4, R.id.buttonNumPin5, R.id.buttonNumPin6, R.id.buttonNumPin7,
                R.id.buttonNumPin8, R.id.buttonNumPin9};
        for (char digit : digits.toCharArray()) {
            // Each character picks its button by its offset from '0', so "1397" presses buttons 1,
            // 3, 9 and 7; a character that is not a digit indexes outside the array and throws.
            pinScreen.findViewById(buttons[digit - '0']).performClick();
        }
    }

    /**
     * Hands the PinCodeService intents the app started to the service, as the system does: to the
     * running instance, or to a new one once it has stopped itself.
     */
    private void runPinService() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = Shadows.shadowOf(application).getNextStartedService()) != null) {
            // Intents for other services are taken off the queue and dropped, not kept for later.
            if (intent.getComponent() == null || !PinCodeService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // A new controller is built only when none exists or when the running instance has
            // stopped itself. Otherwise the same instance keeps its state from one command to the
            // next.
            if (mPinService == null || Shadows.shadowOf(mPinService.get()).isStoppedBySelf()) {
                mPinService = Robolectric.buildService(PinCodeService.class, intent).create();
            }
            // Every command is delivered with flags 0 and start id 1.
            mPinService.withIntent(intent).startCommand(0, 1);
        }
    }

    private static Intent nextStarted(Class<?> activityClass) {
        Intent intent;
        // Every started activity before the match is discarded, and all of them when nothing
        // matches, so a later call sees only newer starts.
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && activityClass.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static void idleFor(Duration duration) {
        // Moves the main looper's clock forward by the duration and runs everything due by then,
        // so the app's delayed posts see that time pass.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
