/*
 * Reads a zip entry by entry and writes each file under the output folder, creating folders as
 * needed. The file overload opens a stream and hands it to the stream overload, which closes it
 * when done, also on error.
 */
package com.bridatec.vaneye2.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded protocol archives.
 */
public class ZipUtils {

	/** Unpacks every entry of the zip file into the folder, keeping the entries' paths. */
	public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
		// The FileInputStream is closed by the other overload through its ZipInputStream.
		UnZipFolder(new FileInputStream(zipFileString), outPathString);
	}

	/** The same for a zip read from a stream (an asset); the stream is closed at the end. */
	public static void UnZipFolder(InputStream zip, String outPathString) throws Exception {
		ZipInputStream in = new ZipInputStream(zip);
		try {
			File outDir = new File(outPathString);
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(outDir, entry.getName());
				// Canonical paths resolve .. and links, so an entry such as ../x that would land
				// outside the folder stops the whole unpack with an IOException; files already
				// written stay.
				String outPath = out.getCanonicalPath();
				String base = outDir.getCanonicalPath();
				// The separator is added so that a sibling folder such as out2 does not pass as
				// being inside out.
				String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
				if (!outPath.equals(base) && !outPath.startsWith(basePrefix)) {
					throw new IOException("bad zip entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A zip may list files without entries for their folders, so the parents are
				// created first.
				out.getParentFile().mkdirs();
				FileOutputStream os = new FileOutputStream(out);
				try {
					int len;
					// in.read reads only the current entry and returns -1 at its end.
					while ((len = in.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
