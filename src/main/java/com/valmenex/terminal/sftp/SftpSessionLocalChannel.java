/*
 * Presents the device's external storage as the local side of an SFTP session, behind the same
 * ISftpSessionChannel interface as the remote side. One mutable field, mCurrentPath, starts at the
 * external storage root and changes only through a successful cd. ls, rm, rename, changeMode and
 * prepareListForDeleteAndGet build their paths from it and do not read their path argument.
 * Failures come back as a non-empty message string, and an empty string means success. Copying,
 * sorting and size totals go to SftpSessionChannelHelper, while get and getGetSizeFileModels throw
 * UnsupportedOperationException.
 */
package com.valmenex.terminal.sftp;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SftpSessionLocalChannel implements ISftpSessionChannel {
    /**
     * Read once at class load; it is both the starting directory and the value getHomePath
     * returns.
     */
    private static final String LOCAL_HOME_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Copy of the last listing made by ls; it is cleared and refilled on each call, not appended
     * to.
     */
    private List<FileModel> mFileModelsCurrentDir;
    private String mCurrentPath;

    @SuppressWarnings("unused")
    public SftpSessionLocalChannel() {
        super();
        mFileModelsCurrentDir = new ArrayList<FileModel>();
        mCurrentPath = LOCAL_HOME_PATH;
    }

    @Override
    public boolean isReady() {
        // Local files need no connection, so the channel is usable as soon as it is constructed.
        return true;
    }

    @Override
    public String getCurrentPath() {
        return mCurrentPath;
    }

    @Override
    public String getHomePath() {
        return LOCAL_HOME_PATH;
    }

    @Override
    public String cd(String path) {
        String newPath;
        if(path.endsWith("..")){
            // Going up: rebuild the path without its last directory and the ".." segment
            String[] curPathArray = path.split("/");
            if(curPathArray.length != 0){
                newPath = "/";
                // Keeps every segment except the last two (the directory being left and ".."),
                // skipping the empty piece before the leading slash; e.g.
                // "/storage/emulated/0/Download/.." splits into 6 parts, keeps "storage",
                // "emulated" and "0", and yields "/storage/emulated/0". A bare ".." or "/.."
                // yields "/".
                for(int i = 0; i < curPathArray.length - 2; i++){
                    if(!TextUtils.isEmpty(curPathArray[i])){
                        newPath += curPathArray[i];
                        // No slash follows the last kept segment, so the result has no trailing
                        // separator.
                        if(i != curPathArray.length - 3){
                            newPath += "/";
                        }
                    }
                }
            }else{
                newPath = path;
            }
        }else if(path.startsWith("//")){
            // Collapses a doubled leading slash, e.g. "//storage" becomes "/storage".
            newPath = path.substring(1);
        }else{
            newPath = path;
        }
        // Only an existing directory becomes the current path; otherwise mCurrentPath is kept and
        // the empty string tells the caller the change failed.
        if(new File(newPath).isDirectory()){
            mCurrentPath = newPath;
        }else{
            newPath = "";
        }
        return newPath;
    }

    @Override
    public String ls(SortType sortType, List<FileModel> fileModels, String path) {
        // Lists mCurrentPath, not the path argument: entries are added to the caller's fileModels,
        // the helper orders the list by sortType, and the result is mirrored into
        // mFileModelsCurrentDir.
        File currentDir = new File(mCurrentPath);
        if(currentDir.isDirectory()){
            File[] fileList = currentDir.listFiles();
            // listFiles returns null on an I/O or permission error; the list is then prepared with
            // no new entries.
            if(fileList != null){
                for(File file : fileList){
                    fileModels.add(SftpSessionChannelHelper.prepareFileModel(file));
                }
            }
            SftpSessionChannelHelper.prepareList(fileModels, mCurrentPath, sortType);
            mFileModelsCurrentDir.clear();
            mFileModelsCurrentDir.addAll(fileModels);

        }
        // Always reports success; a current path that is not a directory leaves fileModels
        // untouched.
        return "";
    }

    @Override
    public String rm(String path, String fileName, boolean isDir) {
        // The name is resolved against mCurrentPath; File.delete removes a directory only when it
        // is empty.
        String currentPath = String.format("%s/%s", mCurrentPath, fileName);
        return new File(currentPath).delete() ? "" : "Unable to delete file " + currentPath;
    }

    @Override
    public String mkDir(String fileName) {
        boolean isCreateDir = true;
        // fileName is used as given, not joined to mCurrentPath. Anything already at that path
        // counts as success, and mkdir creates no missing parents.
        File file = new File(fileName);
        if (!file.exists()) {
            isCreateDir = file.mkdir();
        }

        return isCreateDir ? "" : "Unable to create folder " + fileName;
    }

    @Override
    public String rename(String path, String oldName, String newName) {
        // Both names are resolved in mCurrentPath, so this renames within one directory; renameTo
        // reports failure by returning false.
        String oldPath = String.format("%s/%s", mCurrentPath, oldName);
        String newPath = String.format("%s/%s", mCurrentPath, newName);
        return new File(oldPath).renameTo(new File(newPath)) ? "" : "Unable to rename " + oldPath;
    }

    @Override
    public String get(String path, String fileName, boolean isDir, String localDir,
            SftpProgressMonitor monitor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String put(String fileName, boolean isDir, String path, SftpProgressMonitor monitor) {
        String message = "";
        try{
            // The last separator-delimited segment is the base name: a file "/sdcard/a/b.txt"
            // copied to path "/sdcard/x" targets "/sdcard/x/b.txt", while a directory is copied to
            // path itself.
            String[] fileNameMils = fileName.split(File.separator);
            String fileNameFormat = "";

            fileNameFormat = !isDir ?
                    path + File.separator + fileNameMils[fileNameMils.length - 1] :
                    path;
            File srcFile = new File(fileName);
            File destFile = new File(fileNameFormat);
            SftpSessionChannelHelper.copyDirectoryOneLocationToAnotherLocation(srcFile, destFile, monitor);
        }catch (IOException e) {
            e.printStackTrace();
            message = e.getMessage();
        }
        return message;
    }

    @SuppressLint("NewApi")
    @Override
    public String changeMode(String path, String fileName, int permissions) {
        // File.setExecutable, setReadable and setWritable exist only from API level 9; on older
        // devices nothing changes and success is still returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            String fileNameURL = String.format("%s/%s", mCurrentPath, fileName);
            File file = new File(fileNameURL);
            // Only the owner bits of the octal mode are applied, via the owner-only overloads;
            // e.g. 0644 gives execute off (0644 & 0100 == 0), read on and write on, with group and
            // other bits ignored.
            if (file.setExecutable((permissions & 0100) != 0)) {
                Log.i("SftpSessionLocalChannel", "setExecutable");
            } else {
                Log.e("SftpSessionLocalChannel", "setExecutable");
            }

            if (file.setReadable((permissions & 0400) != 0)) {
                Log.i("SftpSessionLocalChannel", "setReadable");
            } else {
                Log.e("SftpSessionLocalChannel", "setReadable");
            }

            if (file.setWritable((permissions & 0200) != 0)) {
                Log.i("SftpSessionLocalChannel", "setWritable");
            } else {
                Log.e("SftpSessionLocalChannel", "setWritable");
            }

            // Logs the access the process actually has afterwards, which can differ from the
            // requested bits.
            Log.w("!!!!!!!", "canExecute " + file.canExecute());
            Log.w("???????", "canRead " + file.canRead());
            Log.w(".......", "canWrite " + file.canWrite());
        }
        return "";
    }

    @Override
    public List<FileModel> preparePutList(String fileName, List<FileModel> fileModels) {
        return SftpSessionChannelHelper.preparePutList(fileName, fileModels);
    }

    @Override
    public List<FileModel> prepareListForDeleteAndGet(String remoteFileName, List<FileModel> fileModels) {
        // Flattens the selection depth first: each entry is followed by everything beneath it,
        // with names rewritten as paths relative to mCurrentPath; e.g. a selected directory "a"
        // holding "b.txt" gives ["a", "a/b.txt"]. remoteFileName is only passed down the
        // recursion.
        List<FileModel> resultFileModelList = new ArrayList<FileModel>();
        for (FileModel fileModel : fileModels) {
            if (!fileModel.isDir()) {
                resultFileModelList.add(fileModel);
            } else {
                resultFileModelList.add(fileModel);
                List<FileModel> fileModelList = new ArrayList<FileModel>();
                List<FileModel> fileModelListForRecursive =  new ArrayList<FileModel>();
                File folder = new File(String.format("%s/%s", mCurrentPath, fileModel.getFileName()));
                // An unreadable folder yields null here and contributes only its own entry.
                if(folder.listFiles() != null) {
                    File[] fileList = folder.listFiles();
                    for (File file : fileList) {
                        fileModelList.add(SftpSessionChannelHelper.prepareFileModel(file));
                    }
                    if (fileModelList != null) {
                        for (FileModel fileModelForAdd : fileModelList) {
                            if (!"".equals(fileModelForAdd.getFileName())
                                && !"src/main".equals(fileModelForAdd.getFileName())) {
                                // Prefixing the parent's name keeps the path valid when the
                                // recursive call joins it to mCurrentPath.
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
        }
        return resultFileModelList;
    }

    @Override
    public long getGetSizeFileModels(String remoteFileName, List<FileModel> fileModels) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getPutSizeFileModels(String localFileName, List<FileModel> fileModels) {
        return SftpSessionChannelHelper.getPutSizeFileModels(localFileName, fileModels);
    }
}
