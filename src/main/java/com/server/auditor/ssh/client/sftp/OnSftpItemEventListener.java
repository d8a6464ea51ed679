/*
 * Handlers for the choices a user makes in one SFTP panel: some receive a path string, others the
 * FileModel of the entry acted on, and onSort receives the chosen ordering.
 */
package com.server.auditor.ssh.client.sftp;

import com.valmenex.terminal.sftp.FileModel;
import com.valmenex.terminal.sftp.SortType;

/**
 * Actions picked from the header and item menus of one SFTP panel.
 */
public interface OnSftpItemEventListener {
    void onScriptClick(String path);

    void onPutClick(String path);

    void onDelete(FileModel model);

    void onCopy(FileModel model);

    void onEdit(FileModel model);

    void onCopyPaste(FileModel model);

    void onSort(SortType type);

    void onMkDir(String dir);

    void onRename(FileModel model);
}
