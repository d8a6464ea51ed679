/*
 * Runs the SFTP side of a session over JSch, reusing JSshClient for the SSH connection and adding
 * one ChannelSftp, mSftpChannel, through which every file operation goes. prepare opens that
 * channel on the session built by the superclass, and connect connects the session before the
 * channel, so prepare must have run on a live session before connect. Most operations catch
 * SftpException and return its message, with an empty string meaning success; the path getters
 * return null and cd returns "" instead. Recursive helpers expand selected directories into flat
 * lists and total their sizes for transfers and deletes.
 */
package com.valmenex.terminal.sftp;

import android.text.TextUtils;

import com.valmenex.terminal.caughtexception.CaughtExceptionSingleton;
import com.valmenex.terminal.ssh.IConcurrentUserInfo;
import com.valmenex.terminal.ssh.JSshClient;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SftpSessionRemoteChannel extends JSshClient implements ISftpSessionChannel {
    private static final String SFTP_CHANNEL_NAME = "sftp";
    /**
     * Null until prepare opens it; apart from isReady and cd, the operations below dereference it
     * without a check.
     */
    public ChannelSftp mSftpChannel;

    /**
     * Password login; every setting is forwarded to JSshClient unchanged.
     */
    public SftpSessionRemoteChannel(IConcurrentUserInfo concurrentUserInfo, String host, int port, String userName, String password, int connectTimeOut, int keepLiveAliveInterval, int keepLiveMaxCount) {
        super(concurrentUserInfo, host, port, userName, password, connectTimeOut, keepLiveAliveInterval, keepLiveMaxCount);
    }

    /**
     * Adds public and private key file names to the password login.
     */
    public SftpSessionRemoteChannel(IConcurrentUserInfo concurrentUserInfo, String host, int port, String userName, String password, String publicKeyFileName, String privateKeyFileName, int connectTimeOut, int keepLiveAliveInterval, int keepLiveMaxCount) {
        super(concurrentUserInfo, host, port, userName, password, publicKeyFileName, privateKeyFileName, connectTimeOut, keepLiveAliveInterval, keepLiveMaxCount);
    }

    /**
     * Adds a key passphrase file name and whether the host key is checked.
     */
    public SftpSessionRemoteChannel(IConcurrentUserInfo concurrentUserInfo, String host, int port, String userName, String password, String publicKeyFileName, String privateKeyFileName, String keyPassphraseFileName, boolean checkHostKey, int connectTimeOut, int keepLiveAliveInterval, int keepLiveMaxCount) {
        super(concurrentUserInfo, host, port, userName, password, publicKeyFileName, privateKeyFileName, keyPassphraseFileName, checkHostKey, connectTimeOut, keepLiveAliveInterval, keepLiveMaxCount);
}

    /**
     * The same settings without an IConcurrentUserInfo, available to subclasses only.
     */
    protected SftpSessionRemoteChannel(String host, int port, String userName, String password, String publicKeyFileName, String privateKeyFileName, String keyPassphraseFileName, boolean checkHostKey, int connectTimeOut, int keepLiveAliveInterval, int keepLiveMaxCount) {
        super(host, port, userName, password, publicKeyFileName, privateKeyFileName, keyPassphraseFileName, checkHostKey, connectTimeOut, keepLiveAliveInterval, keepLiveMaxCount);
    }

    /**
     * Maps a flag to connect or disconnect, so a JSchException from opening the session or channel
     * reaches the caller.
     */
    public void setConnected(boolean isConnected) throws JSchException {
        if(isConnected) {
            connect();
        } else {
            disconnect();
        }
    }

    public boolean isOpened() {
        // Reports the inherited connection state; isReady checks the SFTP channel itself.
        return isConnected();
    }

    @Override
    protected void prepare() throws JSchException {
        super.prepare();
        // If the session is missing, mSftpChannel stays null and connect() below will throw a
        // NullPointerException. If openChannel fails, a JSchException is thrown here.
        if (mSession != null) {
            mSftpChannel = getSftpChannel(mSession);
            if (mSftpChannel == null) {
                throw new JSchException("Unable to open " + SFTP_CHANNEL_NAME + " channel");
            }
        }
    }

    @Override
    public void connect() throws JSchException {
        // A JSch channel can only connect over a connected session, hence this order.
        super.connect();
        mSftpChannel.connect();
    }

    private ChannelSftp getSftpChannel(Session session) {
        ChannelSftp sftpChannel = null;

        try {
            // openChannel returns a generic Channel, and the "sftp" type yields a ChannelSftp.
            // Failures go to the shared exception callback and surface as null, which prepare
            // turns into its own JSchException.
            sftpChannel = (ChannelSftp) session.openChannel(SFTP_CHANNEL_NAME);
        } catch (JSchException e) {
            CaughtExceptionSingleton.getInstance().getCallback().onCaughtException(e);
            e.printStackTrace();
        }

        return sftpChannel;
    }

    @Override
    public boolean isReady() {
        // True only once connect has succeeded on an opened channel, and until that channel
        // closes.
        return mSftpChannel != null && mSftpChannel.isConnected();
    }

    @Override
    public String getCurrentPath() {
        // Asks the server for its working directory; null when the request fails.
        String currentPath = null;
        try {
            currentPath =  mSftpChannel.pwd();
        } catch (SftpException e) {
            e.printStackTrace();
        }

        return currentPath;
    }

    @Override
    public String getHomePath() {
        // Home directory as reported by the server; null when the request fails.
        String homeDirectory = null;
        try {
            homeDirectory = mSftpChannel.getHome();
        } catch (SftpException e) {
            e.printStackTrace();
        }
        return homeDirectory;
    }

    @Override
    public String cd(String cd) {
        String currentDirectory = "";
        // Unlike the other operations, a missing or closed channel is checked here and yields "",
        // the same value as a failed cd.
        if ((mSftpChannel != null) && mSftpChannel.isConnected()) {
            try {
                mSftpChannel.cd(cd);
                // Returns the server's absolute working directory after the move, so relative or
                // ".." input comes back resolved.
                currentDirectory = mSftpChannel.pwd();
            } catch (SftpException e) {
                e.printStackTrace();
            }
        }
        return currentDirectory;
    }

    @Override
    public synchronized String ls(SortType sortType, List<FileModel> fileModels, String path) {
        String message = "";
        try {
            FileModel.valueOf(mSftpChannel.ls(path), fileModels);
            SftpSessionChannelHelper.prepareList(fileModels, path, sortType);
        } catch (SftpException e) {
            e.printStackTrace();
            message = e.getMessage();
        }

        return message;
    }

    @Override
    public String rm(String path, String fileName, boolean isDir) {
        String message = "";
        try {
            if (isDir) {
                // Directories and files need different SFTP requests; both join path and fileName
                // with "/".
                mSftpChannel.rmdir(String.format("%s/%s", path, fileName));
            } else {
                mSftpChannel.rm(String.format("%s/%s", path, fileName));
            }
        } catch (SftpException e) {
            e.printStackTrace();
            message = e.getMessage();
        }

        return message;
    }

    @Override
    public String mkDir(String fileName) {
        String message = "";
        try {
            // fileName is the full target path; a relative one is resolved by ChannelSftp against
            // the channel's current directory.
            mSftpChannel.mkdir(fileName);
        } catch (SftpException e) {
            e.printStackTrace();
            message = e.getMessage();
        }

        return message;
    }

    @Override
    public String rename(String path, String oldName, String newName) {
        String message = "";
        try {
            mSftpChannel.rename(String.format("%s/%s", path, oldName),
                                String.format("%s/%s", path, newName));
        } catch (SftpException e) {
            e.printStackTrace();
            message = e.getMessage();
        }

        return message;
    }

    @Override
    public String get(String path, String fileName, boolean isDir, String localDir,
                      SftpProgressMonitor monitor) {
        String message = "";
        // The local target is checked before any transfer, so a name that climbs out of localDir
        // is refused; e.g. localDir "/sdcard/dl" with fileName "../x" resolves to "/sdcard/x" and
        // fails the check.
        String localPath = String.format("%s/%s", localDir, fileName);
        if (!isInsideDirectory(localDir, new File(localPath))) {
            return "Unable transfer file with name " + fileName + ". Please check filename.";
        }
        try {
            if (!isDir) {
                mSftpChannel.get(String.format("%s/%s", path, fileName),
                        localPath, monitor);
            } else {
                // For a directory only the local folder is created, without missing parents, and
                // no remote data is read; a folder that already exists passes the check.
                File folder = new File(localPath);
                folder.mkdir();
                if (!folder.exists()) {
                    return "Unable create dir with name " + fileName;
                }
            }
        } catch (SftpException e) {
            e.printStackTrace();
            // Some SftpExceptions carry no text, so a generic message keeps the failure non-empty
            // for the caller.
            message = TextUtils.isEmpty(e.getMessage())?
                    "Unable transfer file with name " + fileName +
                            ". Please check filename." : e.getMessage();
        }

        return message;
    }

    private static boolean isInsideDirectory(String dir, File file) {
        try {
            // The base always ends in a separator, so a sibling such as "/sdcard/dl2" does not
            // match "/sdcard/dl". Canonical paths resolve ".." and symbolic links on both sides.
            // The directory itself is refused: fileName "" gives "/sdcard/dl/", which is
            // canonically "/sdcard/dl" and lacks the trailing separator.
            String base = new File(String.format("%s/", dir)).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    @Override
    public String put(String fileName, boolean isDir, String path, SftpProgressMonitor monitor) {
        String message = "";
        try{
            if (!isDir) {
                // fileName is the local source and path the remote target; for a directory only
                // the remote folder is made, and an existing one makes mkdir fail.
                mSftpChannel.put(fileName, path, monitor);
            } else {
                mSftpChannel.mkdir(path);
            }
        }catch (SftpException e) {
            e.printStackTrace();
            message = TextUtils.isEmpty(e.getMessage())?
                    "Unable transfer file with name " + fileName +
                            ". Please check filename." : e.getMessage();
        }
        return message;
    }

    @Override
    public String changeMode(String path, String fileName, int permissions) {
        String message = "";
        try {
            // permissions is passed as the mode bits, e.g. 0755 for rwxr-xr-x.
            mSftpChannel.chmod(permissions, String.format("%s/%s", path, fileName));
        } catch (SftpException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        return message;
    }

    @SuppressWarnings("unchecked")
    @Override
    public long getGetSizeFileModels(String remoteFileName, List<FileModel> fileModels) {
        // Files add their listed size; directories are measured on the server under
        // remoteFileName, including the per-directory unit that getGetDirectorySize adds.
        long fileModelsSize = 0;
        for (FileModel fileModel : fileModels) {
            if (!fileModel.isDir()) {
                fileModelsSize += fileModel.getFileSize();
            } else {
                fileModelsSize += getGetDirectorySize(String.format("%s/%s", remoteFileName,
                        fileModel.getFileName()));
            }
        }
        return fileModelsSize;
    }

    @SuppressWarnings("unchecked")
    public long getGetDirectorySize(String path) {
        List<ChannelSftp.LsEntry> directorySize = null;
        // Starts at 1, so each directory visited adds one unit: a folder holding files of 10 and
        // 20 bytes and one empty subfolder totals 1 + 10 + 20 + 1 = 32. A failed listing leaves
        // just 1.
        long size = 1;
        try {
            directorySize = mSftpChannel.ls(path);
        } catch (SftpException e) {
            e.printStackTrace();
        }
        if (directorySize != null) {
            for (ChannelSftp.LsEntry channelSftp :directorySize) {
                String pathForRecursive = String.format("%s/%s", path, channelSftp.getFilename());
                if (!channelSftp.getAttrs().isDir()) {
                    size += channelSftp.getAttrs().getSize();
                } else {
                    // Skipping "." and ".." keeps the recursion from revisiting the same or parent
                    // directory without end.
                    if (!".".equals(channelSftp.getFilename())
                            && !"..".equals(channelSftp.getFilename()))
                        size += getGetDirectorySize(pathForRecursive);
                }
            }
        }
        return size;
    }

    @Override
    public long getPutSizeFileModels(String localFileName, List<FileModel> fileModels) {
        // Upload sizes are measured on the local side, so the helper is shared with the local
        // channel.
        return SftpSessionChannelHelper.getPutSizeFileModels(localFileName, fileModels);
    }

    @Override
    public List<FileModel> prepareListForDeleteAndGet(String remoteFileName, List<FileModel> fileModels) {
        // Same depth-first flattening as the local channel, but child listings come from the
        // server under remoteFileName; e.g. a selected directory "a" holding "b" gives ["a",
        // "a/b"], with names relative to remoteFileName.
        List<FileModel> resultFileModelList = new ArrayList<FileModel>();
        for (FileModel fileModel : fileModels) {
            if (!fileModel.isDir()) {
                resultFileModelList.add(fileModel);
            } else {
                resultFileModelList.add(fileModel);
                List<FileModel> fileModelList = new ArrayList<FileModel>();
                List<FileModel> fileModelListForRecursive =  new ArrayList<FileModel>();
                try {
                    FileModel.valueOf(mSftpChannel.ls(
                            String.format("%s/%s", remoteFileName, fileModel.getFileName())),
                                    fileModelList);
                } catch (SftpException e) {
                    e.printStackTrace();
                }
                // fileModelList is never null here; after a failed listing it is empty and the
                // recursion adds nothing.
                if (fileModelList != null) {
                    for (FileModel fileModelForAdd : fileModelList) {
                        // A server listing may include "." and ".."; keeping them would make the
                        // recursion loop.
                        if (!".".equals(fileModelForAdd.getFileName()) && !"..".equals(fileModelForAdd.getFileName())) {
                            fileModelForAdd.setFileName(String.format("%s/%s",
                                    fileModel.getFileName(), fileModelForAdd.getFileName()));
                            fileModelListForRecursive.add(fileModelForAdd);
                        }
                    }
                    resultFileModelList.addAll(prepareListForDeleteAndGet(remoteFileName,
                                    fileModelListForRecursive));
                }
            }
        }
        return resultFileModelList;
    }

@Override
public List<FileModel> preparePutList(String localFileName, List<FileModel> fileModels) {
    // Upload lists are built from local files, so the helper is shared with the local channel.
    return SftpSessionChannelHelper.preparePutList(localFileName, fileModels);
}
}
