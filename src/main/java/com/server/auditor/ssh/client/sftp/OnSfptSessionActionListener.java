/*
 * Callbacks through which an SFTP session reports the outcome of each navigation, listing and file
 * request back to the screen that asked.
 */
package com.server.auditor.ssh.client.sftp;

import android.view.View;

import com.valmenex.terminal.sftp.FileModel;

import java.util.List;

/**
 * Results of SftpManager requests, delivered on the UI thread. Error strings are "" on success.
 * Get, put and rm-dir report each failed item with (error, path, listener), where the listener
 * answers the error dialog, and the end of the run with ("", "", null).
 */
public interface OnSfptSessionActionListener {
    void onGetHomePathRequestFinished(String path);

    void onGetPathRequestFinished(String path);

    /**
     * Reports only whether the directory change worked, with no error text to show.
     */
    void onCdRequestFinished(boolean result);

    void onLsRequestFinished(List<FileModel> list, String error);

    void onMkDirRequestFinished(String error);

    void onRenameRequestFinished(String error);

    void onChangeModeRequestFinished(String error);

    /**
     * Unlike the other callbacks, this one reports a failure as a numeric code with no message or
     * path.
     */
    void onError(int errorCode);

    void onGetRequestFinished(String error, String path, View.OnClickListener listener);

    void onPutRequestFinished(String error, String path, View.OnClickListener listener);

    void onRmDirRequestFinished(String error, String path, View.OnClickListener listener);

    /**
     * Unlike rm-dir, this has no per-item path or dialog listener; a typeOperation string comes
     * with the error instead.
     */
    void onRmRequestFinished(String error, String typeOperation);
}
