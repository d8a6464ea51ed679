/*
 * Lists the stored hosts and, when one is tapped, connects to it on a background thread and runs
 * one shell command that appends the chosen key's public half to the remote authorized_keys file.
 * The key comes from the intent's parcel or, failing that, from the key table by local id, and
 * without either the screen closes at once. While the worker runs, a non-cancelable progress
 * dialog covers the list. The outcome is posted back to the UI thread, where success closes the
 * screen and failure leaves it open with the reason in a toast. As the client's user-info
 * callback, the activity supplies the stored password and passphrase and shows the client's
 * prompts as dialogs whose answers resume or stop the connection.
 */
package com.server.auditor.ssh.client.keymanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jcraft.jsch.ChannelExec;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.tool.KeyTool;
import com.server.auditor.ssh.client.models.Authentication;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.ToolbarConfigurer;
import com.valmenex.terminal.SessionStateChanged;
import com.valmenex.terminal.ssh.IConcurrentUserInfo;
import com.valmenex.terminal.ssh.JSshClient;
import com.valmenex.terminal.ssh.SshClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports the public half of a stored key (extra "ssh_key_extra", local id "idOfKeyOfDataBase")
 * to a host picked from the list: connects with the host's own authentication and appends the key
 * to ~/.ssh/authorized_keys with one exec command. Password, passphrase and host key questions of
 * that connection are asked here.
 */
public class SshKeyExpActivity extends SshBaseFragmentActivity implements IConcurrentUserInfo {
    /**
     * Limit in seconds given to the client and, as 30 × 1000 = 30000 ms, to the exec channel's
     * connect.
     */
    private static final int TIMEOUT_SECONDS = 30;
    /**
     * Each step runs only if the one before it succeeded, so a failure at any step ends the
     * command with a nonzero exit status and leaves the later steps undone; %s receives the
     * already quoted public key.
     */
    private static final String COMMAND_FORMAT = "mkdir -p ~/.ssh && chmod 700 ~/.ssh && "
            + "echo '%s' >> ~/.ssh/authorized_keys && chmod 600 ~/.ssh/authorized_keys";

    /**
     * Key being exported; set once in onCreate and never null once onCreate has run to its end.
     */
    private SshKeyDBModel mSshKey;
    /**
     * Kept in the same order as the list titles, so a clicked position indexes straight into this
     * list.
     */
    private List<Host> mHosts;
    /**
     * Shown for the whole export; because it is non-cancelable, Back does not hide it, and it is
     * dismissed only when the worker reports back or the activity is destroyed.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Volatile because these fields are written by the dialogs on the UI thread and by export on
     * the worker thread, and are read through the getters by the SSH client.
     */
    private volatile boolean mAccepted = false;
    /**
     * Starts empty rather than null, and export also turns a null stored password into an empty
     * string.
     */
    private volatile String mPassword = "";
    private volatile String mPassphrase = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssh_key_exp);

        // A parcelled key takes priority; the lookup by local id, which defaults to -1 when the
        // extra is missing, is only the fallback.
        mSshKey = getIntent().getParcelableExtra("ssh_key_extra");
        if (mSshKey == null) {
            mSshKey = SAFactory.getInstance().getSshKeyDBAdapter()
                    .getItemByLocalId(getIntent().getIntExtra("idOfKeyOfDataBase", -1));
        }
        if (mSshKey == null) {
            // Nothing can be exported without a key; the return skips the rest of the setup.
            finish();
            return;
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.key_exp_toolbar);
        setSupportActionBar(toolbar);
        new ToolbarConfigurer(this, toolbar, true);
        getSupportActionBar().setTitle(R.string.ssh_export_key_title);
        getSupportActionBar().setSubtitle(mSshKey.getLabel());

        mHosts = SAFactory.getInstance().getHostDBAdapter().getItemsForBaseAdapter();
        // With no hosts the list is still set up, only empty, and the toast explains why.
        if (mHosts.isEmpty()) {
            Toast.makeText(this, R.string.key_exp_no_hosts, Toast.LENGTH_LONG).show();
        }
        List<String> titles = new ArrayList<String>();
        for (Host host : mHosts) {
            titles.add(host.getHeaderText());
        }
        ListView hostsView = (ListView) findViewById(R.id.key_exp_hosts);
        hostsView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        hostsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                exportToHost(mHosts.get(position));
            }
        });
        // Created once here and reused for every export; only its message changes from host to
        // host.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing when the activity is destroyed, so its window
        // is not leaked.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs on the UI thread: it shows the progress dialog, then does the network work on a new
     * thread named SshKeyExport because export blocks until the command ends.
     */
    final void exportToHost(final Host host) {
        mProgressDialog.setMessage(getString(R.string.key_exp_progress, host.getHeaderText()));
        mProgressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String error = export(host);
                // Toasts, dialogs and finish must run on the UI thread, so the result is posted
                // back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked first because onDestroy may already have dismissed the dialog.
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (error == null) {
                            Toast.makeText(SshKeyExpActivity.this, R.string.ssh_key_exported_toast_text, Toast.LENGTH_LONG).show();
                            // Success closes the screen; on failure the screen stays open so the
                            // same or another host can be tried.
                            finish();
                        } else {
                            Toast.makeText(SshKeyExpActivity.this, getString(R.string.key_exp_failed, error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }, "SshKeyExport").start();
    }

    /**
     * Runs on a worker thread. Returns null on success, else the reason.
     */
    final String export(Host host) {
        // Prefers the stored public key text, and when that is empty KeyTool derives it from the
        // private key; a RuntimeException from parsing returns the parse-failure message before
        // any connection is made. After trimming, each quote is escaped for the shell: a key
        // ending in a'b is written into the command as 'a'\''b', which the shell reads back as
        // a'b.
        String publicKey = mSshKey.getPublicKey();
        try {
            if (TextUtils.isEmpty(publicKey)) {
                publicKey = new KeyTool(mSshKey).getFormatedPublicKey();
            }
        } catch (RuntimeException e) {
            return getString(R.string.alert_dialog_parse_private_key_fail_message);
        }
        // A single-quoted shell word; a quote inside it is closed, escaped and reopened.
        String command = String.format(COMMAND_FORMAT, publicKey.trim().replace("'", "'\\''"));

        URI uri = host.getUri();
        // The host's own identity decides how to log in: with its key when it has one, otherwise
        // with its password.
        Authentication auth = host.getAuthentication();
        SshKeyDBModel key = auth.getSshKey();
        // Stored before connecting so that getPassword hands the client the saved password; a
        // dialog answer may replace it later.
        mPassword = auth.getPassword() == null ? "" : auth.getPassword();
        JSshClient client;
        if (key != null) {
            // The key-based client gets the passphrase as an argument, and this field also makes
            // it available through getPassphrase.
            mPassphrase = key.getPassphrase() == null ? "" : key.getPassphrase();
            client = new JSshClient(this, uri.getHost(), uri.getPort(), uri.getUserInfo(),
                    key.getPublicKey(), mPassphrase, key.getPrivateKey(), 0, 1, TIMEOUT_SECONDS);
        } else {
            client = new JSshClient(this, uri.getHost(), uri.getPort(), uri.getUserInfo(),
                    mPassword, 0, 1, TIMEOUT_SECONDS);
        }
        // Host keys are checked against the app's shared known hosts file.
        client.setKnownHostsFile(SAFactory.getInstance().getKnownHostsFile());
        // Lets the client's session watcher stop once the connection is closed below.
        client.setOnSessionStateChanged(new SessionStateChanged() {
            @Override
            public void onConnect() {
            }

            @Override
            public void onDisconnect() {
            }

            @Override
            public void onConnectionFailed(Exception e) {
            }
        });
        try {
            // Blocks this worker thread until the session is up or fails with an exception.
            client.connect();
            ChannelExec channel = (ChannelExec) client.getSession().openChannel("exec");
            channel.setCommand(command);
            ByteArrayOutputStream errors = new ByteArrayOutputStream();
            // Stderr is collected in memory so that its text can be returned as the failure
            // reason.
            channel.setErrStream(errors);
            InputStream output = channel.getInputStream();
            // Limit in milliseconds: 30 × 1000 = 30000.
            channel.connect(TIMEOUT_SECONDS * 1000);
            byte[] buffer = new byte[1024];
            // Drains stdout until read returns -1 at the end of the stream.
            while (output.read(buffer) >= 0) {
                // the command prints nothing on success; read until the channel ends
            }
            // JSch sets the exit status only after the channel has closed, so this polls every 50
            // ms until it is closed.
            while (!channel.isClosed()) {
                Thread.sleep(50);
            }
            int exitStatus = channel.getExitStatus();
            channel.disconnect();
            // A nonzero status returns the trimmed stderr text, or, when stderr is empty, a
            // message such as exit status 1.
            if (exitStatus != 0) {
                String message = errors.toString().trim();
                return TextUtils.isEmpty(message) ? "exit status " + exitStatus : message;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from connecting through to an interrupted sleep, becomes the reason:
            // the exception's message, or its toString with the class name when the message is
            // null or empty.
            return TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage();
        } finally {
            // Runs on every path, so the session is closed whether the command succeeded, failed
            // or threw.
            client.disconnect();
        }
    }

    /**
     * These getters and setters are how the SSH client reads and stores the values and answers
     * kept in the volatile fields.
     */
    @Override
    public boolean isAccepted() {
        return mAccepted;
    }

    @Override
    public void setAccepted(boolean accepted) {
        mAccepted = accepted;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public String getPassphrase() {
        return mPassphrase;
    }

    @Override
    public void setPassphrase(String passphrase) {
        mPassphrase = passphrase;
    }

    @Override
    public void promptPassword(final String message, final SshClient client) {
        // Each prompt first clears the accepted flag; the dialog's answer is passed on through
        // continueConnecting or stopConnecting.
        mAccepted = false;
        askText(message, R.string.password, client, false);
    }

    @Override
    public void promptPassphrase(final String message, final SshClient client) {
        mAccepted = false;
        askText(message, R.string.ssh_password_ssh_hint, client, true);
    }

    @Override
    public void promptYesNo(final String message, final SshClient client) {
        mAccepted = false;
        // The dialog is posted to the UI thread so the prompt works no matter which thread the
        // client calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            client.continueConnecting();
                        } else {
                            client.stopConnecting();
                        }
                    }
                };
                // Not cancelable, so the dialog closes only through Yes or No, and the client
                // always receives one of the two calls.
                new AlertDialog.Builder(SshKeyExpActivity.this)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, listener)
                        .setNegativeButton(android.R.string.no, listener)
                        .show();
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        // Posted to the UI thread because a toast can only be shown there, while the export itself
        // runs on the worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SshKeyExpActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for a password or passphrase; OK stores it and resumes the connection, Cancel stops it.
     */
    private void askText(final String message, final int hintId, final SshClient client, final boolean isPassphrase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText input = new EditText(SshKeyExpActivity.this);
                // Masks the typed text as a password field does.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setHint(hintId);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (isPassphrase) {
                                // The answer is stored before continueConnecting so that it is
                                // already in place when the client resumes.
                                mPassphrase = input.getText().toString();
                            } else {
                                mPassword = input.getText().toString();
                            }
                            client.continueConnecting();
                        } else {
                            client.stopConnecting();
                        }
                    }
                };
                new AlertDialog.Builder(SshKeyExpActivity.this)
                        .setMessage(message)
                        .setView(input)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .show();
            }
        });
    }
}
