/*
 * Adds a transfer-wide size and a stop switch to JSch's per-file progress callbacks, so one
 * monitor can cover a transfer of many files.
 */
package com.server.auditor.ssh.client.sftp;

import com.jcraft.jsch.SftpProgressMonitor;

/**
 * Progress of a whole transfer: the total size is given first, then each file reports through
 * the SftpProgressMonitor calls. Once stopped, isContinue() ends the transfer loop.
 */
public interface SftpTransferProgressMonitor extends SftpProgressMonitor {
    void totalSize(long size);

    void stop();

    boolean isContinue();
}
