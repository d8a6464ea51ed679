/*
 * Builds the settings screen from a preference resource and fills each row's summary from the
 * default SharedPreferences. Clicks and value changes go through two shared listeners made in
 * onCreateView. The change listener returns false in every branch, so it commits new values to
 * SharedPreferences and updates checkbox, list and summary state itself. Seek-bar rows map slider
 * positions to label arrays, with shake sensitivity going through SensitivityLabelSetter. PIN and
 * lock-pattern protection exclude each other; both are set up in activities started for result and
 * settled in onActivityResult. Some rows are shown only when the user is logged in or has an API
 * key.
 */
package com.server.auditor.ssh.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valmenex.terminal.settings.TerminalColorSchemes;
import com.google.analytics.tracking.android.EasyTracker;
import com.haibison.android.lockpattern.LockPatternActivity;
import com.haibison.android.lockpattern.util.Settings;
import com.prirorio.seekbarpreference.OnSeekBarPreferenceListener;
import com.prirorio.seekbarpreference.SeekBarPreference;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.interfaces.IOnBellSettingsChanged;
import com.server.auditor.ssh.client.interfaces.IOnFontSettingsChanged;
import com.server.auditor.ssh.client.interfaces.Viewable;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.utils.CommonUtils;
import com.server.auditor.ssh.client.utils.StoreUtils;
import com.server.auditor.ssh.client.utils.dialogs.BellSettingsDialog;
import com.server.auditor.ssh.client.utils.dialogs.FontSettingsDialog;

import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends PreferenceFragment implements Viewable
{
    /**
     * The compression slider runs from 0 to 4, and each position indexes
     * R.array.compressionEntries, so that array needs at least five entries.
     */
    private static final int MAX_VALUE_COMPRESSION = 4;
    private static final int MIN_VALUE_COMPRESSION = 0;
    private static final int DEFAULT_VALUE_COMPRESSION = 0;
    /**
     * The cursor speed slider also runs from 0 to 4 and indexes R.array.cursorSpeedEntries. With
     * nothing stored, the default position 2 selects the third label.
     */
    public static final int MIN_VALUE_CURSOR_SPEED = 0;
    public static final int MAX_VALUE_CURSOR_SPEED = 4;
    public static final int DEFAULT_VALUE_CURSOR_SPEED = 2;
    /**
     * These bounds are also read by SensitivityLabelSetter. An exact 0 maps to the first label, an
     * exact 100 to the last, and every value in between to a middle label.
     */
    public static final int MIN_SHAKE_SENSITIVITY = 0;
    public static final int MAX_SHAKE_SENSITIVITY = 100;
    public static final int DEFAULT_SHAKE_SENSITIVITY = 50;
    /**
     * These bounds are enforced only through checkAndStoreValueWithBorders. For example, entering
     * 20000 is rejected with a toast, and entering 50 is stored.
     */
    private static final int MIN_BACKBUFFER_SIZE = 50;
    private static final int MAX_BACKBUFFER_SIZE = 10000;
    private static final int DEFAULT_BACKBUFFER_SIZE = 1000;
    /**
     * The default of 12 matches the "12" fallback used when the fontSize summary is built in
     * onCreateView.
     */
    public static final int MIN_FONT_SIZE = 2;
    public static final int MAX_FONT_SIZE = 72;
    public static final int DEFAULT_FONT_SIZE = 12;

    public static final int DEFAULT_INDEX_SCHEME = 8;

    /**
     * REQUEST_CODE_LOGOUT is handled in onActivityResult. REQUEST_CODE_LOGIN is the request code
     * passed by the login click listener.
     */
    public static final int REQUEST_CODE_LOGOUT = 1;
    public static final int REQUEST_CODE_LOGIN = 2;

    /**
     * Every analytics event sent from this screen uses this category; the action is the event kind
     * and the label is the preference title.
     */
    private static final String sActionCategoryGoogleAnalytics = "Preferences";
    /**
     * These rows are assigned in onCreateView or initPinScreenSettings. They are compared by
     * identity inside the shared listeners, so each must point to the instance from the loaded
     * resource.
     */
    Preference mSetPinCode;
    PreferenceScreen mChooseColorScheme;
    PreferenceScreen mBell;
    SharedPreferences mSharedPreferences;
    SeekBarPreference mTimePinCode;
    CheckBoxPreference mUsePinCode;
    CheckBoxPreference mForwardAgent;
    ListPreference mTerminalTabsPrefs;
    CheckBoxPreference mUseLockPatternPrefs;
    private PreferenceCategory mPinCodeCategory;
    /**
     * One click listener and one change listener are shared by most rows. Both must exist before
     * initPinScreenSettings and initTerminalTabsSettings attach them.
     */
    private Preference.OnPreferenceClickListener mOnPreferenceClickListener;
    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener;

    /**
     * This code is kept apart from REQUEST_CODE_LOGOUT (1) and the PIN screen's 222, so
     * onActivityResult can tell the lock-pattern result from the others.
     */
    private static final int REQ_CREATE_PATTERN = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The storage singleton is restored first, because later steps read its API key and login
        // state to decide which rows to show.
        ServerAuditorStorage.getInstance().initFromSavedIntent(savedInstanceState);

        // The resource must be loaded before any findPreference call below. Each lookup is cast to
        // the row type that the resource is expected to declare for that key.
        addPreferencesFromResource(R.layout.settings);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        EditTextPreference backBufferSize = (EditTextPreference) findPreference("sizeBackBuffer");
        EditTextPreference keepAliveInterval = (EditTextPreference) findPreference("keep_alive_interval");
        EditTextPreference keepAliveMaxCount = (EditTextPreference) findPreference("keep_alive_max_count");
        EditTextPreference connectionTimeout = (EditTextPreference) findPreference("ssh_connection_timeout");
        ListPreference terminalFont = (ListPreference) findPreference("fontTerminal");

        ListPreference volumeUp = (ListPreference) findPreference("volumeUp");
        ListPreference volumeDown = (ListPreference) findPreference("volumeDown");
        ListPreference terminalStyle = (ListPreference) findPreference("terminal_style_setting");
        ListPreference emulationType = (ListPreference) findPreference("emulationkey");
        ListPreference shakeAction = (ListPreference) findPreference("shake_action");
        ListPreference timeClosing = (ListPreference) findPreference("timeClosing");
        ListPreference backspaceKey = (ListPreference) findPreference("backspace_key");

        Preference checkUpdates = findPreference("update");
        Preference visitUs = findPreference("visit_site");
        Preference emailUs = findPreference("send_email");

        CheckBoxPreference notification = (CheckBoxPreference) findPreference("notification");
        CheckBoxPreference closeNotification = (CheckBoxPreference) findPreference("close_notification");

        mForwardAgent = (CheckBoxPreference) findPreference("use_ssh_agent_forwarding");
        mChooseColorScheme = (PreferenceScreen) findPreference("color_scheme_settings");
        mBell = (PreferenceScreen) findPreference("bell_settings");

        try
        {
            // The summary shows the installed version name. If the package lookup fails, the stack
            // trace is printed and the summary is left as the resource defines it.
            checkUpdates.setSummary(String.format("Current version: %s", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // The combined row reads the scheme and the font size under the same keys that
        // showColorSchemeDialog writes, giving a summary such as "scheme/12".
        String colorScheme = mSharedPreferences.getString("color_scheme_settings", TerminalColorSchemes.getDefaultColorSchemeNameGlobal());
        String fontSize = mSharedPreferences.getString("fontSize", "12");
        mChooseColorScheme.setSummary(String.format("%s/%s", colorScheme, fontSize));
        boolean bellEnabled = mSharedPreferences.getBoolean("bell_settings", true);
        boolean bellVibration = mSharedPreferences.getBoolean("bell_vibration", true);
        boolean bellSound = mSharedPreferences.getBoolean("bell_sound", true);

        if (bellEnabled)
        {
            // The bell row summary comes from two flags. For example, vibration on and sound off
            // gives "Vibration", and both on gives "Vibration and Sound".
            mBell.setSummary(bellVibration & bellSound ? "Vibration and Sound" : (bellVibration ? "Vibration" : (bellSound ? "Sound" : "null")));
        }
        else
        {
            mBell.setSummary("Disabled");
        }
        // Text rows show their stored string. The fallbacks match the defaults applied on click:
        // 1000 for the back buffer, 60 for keep-alive interval and timeout, 1 for the max count.
        backBufferSize.setSummary(mSharedPreferences.getString("sizeBackBuffer", "1000"));
        terminalFont.setSummary(getTerminalFont(mSharedPreferences.getString("fontTerminal", "Monospace")));
        terminalStyle.setSummary(mSharedPreferences.getString("terminal_style_setting", "Material Light"));
        emulationType.setSummary(mSharedPreferences.getString("emulationkey", "xterm"));
        keepAliveInterval.setSummary(mSharedPreferences.getString("keep_alive_interval", String.valueOf(60)));
        keepAliveMaxCount.setSummary(mSharedPreferences.getString("keep_alive_max_count", String.valueOf(1)));
        connectionTimeout.setSummary(mSharedPreferences.getString("ssh_connection_timeout", String.valueOf(60)));
        backspaceKey.setSummary(mSharedPreferences.getString("backspace_key", "Default (Delete)"));

        // Each seek-bar row reads its stored int and sets its range, end texts, summary and
        // listeners.
        initCompressionLevelPreference();
        initCursorSpeedPreference();
        initShakeSensitivityPreference();
        // A numeric input type is requested for the four integer fields; the value is still parsed
        // and range-checked on change.
        backBufferSize.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        keepAliveInterval.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        keepAliveMaxCount.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        connectionTimeout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // List rows start with the display text of their selected entry as summary.
        initListPrefs(volumeDown);
        initListPrefs(volumeUp);
        initListPrefs(shakeAction);
        initListPrefs(timeClosing);

        // The close-notification option is usable only while notifications are enabled. The change
        // listener keeps this in step later.
        if (notification.isChecked())
        {
            closeNotification.setEnabled(true);
        }
        else
        {
            closeNotification.setEnabled(false);
        }

        // A click on any row attached below lands here and is dispatched by identity against the
        // captured locals and fields.
        mOnPreferenceClickListener = new Preference.OnPreferenceClickListener()
        {

            // sets new preference text starting from stored preference text or
            // default value, if no value is stored
            void setPreferenceTextFromStored(EditTextPreference preference, int defaultValue)
            {
                // The edit field is filled from the stored string, falling back to the given
                // default as text, so the dialog shows what is actually saved.
                String text = mSharedPreferences.getString(preference.getKey(),
                        Integer.toString(defaultValue));
                preference.getEditText().setText(text);
            }

            @SuppressLint("CommitPrefEdits")
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Each click is logged with the row title and the current time in milliseconds.
                EasyTracker.getTracker().sendEvent(sActionCategoryGoogleAnalytics, "onPreferenceClick",
                        preference.getTitle().toString(), System.currentTimeMillis());
                if (preference == backBufferSize)
                {
                    setPreferenceTextFromStored(backBufferSize, DEFAULT_BACKBUFFER_SIZE);
                }
                else if (preference == keepAliveInterval)
                {
                    setPreferenceTextFromStored(keepAliveInterval, 60);
                }
                else if (preference == keepAliveMaxCount)
                {
                    setPreferenceTextFromStored(keepAliveMaxCount, 1);
                }
                else if (preference == connectionTimeout)
                {
                    setPreferenceTextFromStored(connectionTimeout, 60);
                }
                else if (preference == checkUpdates)
                {
                    // The store URI comes from StoreUtils. The last-reviewed version is recorded
                    // only after startActivity succeeds; when no app can handle the intent, a
                    // toast is shown instead.
                    Intent toMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(StoreUtils.getApplicationMarketUri(getActivity().getApplicationContext())));
                    try
                    {
                        startActivity(toMarket);
                        mSharedPreferences.edit().putString("last_reviewed_version", CommonUtils.getCurrentAppVersion(getActivity().getApplicationContext())).commit();
                    }
                    catch (ActivityNotFoundException e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getResources().getString(R.string.market_not_installed), Toast.LENGTH_LONG).show();
                    }
                }
                else if (preference == mSetPinCode)
                {
                    // The PIN action is taken first when both boxes are checked. With neither
                    // checked, the click does nothing; the row is normally disabled then.
                    if (mUsePinCode.isChecked())
                    {
                        setPinCode("pin_screen_action_change_code");
                    }
                    else if (mUseLockPatternPrefs.isChecked())
                    {
                        setPinCode("pin_screen_action_set_lock_pattern");
                    }
                }
                else if (preference == mChooseColorScheme)
                {
                    // The dialogs write their own results and update this row's summary through
                    // their callbacks.
                    showColorSchemeDialog(preference);
                }
                else if (preference == mBell)
                {
                    showBellDialog(preference);
                }
                else if (preference == emailUs)
                {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(getString(R.string.support_email_link)));
                    // The subject includes the account username only when an API key with a
                    // non-empty username exists. Otherwise, a subject without account data is
                    // used.
                    if (ServerAuditorStorage.getInstance().getApiKey() != null && !TextUtils.isEmpty(ServerAuditorStorage.getInstance().getApiKey().getUsername()))
                    {
                        intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.support_email_subject), ServerAuditorStorage.getInstance().getApiKey().getUsername()));
                    }
                    else
                    {
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_email_subject_account_absent));
                    }
                    startActivity(Intent.createChooser(intent, getString(R.string.choose_email_manager)));
                }
                else if (preference == visitUs)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_link)));
                    startActivity(intent);
                }
                // Returning false leaves the click unconsumed, so the row's own default click
                // handling still applies.
                return false;
            }
        };

        // Only these rows use the shared click listener here. The set-PIN row gets it in
        // initPinScreenSettings.
        backBufferSize.setOnPreferenceClickListener(mOnPreferenceClickListener);

        keepAliveMaxCount.setOnPreferenceClickListener(mOnPreferenceClickListener);

        keepAliveInterval.setOnPreferenceClickListener(mOnPreferenceClickListener);

        connectionTimeout.setOnPreferenceClickListener(mOnPreferenceClickListener);

        checkUpdates.setOnPreferenceClickListener(mOnPreferenceClickListener);

        emailUs.setOnPreferenceClickListener(mOnPreferenceClickListener);

        visitUs.setOnPreferenceClickListener(mOnPreferenceClickListener);

        mChooseColorScheme.setOnPreferenceClickListener(mOnPreferenceClickListener);

        mBell.setOnPreferenceClickListener(mOnPreferenceClickListener);

        // Returning false from onPreferenceChange stops the framework from saving the value. Each
        // branch therefore commits to SharedPreferences and updates the row itself.
        mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener()
        {

            // checks, if value is correct, and stores it
            boolean checkAndStoreValueWithBorders(EditTextPreference preference, Object newValue,
                                               int minValue, int maxValue)
            {
                // The result is true only when a value was parsed, found within range and
                // committed. Empty, unchanged, unparsable or out-of-range input leaves storage
                // untouched.
                boolean result = false;
                String newValueStr = (String) newValue;
                // if we've actually changed anything
                if (!newValueStr.equals(preference.getText()))
                {
                    // if string is empty
                    if (newValueStr.length() == 0)
                    {
                        Toast.makeText(getActivity(), R.string.toast_number_not_correct,
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        try
                        {
                            // Parsing can still fail for numbers too large for an int, such as
                            // 3000000000. That input takes the NumberFormatException branch and
                            // shows the same toast.
                            int newInteger = Integer.parseInt(newValueStr);
                            // Both bounds are inclusive. For keep-alive max count with bounds 1
                            // and Integer.MAX_VALUE, 0 is rejected and 1 is accepted.
                            if ((newInteger >= minValue) && (newInteger <= maxValue))
                            {
                                // and value is correct, then we'll save new
                                // value in preference
                                mSharedPreferences.edit().putString(preference.getKey(),
                                        Integer.toString(newInteger)).commit();
                                // Only the summary is updated, not the row's own text, because the
                                // listener returns false.
                                preference.setSummary(Integer.toString(newInteger));
                                result = true;
                            }
                            else
                            {
                                Toast.makeText(getActivity(), R.string.toast_number_not_correct,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.toast_number_not_correct,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return result;
            }

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The event label joins the row title and the new value, for example a title
                // followed by "true".
                EasyTracker.getTracker().sendEvent(sActionCategoryGoogleAnalytics, "onPreferenceChange",
                        preference.getTitle().toString() + " " + newValue.toString(), System.currentTimeMillis());
                if (preference == notification)
                {
                    // The checkbox is set by hand because the listener's false return keeps the
                    // framework from changing it.
                    notification.setChecked((Boolean) newValue);
                    Intent i = new Intent(getActivity(), SshService.class);
                    closeNotification.setEnabled((Boolean) newValue);
                    if (!(Boolean) newValue)
                    {
                        // The service is told to remove the notification when the option is turned
                        // off and to show it when turned on. The close option's enabled state
                        // follows the same flag.
                        i.setAction("com.valmenex.gloria.CLOSE_NOTIFICATION");
                    }
                    else
                    {
                        i.setAction("com.valmenex.gloria._NOTIFICATION");
                    }

                    getActivity().startService(i);
                }
                else if (preference == mUsePinCode)
                {
                    // Turning PIN on starts PIN setup only when no PIN is stored, and turns off
                    // the lock pattern, since only one protection is active at a time.
                    if ((Boolean) newValue)
                    {
                        if (!hasPin())
                        {
                            setPinCode("pin_screen_action_set_code");
                        }

                        if (mUseLockPatternPrefs.isChecked())
                        {
                            mUseLockPatternPrefs.setChecked(false);
                        }
                    }
                    // The timeout slider and the set-PIN row are enabled exactly while PIN
                    // protection is checked.
                    mUsePinCode.setChecked((Boolean) newValue);
                    mTimePinCode.setEnabled((Boolean) newValue);
                    mSetPinCode.setEnabled((Boolean) newValue);
                }
                else if (preference == mUseLockPatternPrefs)
                {
                    // Mirrors the PIN branch. Turning the pattern on starts pattern creation only
                    // when no pattern is stored, and unchecks PIN.
                    if ((Boolean) newValue)
                    {
                        if (!hasLockPattern())
                        {
                            setPinCode("pin_screen_action_set_lock_pattern");
                        }
                        mUsePinCode.setChecked(false);
                    }
                    mUseLockPatternPrefs.setChecked((Boolean) newValue);
                    mTimePinCode.setEnabled((Boolean) newValue);
                    mSetPinCode.setEnabled((Boolean) newValue);
                }
                else if (preference == backBufferSize)
                {
                    // if back buffer size is integer
                    checkAndStoreValueWithBorders(backBufferSize, newValue, MIN_BACKBUFFER_SIZE,
                            MAX_BACKBUFFER_SIZE);
                }
                else if (preference == keepAliveInterval)
                {
                    // The keep-alive interval accepts 0, while the max count and the connection
                    // timeout require at least 1.
                    checkAndStoreValueWithBorders(keepAliveInterval, newValue, 0, Integer.MAX_VALUE);
                }
                else if (preference == keepAliveMaxCount)
                {
                    checkAndStoreValueWithBorders(keepAliveMaxCount, newValue, 1, Integer.MAX_VALUE);
                }
                else if (preference == connectionTimeout)
                {
                    checkAndStoreValueWithBorders(connectionTimeout, newValue, 1, Integer.MAX_VALUE);
                }
                else if (preference == terminalFont)
                {
                    // Font choices are stored as the value string, and the summary maps the value
                    // back to its display name through getTerminalFont.
                    mSharedPreferences.edit().putString(preference.getKey(), (String) newValue).commit();
                    ((ListPreference) preference).setValue((String) newValue);
                    terminalFont.setSummary(getTerminalFont((String) newValue));
                }
                else if (preference == terminalStyle)
                {
                    mSharedPreferences.edit().putString(preference.getKey(), (String) newValue).commit();
                    ((ListPreference) preference).setValue((String) newValue);
                    terminalStyle.setSummary((String) newValue);
                }
                else if (preference == emulationType)
                {
                    mSharedPreferences.edit().putString(preference.getKey(), (String) newValue).commit();
                    ((ListPreference) preference).setValue((String) newValue);
                    emulationType.setSummary((String) newValue);
                }
                else if (preference == backspaceKey)
                {
                    mSharedPreferences.edit().putString(preference.getKey(), (String) newValue).commit();
                    ((ListPreference) preference).setValue((String) newValue);
                    backspaceKey.setSummary((String) newValue);
                }
                else if (preference == shakeAction || preference == volumeDown || preference == volumeUp
                        || preference == timeClosing || preference == mTerminalTabsPrefs)
                {
                    // For these lists, the summary shows the entry's display text after setValue,
                    // not the raw stored value.
                    mSharedPreferences.edit().putString(preference.getKey(), (String) newValue).commit();
                    ((ListPreference) preference).setValue((String) newValue);
                    preference.setSummary(((ListPreference) preference).getEntry());
                }
                else if (preference == mForwardAgent)
                {
                    // Agent forwarding is stored only in pro mode. Otherwise the box is forced
                    // unchecked and nothing is written.
                    if (ServerAuditorStorage.getInstance().isProModeActive())
                    {
                        mForwardAgent.setChecked((Boolean) newValue);
                        mSharedPreferences.edit().putBoolean(preference.getKey(), (Boolean) newValue).commit();
                    }
                    else
                    {
                        mForwardAgent.setChecked(false);
                    }

                }
                // This is the listener's only return, so every handled change stays unpersisted by
                // the framework.
                return false;
            }
        };

        // Each row listed here must also be matched by a branch above; an unmatched row would have
        // its change dropped.
        notification.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        backBufferSize.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        keepAliveMaxCount.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        keepAliveInterval.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        connectionTimeout.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        terminalFont.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        terminalStyle.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        emulationType.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        shakeAction.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        volumeDown.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        volumeUp.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        timeClosing.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        backspaceKey.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        mForwardAgent.setOnPreferenceChangeListener(mOnPreferenceChangeListener);

        // Both fields must be set before the two init calls below. initTerminalTabsSettings uses
        // mTerminalTabsPrefs, and initPinScreenSettings reads mUseLockPatternPrefs.
        mTerminalTabsPrefs = (ListPreference) findPreference("terminal_tabs_settings");
        mUseLockPatternPrefs = (CheckBoxPreference) findPreference("use_lock_pattern");

        initProFeaturesScreen();
        initPinScreenSettings();

        // The container's background is set to the settings color before the base fragment creates
        // the list view.
        container.setBackgroundColor(getResources().getColor(R.color.settings));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    final String getTerminalFont(String terminalFont)
    {
        // The display and value arrays are paired by position. The given value must appear in the
        // values array for its index to select the display name.
        List<String> fonts = Arrays.asList(getResources().getStringArray(R.array.terminal_fonts_array));
        List<String> valuesFont = Arrays.asList(getResources().getStringArray(R.array.terminal_fonts_array_values));
        return fonts.get(valuesFont.indexOf(terminalFont));
    }

    private void initPinScreenSettings()
    {
        // These PIN rows are assigned here, after the change listener exists, so the shared
        // listener can compare against them.
        mPinCodeCategory = (PreferenceCategory) findPreference("pin_category");
        mTimePinCode = (SeekBarPreference) findPreference("pin_code_time");
        mUsePinCode = (CheckBoxPreference) findPreference("use_pin_code");
        mSetPinCode = findPreference("pin_code");

        // The PIN box stays checked only when it was checked and a PIN code is stored; a checked
        // box with no stored PIN is cleared.
        mUsePinCode.setChecked(hasPin() && mUsePinCode.isChecked());

        // The set-code row and the timeout slider are enabled when either protection is on.
        if (!mUsePinCode.isChecked() && !mUseLockPatternPrefs.isChecked())
        {
            mSetPinCode.setEnabled(false);
            mTimePinCode.setEnabled(false);
        }
        else
        {
            mSetPinCode.setEnabled(true);
            mTimePinCode.setEnabled(true);
        }

        // The lock-pattern option is shown only when an API key is present.
        if (!ServerAuditorStorage.getInstance().isEmptyApiKey())
        {
            mPinCodeCategory.addPreference(mUseLockPatternPrefs);
        }
        else
        {
            mPinCodeCategory.removePreference(mUseLockPatternPrefs);
        }

        mUsePinCode.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        mUseLockPatternPrefs.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        mSetPinCode.setOnPreferenceClickListener(mOnPreferenceClickListener);
        final String[] timePinCodeLabels = getResources().getStringArray(R.array.timePinCodeLabels);
        // The timeout slider runs from 0 to 21 and indexes R.array.timePinCodeLabels, so that
        // array needs at least 22 entries. With nothing stored, position 5 is shown.
        int timePinCode = mSharedPreferences.getInt(mTimePinCode.getKey(), 5);
        mTimePinCode.setDefaultValue(5);
        mTimePinCode.setMaxValue(21);
        mTimePinCode.setMinValue(0);
        mTimePinCode.setMaxValueText("Never");
        mTimePinCode.setMinValueText("Immediately");
        // The summary is set from the stored position, not from the slider's current value.
        mTimePinCode.setSummary(timePinCodeLabels[timePinCode]);

        mTimePinCode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                EasyTracker.getTracker().sendEvent(sActionCategoryGoogleAnalytics, "onPreferenceClick",
                        preference.getTitle().toString(), System.currentTimeMillis());
                // Clicking refreshes both the current-value text and the summary from the slider's
                // present position.
                final int currentValue = mTimePinCode.getCurrentValue();
                mTimePinCode.setCurrentValueText(timePinCodeLabels[currentValue]);
                mTimePinCode.setSummary(timePinCodeLabels[currentValue]);
                return false;
            }
        });

        mTimePinCode.setOnSeekBarListener(new OnSeekBarPreferenceListener()
        {
            @Override
            public void onSeekBarListener(int value)
            {
                EasyTracker.getTracker().sendEvent(sActionCategoryGoogleAnalytics, "onSeekBarListener",
                        "Time PinCode = " + value, System.currentTimeMillis());
                // The callback's value is used directly as the label index.
                mTimePinCode.setCurrentValueText(timePinCodeLabels[value]);
                mTimePinCode.setSummary(timePinCodeLabels[value]);
            }
        });

        // Turns on the lock-pattern library's auto-save option for this activity.
        Settings.Security.setAutoSavePattern(getActivity(), true);
    }

    private void initCompressionLevelPreference()
    {
        final SeekBarPreference compressionLevel = (SeekBarPreference) findPreference("compression_level_new");
        int compressionLevelValueDefault = DEFAULT_VALUE_COMPRESSION;
        compressionLevel.setDefaultValue(compressionLevelValueDefault);
        compressionLevel.setMaxValue(MAX_VALUE_COMPRESSION);
        compressionLevel.setMinValue(MIN_VALUE_COMPRESSION);
        compressionLevel.setMaxValueText(getResources().getString(R.string.levelMax));
        compressionLevel.setMinValueText(getResources().getString(R.string.levelMin));

        // The stored level indexes compressionEntries directly. The click listener below updates
        // only the current-value text, while slider moves also update the summary.
        final int level = mSharedPreferences.getInt(compressionLevel.getKey(), compressionLevelValueDefault);
        final String[] compressionValues = getResources().getStringArray(R.array.compressionEntries);
        compressionLevel.setSummary(compressionValues[level]);
        compressionLevel.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                EasyTracker.getTracker().sendEvent(sActionCategoryGoogleAnalytics, "onPreferenceClick",
                        preference.getTitle().toString(), System.currentTimeMillis());
                int currentValue = compressionLevel.getCurrentValue();
                compressionLevel.setCurrentValueText(compressionValues[currentValue]);
                return false;
            }
        });

        compressionLevel.setOnSeekBarListener(new OnSeekBarPreferenceListener()
        {
            @Override
            public void onSeekBarListener(int value)
            {
                EasyTracker.getTracker().sendEvent(sActionCategoryGoogleAnalytics, "onSeekBarListener",
                        "Compression Level = " + value, System.currentTimeMillis());
                compressionLevel.setCurrentValueText(compressionValues[value]);
                compressionLevel.setSummary(compressionValues[value]);
            }
        });
    }

    private void initCursorSpeedPreference()
    {
        final SeekBarPreference cursorSpeed = (SeekBarPreference) findPreference("swipe_timer_serverauditor");

        // The stored speed is read before the range is set and is used only for the initial
        // summary.
        int defaultCursorSpeed = mSharedPreferences.getInt(cursorSpeed.getKey(), DEFAULT_VALUE_CURSOR_SPEED);
        cursorSpeed.setDefaultValue(DEFAULT_VALUE_CURSOR_SPEED);
        cursorSpeed.setMaxValue(MAX_VALUE_CURSOR_SPEED);
        cursorSpeed.setMinValue(MIN_VALUE_CURSOR_SPEED);
        cursorSpeed.setMaxValueText(getResources().getString(R.string.speedMax));
        cursorSpeed.setMinValueText(getResources().getString(R.string.speedMin));

        final String[] cursorSpeedValues = getResources().getStringArray(R.array.cursorSpeedEntries);
        cursorSpeed.setSummary(cursorSpeedValues[defaultCursorSpeed]);
        cursorSpeed.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                EasyTracker.getTracker().sendEvent(sActionCategoryGoogleAnalytics, "onPreferenceClick",
                        preference.getTitle().toString(), System.currentTimeMillis());
                int currentValue = cursorSpeed.getCurrentValue();
                cursorSpeed.setCurrentValueText(cursorSpeedValues[currentValue]);
                cursorSpeed.setSummary(cursorSpeedValues[currentValue]);
                return false;
            }
        });

        cursorSpeed.setOnSeekBarListener(new OnSeekBarPreferenceListener()
        {
            @Override
            public void onSeekBarListener(int value)
            {
                EasyTracker.getTracker().sendEvent(sActionCategoryGoogleAnalytics, "onSeekBarListener",
                        "Cursor Speed = " + value, System.currentTimeMillis());
                cursorSpeed.setCurrentValueText(cursorSpeedValues[value]);
                cursorSpeed.setSummary(cursorSpeedValues[value]);
            }
        });
    }

    private void initShakeSensitivityPreference()
    {
        final SeekBarPreference shakeSensitivity = (SeekBarPreference) findPreference("shake_sensitivity");
        shakeSensitivity.setMinValue(MIN_SHAKE_SENSITIVITY);
        shakeSensitivity.setMaxValue(MAX_SHAKE_SENSITIVITY);
        // The end texts are blank because the labels from SensitivityLabelSetter describe the
        // level instead.
        shakeSensitivity.setMinValueText("");
        shakeSensitivity.setMaxValueText("");

        final String[] shakeSensitivityLabels = getResources().getStringArray(R.array.shakeSensitivityLabels);
        int storedSensitivityLevel = mSharedPreferences.getInt(shakeSensitivity.getKey(), DEFAULT_SHAKE_SENSITIVITY);

        // One label mapper is shared by the summary and both listeners. For example, a stored 50
        // with five labels selects the third label.
        final SensitivityLabelSetter sensitivityLabelSetter = new SensitivityLabelSetter(this, shakeSensitivityLabels);
        shakeSensitivity.setSummary(sensitivityLabelSetter.getSensitivityLabelByValue(storedSensitivityLevel));

        shakeSensitivity.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                EasyTracker.getTracker().sendEvent(sActionCategoryGoogleAnalytics, "onPreferenceClick",
                        preference.getTitle().toString(), System.currentTimeMillis());
                int currentValue = shakeSensitivity.getCurrentValue();
                shakeSensitivity.setCurrentValueText(sensitivityLabelSetter.getSensitivityLabelByValue(currentValue));
                return false;
            }
        });

        shakeSensitivity.setOnSeekBarListener(new OnSeekBarPreferenceListener()
        {
            @Override
            public void onSeekBarListener(int value)
            {
                EasyTracker.getTracker().sendEvent(sActionCategoryGoogleAnalytics, "onSeekBarListener",
                        "Shake Sensitivity = " + value, System.currentTimeMillis());
                // The label is computed from the slider's current value rather than from the
                // callback argument.
                int currentValue = shakeSensitivity.getCurrentValue();
                shakeSensitivity.setCurrentValueText(sensitivityLabelSetter.getSensitivityLabelByValue(currentValue));
                shakeSensitivity.setSummary(sensitivityLabelSetter.getSensitivityLabelByValue(currentValue));
            }
        });
    }

    private void initTerminalTabsSettings()
    {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("other_category");
        // The terminal-tabs list is added, given its summary and attached to the change listener
        // only when an API key is present. Otherwise it is removed from the category.
        if (!ServerAuditorStorage.getInstance().isEmptyApiKey())
        {
            preferenceCategory.addPreference(mTerminalTabsPrefs);
            initListPrefs(mTerminalTabsPrefs);
            mTerminalTabsPrefs.setOnPreferenceChangeListener(mOnPreferenceChangeListener);
        }
        else
        {
            preferenceCategory.removePreference(mTerminalTabsPrefs);
        }
    }

    final boolean hasPin()
    {
        // A PIN counts as set when its stored code string is non-empty; a missing key reads as
        // empty.
        return !TextUtils.isEmpty(mSharedPreferences.getString("pin_screen_intent_code", ""));
    }

    final boolean hasLockPattern()
    {
        // A lock pattern counts as set when its stored string is non-empty. onActivityResult
        // writes that key after a pattern is created.
        return !TextUtils.isEmpty(mSharedPreferences.getString("pin_screen_lock_code", ""));
    }

    final void setPinCode(String action)
    {
        // The lock-pattern action goes to the pattern library's create screen under
        // REQ_CREATE_PATTERN. All other actions go to the PIN screen under request code 222.
        if (action.equals("pin_screen_action_set_lock_pattern"))
        {
            final Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, getActivity(), LockPatternActivity.class);
            startActivityForResult(intent, REQ_CREATE_PATTERN);
            return;
        }
        Intent intent = new Intent(getActivity(), PinScreenActivity.class);
        intent.setAction(action);
        startActivityForResult(intent, 222);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Results are matched by request code: 1001 for pattern creation, 222 for the PIN screen,
        // and 1 for logout.
        switch (requestCode)
        {
            case REQ_CREATE_PATTERN:
                if (resultCode == Activity.RESULT_OK)
                {
                    // The pattern extra is read only on RESULT_OK; on cancel nothing is stored,
                    // and the pattern checkbox is unchecked again.
                    char[] pattern = intent.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    // The pattern characters are stored as one string under the key that
                    // hasLockPattern reads.
                    mSharedPreferences.edit().putString("pin_screen_lock_code", String.valueOf(pattern)).commit();
                }
                else if (!hasLockPattern())
                {
                    // This runs only when no earlier pattern exists, so a cancelled change keeps a
                    // stored pattern. The slider and set-code row then follow the PIN box.
                    mUseLockPatternPrefs.setChecked(false);
                    mTimePinCode.setEnabled(mUsePinCode.isChecked());
                    mSetPinCode.setEnabled(mUsePinCode.isChecked());
                }
                break;

            case 222:
                if (resultCode == Activity.RESULT_CANCELED)
                {
                    // A cancelled PIN screen clears the PIN box, whichever action started it.
                    mUsePinCode.setChecked(false);
                }
                break;
            case REQUEST_CODE_LOGOUT:
                // After logout the fragment re-runs onStart.
                onStart();
        }

    }

    public void sendSASettings()
    {
        // A settings model is built from the activity and handed to the sync service helper. This
        // runs after each color-scheme or font change.
        SASettings settings = new SASettings(getActivity());
        SAFactory.getInstance().getSyncServiceHelper().putSettings(settings);
    }

    private void initListPrefs(ListPreference listPrefs)
    {
        // The summary becomes the display text of the currently selected value.
        CharSequence sequence = listPrefs.getEntry();
        listPrefs.setSummary(sequence);
    }

    private void initProFeaturesScreen()
    {
        final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("session_settings");
        // Agent forwarding is shown only to logged-in users. The terminal-tabs row is then handled
        // by its API-key check.
        if (ServerAuditorStorage.getInstance().isLogined())
        {
            preferenceCategory.addPreference(mForwardAgent);
        }
        else
        {
            preferenceCategory.removePreference(mForwardAgent);
        }
        initTerminalTabsSettings();
    }

    private void markTablesAsUpdateFailed()
    {
        // Each of the three adapters, for config, identity and key tables, is marked as
        // update-failed in turn.
        SshConfigDBAdapter sshConfigDBAdapter = SAFactory.getInstance().getSshConfigDBAdapter();
        SshIdentityDBAdapter sshIdentityDBAdapter = SAFactory.getInstance().getSshIdentityDBAdapter();
        SshKeyDBAdapter sshKeyDBAdapter = SAFactory.getInstance().getSshKeyDBAdapter();

        sshConfigDBAdapter.markTableAsUpdateFailed();
        sshIdentityDBAdapter.markTableAsUpdateFailed();
        sshKeyDBAdapter.markTableAsUpdateFailed();
    }

    private Preference.OnPreferenceClickListener initOnPreferenceClickListener()
    {
        return new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Only the row keyed "login_key" reacts; other keys fall through to return false.
                if (preference.getKey().equals("login_key"))
                {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);

                    String intentAction;
                    // Registration is chosen when a non-empty purchase token is stored, otherwise
                    // login. The login activity's result comes back under REQUEST_CODE_LOGIN.
                    if (mSharedPreferences.contains("sa_pro_purchase_tooken") && !TextUtils.isEmpty(mSharedPreferences.getString("sa_pro_purchase_tooken", "")))
                    {
                        intentAction = "sa_action_registration";
                    }
                    else
                    {
                        intentAction = "sa_action_login";
                    }

                    intent.setAction(intentAction);
                    startActivityForResult(intent, SettingsFragment.REQUEST_CODE_LOGIN);
                }
                return false;
            }
        };
    }

    final void showColorSchemeDialog(final Preference preference) {
        FontSettingsDialog dialog = new FontSettingsDialog(getActivity(), true);
        dialog.setOnFontSettingChangedListener(new IOnFontSettingsChanged() {
            @Override
            public void onFontSettingsChanged(Integer fontSize, String colorScheme) {
                                                        // The scheme is saved under the row's own key and
                                                        // the size under "fontSize" as a string, the same
                                                        // keys onCreateView reads for the summary.
                                                        preference.getEditor().putString(preference.getKey(), colorScheme).
                        putString("fontSize", Integer.toString(fontSize)).commit();

                // The summary repeats the scheme/size format built in onCreateView, and the
                // settings are then pushed for sync.
                preference.setSummary(String.format("%s/%d", colorScheme, fontSize));
                sendSASettings();
            }
        });
        dialog.initDialogBuilder().show();
    }

    final void showBellDialog(final Preference preference){
        BellSettingsDialog dialog = new BellSettingsDialog(getActivity());
        dialog.setOnBellSettingChangedListener(new IOnBellSettingsChanged() {
            @Override
            public void onBellSettingsChanged(boolean show, boolean enableVibration, boolean enableSounds) {
                // The three flags are committed together and read back under the same keys in
                // onCreateView. The summary is rebuilt with the same rule.
                preference.getEditor().putBoolean("bell_settings", show).
                        putBoolean("bell_vibration", enableVibration).
                                putBoolean("bell_sound", enableSounds).commit();
                if(show) {
                    preference.setSummary(enableVibration&enableSounds?"Vibration and Sound":(enableVibration?"Vibration":(enableSounds?"Sound":"null")));
                } else {
                    preference.setSummary("Disabled");
                }
            }
        });
        dialog.initDialogBuilder().show();

    }

    /**
     * Builds a plain enabled row. The summary is set only when non-empty, so a null or empty
     * summary leaves none.
     */
    private Preference makePreference(String key, String title, String summary)
    {
        Preference preference = new Preference(getActivity());
        preference.setKey(key);
        preference.setTitle(title);
        if (!TextUtils.isEmpty(summary))
        {
            preference.setSummary(summary);
        }
        preference.setEnabled(true);
        return preference;
    }

    @Override
    public int getLabelId()
    {
        // The label and icon resources identify this screen to the Viewable host.
        return R.string.action_settings;
    }

    @Override
    public int getImageId()
    {
        return R.drawable.ic_action_settings;
    }

    @Override
    public int[] getMenuItemsIds()
    {
        // An empty array means this screen adds no menu items.
        return new int[0];
    }
}
