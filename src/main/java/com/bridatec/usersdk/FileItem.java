/*
 * The file name and MIME type come from the path alone, so they work even if the file does not
 * exist; only getContent touches the disk.
 */
package com.bridatec.usersdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * 上传的文件：由本地文件路径构成，上传时读取其内容
 */
public class FileItem {

    private File file;

    public FileItem(String filePath) {
        this.file = new File(filePath);
    }

    public String getFileName() {
        return file.getName();
    }

    public String getMimeType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // A name with no known extension falls back to the generic binary type.
        return type == null ? "application/octet-stream" : type;
    }

    public byte[] getContent() throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] content = new byte[(int) file.length()];
            int off = 0;
            while (off < content.length) {
                int n = in.read(content, off, content.length - off);
                // If the file shrinks while it is read, the loop stops early and the rest of the
                // array stays zero.
                if (n < 0)
                    break;
                off += n;
            }
            return content;
        } finally {
            in.close();
        }
    }
}
