package com.valmenex.terminal.sftp;

import android.text.TextUtils;

import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.SftpATTRS;

import java.util.List;

/**
 * Represents the parameters of a file.
 *
 */
public class FileModel implements Comparable<Object> {

	private String mFileName;
	private long mFileSize;
	private String mLongName;
	private boolean mIsDir;
	private String mFirstSet;
	private String mSecondSet;
	private String[] mCleenStrings;
	private int mPermissions;

	/**
	 * Execute permission for user.
	 */
	public static final int S_IXUSR = 00100;

	/**
	 * Read permission for user.
	 */
	public static final int S_IRUSR = 00400;

	/**
	 * Write permission for user.
	 */
	public static final int S_IWUSR = 00200;

	/**
	 * Execute permission for group.
	 */
	public static final int S_IXGRP = 00010;

	/**
	 * Read permission for group.
	 */
	public static final int S_IRGRP = 00040;

	/**
	 * Write permission for group.
	 */
	public static final int S_IWGRP = 00020;

	/**
	 * Execute permission for other users.
	 */
	public static final int S_IXOTH = 00001;

	/**
	 * Read permission for other users.
	 */
	public static final int S_IROTH = 00004;

	/**
	 * Write permission for other users.
	 */
	public static final int S_IWOTH = 00002;
	
	/**
	 * attrs must not be null. Size, directory flag and permissions are copied from it once.
	 */
	public FileModel(String name, String longName, SftpATTRS attrs) {
		this(name, longName, 
				attrs.getSize(), 
				attrs.isDir(), 
				attrs.getPermissions());
	}
	
	public FileModel(String name, String longName, long size, boolean isDir, int permissions) {
		this.mFileName = name;
		this.mLongName = longName;
		this.mFileSize = size;
		this.mIsDir = isDir;
		this.mPermissions = permissions;
	}

	public static FileModel valueOf(LsEntry entry) {
		return new FileModel(entry.getFilename(), entry.getLongname(),
				entry.getAttrs());
	}

	/**
	 * Entries are appended to dest in the order of src, and the same list is returned. Existing
	 * contents of dest are kept.
	 */
	public static List<FileModel> valueOf(List<LsEntry> src,
			List<FileModel> dest) {
		for (LsEntry entry : src) {
			dest.add(valueOf(entry));
		}
		return dest;
	}

	/**
	 * Return fileName.
	 * 
	 * @return file name
	 */
	public String getFileName() {
		return mFileName;
	}

	/**
	 * Return file Permissions.
	 * 
	 * @return file permissions
	 */
	public int getPermissions() {
		return mPermissions;
	}

	/**
	 * Set file name.
	 * 
	 * @param fileName
	 *            files Name
	 */
	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	/**
	 * Return a field of the file's long listing.
	 * 
	 * @param field
	 *            index of the requested field
	 * @return information
	 */
	public String getLongName(int field) {
		// Any failure, such as an index past the parsed fields or a null mLongName, yields ""
		// instead of an exception.
		String result;
		try {
			// The long name is parsed only once. setFileName does not invalidate the cached
			// fields.
			if (mCleenStrings == null) {
				// Splitting on single spaces leaves empty tokens for runs of spaces. These are
				// skipped and the rest packed to the front, so any trailing slots stay null. For
				// example, "-rw-r--r--  1 u g  42 Jan 01 2020" gives fields 0 to 7.
				String[] temp = mLongName.split("\\ ");
				mCleenStrings = new String[temp.length];
				int index = 0;
				for (int i = 0; i < temp.length; i++) {
					String k = temp[i];
					if (!TextUtils.isEmpty(k)) {
						mCleenStrings[index] = k;
						index++;
					}
				}
			}
			// Field indexes follow the ls -l layout: 0 permissions, 1 to 3 link count, owner and
			// group, 4 size, 5 to 7 date.
			switch (field) {
			case 0:// Permissions
				result = mCleenStrings[0];
				break;
			case 1:// links, owner and group
				result = getFirstSet();
				break;
			case 2:// size
				result = mCleenStrings[4];
				break;
			case 3:// modification date
				result = getSecondSet();
				break;
			default:
				result = "";
				break;
			}
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * Return the modification date fields.
	 * 
	 * @return modification date of the file
	 */
	private String getSecondSet() {
		// The result is cached after the first call. Later changes to mCleenStrings are not seen.
		if (mSecondSet == null) {
			StringBuilder builder = new StringBuilder();
			builder.append(mCleenStrings[5]).append(" ")
					.append(mCleenStrings[6]).append(" ")
					.append(mCleenStrings[7]);
			mSecondSet = builder.toString();
		}
		return mSecondSet;
	}

	/**
	 * Return the link count, owner and group fields.
	 * 
	 * @return link count, owner and group of the file
	 */
	private String getFirstSet() {
		if (mFirstSet == null) {
			StringBuilder builder = new StringBuilder();
			builder.append(mCleenStrings[1]).append(" ")
					.append(mCleenStrings[2]).append(" ")
					.append(mCleenStrings[3]);
			mFirstSet = builder.toString();
		}
		return mFirstSet;
	}

	/**
	 * Set file size.
	 * 
	 * @param fileSize
	 *            needed size to set
	 */
	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}

	/**
	 * Return file size in byte.
	 * 
	 * @return size of file in byte
	 */
	public long getFileSize() {
		return mFileSize;
	}

	/**
	 * Return whether the file is a directory.
	 * 
	 * @return true for a directory
	 */
	public boolean isDir() {
		return mIsDir;
	}

	@Override
	public int compareTo(Object another) {
		if (!(another instanceof FileModel)) {
			throw new ClassCastException(
					"a decendent of FileModel must be given.");
		}
		// Ordering is case-sensitive String order on the name, so "Z" sorts before "a".
		return mFileName.compareTo(((FileModel) another).getFileName());
	}
}
