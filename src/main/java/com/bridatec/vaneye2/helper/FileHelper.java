/*
 * Path-based helpers for deleting files and folders and for copying files, plus the shared-storage
 * root those paths are usually built on.
 */
package com.bridatec.vaneye2.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on the phone's storage: the app's root folder and the protocol files kept under it.
 */
public class FileHelper {

	private final Context context;

	public FileHelper(Context context) {
		this.context = context;
	}

	/** Root of the shared storage, where the app keeps pictures, videos and protocols. */
	public static String getRootDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public File openSDFile(String path) {
		return new File(path);
	}

	public boolean delSDFile(String path) {
		File file = new File(path);
		// Returns false for a missing path or a folder; only a plain file is deleted.
		return file.exists() && !file.isDirectory() && file.delete();
	}

	/** Deletes a file or a folder with everything in it. */
	public boolean delSDDir(String path) {
		return delete(new File(path));
	}

	/**
	 * Children are deleted first because a folder that still holds entries cannot be deleted; the
	 * result tells only whether the top entry was removed.
	 */
	private static boolean delete(File file) {
		if (!file.exists()) {
			return false;
		}
		// Null for a plain file, so only folders recurse.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	public void copyFileTo(File src, File dest) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			// The output is opened inside the outer try, so the input still closes when the
			// destination cannot be created; an existing destination is overwritten.
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
