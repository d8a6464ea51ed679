/*
 * Receives connection-failure broadcasts and turns the extras they carry into feedback for the
 * user: a snackbar with a reconnect action, a password prompt, an offer to drop the key and use
 * password auth, or a Kerberos dialog. setActivity must be called before any broadcast is handled,
 * because the messages, dialogs and inflater all come from the activity it stores. Each retry goes
 * through the CurrentSshConnectionsManager given to setManager, which receives the original intent
 * with an updated connection; when no manager is set, the retry actions do nothing. A static set
 * of history ids, shared by all receivers, keeps a failure that carries a history id from being
 * reported more than once.
 */
package com.server.auditor.ssh.client.ssh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SshConnection;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.utils.dialogs.AlertDialogBuilderUtils;
import com.server.auditor.ssh.client.utils.dialogs.NoKerberosDialog;
import com.server.auditor.ssh.client.utils.log.Logger;
import com.server.auditor.ssh.client.utils.managers.HostManager;

import java.util.HashSet;
import java.util.Set;

public class FailConnectReceiver extends BroadcastReceiver {

    public static final String FAIL_TO_CONNECT = "com.server.auditor.FAIL_TO_CONNECT";

    public static final String RESULT_CODE_KEY = "result_code_key";
    private static final String TAG = "FailConnectReceiver";
    /**
     * Static, so recorded ids persist across receiver instances for the life of the process;
     * nothing here removes entries.
     */
    public static final Set<Long> HANDLED_CONNECTIONS_IDS = new HashSet<>();

    SshKeyApiAdapter mSshKeyApiAdapter;

    HostManager mHostManager;

    Activity mActivity;
    CurrentSshConnectionsManager mCurrentConnectionsManager;
    private LayoutInflater mInflater;

    /**
     * Must run before handle. It caches the activity, its layout inflater, and the key adapter and
     * host manager from SAFactory, and the dialog and snackbar paths use all of these without null
     * checks.
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SAFactory factory = SAFactory.getInstance();
        mSshKeyApiAdapter = factory.getSshKeyApiAdapter();
        mHostManager = factory.getHostManager(SAFactory.getInstance().getSyncServiceHelper());
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Defers handling by 500 ms on a Handler bound to the thread running onReceive, which is
        // the main thread for an ordinary registration, so the dialogs and snackbar are created on
        // that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handle(intent);
            }
        }, 500);
    }

    /**
     * Chooses feedback in two passes: first by the exception-message extra (default 205, which
     * matches no case), then, if that produced no text, by the result code (default -1, also
     * unmatched). Codes 206 and 912 return early. Codes 111, 112 and 113 open dialogs instead of
     * building text, so no snackbar follows them. Example: exceptionMessage 204 with user u, host
     * h and port 22 yields the connection-failed string followed by " to u@h:22".
     */
    final void handle(final Intent intent) {
        int result = intent.getIntExtra(RESULT_CODE_KEY, -1);
        int connectionFailMessage = intent.getIntExtra("exceptionMessage", 205);
        SshConnection connection = intent.getParcelableExtra("parameter_connection");

        // Each connection history entry is reported only once
        long connectionId = intent.getLongExtra("parameter_history", -1);
        // A missing history id (-1) skips this check, so such failures are reported every time
        // they arrive.
        if (connectionId != -1) {
            if (HANDLED_CONNECTIONS_IDS.contains(connectionId)) {
                return;
            } else {
                HANDLED_CONNECTIONS_IDS.add(connectionId);
            }
        }

        String snackBarMessage = null;

        // getUriString dereferences the connection, so a non-null connection extra is needed
        // before any code is inspected.
        String connectionUriString = getUriString(connection);

        switch (connectionFailMessage) {
            case 202:
            case 203:
                snackBarMessage = String.format("%s of %s", mActivity.getString(R.string.message_authentication_faild), connectionUriString);
                break;
            case 204:
                snackBarMessage = String.format("%s to %s", mActivity.getString(R.string.message_connection_to_faild), connectionUriString);
                break;
            case 207:
                // Port-forwarding and mosh port errors name the host and port separately, for
                // example "<text>: h <text> 22", instead of using the user@host:port string.
                snackBarMessage = String.format("%s: %s %s %d", mActivity.getString(R.string.message_port_forwarding_disabled),
                        connection.getHost(), mActivity.getString(R.string.message_port_forwarding_disabled_on_port), connection.getPort());
                break;
            case 208:
                snackBarMessage = String.format("%s: %s %s %d", mActivity.getString(R.string.message_mosh_open_port_error),
                        connection.getHost(), mActivity.getString(R.string.message_port_forwarding_disabled_on_port),
                        connection.getPort());
                break;

            case 206:
                // Nothing is shown for this case
                return;

            case 912:
                new NoKerberosDialog(mActivity).show();
                return;
        }

        // The result code is consulted only when the exception code produced no text, so an
        // exception message takes precedence over the result code.
        if (TextUtils.isEmpty(snackBarMessage)) {
            switch (result) {
                case 108:
                    snackBarMessage = String.format("%s to %s", mActivity.getString(R.string.unable_to_connect), connectionUriString);
                    break;
                case 109:
                    snackBarMessage = String.format("%s to %s", mActivity.getString(R.string.message_connection_to_faild), connectionUriString);
                    break;
                case 110:
                    snackBarMessage = String.format("%s for %s", mActivity.getString(R.string.message_authorization_failed), connectionUriString);
                    break;
                case 111:
                case 112:
                    if (connection != null) {
                        // Codes 111 and 112 both offer to drop the key and fall back to password
                        // auth; the dialog uses the code to decide what happens next.
                        requestAlertDialogForConnectByPassword(result, connection, intent);
                    }
                    break;
                case 113:
                    if (connection != null) {
                        askPasswordAndConnectViaSsh(
                                113,
                                connection, intent);
                    }
                    break;
            }
        }


        // The message is empty here after the dialog branches or an unmatched code, and in that
        // case nothing more is shown.
        if (!TextUtils.isEmpty(snackBarMessage)) {
            initAndShowSnackBar(intent, snackBarMessage);
        }
    }

    private void initAndShowSnackBar(final Intent intent, String snackBarMessage) {

        // The snackbar action replays the original, unchanged intent with the flag passed as true.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentConnectionsManager != null) {
                    mCurrentConnectionsManager.connect(intent, true);
                }
            }
        };
        // The activity must contain a view with this id; otherwise the failure is only logged and
        // the user sees nothing.
        View coordinatorView = mActivity.findViewById(R.id.coordinatorLayout);
        if (coordinatorView == null) {
            Logger.e(TAG, "handle - coordinatorView == null!");
        } else {
            Snackbar.make(coordinatorView, snackBarMessage, Snackbar.LENGTH_LONG)
                    .setAction(R.string.message_connect, listener)
                    .show();
        }
    }

    /**
     * Shows a password prompt and reconnects with the typed password. The positive-button listener
     * is attached after show, so an empty password keeps the dialog open with an error instead of
     * closing it.
     */
    protected void askPasswordAndConnectViaSsh(final int result, final SshConnection connection, final Intent intent) {

        View viewText = mInflater.inflate(R.layout.layout_authorization, null);

        final EditText passwordView = (EditText) viewText
                .findViewById(R.id.etPassword);
        final CheckBox savePasswordView = (CheckBox) viewText
                .findViewById(R.id.saveProjectAccess);

        // The save-password row is visible only when the connection has a stored host id above
        // zero; INVISIBLE keeps the row's space in the layout.
        if (connection.getHostId() > 0) {
            ((View) savePasswordView.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) savePasswordView.getParent()).setVisibility(View.INVISIBLE);
        }

        AlertDialogBuilderUtils util = createUtil();

        final AlertDialog ask = util.buildAskPasswordForConnect(result, viewText)
                .setPositiveButton(android.R.string.yes, null)
                .setNegativeButton(R.string.lable_cancel, null).setCancelable(false)
                .create();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordView.getText().toString();
                if (!TextUtils.isEmpty(password)) {
                    connection.setPassword(password);

                    // The password is stored only when the box is checked and the connection is a
                    // Host. In every other case it is set only on this connection object for the
                    // retry.
                    if (savePasswordView.isChecked() && connection instanceof Host) {
                        mHostManager.updatePassword(connection.getHostId(), password);

                    }

                    // Replaces the parcelable in the original intent so that the retry carries the
                    // new password.
                    intent.putExtra("parameter_connection", connection);

                    if (mCurrentConnectionsManager != null) {
                        mCurrentConnectionsManager.connect(intent, savePasswordView.isChecked());
                    }
                    ask.dismiss();
                } else {
                    passwordView.setError(mActivity.getString(R.string.password_is_empty));
                }
            }
        };
        ask.show();
        // getButton returns a button only after show, which is why the listener is attached here
        // and not through the builder.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);

    }

    /**
     * Asks whether to retry without the key. On yes the key is cleared: for 112 the connection is
     * retried at once, and for 111 the password prompt opens with code 151, which is passed
     * through to the dialog builder. The no button closes the dialog through the default handling.
     */
    private void requestAlertDialogForConnectByPassword(final int result,
                                                        final SshConnection connection, final Intent intent) {

        AlertDialogBuilderUtils util = createUtil();

        final AlertDialog validNotify = util.buildSuggestPasswordAuth()
                .setPositiveButton(android.R.string.yes, null)
                .setNegativeButton(android.R.string.no, null)
                .create();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connection.setSshKey(null);
                if (result == 112) {
                    intent.putExtra("parameter_connection", connection);
                    if (mCurrentConnectionsManager != null) {
                        mCurrentConnectionsManager.connect(intent, true);
                    }
                } else if (result == 111) {
                    askPasswordAndConnectViaSsh(151, connection, intent);
                }
                validNotify.dismiss();
            }
        };
        validNotify.show();
        validNotify.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(listener);
    }

    /**
     * Prompts for a private-key passphrase, sets it on the connection's key, optionally stores the
     * key through the API adapter, and then reconnects. Both buttons share one listener, and it
     * checks which button was pressed.
     */
    protected void requestAlertDialogForChangingPassphraseForPrivateKey(final SshConnection connection, final Intent intent) {
        final SshKeyDBModel sshKey = connection.getSshKey();
        View viewText = mInflater.inflate(R.layout.layout_private_key, null);
        final EditText passwordView = (EditText) viewText
                .findViewById(R.id.etPrivateKeyPassphrase);
        final CheckBox savePasswordView = (CheckBox) viewText
                .findViewById(R.id.saveProjectAccess);

        AlertDialogBuilderUtils util = createUtil();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    String inputPassphrase = passwordView.getText().toString();

                    if (TextUtils.isEmpty(inputPassphrase)) {
                        passwordView.setError(mActivity.getString(R.string.empty_passphrase));
                        return;
                    }
                    sshKey.setPassphrase(inputPassphrase);

                    // Saving persists the key with its new passphrase, and the same checkbox also
                    // supplies the flag passed to connect.
                    if (savePasswordView.isChecked())
                        mSshKeyApiAdapter.putItem(sshKey);

                    intent.putExtra("parameter_connection", connection);

                    if (mCurrentConnectionsManager != null) {
                        mCurrentConnectionsManager.connect(intent, savePasswordView.isChecked());
                    }
                }
                dialog.dismiss();
                dialog.cancel();
            }
        };
        util.buildAskPassphrase(viewText).setPositiveButton(R.string.lable_ok, listener)
                .setNegativeButton(R.string.lable_cancel, listener)
                .create().show();
    }


    /**
     * Formats the connection as user@host:port; for example, user u, host h and port 22 give
     * "u@h:22". A null connection throws here.
     */
    private String getUriString(SshConnection connectionInfo) {
        return String.format("%s@%s:%d",
                connectionInfo.getUser(),
                connectionInfo.getHost(),
                connectionInfo.getPort());
    }

    /**
     * The manager is read when a button is clicked, so a manager set later still receives retries
     * from dialogs that are already showing.
     */
    public void setManager(CurrentSshConnectionsManager manager) {
        mCurrentConnectionsManager = manager;
    }

    /**
     * Each dialog gets a fresh builder bound to the stored activity.
     */
    private AlertDialogBuilderUtils createUtil() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        return new AlertDialogBuilderUtils(builder);
    }
}
