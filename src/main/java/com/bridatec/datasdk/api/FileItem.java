/*
 * An item holds either in-memory content or a File. getContent reads the file on its first call
 * and keeps the bytes, so later changes to the file are not seen.
 */
package com.bridatec.datasdk.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * A file sent in a multipart upload: either bytes held in memory or a file on disk.
 */
public class FileItem {

	private String fileName;

	private String mimeType;

	private byte[] content;

	private File file;

	public FileItem(byte[] content) {
		// Content given without a name is sent under the file name dp_data.
		this("dp_data", content);
	}

	public FileItem(String fileName, byte[] content) {
		this.fileName = fileName;
		this.content = content;
	}

	public FileItem(String filePath) {
		this(new File(filePath));
	}

	public FileItem(File file) {
		this.file = file;
		this.fileName = file.getName();
	}

	public String getFileName() {
		return fileName;
	}

	public String getMimeType() {
		// Nothing in this class sets mimeType, so every item reports application/octet-stream.
		if (mimeType == null) {
			mimeType = "application/octet-stream";
		}
		return mimeType;
	}

	public byte[] getContent() throws IOException {
		// Returns null when there is no content and the file is missing. A read failure throws and
		// leaves content null, so a later call reads again.
		if (content == null && file != null && file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				content = out.toByteArray();
			} finally {
				in.close();
			}
		}
		return content;
	}
}
