package com.valmenex.terminal.sftp;

import android.annotation.SuppressLint;
import android.os.Build;

import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SftpSessionChannelHelper {

	/**
	 * The Static method to prepare a List which to be displayed on view.
	 * 
	 * @param list
	 *            List to be sorted
	 * @param path
	 *            The path of the list.
	 * @param type
	 *            type of sorting
	 */
	public static void prepareList(List<FileModel> list, String path,
			SortType type) {
		// A name starting with "." counts as hidden. This includes "." and "..", which are also
		// tracked separately so they can be removed below.
		FileModel dot = null;
		FileModel dotDot = null;
		List<FileModel> files = new ArrayList<FileModel>();
		List<FileModel> dirs = new ArrayList<FileModel>();
		List<FileModel> dotedFiles = new ArrayList<FileModel>();

		for (FileModel fileModel : list) {
			if (fileModel.getFileName().startsWith(".")) {
				dotedFiles.add(fileModel);
			}
			if (fileModel.getFileName().equals(".")) {
				dot = fileModel;
			}
			if (fileModel.getFileName().equals("..")) {
				dotDot = fileModel;
			}
			if (fileModel.isDir()) {
				dirs.add(fileModel);
			} else {
				files.add(fileModel);
			}
		}
		// The list is rebuilt in place. For any sort type not handled below, it is left empty
		// apart from the ".." entry.
		list.clear();
		switch (type) {
		case Abc_show:
		case Abc_hide:
			Collections.sort(dirs);
			Collections.sort(files);
			list.addAll(dirs);
			list.addAll(files);
			break;
		case Size_show:
		case Size_hide:
			Collections.sort(files, new Comparator<FileModel>() {

				@Override
				public int compare(FileModel lhs, FileModel rhs) {
					// Files are ordered by size, largest first. Directories are always placed
					// before files and ordered by name.
					float byteDiff = lhs.getFileSize() - rhs.getFileSize();
					byteDiff = Math.signum(byteDiff);
					return (int) -byteDiff;
				}

			});
			Collections.sort(dirs);
			list.addAll(dirs);
			list.addAll(files);
			break;
		default:
			break;
		}
		// "." is always dropped. ".." is dropped here and re-added at the top further down, so it
		// never ends up sorted among the other entries.
		list.remove(dot);
		list.remove(dotDot);
		switch (type) {
		case Abc_show:
		case Size_show:
			break;
		case Abc_hide:
		case Size_hide:
			list.removeAll(dotedFiles);
			break;
		default:
			break;
		}
		// Outside the root, ".." is always first. If the listing had none, a placeholder directory
		// with size and permissions 0 is put in its place.
		if (!path.equals("/")) {
			list.add(0, (dotDot == null) ? new FileModel("..", "", 0, true, 0)
					: dotDot);
		}
	}

	/**
	 * Prepare FileModel for local file.
	 * 
	 * @param src
	 *            source file to get fileModel
	 * @return result FileModel
	 */
	@SuppressLint("NewApi")
	public static FileModel prepareFileModel(File src) {
		// The long name mimics an ls -l line, so getLongName finds permissions, link count, "-"
		// owner, "-" group, size and a three-part date at indexes 0 to 7.
		StringBuilder builder = new StringBuilder();
		int permissions = 0;
		if (src.isDirectory()) {
			builder.append('d');
		} else {
			builder.append('-');
		}
		if (src.canRead()) {
			builder.append('r');
			permissions += FileModel.S_IRUSR;
		} else {
			builder.append('-');
		}
		if (src.canWrite()) {
			builder.append('w');
			permissions += FileModel.S_IWUSR;

		} else {
			builder.append('-');
		}
		// canExecute is only called on API 9 or later. Below that, the execute bit is always shown
		// as absent.
		if ((Build.VERSION.SDK_INT < 9 ) || (!src.canExecute())) {
			builder.append('-');
		} else {
			builder.append('x');
			permissions += FileModel.S_IXUSR;
		}
		// For a directory, the number of entries it contains stands in for the link count. This is
		// 0 if it cannot be listed.
		if (src.isDirectory()) {
			builder.append(" ");
			if (src.listFiles() != null) {
				builder.append(src.listFiles().length);
			} else {
				builder.append(0);
			}
			builder.append(" ");
		} else {
			builder.append(" ").append(1).append(" ");
		}
		builder.append(" ").append("-").append(" ").append(" ").append("-")
				.append(" ").append("  ").append(src.length()).append("  ");
		Date date = new Date(src.lastModified());
		builder.append(new SimpleDateFormat("MMM dd yyyy").format(date));
		FileModel fileModel = new FileModel(src.getName(), builder.toString(),
				src.length(), src.isDirectory(), permissions);
		return fileModel;
	}

	/**
	 * Return all files size to send.
	 * 
	 * @param path
	 *            parent path to all files.
	 * @param fileModels
	 *            source list to upload
	 * @return result size of one set files
	 */
	public static long getPutSizeFileModels(String path,
			List<FileModel> fileModels) {
		// File names are resolved against path. Directories are measured on the local file system,
		// recursively.
		long result = 0;
		for (FileModel fileModel : fileModels) {
			if (fileModel.isDir()) {
				result += getPutDirectorySize(String.format("%s/%s", path,
						fileModel.getFileName()));
			} else {
				result += fileModel.getFileSize();
			}
		}
		return result;
	}

	/**
	 * A help method to get Folder size.
	 * 
	 * @param path
	 *            parent path for getting folder size.
	 * @return fullSize
	 */
	private static long getPutDirectorySize(String path) {
		long result = 0;
		File fl = new File(path);
		File[] files = fl.listFiles();
		if (files != null) {
			for (File file : files) {
				// Recursive call if it's a directory
				if (file.isDirectory()) {
					result += getPutDirectorySize(file.getAbsolutePath());
				} else {
					// Sum the file size in bytes
					result += file.length();
				}
			}
		}
		return result;
	}

	/**
	 * Make a copy of input file to output file and show progress at
	 * SftpProgressMonitor. For a directory only the destination directory
	 * is created.
	 * 
	 * @param from
	 *            source file.
	 * @param to
	 *            destination file.
	 * @param monitor
	 *            progressBar
	 * @throws IOException
	 *             threw exception
	 */
	public static void copyDirectoryOneLocationToAnotherLocation(File from,
			File to, SftpProgressMonitor monitor) throws IOException {
		// A directory is only created, not filled. preparePutList emits its children as separate
		// entries after it.
		if (from.isDirectory()) {
			if (!to.exists()) {
				to.mkdir();
			}
		} else {
			InputStream in = new FileInputStream(from);
			monitor.init(
					SftpProgressMonitor.PUT,
					from.getAbsolutePath(),
					to.getAbsolutePath(),
					from.length());
			OutputStream out = new FileOutputStream(to);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				// If the monitor returns false, copying stops early and the partial destination
				// file is kept.
				if (!monitor.count(len))
					break;
			}
			in.close();
			out.close();
			monitor.end();
		}
	}

	/**
	 * Recursively scans folder to get all files list to send.
	 * 
	 * @param path
	 *            parent path for needed folder
	 * @param fileModels
	 *            all needed files
	 * @return fileModels with all inner files
	 */
	public static List<FileModel> preparePutList(String path,
			List<FileModel> fileModels) {
		// Each directory is listed before its contents, so it can be created before its children
		// are copied.
		List<FileModel> result = new ArrayList<FileModel>();
		for (FileModel fileModel : fileModels) {
			if (!fileModel.isDir()) {
				result.add(fileModel);
			} else {
				result.add(fileModel);
				List<FileModel> list = new ArrayList<FileModel>();
				List<FileModel> files = new ArrayList<FileModel>();
				File file = new File(String.format("%s/%s", path,
						fileModel.getFileName()));
				if (file.listFiles() != null) {
					File[] listFiles = file.listFiles();
					for (File f : listFiles) {
						list.add(prepareFileModel(f));
					}
				}
				for (FileModel l : list) {
					if (!".".equals(l.getFileName()) &&
						!"..".equals(l.getFileName())) {
						// Child names are prefixed with the parent's relative name, such as "a/b".
						// This lets the recursive call resolve them against the same root path.
						l.setFileName(String.format("%s/%s", fileModel.getFileName(), l.getFileName()));
						files.add(l);
					}
				}
				result.addAll(preparePutList(path, files));
			}
		}
		return result;
	}

}
