/*
 * Lets one panel's UI drive listing, deletion, directory creation, renaming, permission changes
 * and transfers through the same calls on either side. Listings and prepared lists are filled into
 * the caller's list. Transfers report progress through the JSch progress monitor passed in.
 */
package com.valmenex.terminal.sftp;

import com.jcraft.jsch.SftpProgressMonitor;

import java.util.List;

/**
 * File operations of one SFTP panel, over a remote SFTP channel or the local file system. Methods
 * returning String give "" on success and an error message otherwise.
 */
public interface ISftpSessionChannel {

	boolean isReady();

	String getCurrentPath();

	String getHomePath();

	/**
	 * @return the new current directory, or "" when the cd failed
	 */
	String cd(String path);

	String ls(SortType sortType, List<FileModel> fileModels, String path);

	String rm(String path, String fileName, boolean isDir);

	String mkDir(String fileName);

	String rename(String path, String oldName, String newName);

	String get(String path, String fileName, boolean isDir, String localDir, SftpProgressMonitor monitor);

	String put(String fileName, boolean isDir, String path, SftpProgressMonitor monitor);

	String changeMode(String path, String fileName, int permissions);

	List<FileModel> preparePutList(String fileName, List<FileModel> fileModels);

	List<FileModel> prepareListForDeleteAndGet(String remoteFileName, List<FileModel> fileModels);

	long getGetSizeFileModels(String remoteFileName, List<FileModel> fileModels);

	long getPutSizeFileModels(String localFileName, List<FileModel> fileModels);
}
