/*
 * Collects a key title, passphrase, type and size from a form, validates them, and generates an
 * SSH key pair on a background task that stores the key and starts a full sync. The menu handler
 * checks that the passphrases match and the title is not blank, asks for confirmation through
 * RepeatDialog when a key with that title already exists, then startGenerateWithCheck refuses to
 * start while an earlier task is running. generateKey copies the inputs into the activity's fields
 * before executing KeyGenerator, which reads them on its background thread, so those fields must
 * be set before execute. The progress dialog is re-shown in onStart while the task runs and
 * dismissed in onStop.
 */
package com.server.auditor.ssh.client.keymanager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.valmenex.terminal.ssh.keygen.KeysGen;
import com.valmenex.terminal.ssh.keygen.KeysType;
import com.google.analytics.tracking.android.EasyTracker;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.SAFactory;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.exceptions.InvalidKeySizeException;
import com.server.auditor.ssh.client.navigation.ToolbarConfigurer;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.utils.dialogs.RepeatDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SshKeyGenActivity extends SshBaseFragmentActivity {
    private static final String FORMAT_DATE = "yyyy-MM-dd HH:mm:ss";
    /**
     * Position 0 of the key_types spinner is treated as RSA; every other position is treated as
     * DSA with a fixed size.
     */
    private static final int sIdOfRsa = 0;
    private KeyGenerator mCalculateKey;
    private Spinner mTypeSpinner;
    EditText mSizeKey;
    private EditText mPassPhrase;
    private EditText mPassPhraseRepeat;
    private EditText mTitleKey;
    ProgressDialog mProgressDialog;
    /**
     * These four fields are written by generateKey on the UI thread and read by
     * KeyGenerator.doInBackground, so they hold the form values as they were when generation
     * started.
     */
    int keysSize;
    KeysType keysType;
    String passphrase;
    String title;
    SshKeyApiAdapter mKeyApiAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_ssh_key_generation);
        initToolbar();

        mKeyApiAdapter = SAFactory.getInstance().getSshKeyApiAdapter();

        mSizeKey = (EditText) findViewById(R.id.size_key);
        mPassPhrase = (EditText) findViewById(R.id.pass_phrase);
        mPassPhraseRepeat = (EditText) findViewById(R.id.pass_phrase_repeat);
        mTypeSpinner = (Spinner) findViewById(R.id.spinner_type);
        mTitleKey = (EditText) findViewById(R.id.name_key);


        mProgressDialog = new ProgressDialog(this);

        ArrayAdapter<CharSequence> mTypeAdapter = ArrayAdapter.createFromResource(this,
                R.array.key_types, android.R.layout.simple_spinner_item);
        mTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(mTypeAdapter);
        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A non-RSA choice fills the size field with the DSA_size string and locks it;
                // switching back to RSA unlocks the field but leaves that text in place.
                if (position != sIdOfRsa) {
                    // We're working only with fixed key size for DSA keys
                    mSizeKey.setText(R.string.DSA_size);
                    mSizeKey.setEnabled(false);
                } else {
                    mSizeKey.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // An AsyncTask can execute only once, so generateKey replaces this instance once it has
        // finished.
        mCalculateKey = new KeyGenerator(this);

    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.selection_toolbar);
        setSupportActionBar(toolbar);
        new ToolbarConfigurer(this, toolbar, true);
        getSupportActionBar().setTitle(R.string.generate_key);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop dismissed the dialog, so it is shown again when the activity comes back while the
        // task is still running.
        if (isAlive()) {
            mProgressDialog.show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the task ends while the dialog is dismissed, onPostExecute skips its cancel and
        // finish step and only sends the refresh broadcast.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sak_key, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.generate_key:
                // Checks run in order: equal passphrases (two empty ones count as equal), then a
                // title that is not blank after trimming; the existence check below uses the
                // untrimmed title.
                if(TextUtils.equals(mPassPhrase.getText().toString(), mPassPhraseRepeat.getText().toString())){
                    if(!TextUtils.isEmpty(mTitleKey.getText().toString().trim())){
                        // With an existing title, generation starts only from the dialog's click
                        // callback; otherwise it starts at once.
                        if (SAFactory.getInstance().getSshKeyDBAdapter().isSshKeyExists(mTitleKey.getText().toString())) {
                            RepeatDialog.show(this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startGenerateWithCheck();
                                }
                            });
                        } else {
                            startGenerateWithCheck();
                        }
                    }else{
                        Toast.makeText(this, R.string.key_title_can_not_be_empty, Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(this, R.string.Passphrases_are_different, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    final void startGenerateWithCheck(){
        // AsyncTask.execute throws IllegalStateException on a task that is running or finished, so
        // a running task only produces a toast.
        if (mCalculateKey.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(this, //
                    getString(R.string.Please_wait_untill_previous_key_created), //
                    Toast.LENGTH_LONG).show();
        } else {
            generateKey();
        }
    }

    private void generateKey() {
        EasyTracker.getTracker().sendEvent(
                "SshKeyGenActivity", // Category
                "Start Generation", // Action
                "", // Label
                0l); // Value
        // Inputs are captured before the size is validated; an invalid size shows a toast and
        // returns without starting a task.
        passphrase = mPassPhrase.getText().toString();
        title = mTitleKey.getText().toString();
        try {
            keysSize = getKeySize();
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Key size is not int", Toast.LENGTH_SHORT).show();
            return;
        } catch (InvalidKeySizeException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (mTypeSpinner.getSelectedItemPosition() == sIdOfRsa) {
            keysType = KeysType.RSA;
        } else {
            keysType = KeysType.DSA;
        }
        // A finished task cannot be executed again, so it is replaced; the PENDING instance
        // created in onCreate is used as it is.
        if (mCalculateKey.getStatus() == AsyncTask.Status.FINISHED) {
            mCalculateKey = new KeyGenerator(this);
        }
        mCalculateKey.execute();
        // The dialog cannot be cancelled by the user; only KeyGenerator.onPostExecute closes it.
        showProgressDialog();
    }

    private void showProgressDialog() {
        mProgressDialog.setTitle(getResources().getString(R.string.progress));
        mProgressDialog.setMessage(getResources().getString(R.string.generate_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private boolean isAlive() {
        // True only while the task is RUNNING; a PENDING or FINISHED task leaves the dialog
        // hidden.
        return (mCalculateKey.getStatus() == AsyncTask.Status.RUNNING) && mProgressDialog != null;
    }

    /**
     * Non-empty text must parse to an int from 768 to 4096 inclusive: "512" throws "too small",
     * "2048" returns 2048, and "abc" throws NumberFormatException, which generateKey catches.
     * Empty text gives the 1024 default.
     */
    private int getKeySize() {
        String keySize = mSizeKey.getText().toString();

        int calcSize;
        if (!TextUtils.isEmpty(keySize)) {
            calcSize = Integer.parseInt(keySize);
            if (calcSize < 768) {
                throw new InvalidKeySizeException("Key size is too small");
            } else if (calcSize > 4096) {
                throw new InvalidKeySizeException("Key size is too large");
            } else {
                return calcSize;
            }
        } else {
            // The field was just found empty, so this branch resolves to the 1024 default.
            if (TextUtils.isEmpty(mSizeKey.getText().toString())) {
                keySize = "1024";
            } else {
                keySize = mSizeKey.getText().toString();
            }
            return Integer.parseInt(keySize);
        }
    }

    /**
     * Holds a strong reference to the activity and reads its input fields and its mKeyApiAdapter
     * from the background thread.
     */
    static class KeyGenerator extends AsyncTask<Void, Integer, Void> {
        // Generates the key in the background while the progress dialog is shown
        final SshKeyGenActivity activity;
        KeyGenerator(SshKeyGenActivity activity){
            this.activity = activity;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected Void doInBackground(Void... arg0) {
            boolean generated;
            StringBuffer pubKeyBuffer = new StringBuffer();
            StringBuffer secKeyBuffer = new StringBuffer();

            String title = activity.title;
            String passPhrase = activity.passphrase;
            int keySize = activity.keysSize;
            KeysType keysType = activity.keysType;
            try {
                // Any exception during generation is passed to the CaughtExceptionSingleton
                // callback and treated as a failure, so nothing is stored or synced.
                KeysGen keysGen = new KeysGen(keySize, keysType, passPhrase);
                generated = keysGen.generateKeys(pubKeyBuffer, secKeyBuffer);
            } catch (Exception e) {
                CaughtExceptionSingleton.getInstance().getCallback()
                        .onCaughtException(e);
                e.printStackTrace();
                generated = false;
            }
            // Only on success is a model built with the title, passphrase, both key texts and a
            // creation timestamp; it is posted through the API adapter before the full sync
            // starts.
            if (generated) {
                //Store generated key to DB here
                String privateKey = secKeyBuffer.toString();
                String publicKey = pubKeyBuffer.toString();
                // The timestamp uses FORMAT_DATE with the device's default locale and time zone.
                String currentDate = new SimpleDateFormat(FORMAT_DATE).format(new Date());

                SshKeyDBModel key = new SshKeyDBModel(title, passPhrase, privateKey, publicKey, currentDate);
                activity.mKeyApiAdapter.postItem(key);
                SAFactory.getInstance().getSyncServiceHelper().startFullSync();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The refresh broadcast goes out whether or not a key was generated; sendBroadcastSync
            // runs the local receivers before returning.
            if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
                activity.mProgressDialog.cancel();
                activity.finish();
            }
            Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
            LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
            return;
        }
    }

}
