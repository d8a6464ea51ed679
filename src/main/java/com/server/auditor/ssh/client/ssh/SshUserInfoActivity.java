/*
 * Transparent activity that carries out the requests sent by SshUserInfoAbs. The two message
 * actions only show toasts and finish, without binding. Each prompt action binds to SshService,
 * finds the session that asked, and shows a dialog. The dialog either stores the answer in the
 * client's user-info object and calls continueConnecting, or calls stopConnecting. Session lookup
 * uses a positive id for terminal and SFTP sessions and the URI otherwise. When the save box is
 * ticked, a password is also written to the history record and the linked identity, and a
 * passphrase to the linked key. The activity finishes once the dialog closes and unbinds in
 * onDestroy.
 */
package com.server.auditor.ssh.client.ssh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.valmenex.terminal.ISession;
import com.valmenex.terminal.sftp.SftpSession;
import com.valmenex.terminal.sftp.SftpSessionRemoteChannel;
import com.valmenex.terminal.ssh.SshClient;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.HistoryDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigDBModel;
import com.server.auditor.ssh.client.database.models.SshIdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.utils.SshUtils;
import com.server.auditor.ssh.client.utils.dialogs.AlertDialogBuilderUtils;

import java.net.URI;
import java.util.ArrayList;

public class SshUserInfoActivity extends Activity implements ServiceConnection {

    public static final String EXTRA_SESSION_ID = "extra_session_id";

    public static final String EXTRA_MESSAGE = "message";

    public static final String EXTRA_MESSAGES = "messages";

    /**
     * Actions are only ever compared with these same constants, so the strings just need to be
     * distinct from one another.
     */
    public static final String ACTION_PROMPT_PASSWORD = "com.valmenex.gloria.get_ssh_user_info_password";

    public static final String ACTION_PROMPT_PASSPHRASE = "com_valmenex.gloria.get_ssh_user_info_passphrase";

    public static final String ACTION_PROMT_YES_NO = "com.valmenex.gloria.get_ssh_user_info_yes_no";

    public static final String ACTION_SHOW_MESSAGE = "com.valmenex.gloria.show_message";

    public static final String ACTION_SHOW_MESSAGES = "com.valmenex.gloria.show_messages";

    /**
     * Set only in onServiceConnected, so onDestroy unbinds only when a connection was actually
     * made.
     */
    private boolean isServiceBound;
    private String mMessage;
    private String mAction;
    private ArrayList<String> mMessages;
    private URI mUri;
    /**
     * Used both as the session id for the lookup and as the local id of the history record whose
     * password may be saved.
     */
    int mId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mUri = SshUtils.extractUri(intent.getExtras());
        // A missing extra gives 0, which, like -1, sends the lookup to port-forwarding sessions by
        // URI.
        mId = intent.getIntExtra(EXTRA_SESSION_ID, 0);
        mMessage = intent.getStringExtra(EXTRA_MESSAGE);
        mAction = intent.getAction();
        mMessages = intent.getStringArrayListExtra(EXTRA_MESSAGES);


        if (ACTION_SHOW_MESSAGE.equals(mAction)) {
            showMessage(mMessage);
            // Toasts stay on screen after the activity finishes, so the activity can close at
            // once.
            finish();
        } else if (ACTION_SHOW_MESSAGES.equals(mAction)) {
            showMessage(mMessages);
            finish();
        } else {
            // With flags 0 (no BIND_AUTO_CREATE) the binding does not create SshService; it
            // connects only while the service exists.
            bindService(new Intent(this, SshService.class), this, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The transparent layout's dismiss bar lets the user close the activity without answering
        // a dialog.
        setContentView(R.layout.transparent_body);
        findViewById(R.id.bar_action_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (isServiceBound) {
            unbindService(this);
        }
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // This activity is its own ServiceConnection, so the binder it receives is cast to
        // SshService's binder type to reach the session lookups.
        isServiceBound = true;
        SshService.SshServiceBinder myBinder = (SshService.SshServiceBinder)binder;
        ISession session;
        // Positive ids name terminal or SFTP sessions, and the SFTP panel of a terminal uses the
        // terminal's id. An SFTP session whose channel is not open yet is the one asking;
        // otherwise getSession throwing IllegalArgumentException means the id is the SFTP one's.
        if (mId > 0) {
            SftpSession sftpSession = myBinder.getSftpSession(mId);
            // An SFTP session whose remote channel is not ready yet is taken as the one waiting on
            // this prompt.
            if (sftpSession != null && !((SftpSessionRemoteChannel) sftpSession.getClient()).isReady()) {
                session = sftpSession;
            } else {
                try {
                    session = myBinder.getSession(mId);
                } catch (IllegalArgumentException e) {
                    // getSession throwing IllegalArgumentException means the id has no terminal
                    // session, so the SFTP session found above is used, even if it is null.
                    session = sftpSession;
                }
            }
        } else {
            // Sessions with id 0 or below are port-forwarding sessions, keyed by URI rather than
            // by id.
            session = myBinder.getPFSession(mUri);
        }
        if (session == null) {
            // Without a session there is no client to resume or stop, so the activity closes
            // without showing a dialog.
            finish();
        } else {
            SshClient client = session.getClient();

            if (ACTION_PROMPT_PASSWORD.equals(mAction)) {
                promptPassword(mMessage, client);
            } else if (ACTION_PROMT_YES_NO.equals(mAction)) {
                promptYesNo(mMessage, client);
            } else if (ACTION_PROMPT_PASSPHRASE.equals(mAction)) {
                promptPassphrase(mMessage, client);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        isServiceBound = false;
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showMessage(ArrayList<String> messages) {
        for (String message : messages) {
            showMessage(message);
        }
    }

    private void promptPassword(String message, final SshClient client) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the AlertDialog attaches the view itself.
        View dialogView = inflater.inflate(R.layout.ask_password_for_connect_dialog, null);

        final EditText password = (EditText) dialogView.findViewById(R.id.password);

        final HistoryDBModel itemByLocalId =
                SAFactory.getInstance().getHistoryDBAdapter().getItemByLocalId(mId);

        final CheckBox savePassword = (CheckBox) dialogView.findViewById(R.id.save_password_checkbox);

        // The save option is offered only for host connections that have a history record.
        // INVISIBLE keeps the row's space so the layout does not shift.
        if ((itemByLocalId != null)
                && (itemByLocalId.isHostConnection())) {
            ((View) savePassword.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) savePassword.getParent()).setVisibility(View.INVISIBLE);
        }

        final AlertDialog passwordDialog = createUtil()
                .buildAskPasswordForConnect(message, dialogView)
                .setPositiveButton(android.R.string.yes, null)
                .setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reached both from the negative button, which calls cancel(), and from
                        // back or an outside touch, so every way out without a password stops the
                        // connection attempt.
                        client.stopConnecting();
                        finish();
                    }
                })
                .create();
        passwordDialog.show();

        // getButton returns the button only after show() has built the dialog, so this lookup must
        // stay after show().
        Button positiveButton = passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do not dismiss after click automatically
                String passwordValue = password.getText().toString();
                if (!TextUtils.isEmpty(passwordValue)) {
                    // The client's user info is expected to be an SshUserInfoAbs, whose
                    // setPassword is called below.
                    SshUserInfoAbs userInfo = (SshUserInfoAbs)client.getUserInfo();

                    if (savePassword.isChecked() && (itemByLocalId != null)) {
                        itemByLocalId.setPassword(password.getText().toString());

                        // The history record is written through the DB adapter, while the identity
                        // below goes through the API adapter.
                        SAFactory.getInstance().getHistoryDBAdapter().editByLocalId(mId, itemByLocalId);

                        HistoryDBModel historyDBModel = itemByLocalId;
                        // Follows history to host, then to SSH config, then to identity. Each link
                        // is checked for null, so a missing step quietly skips saving to the
                        // identity.
                        HostDBModel hostDBModel =
                                SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(historyDBModel.getHostId());
                        if ((hostDBModel != null) && (hostDBModel.getSshConfigId() != null))  {
                            SshConfigDBModel configDBModel =
                                    SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(hostDBModel.getSshConfigId());
                            if ((configDBModel != null) && (configDBModel.getSshIdentityId() != null)) {
                                SshIdentityDBModel identityDBModel =
                                        SAFactory.getInstance().getSshIdentityDBAdapter().getItemByLocalId(configDBModel.getSshIdentityId());
                                if (identityDBModel != null) {
                                    identityDBModel.setPassword(passwordValue);
                                    SAFactory.getInstance().getSshIdentityApiAdapter().putItem(identityDBModel);
                                }
                            }
                        }
                    }

                    // The password is stored before continueConnecting, so that the resumed client
                    // reads the new value through getPassword.
                    userInfo.setPassword(passwordValue);
                    client.continueConnecting();
                    passwordDialog.dismiss();
                    finish();
                } else {
                    password.setError(getString(R.string.warning_username_field_is_empty));
                }
            }
        });
    }

    private void promptPassphrase(String message, final SshClient client) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.ask_passphrase_dialog, null);

        final HistoryDBModel itemByLocalId =
                SAFactory.getInstance().getHistoryDBAdapter().getItemByLocalId(mId);

        final EditText passphrase = (EditText) dialogView.findViewById(R.id.passphrase);
        final CheckBox savePassphrase = (CheckBox) dialogView.findViewById(R.id.save_password_checkbox);


        if ((itemByLocalId != null)
                && (itemByLocalId.isHostConnection())) {
            ((View) savePassphrase.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) savePassphrase.getParent()).setVisibility(View.INVISIBLE);
        }

        final AlertDialog passphraseDialog = createUtil()
                .buildAskPassphrase(dialogView)
                .setPositiveButton(android.R.string.yes, null)
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        client.stopConnecting();
                        finish();
                    }
                })
                .create();
        passphraseDialog.show();

        Button positiveButton = passphraseDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do not dismiss after click automatically
                String passwordValue = passphrase.getText().toString();
                if (!TextUtils.isEmpty(passwordValue)) {
                    SshUserInfoAbs userInfo = (SshUserInfoAbs)client.getUserInfo();
                    // Unlike the password path, the history record is not changed here; the
                    // passphrase is saved only on the linked SSH key.
                    if (savePassphrase.isChecked() && (itemByLocalId != null)) {
                        HistoryDBModel historyDBModel = itemByLocalId;
                        HostDBModel hostDBModel =
                                SAFactory.getInstance().getHostDBAdapter().getItemByLocalId(historyDBModel.getHostId());
                        if ((hostDBModel != null) && (hostDBModel.getSshConfigId() != null))  {
                            SshConfigDBModel configDBModel =
                                    SAFactory.getInstance().getSshConfigDBAdapter().getItemByLocalId(hostDBModel.getSshConfigId());
                            if ((configDBModel != null) && (configDBModel.getSshIdentityId() != null)) {
                                SshIdentityDBModel identityDBModel =
                                        SAFactory.getInstance().getSshIdentityDBAdapter().getItemByLocalId(configDBModel.getSshIdentityId());
                                // The chain goes one step further than for passwords, from
                                // identity to its SSH key, again stopping at any null link.
                                if ((identityDBModel != null) && (identityDBModel.getSshKeyId() != null)) {
                                    SshKeyDBModel sshKeyDBModel =
                                            SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(identityDBModel.getSshKeyId());
                                    if (sshKeyDBModel != null) {
                                        sshKeyDBModel.setPassphrase(passwordValue);
                                        SAFactory.getInstance().getSshKeyApiAdapter().putItem(sshKeyDBModel);
                                    }
                                }
                            }
                        }
                    }

                    // Set before continueConnecting so the resumed client sees it through
                    // getPassphrase.
                    userInfo.setPassphrase(passwordValue);
                    client.continueConnecting();
                    passphraseDialog.dismiss();
                    finish();
                } else {
                    passphrase.setError(getString(R.string.warning_password_field_is_empty));
                }
            }
        });
    }

    public void promptYesNo(String message, final SshClient client) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button accepts the host. Any other button, such as the
                // negative one, stops the connection attempt.
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        client.continueConnecting();
                        break;
                    default:
                        client.stopConnecting();
                }

                dialog.dismiss();
                finish();
            }
        };

        AlertDialog dialog = builder
                .setTitle(R.string.title_need_confirm_for_connection_dialog)
                .setIcon(R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setPositiveButton(R.string.positive_for_connection_dialog, listener)
                .setNegativeButton(R.string.neutral_for_connection_dialog, listener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back or an outside touch counts as refusal, as with the negative button.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        client.stopConnecting();
                        finish();
                    }
                })
                .create();
        // A dim amount of 0 leaves what is behind the transparent activity undimmed while the
        // question shows.
        dialog.getWindow().setDimAmount(0f);
        dialog.show();
    }


    /**
     * Each dialog gets a fresh builder, since an AlertDialog.Builder keeps the settings of the
     * dialog it last built.
     */
    private AlertDialogBuilderUtils createUtil() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        return new AlertDialogBuilderUtils(builder);
    }
}
