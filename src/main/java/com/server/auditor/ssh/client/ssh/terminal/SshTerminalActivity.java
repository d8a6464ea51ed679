/*
 * Joins one screen to a session kept in SshService. onCreate reads preferences and the launch
 * intent into SshTerminalSessionParameters, builds the terminal widget, extra key row, copy panel
 * and input handlers from them, then starts and binds the service through an
 * SshServiceTerminalConnection. Connection outcomes return through the OnConnectedNotifier
 * methods, and per-session events through the listener built in create; either path can finish the
 * screen when connecting fails or the session ends. Widget callbacks drive the bell, link popup,
 * soft keyboard and copy or paste panel, whose actions fill the clipboard or open a web search.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valmenex.terminal.OnTerminalStatusChanged;
import com.valmenex.terminal.SshSessionStateChanged;
import com.valmenex.terminal.TerminalKeys;
import com.valmenex.terminal.TerminalSession;
import com.valmenex.terminal.TerminalWidget;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.fragments.sftp.SftpFragment;
import com.server.auditor.ssh.client.help.TerminalHelpDialogFragment;
import com.server.auditor.ssh.client.interfaces.IOnSwipeTabListener;
import com.server.auditor.ssh.client.interfaces.ISessionStateChangedFactory;
import com.server.auditor.ssh.client.models.Authentication.AuthType;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.SshConfig;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.models.SshServerAuditorConnections;
import com.server.auditor.ssh.client.ssh.CurrentSshConnectionsManager;
import com.server.auditor.ssh.client.ssh.FailConnectReceiver;
import com.server.auditor.ssh.client.ssh.SshService;
import com.server.auditor.ssh.client.ssh.SshServiceTerminalConnection;
import com.server.auditor.ssh.client.ssh.SshTerminalSessionParameters;
import com.server.auditor.ssh.client.ssh.TerminalSessionStateChangedAbs;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.IOnAdditionalKeyboardListener;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.MoreKeyboardManager;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.popups.UrlPopup;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.copypastewidget.CopyPasteModeManager;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.copypastewidget.OnCopyPasteModeListener;
import com.server.auditor.ssh.client.utils.dialogs.SAProgressDialogBuilder;
import com.server.auditor.ssh.client.utils.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Terminal screen: shows one terminal session of SshService with the additional keyboard, the
 * copy and paste panel and the hidden SFTP page. The session is made or found through
 * SshServiceTerminalConnection from the intent extras "parameter_connection",
 * "parameter_history" and "start_command"; the action "connect" attaches to a running session.
 */
public class SshTerminalActivity extends SshBaseFragmentActivity implements
        SshServiceTerminalConnection.OnConnectedNotifier,
        ISessionStateChangedFactory,
        OnTerminalStatusChanged,
        IOnAdditionalKeyboardListener,
        IOnSwipeTabListener,
        OnCopyPasteModeListener {

    private static final String TAG = "SshTerminalActivity";

    /**
     * Each template holds one %s, which search fills with the URL-encoded selection.
     */
    private static final String GOOGLE_SEARCH_URL = "https://www.google.com/search?q=%s";
    private static final String SERVERFAULT_SEARCH_URL = "https://serverfault.com/search?q=%s";

    private SharedPreferences mSharedPreferences;
    /**
     * Built in onCreate from preferences and the current connection; it supplies the terminal
     * settings, key and shake actions and keyboard options read across this class.
     */
    private SshTerminalSessionParameters mSessionParameters;
    private TerminalWidget mTerminalWidget;
    /**
     * Serves both as the ServiceConnection passed to bindService and as the source of the session,
     * its id and the service binder used by the callbacks and swipeTab.
     */
    private SshServiceTerminalConnection mServiceTerminalConnection;
    private SAProgressDialogBuilder mProgressDialogBuilder;
    private CurrentSshConnectionsManager mCurrentSshConnectionsManager;
    private MoreKeyboardManager mMoreKeyboardManager;
    private UserInputListeners mUserInputListeners;
    private CopyPasteModeManager mCopyPasteModeManager;
    /**
     * Owns the hidden SFTP page and decides whether Back or the up arrow is used to close it.
     */
    private HiddenFragmentManager mHiddenFragmentManager;
    /**
     * Registered for FAIL_TO_CONNECT broadcasts for this screen's whole lifetime and unregistered
     * first thing in onDestroy.
     */
    private FailConnectReceiver mFailConnectReceiver;
    private SensorManager mSensorManager;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Stays null until the first audible bell and is released and cleared in onDestroy.
     */
    private ToneGenerator mToneGenerator;

    /**
     * Snippet sent once the shell is connected; cleared after it was sent.
     */
    private SnippetItem mStartCommand;

    /**
     * Holds the result of bindService; onDestroy unbinds only when it is true, because unbinding a
     * connection that never bound throws.
     */
    private boolean mIsServiceBound;

    /**
     * The order of steps matters: the session parameters must exist before the widget and key row
     * read them, and the widget, key manager and connection must exist before UserInputListeners
     * and the service binding use them. Binding comes last, so connection callbacks find every
     * field set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssh_terminal);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The action bar shows only while the hidden page is open.
        getSupportActionBar().hide();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mDisplayMetrics = getResources().getDisplayMetrics();

        mSessionParameters = new SshTerminalSessionParameters();
        // Session parameters get scaledDensity, which follows the user's font size setting, while
        // initTerminalWidget gives the widget plain density.
        mSessionParameters.setDensityScreen(mDisplayMetrics.scaledDensity);
        mSessionParameters.init(mSharedPreferences, getAssets(), getCurrentConnection());

        // The flag belongs to this window, so the screen is kept on only while the terminal is
        // showing.
        if (mSessionParameters.isPreventSleeping()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Null when the caller passed no snippet, which lets the startup snippet of the host or
        // group take its place below.
        mStartCommand = getIntent().getParcelableExtra("start_command");
        // A new session given no snippet runs the startup snippet of its host or group, entered
        // as a snippet run from the snippets list is.
        SshConfig sshConfig = getCurrentConnection().getSshConfig();
        if (mStartCommand == null && !SshServiceTerminalConnection.ACTION_CONNECT.equals(getIntent().getAction())
                && sshConfig != null && sshConfig.getStartupSnippet() != null) {
            mStartCommand = sshConfig.getStartupSnippet();
            // The appended newline acts as Enter, so the script runs instead of waiting on the
            // prompt line.
            mStartCommand.setScript(mStartCommand.getScript() + "\n");
        }
        mCurrentSshConnectionsManager = SAFactory.getInstance().getCurrentConnectionManager(this);
        // One builder shows and dismisses the connecting dialog for the whole screen, including
        // from the connection and session callbacks.
        mProgressDialogBuilder = new SAProgressDialogBuilder(this, getString(R.string.ssh_terminal_connecting_message));

        // The widget comes first because the key row and the copy panel both take references from
        // it.
        initTerminalWidget();
        initAdditionalKeyboard();
        initCopyPasteMode();

        // The override keeps the connection from opening its progress dialog once this activity is
        // finishing.
        mServiceTerminalConnection = new SshServiceTerminalConnection(this, this, mProgressDialogBuilder,
                mSessionParameters, this, mTerminalWidget) {
            @Override
            public boolean isCanShowProgressDialog() {
                return !isFinishing();
            }
        };
        // The connection reads the extras and action from this intent to decide between creating a
        // session and attaching to a running one.
        mServiceTerminalConnection.setIntent(getIntent());

        // Gathers hardware key, long-press and accelerometer handling in one object; the actions
        // it takes come from the session parameters set on the next lines.
        mUserInputListeners = new UserInputListeners(this, mServiceTerminalConnection, mTerminalWidget,
                mCurrentSshConnectionsManager, mMoreKeyboardManager, this);
        mUserInputListeners.setKeyListenerSettings(mSessionParameters.getVolumeUpAction(),
                mSessionParameters.getVolumeDownAction());
        mUserInputListeners.setShakeSettings(mSessionParameters.getShakeAction(),
                mSessionParameters.getShakeSensitivity());
        // The accelerometer listener is registered only between onResume and onPause.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        initHiddenFragment();

        // The receiver is given this activity and the connection manager so that, when a
        // FAIL_TO_CONNECT broadcast arrives, it can act for this screen.
        mFailConnectReceiver = new FailConnectReceiver();
        mFailConnectReceiver.setActivity(this);
        mFailConnectReceiver.setManager(mCurrentSshConnectionsManager);
        LocalBroadcastManager.getInstance(this).registerReceiver(mFailConnectReceiver,
                new IntentFilter(FailConnectReceiver.FAIL_TO_CONNECT));

        // Started as well as bound, so the sessions outlive this screen.
        Intent serviceIntent = new Intent(this, SshService.class);
        startService(serviceIntent);
        // If binding fails the flag stays false, and onDestroy then skips unbindService.
        mIsServiceBound = bindService(serviceIntent, mServiceTerminalConnection, Context.BIND_AUTO_CREATE);
    }

    private void initTerminalWidget() {
        mTerminalWidget = (TerminalWidget) findViewById(R.id.terminal_view);
        mTerminalWidget.setDensityScreen(mDisplayMetrics.density);
        mTerminalWidget.setTerminalSettings(mSessionParameters.getSettings());
        // Pinch zoom is on when the preference was never set.
        mTerminalWidget.setPinchIsEnabled(mSharedPreferences.getBoolean("is_pinch_to_zoon_enabled", true));
        mTerminalWidget.setSwipeDetectorTimerTick(mSessionParameters.getCursorSpeed());
        // The widget starts in the first mode of the configured order, and onCopyPasteModeFinished
        // returns to this same mode.
        mTerminalWidget.setMode(mSessionParameters.getModeOrder().get(0));
        mTerminalWidget.setOnTerminalStatusChangedListener(this);
    }

    private void initAdditionalKeyboard() {
        LinearLayout keysRow = (LinearLayout) findViewById(R.id.additional_keyboard_row);
        mMoreKeyboardManager = new MoreKeyboardManager(this, keysRow);
        // Key presses from the row go to this widget; the session is only known later and is
        // handed over in onServiceConnected.
        mMoreKeyboardManager.setTerminalWidget(mTerminalWidget);
        mMoreKeyboardManager.setOnAdditionalKeyboardListener(this);
        // When the extra row is turned off, both the row and the widget's bottom panel are hidden;
        // View.GONE also gives up the row's layout space.
        if (mSessionParameters.isUseAdditionalKeyboard()) {
            mMoreKeyboardManager.addKeysToViewGrpoup();
        } else {
            keysRow.setVisibility(View.GONE);
            mTerminalWidget.changeVisisbilityBottomPanel(false);
        }
    }

    private void initCopyPasteMode() {
        mCopyPasteModeManager = new CopyPasteModeManager((LinearLayout) findViewById(R.id.copy_paste_panel));
        // The panel works on the widget's own selection manager, so copy acts on whatever the user
        // selected in the terminal.
        mCopyPasteModeManager.setTerminalSelectionManager(mTerminalWidget.getTerminalSelectionManager());
        mCopyPasteModeManager.setOnCopyPasteModeListener(this);
    }

    private void initHiddenFragment() {
        SftpFragment sftpFragment = new SftpFragment();
        // Marks the SFTP fragment as embedded in the terminal screen.
        sftpFragment.setIsInTerminal(true);
        mHiddenFragmentManager = new HiddenFragmentManager(this, sftpFragment, mDisplayMetrics.density);
        mHiddenFragmentManager.initHiddenFragmentOpenBtn();
        mHiddenFragmentManager.enableImageButtonOpenHiddenFragment();
    }

    /**
     * Read again from the launching intent on each call instead of being cached, so every caller
     * sees the connection this screen was started with.
     */
    public SshConnection getCurrentConnection() {
        return getIntent().getParcelableExtra("parameter_connection");
    }

    public URI getCurrentUri() {
        return getCurrentConnection().getUri();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tells the widget it is on screen again; onPause undoes these steps in reverse order.
        mTerminalWidget.setAttachedView(true);
        // Shake detection reads the accelerometer only while the screen is in front, since onPause
        // unregisters the listener.
        mSensorManager.registerListener(mUserInputListeners,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        // Teardown happens before super.onPause and mirrors onResume: shake sensing stops, any
        // popup windows of the key row close, then the widget is detached.
        mSensorManager.unregisterListener(mUserInputListeners);
        mMoreKeyboardManager.dismissPopupWindows();
        mTerminalWidget.setAttachedView(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Release order is receiver, dialog, tone generator, then the service binding; the service
        // itself keeps running because it was also started.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFailConnectReceiver);
        // Dismissing here keeps a dialog window from outliving the activity it is attached to.
        mProgressDialogBuilder.dismissProgressDialog();
        if (mToneGenerator != null) {
            // ToneGenerator holds native audio resources until it is released.
            mToneGenerator.release();
            mToneGenerator = null;
        }
        if (mIsServiceBound) {
            unbindService(mServiceTerminalConnection);
            mIsServiceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback runs only for configuration changes the activity handles itself, so
        // instead of being recreated the key row lays itself out again for the new orientation.
        mMoreKeyboardManager.changeOrientation();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // UserInputListeners sees every key event first, for example the volume keys mapped to
        // terminal actions; only the events it leaves unhandled reach the default dispatch.
        return mUserInputListeners.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return mUserInputListeners.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the hidden page; on the terminal page it leaves the session running.
        if (!mHiddenFragmentManager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow belongs to the action bar that appears with the hidden page, so it
            // closes that page; the item counts as handled either way.
            mHiddenFragmentManager.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the start command snippet to the session, once.
     */
    final void sendStartCommand(TerminalSession session) {
        // Called from both onServiceConnected and onConnect; the null checks make a repeat call do
        // nothing, and a call made before a session exists keeps the unsent snippet for later.
        if (mStartCommand != null && session != null) {
            session.acceptString(mStartCommand.getScript());
            mStartCommand = null;
        }
    }

    /********************* SshServiceTerminalConnection.OnConnectedNotifier ****************************/

    @Override
    public void onServiceConnected(SshServiceTerminalConnection asyncTask, SshService.SshServiceBinder serviceBinder) {
        // Hands the key row the session, its URI and id now that they are known, so its keys and
        // popups act on this session.
        TerminalSession session = asyncTask.getSession();
        mMoreKeyboardManager.setTerminalSession(session);
        mMoreKeyboardManager.setTerminalWidget(mTerminalWidget);
        mMoreKeyboardManager.setUriAndId(asyncTask.getUri(), asyncTask.getCurrentIdOfSession());
        // A running session is connected already; a new one gets the command in onConnect.
        if (SshServiceTerminalConnection.ACTION_CONNECT.equals(getIntent().getAction())) {
            sendStartCommand(session);
        }
    }

    @Override
    public void onContinueSession(SshServiceTerminalConnection asyncTask) {
        Logger.d(TAG, "onContinueSession " + asyncTask.getCurrentIdOfSession());
    }

    @Override
    public void onFailedConnection(SshServiceTerminalConnection asyncTask, Exception ex) {
        // The dialog is dismissed before finishing so it does not outlive the activity; the
        // exception message is shown to the user as it is.
        mProgressDialogBuilder.dismissProgressDialog();
        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onFailedConnection(SshServiceTerminalConnection asyncTask) {
        mProgressDialogBuilder.dismissProgressDialog();
        if (asyncTask.getCurrentModeConnection() == AuthType.WithoutAuth) {
            // No password and no key: FailConnectReceiver asks for a password and connects again.
            Intent intent = new Intent(FailConnectReceiver.FAIL_TO_CONNECT);
            // Copies every launch extra, including the connection, so the receiver has the same
            // parameters this screen was started with.
            intent.putExtras(getIntent().getExtras());
            intent.putExtra(FailConnectReceiver.RESULT_CODE_KEY, 113);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            // The running session to attach to is gone.
            finish();
        }
    }

    @Override
    public void onDisconnected(SshServiceTerminalConnection asyncTask) {
        finish();
    }

    /********************* ISessionStateChangedFactory ****************************/

    @Override
    public SshSessionStateChanged create(SshConnection connection, Bundle extras) {
        // Called to get the state listener for a session. Its callbacks may arrive off the UI
        // thread, which is why every UI change below is posted with runOnUiThread.
        return new TerminalSessionStateChangedAbs(connection, extras, mServiceTerminalConnection,
                SAFactory.getInstance().getHostDBAdapter(), mCurrentSshConnectionsManager, mSharedPreferences, this) {

            @Override
            protected void dismissProgressDialog() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialogBuilder.dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onConnect() {
                // super.onConnect runs first, so the base class finishes its connect handling
                // before the start command is typed into the session.
                super.onConnect();
                sendStartCommand(getBinder().getSession());
            }

            @Override
            public void onDisconnect() {
                super.onDisconnect();
                // The session is closed, nothing is left to show.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onExecChannelConnected(boolean connected) {
                // Only a successful exec channel connection posts the runnable from
                // getRunnableForGetOS to the UI thread; a failed one is ignored.
                if (connected) {
                    runOnUiThread(getRunnableForGetOS());
                }
            }
        };
    }

    /********************* OnTerminalStatusChanged ****************************/

    @Override
    public void onBell() {
        // bell_settings gates both effects, then vibration and sound each have their own
        // preference; all three are on when the preference was never set.
        if (mSharedPreferences.getBoolean("bell_settings", true)) {
            if (mSharedPreferences.getBoolean("bell_vibration", true)) {
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
            }
            if (mSharedPreferences.getBoolean("bell_sound", true)) {
                if (mToneGenerator == null) {
                    // Created on first use and reused for later bells; STREAM_NOTIFICATION ties
                    // the beep to the notification volume.
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                }
                // The beep lasts 100 ms, the same length as the vibration.
                mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
            }
        }
    }

    @Override
    public void onSpecialKeyModeChanged(TerminalKeys key, boolean flag) {
        // Only a special key turning off is passed on, and it resets the matching button in the
        // extra row; turning on needs no change here.
        if (!flag) {
            mMoreKeyboardManager.resetStateBtn(key);
        }
    }

    @Override
    public void onUrlsDetected(final ArrayList<String> urls, MotionEvent e) {
        UrlPopup urlPopup = new UrlPopup(this, urls);
        urlPopup.setOnUrlClickListener(new UrlPopup.OnUrlClickListener() {
            @Override
            public void onClick(int selectedIndexUrl) {
                // The index comes from the popup built on this same list, so it picks one of the
                // detected links.
                String url = urls.get(selectedIndexUrl);
                // Links found as "www." have no scheme.
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        urlPopup.showWindow(mTerminalWidget, e);
    }

    @Override
    public void onOutOfMemoryError() {
        Logger.e(TAG, "onOutOfMemoryError");
    }

    @Override
    public void onInternalResizeFailed(int width, int height, int bufWidth, int bufHeight) {
        // The first two values are the requested size and the last two the terminal buffer's size.
        Logger.w(TAG, String.format("onInternalResizeFailed %d x %d, terminal %d x %d", width, height, bufWidth, bufHeight));
    }

    @Override
    public void onSoftwareKeyboardAction(boolean isVisible) {
        // Keeps the key row's record of keyboard visibility in step with what the widget reports.
        mMoreKeyboardManager.setKeyboardVisible(isVisible);
    }

    @Override
    public void onTapUp() {
        // A tap on the terminal opens the soft keyboard the same way the key row's keyboard button
        // does.
        onSoftKeyboardOpen();
    }

    @Override
    public void onCopyStarted() {
        // Widget mode, panel mode and panel visibility are switched together;
        // onCopyPasteModeFinished undoes the visibility and the widget mode.
        mTerminalWidget.setMode(TerminalWidget.TerminalMode.COPY_MODE);
        mCopyPasteModeManager.changeMode(CopyPasteModeManager.MODE.Copy);
        mCopyPasteModeManager.changeVisibility(View.VISIBLE);
    }

    @Override
    public void onPasteStarted() {
        mTerminalWidget.setMode(TerminalWidget.TerminalMode.PASTE_MODE);
        mCopyPasteModeManager.changeMode(CopyPasteModeManager.MODE.Paste);
        mCopyPasteModeManager.changeVisibility(View.VISIBLE);
    }

    @Override
    public void onCopyPasteModeFinished() {
        mCopyPasteModeManager.changeVisibility(View.GONE);
        // Returns to the first mode of the order, the same one set at startup, not to whatever
        // mode was active before copy or paste began.
        mTerminalWidget.setMode(mSessionParameters.getModeOrder().get(0));
    }

    /********************* IOnAdditionalKeyboardListener ****************************/

    @Override
    public void onSoftKeyboardOpen() {
        // Focus comes first because the input method attaches to the focused view; SHOW_FORCED
        // keeps the keyboard up until it is hidden explicitly.
        mTerminalWidget.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mTerminalWidget, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onSoftKeyboardClose() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard even though onSoftKeyboardOpen forced it open.
        imm.hideSoftInputFromWindow(mTerminalWidget.getWindowToken(), 0);
    }

    @Override
    public void onHelpClick() {
        new TerminalHelpDialogFragment(mDisplayMetrics.heightPixels, mDisplayMetrics.widthPixels)
                .show(getSupportFragmentManager(), TerminalHelpDialogFragment.class.getSimpleName());
    }

    /********************* IOnSwipeTabListener ****************************/

    @Override
    public void onSwipeTabLeft() {
        swipeTab(-1);
    }

    @Override
    public void onSwipeTabRight() {
        swipeTab(1);
    }

    /**
     * Moves to the next or the previous running session of the service, in the order of their ids.
     */
    private void swipeTab(int step) {
        // Needs both a bound service and a known session id; without either, the swipe is ignored.
        SshService.SshServiceBinder binder = mServiceTerminalConnection.getServiceBinder();
        Long currentId = mServiceTerminalConnection.getCurrentIdOfSession();
        if (binder != null && currentId != null) {
            SparseArray<SshServerAuditorConnections> connections = binder.getConnections();
            int count = connections.size();
            // SparseArray keeps its int keys sorted, so the index is the current session's
            // position in id order.
            int index = connections.indexOfKey((int) currentId.longValue());
            // With only one session, or when the current id is no longer listed, there is nowhere
            // to move.
            if (count > 1 && index >= 0) {
                // Adding count before the modulo keeps a step of -1 from going negative: with 3
                // sessions at index 0, (0 - 1 + 3) % 3 = 2 picks the last one, and from index 2 a
                // step of 1 gives (2 + 1 + 3) % 3 = 0, which wraps to the first.
                int nextId = connections.keyAt((index + step + count) % count);
                // This screen closes only when the manager manages to open the other session;
                // otherwise the user stays here.
                if (mCurrentSshConnectionsManager.tryToConnectToCurrent(nextId)) {
                    finish();
                }
            }
        }
    }

    /********************* OnCopyPasteModeListener ****************************/

    @Override
    public void onCopy(int resId, String urlFromSelection) {
        // copyToClipboard also ends copy mode, so nothing more is needed here.
        copyToClipboard(urlFromSelection);
    }

    @Override
    public void onGoogleFind(int resId, String urlFromSelection) {
        // The selection is both put on the clipboard and used as the search query.
        copyToClipboard(urlFromSelection);
        search(GOOGLE_SEARCH_URL, urlFromSelection);
    }

    @Override
    public void onServerFault(int resId, String urlFromSelection) {
        copyToClipboard(urlFromSelection);
        search(SERVERFAULT_SEARCH_URL, urlFromSelection);
    }

    @Override
    public void onPaste() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Paste mode ends before pasting, whether or not the clipboard holds anything.
        finishCopyPasteMode();
        if (clip != null && clip.getItemCount() > 0) {
            // Only the first clip item is pasted, coerced to text so that non-text clips such as
            // URIs still paste as a string.
            mTerminalWidget.paste(clip.getItemAt(0).coerceToText(this).toString());
        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the terminal screen's title string.
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.title_activity_ssh_terminal), text));
        finishCopyPasteMode();
    }

    private void finishCopyPasteMode() {
        // Clears the widget's copy flag and redraws it through postInvalidate, which may be called
        // from any thread, then hides the panel and restores the widget mode.
        mTerminalWidget.setCopyMode(false);
        mTerminalWidget.postInvalidate();
        onCopyPasteModeFinished();
    }

    private void search(String searchUrl, String text) {
        try {
            // URLEncoder turns spaces into '+' and leaves '-' as it is, so a selection "ls -la"
            // becomes the query "ls+-la".
            String url = String.format(searchUrl, URLEncoder.encode(text, "UTF-8"));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch is not expected to run; it only logs.
            Logger.w(TAG, e);
        }
    }
}
