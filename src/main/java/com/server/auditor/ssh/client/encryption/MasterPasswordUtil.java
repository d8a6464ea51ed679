/*
 * Drives the master-password prompt and the local handling of that password. The constructor loads
 * the default shared preferences, wires two key generators to listeners that save their keys into
 * preference-backed storage, and builds a non-cancelable dialog whose buttons route through one
 * click handler. When the user confirms, the handler saves a salted local hash on first use,
 * passes the SHA-256 and plain password to the registered listener, and shows a progress dialog.
 * That progress dialog is closed when the prompt is shown or hidden again, or when
 * finishGeneration sees that all sync keys are stored.
 */
package com.server.auditor.ssh.client.encryption;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.inject.Inject;
import com.server.auditor.ssh.client.ChangePasswordActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.ServerAuditorStorage;
import com.server.auditor.ssh.client.encryption.interfaces.IOnKeyStored;
import com.server.auditor.ssh.client.encryption.interfaces.IOnMasterPasswordUtilListener;
import com.server.auditor.ssh.client.encryption.listeners.GenerationKeyListener;
import com.server.auditor.ssh.client.interfaces.IOnHideRequestPasswordViewListener;
import com.server.auditor.ssh.client.utils.dialogs.SAProgressDialogBuilder;

public class MasterPasswordUtil {

    /**
     * Derives the encryption key reported to its listener, and also derives the local password
     * hash in storeLocalHashMasterPass.
     */
    private final EncryptionKeyGenerator mKeyGenerator = new EncryptionKeyGenerator();
    private final EncryptionKeyGenerator mHMacKeyGenerator = new EncryptionKeyGenerator();

    /**
     * Backed by the same preferences as mPrefs, and shared by both generation listeners.
     */
    private final EncryptionKeyStorage mEncryptionKeyStorage;
    final Context mContext;
    private final SharedPreferences mPrefs;
    AlertDialog mPasswordDialog;
    final SAProgressDialogBuilder mSaProgressDialogBuilder;
    /**
     * May be null, so every call through it is guarded.
     */
    IOnMasterPasswordUtilListener mOnMasterPasswordUtilListener;

    @Inject
    public MasterPasswordUtil(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Must be created before initCallBacks, because the listeners are constructed with this
        // storage and would otherwise receive null.
        mEncryptionKeyStorage = new EncryptionKeyStorage(mPrefs);
        initCallBacks();
        // Non-cancelable wait dialog with an empty title, fully dimming the screen behind it.
        mSaProgressDialogBuilder = new SAProgressDialogBuilder(mContext, "", mContext.getResources().getString(R.string.symmetrically_encry_wait_text), false);
        mSaProgressDialogBuilder.setDimAmount(1.0f);
        // Runs last, once the progress builder exists, because the button handlers and onHide
        // refer to it.
        initDialog(mContext);
    }

    private void initCallBacks(){
        // One callback shared by both listeners, so finishGeneration runs after each key is
        // stored, not once per pair.
        IOnKeyStored iOnKeyStored = new IOnKeyStored() {
            @Override
            public void onKeyStored() {
                finishGeneration();
            }
        };

        GenerationKeyListener listenerHMac = new GenerationKeyListener(EncryptionKeyStorage.KeyTypes.HMAC, mEncryptionKeyStorage, iOnKeyStored);
        GenerationKeyListener listenerEncryption = new GenerationKeyListener(EncryptionKeyStorage.KeyTypes.ENCRIPTION, mEncryptionKeyStorage, iOnKeyStored);

        mKeyGenerator.setOnKeyGenerationListener(listenerEncryption);
        mHMacKeyGenerator.setOnKeyGenerationListener(listenerHMac);
    }

    public void setOnMasterPasswordListener(IOnMasterPasswordUtilListener onMasterPasswordListener){
        mOnMasterPasswordUtilListener = onMasterPasswordListener;
    }
    /**
     * All three buttons share one listener that switches on the view id. Ids other than the three
     * handled cases are ignored.
     */
    public void requestPasswordByActivity(final Context context, Button loginNewPassword,
                                          Button cancel, Button logout, final EditText edtNewPassword,
                                          final IOnHideRequestPasswordViewListener hideRequestPasswordView){
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnPassNo:
                        if (mOnMasterPasswordUtilListener != null) {
                            mOnMasterPasswordUtilListener.onCancelDialog();
                        }
                        hideRequestPasswordView.onHide();
                        break;
                    case R.id.btnChangePass:
                        // The intent and startActivity use mContext, while the toast below uses
                        // the context parameter. initDialog passes the same context for both.
                        Intent intent = new Intent(mContext, ChangePasswordActivity.class);
                        intent.setAction("logout_action");
                        mContext.startActivity(intent);
                        if (mOnMasterPasswordUtilListener != null) {
                            mOnMasterPasswordUtilListener.onLogoutClick();
                        }
                        hideRequestPasswordView.onHide();
                        break;
                    case R.id.btnPassOk:
                        // An empty field shows a toast and leaves the dialog open. Any non-empty
                        // text, even whitespace, goes on to checkPassword.
                        if (!TextUtils.isEmpty(edtNewPassword.getText().toString())) {
                            String pass = edtNewPassword.getText().toString();
                            // Runs before the listener callback, so on first use the salted local
                            // hash is already committed when onStartLoginWithNewPassword fires.
                            checkPassword(pass);
                            if (mOnMasterPasswordUtilListener != null) {
                                mOnMasterPasswordUtilListener.onStartLoginWithNewPassword(EncryptionUtil.getSHA256(pass), pass);
                            }
                            // The check avoids showing a second progress dialog on repeated taps.
                            if (!mSaProgressDialogBuilder.isShowindProgressDialog()) {
                                mSaProgressDialogBuilder.showProgressDialog();
                            }
                        } else {
                            Toast.makeText(context, R.string.warning_password_not_empty, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };

        loginNewPassword.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        logout.setOnClickListener(clickListener);
    }
    public void showDialogWithRequest(){
        // Any progress still showing from an earlier attempt is closed before the password is
        // asked for again.
        if (mSaProgressDialogBuilder.isShowindProgressDialog()){
            mSaProgressDialogBuilder.dismissProgressDialog();
        }
        if (!mPasswordDialog.isShowing()) {
            mPasswordDialog.show();
            // Sets the full dim after show, with FLAG_DIM_BEHIND added so the dim amount takes
            // effect.
            WindowManager.LayoutParams params = mPasswordDialog.getWindow().getAttributes();
            params.dimAmount = 1.0f;
            mPasswordDialog.getWindow().setAttributes(params);
            mPasswordDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Let the dialog take focus so the soft keyboard can be shown for the password field
            mPasswordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
    public void hideDialogWithRequest(){
        if (mSaProgressDialogBuilder.isShowindProgressDialog()){
            mSaProgressDialogBuilder.dismissProgressDialog();
        }
        if (mPasswordDialog != null) {
            // hide keeps the dialog instance, so showDialogWithRequest can show it again without
            // rebuilding the view.
            mPasswordDialog.hide();
        }
    }
    private void initDialog(final Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.password_management_view, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Non-cancelable, so back or outside taps cannot close it; only the three buttons or
        // hideDialogWithRequest do.
        builder.setCancelable(false);
        mPasswordDialog = builder.create();
        mPasswordDialog.setTitle(R.string.master_password_title);
        mPasswordDialog.setMessage(mContext.getResources().getString(R.string.new_session_dialog_message));

        // Despite its name, this is the password field, and the OK handler reads it.
        EditText email = (EditText) view.findViewById(R.id.edtPassword);
        email.setHint(R.string.password);
        requestPasswordByActivity(context,
                (Button) view.findViewById(R.id.btnPassOk),
                (Button) view.findViewById(R.id.btnPassNo),
                (Button) view.findViewById(R.id.btnChangePass), email,
                new IOnHideRequestPasswordViewListener() {
                    @Override
                    public void onHide() {
                        // dismiss closes the window and cancel also fires any cancel listener.
                        // Neither is set here.
                        mPasswordDialog.dismiss();
                        mPasswordDialog.cancel();
                        if (mSaProgressDialogBuilder.isShowindProgressDialog()) {
                            mSaProgressDialogBuilder.dismissProgressDialog();
                        }
                    }
                });
    }

    // Kept salted and slow: the plain SHA-256 of the password is what logs in to the server.
    public void storeLocalHashMasterPass(String pass){
        // commit writes synchronously, so checkPassword's caller sees the hash stored at once. The
        // salt bytes are Base64-encoded before being passed as the salt string.
        mPrefs.edit().putString("master_password_hash", EncryptionUtil.secretKeyToString(mKeyGenerator.initEncryption(pass,
                Base64.encodeToString(ServerAuditorStorage.getInstance().getLocalSalt(), Base64.DEFAULT)))).commit();
    }

    final void checkPassword(String pass){
        String hashPass = getLocalHashMasterPass();
        // The empty-string default means no hash has been stored yet, so the hash is written only
        // on first use and an existing hash is left unchanged.
        if (hashPass.equals("")){
            storeLocalHashMasterPass(pass);
        }
    }
    private String getLocalHashMasterPass(){
        return mPrefs.getString("master_password_hash", "");
    }

    final void finishGeneration(){
        // Called after each individual key is stored, so it acts only once the storage reports
        // every sync key non-empty. The first of the two callbacks therefore does nothing while
        // the other key is still empty.
        if (mEncryptionKeyStorage.isAllSyncKeysNotEmpty()) {
            if (mOnMasterPasswordUtilListener != null) {
                mOnMasterPasswordUtilListener.onFinishGenerating();
            }
            if (mSaProgressDialogBuilder.isShowindProgressDialog()) {
                mSaProgressDialogBuilder.dismissProgressDialog();
            }
        }
    }
}
