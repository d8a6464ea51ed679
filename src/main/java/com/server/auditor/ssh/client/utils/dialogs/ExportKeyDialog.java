/*
 * Shows a dialog that writes an SSH key's public and private parts to two files in a directory on
 * external storage that the user can edit. The constructor builds the dialog at once, filling in
 * the key label as the file name and a default folder under the external storage root as the
 * directory. The export button reaches export through ExportKeyPositiveClickListener. export
 * creates the directory, writes the public key to name.pub and the private key to name, and
 * reports success or failure with a toast.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExportKeyDialog {

    /**
     * Folder names joined below the external storage root to form the default directory.
     */
    private static final String PATH_SA = "Serverauditor";
    private static final String PATH_SSH = "SshKeys";

    private Context mContext;
    private SshKeyDBModel mSshKeyDBModel;
    private EditText mEditName;
    private EditText mEditDirectory;
    private AlertDialog mDialog;

    public ExportKeyDialog(Context mContext, SshKeyDBModel mSshKeyDBModel) {
        this.mContext = mContext;
        this.mSshKeyDBModel = mSshKeyDBModel;
        createDialog();
    }

    private void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_export_key, null);
        mDialog = builder.setTitle(R.string.ssh_export_key_title)
                .setView(view)
                .setPositiveButton(R.string.button_export_text, new ExportKeyPositiveClickListener(this))
                .setNegativeButton(R.string.button_export_cancel_text, new ExportKeyNegativeClickListener(this))
                .create();
        mEditName = (EditText) view.findViewById(R.id.key_name);
        mEditDirectory = (EditText) view.findViewById(R.id.key_directory);

        // Yields root + separator + PATH_SA + separator + PATH_SSH; e.g. with a root of /sdcard
        // the directory ends with /PATH_SA/PATH_SSH below it.
        String defaultPath = Environment.getExternalStorageDirectory() + java.io.File.separator +
                PATH_SA + java.io.File.separator + PATH_SSH;
        mEditName.setText(mSshKeyDBModel.getLabel());
        mEditDirectory.setText(defaultPath);
    }

    /**
     * The guard keeps repeated calls from showing the dialog again while it is already visible.
     */
    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Returns true only when both files were written; when storage is not mounted it returns false
     * and shows no toast.
     */
    final boolean export() {
        boolean isPerformed = false;
        if (isExternalStorageWritable()) {
            String exportKeyName = mEditName.getText().toString();
            String exportPath = mEditDirectory.getText().toString();

            if (exportKeyName != null && exportPath != null) {

                File file = new File(exportPath);
                // The result of mkdirs is ignored; if the directory cannot be made, createNewFile
                // below throws IOException and the error toast is shown.
                file.mkdirs();

                File exportKeyPub = new File(exportPath, exportKeyName + ".pub");
                File exportKey = new File(exportPath, exportKeyName);

                try {
                    // createNewFile leaves existing files in place; the FileOutputStreams below
                    // then overwrite their contents.
                    exportKeyPub.createNewFile();
                    exportKey.createNewFile();

                    // getBytes() encodes the key strings with the platform default charset.
                    FileOutputStream outKeyPub = new FileOutputStream(exportKeyPub);
                    outKeyPub.write(mSshKeyDBModel.getPublicKey().getBytes());
                    outKeyPub.close();

                    FileOutputStream outKey = new FileOutputStream(exportKey);
                    outKey.write(mSshKeyDBModel.getPrivateKey().getBytes());
                    outKey.close();

                    Context context = mContext;
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(context, R.string.ssh_key_exported_toast_text, duration);
                    toast.show();
                    isPerformed = true;
                } catch (IOException e) {
                    Context context = mContext;
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(context, R.string.ssh_key_exported_toast_error, duration);
                    toast.show();
                    e.printStackTrace();
                }
            }
        }
        return isPerformed;
    }

    /**
     * Writable only in the MEDIA_MOUNTED state; read-only mounts and missing media give false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
