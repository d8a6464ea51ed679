/*
 * Fills a form with title, passphrase, private key and public key according to the intent's
 * action; on Save it checks that the private key opens with the passphrase before anything is
 * written. An edit updates the existing row and keeps its ids and date, while any other action
 * creates a row stamped with the current time and returns it to the caller. In both cases a full
 * sync starts and a local broadcast tells key lists to reload before the screen closes. For
 * import, a storage search calls back onSearchFinished, and onClick reads the chosen path into the
 * private key field.
 */
package com.server.auditor.ssh.client.keymanager;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.tool.KeyTool;
import com.server.auditor.ssh.client.navigation.ToolbarConfigurer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Screen to change a stored key (action "edit", with the key in "ssh_key_extra" and its local id
 * in "idOfKeyOfDataBase"), or, started with any other action, to enter a new one, which is then
 * given back to the caller as "extra_key". The private key must be readable with the passphrase;
 * an empty public key is rebuilt from it. Action "import" offers the key files found on storage,
 * action "paste" starts with the clipboard's text as the private key.
 */
public class SshKeyManagerChangeActivity extends SshBaseFragmentActivity implements IOnSdSearchFinished,
        DialogInterface.OnClickListener {
    public static final String ACTION_EDIT = "edit";
    public static final String ACTION_IMPORT = "import";
    public static final String ACTION_PASTE = "paste";
    public static final String EXTRA_RESULT_KEY = "extra_key";
    private static final String FORMAT_DATE = "yyyy-MM-dd HH:mm:ss";

    private EditText mTitleKey;
    private EditText mPassPhrase;
    private EditText mPrivateKey;
    private EditText mPublicKey;
    /**
     * True only for the edit action; it decides between update and create in save and selects the
     * toolbar title.
     */
    private boolean mIsEdit;
    private SshKeyDBModel mSshKey;
    /**
     * Local id from the int extra, defaulting to -1; set only when editing and written back into
     * the updated row.
     */
    private long mIdOfKey;
    /**
     * Paths shown in the import dialog, kept so onClick can map the tapped index back to a file.
     */
    private List<String> mFoundKeyPaths;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssh_key_manager_change);

        mTitleKey = (EditText) findViewById(R.id.key_change_title);
        mPassPhrase = (EditText) findViewById(R.id.key_change_passphrase);
        mPrivateKey = (EditText) findViewById(R.id.key_change_private_key);
        mPublicKey = (EditText) findViewById(R.id.key_change_public_key);

        Intent intent = getIntent();
        // Actions are compared with equals, so any other action, including none, gives a blank
        // new-key form; import and paste only prefill it.
        mIsEdit = ACTION_EDIT.equals(intent.getAction());
        if (mIsEdit) {
            mIdOfKey = intent.getIntExtra("idOfKeyOfDataBase", -1);
            mSshKey = intent.getParcelableExtra("ssh_key_extra");
            // The parcelled key wins and the database is asked only when it is absent; without
            // either the screen closes before the toolbar is set up.
            if (mSshKey == null) {
                mSshKey = SAFactory.getInstance().getSshKeyDBAdapter().getItemByLocalId(mIdOfKey);
            }
            if (mSshKey == null) {
                finish();
                return;
            }
            mTitleKey.setText(mSshKey.getLabel());
            mPassPhrase.setText(mSshKey.getPassphrase());
            mPrivateKey.setText(mSshKey.getPrivateKey());
            mPublicKey.setText(mSshKey.getPublicKey());
        } else if (ACTION_IMPORT.equals(intent.getAction())) {
            SshKeySDSearch search = new SshKeySDSearch();
            search.setOnSearchFinishedListener(this);
            // The results come back through onSearchFinished.
            search.startSearch();
        } else if (ACTION_PASTE.equals(intent.getAction())) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Guards against an empty clipboard; coerceToText turns a clip that is not text, such
            // as a URI, into text.
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                mPrivateKey.setText(clipboard.getPrimaryClip().getItemAt(0).coerceToText(this));
            }
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.key_change_toolbar);
        setSupportActionBar(toolbar);
        new ToolbarConfigurer(this, toolbar, true);
        getSupportActionBar().setTitle(mIsEdit ? R.string.key_change_edit_title : R.string.key_change_new_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ssh_key_manager_change, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.key_change_save:
                save();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void save() {
        // The title is trimmed and required; the passphrase and private key are kept exactly as
        // typed, while the public key is trimmed.
        String title = mTitleKey.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, R.string.key_title_can_not_be_empty, Toast.LENGTH_LONG).show();
            return;
        }
        String passphrase = mPassPhrase.getText().toString();
        String privateKey = mPrivateKey.getText().toString();
        String publicKey = mPublicKey.getText().toString().trim();

        // An empty public key is passed as null; if KeyTool rejects the pair, the save stops and
        // nothing is written.
        KeyTool keyTool = new KeyTool(privateKey, passphrase, TextUtils.isEmpty(publicKey) ? null : publicKey);
        if (!keyTool.isKeyPairValid()) {
            Toast.makeText(this, R.string.alert_dialog_parse_private_key_fail_message, Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(publicKey)) {
            // The public key is rebuilt from the private key only after the check has passed.
            publicKey = keyTool.getFormatedPublicKey();
        }

        if (mIsEdit) {
            // The stored row keeps its local and server ids, so the change is synced as an update.
            SshKeyDBModel key = new SshKeyDBModel(title, passphrase, privateKey, publicKey, mSshKey.getDateTime());
            key.setIdInDatabase(mIdOfKey);
            key.setIdOnServer(mSshKey.getIdOnServer());
            SAFactory.getInstance().getSshKeyApiAdapter().putItem(key);
        } else {
            // New keys are stamped with the device's local time in FORMAT_DATE.
            String currentDate = new SimpleDateFormat(FORMAT_DATE).format(new Date());
            SshKeyDBModel key = new SshKeyDBModel(title, passphrase, privateKey, publicKey, currentDate);
            SAFactory.getInstance().getSshKeyApiAdapter().postItem(key);
            // Only a new key is returned to the caller; an edit sets no result.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_KEY, key));
        }
        // Runs after the local write on both paths; the broadcast that follows lets any open key
        // lists reload.
        SAFactory.getInstance().getSyncServiceHelper().startFullSync();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS"));
        finish();
    }

    /**
     * The key files found on storage are offered in a list; none found is told in a toast.
     */
    @Override
    public void onSearchFinished(List<String> paths) {
        // The search can finish after the screen has begun closing, in which case its result is
        // dropped.
        if (isFinishing()) {
            return;
        }
        if (paths.isEmpty()) {
            Toast.makeText(this, R.string.no_search_results, Toast.LENGTH_LONG).show();
            return;
        }
        mFoundKeyPaths = paths;
        new AlertDialog.Builder(this)
                .setTitle(R.string.import_dialog_title)
                .setItems(paths.toArray(new String[paths.size()]), this)
                .show();
    }

    /**
     * The picked file becomes the private key, its name the title; the passphrase is typed before
     * saving.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item, in the same order as mFoundKeyPaths.
        File file = new File(mFoundKeyPaths.get(which));
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies the whole file in 4096-byte chunks until read reports the end of the stream.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            // The bytes are decoded with the platform default charset; a file named id_rsa, for
            // example, gives the title id_rsa.
            mPrivateKey.setText(out.toString());
            mTitleKey.setText(file.getName());
        } catch (IOException e) {
            // A read failure shows its message and leaves the form unchanged, because the fields
            // are set only after the whole file has been read.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
