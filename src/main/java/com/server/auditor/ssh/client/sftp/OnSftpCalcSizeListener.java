/*
 * Receives the total size of the files chosen for an SFTP action.
 */
package com.server.auditor.ssh.client.sftp;

public interface OnSftpCalcSizeListener {
    void onCalculateSizeChoosenFilesFinished(long resultSize);
}
