/*
 * Utility routines for patch files: AES-decrypting a file into a temp file beside it, unpacking
 * the first regular entry of a zip into an unzip subdirectory, copying files and streams, and
 * RSA-decrypting a Base64 string into a two-part pair. Each method catches its own failures and
 * signals them by returning null, except copyFile2, which deletes the destination and rethrows.
 * The decrypt and unzip methods consume their input: the source file is deleted on success (and by
 * unzip on every path), so callers must not rely on it afterwards. closeQuietly is the shared
 * cleanup step in the finally blocks.
 */
package com.taobao.android.util;

import android.util.Base64;
import android.util.Pair;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IoUtils {

    /**
     * Null is accepted and ignored, and an IOException from close is printed rather than thrown,
     * so a finally block can close several streams in a row without one failure skipping the rest.
     */
    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * AES/ECB 解密文件，成功时删除原文件，失败时返回 null
     */
    public static File decryptFile(File encryptedFile, String decryptKey) {
        CipherInputStream cipherInputStream = null;
        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        File retFile = null;
        boolean noException = true;
        try {
            // The temp file is created in the encrypted file's own directory, named from its name
            // plus a generated part and the .ldecrypt suffix.
            retFile = File.createTempFile(encryptedFile.getName(), ".ldecrypt", encryptedFile.getParentFile());
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes are used directly as the AES key, so the string must encode to
            // 16, 24 or 32 bytes; any other length makes init throw InvalidKeyException, which
            // ends in a null return.
            SecretKeySpec k = new SecretKeySpec(decryptKey.getBytes("UTF-8"), "AES");
            c.init(Cipher.DECRYPT_MODE, k, new SecureRandom());
            inputStream = new FileInputStream(encryptedFile);
            cipherInputStream = new CipherInputStream(inputStream, c);
            outputStream = new FileOutputStream(retFile);
            byte[] b = new byte[1024];
            int len;
            // Plaintext is copied in chunks of up to 1024 bytes until the cipher stream reports
            // end of input.
            while ((len = cipherInputStream.read(b)) != -1) {
                outputStream.write(b, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            noException = false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            noException = false;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            noException = false;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            noException = false;
        } catch (Exception e) {
            e.printStackTrace();
            noException = false;
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(cipherInputStream);
            IoUtils.closeQuietly(outputStream);
        }
        // The source is deleted only when every step succeeded; after any caught exception the
        // result is null and the encrypted file stays in place.
        if (noException) {
            encryptedFile.delete();
        } else {
            retFile = null;
        }
        return retFile;
    }

    public static File decryptPatchFile(File encryptedFile, String decryptKey, String vectorKey) {
        CipherInputStream cipherInputStream = null;
        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        File retFile = null;
        boolean noException = true;
        try {
            retFile = File.createTempFile(encryptedFile.getName(), ".decrypt", encryptedFile.getParentFile());

            // For AES/CBC the IV must encode to exactly 16 bytes in UTF-8; a key or IV of the
            // wrong length makes init throw, and the catch-all below turns that into a null
            // return.
            final IvParameterSpec iv = new IvParameterSpec(vectorKey.getBytes("UTF-8"));
            final SecretKeySpec skeySpec = new SecretKeySpec(decryptKey.getBytes("UTF-8"), "AES");
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            inputStream = new FileInputStream(encryptedFile);

            cipherInputStream = new CipherInputStream(inputStream, cipher);
            outputStream = new FileOutputStream(retFile);
            byte[] b = new byte[1024];
            int len;
            while ((len = cipherInputStream.read(b)) != -1) {
                outputStream.write(b, 0, len);
            }
        } catch (Exception e) {
            // Every failure, from missing algorithm support to a bad IV or a read error, is passed
            // to Logger2.warn with the same message and flagged.
            Logger2.warn("PatchFileUtils", "[decryptPatchFile] decrypt hotfix patch file error", e);
            noException = false;
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(cipherInputStream);
            IoUtils.closeQuietly(outputStream);
        }
        if (noException) {
            encryptedFile.delete();
        } else {
            retFile = null;
        }
        return retFile;
    }

    /**
     * 将目标文件目录下面的内容全部清除
     */
    public static void clearDirectory(File path) {
        // A null, missing or non-directory path is ignored. Only direct children are deleted;
        // File.delete does not remove a subdirectory that still has entries, and failed deletes
        // are not reported.
        if (path != null && path.exists()) {
            if (path.isDirectory()) {//是目录
                File[] files = path.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 将zip中第一个成功解出的文件解压到 dstDir/unzip 目录下，并删除原zip文件
     */
    public static File unzipSingleFile(String zipFilePath, String dstDir) {
        ZipInputStream inZip = null;
        File zipFile = null;
        File dstFile = null;
        try {
            // The outer finally deletes zipFile on every path, including this early return and a
            // failed extraction.
            zipFile = new File(zipFilePath);
            if (zipFile == null || !zipFile.exists()) {
                Logger2.error("PatchFileUtils", "unZipSingleFile file don't exist", "zipFilePath",
                        zipFilePath);
                return null;
            }
            String szName = "";
            String unzipDirPath = dstDir + File.separator
                    + "unzip";
            File unzipDir = new File(unzipDirPath);
            // Emptying the unzip directory first means a file left from an earlier run cannot be
            // taken for this run's result.
            clearDirectory(unzipDir);
            if (!unzipDir.exists()) {
                unzipDir.mkdirs();// 创建unzip目录
                Logger2.info("PatchFileUtils", "unZipSingleFile",
                        "make dir", unzipDirPath);
            }
            inZip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry = null;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {// for dir in zip
                    // Directory entry names end with a separator, which is stripped; for example
                    // "lib/" becomes "lib" and creates unzipDir/lib.
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(unzipDirPath + File.separator
                            + szName);
                    // Both entry kinds are checked against the canonical unzip directory; an entry
                    // such as "../x" resolves outside it and the thrown IOException aborts the
                    // whole extraction with a null result.
                    if (!isWithinDirectory(unzipDir, folder)) {
                        throw new IOException("zip entry outside target dir: " + zipEntry.getName());
                    }
                    folder.mkdirs();
                } else {
                    dstFile = new File(unzipDirPath + File.separator
                            + szName);
                    if (!isWithinDirectory(unzipDir, dstFile)) {
                        throw new IOException("zip entry outside target dir: " + zipEntry.getName());
                    }
                    // createNewFile runs outside the inner try, so a failure here, such as a
                    // missing parent directory, ends extraction through the outer catch and
                    // returns null.
                    dstFile.createNewFile();
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(dstFile);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                        // Extraction stops after the first file entry copied without error; later
                        // entries are never read, so only that one file is returned.
                        break;
                    } catch (Exception e) {
                        // 单个文件解压失败时继续尝试下一个条目
                        Logger2.warn("PatchFileUtils", "[unZipSingleFile] unZip hotfix patch file error", e);
                        // A file that fails mid-copy clears the result and the loop moves on to
                        // the next entry, which may then become the returned file.
                        dstFile = null;
                    } finally {
                        IoUtils.closeQuietly(out);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.warn("PatchFileUtils", "[unZipSingleFile] unZip hotfix patch file error", e);
            dstFile = null;
        } finally {
            IoUtils.closeQuietly(inZip);
            // 删除原文件，只保留解压后的文件
            zipFile.delete();
        }
        // Null means the zip was missing, no file entry was extracted, or an entry lay outside the
        // unzip directory.
        return dstFile;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing; appending the
     * separator keeps a sibling such as dir/unzip2 from matching dir/unzip by prefix alone.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

    public static void copyFile2(File src/* 源文件 */, File dest/* 目标文件 */)
            throws IOException {

        FileChannel srcChannel = null;
        FileChannel dstChannel = null;

        try {
            if (!dest.exists()) {
                dest.createNewFile();
            }
            srcChannel = new FileInputStream(src).getChannel();
            dstChannel = new FileOutputStream(dest).getChannel();
            // The whole source length is handed to transferTo from offset 0; opening the
            // FileOutputStream has already truncated dest to zero length.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);

            Logger2.info("PatchFileUtils", "copyFile(src=" + src + ", dest=" + dest + ")");

        } catch (final IOException e) {
            // On failure the partial destination is removed before rethrowing; IOExceptions pass
            // through unchanged, and anything else is wrapped in an IOException naming both paths.
            dest.delete();
            Logger2.info("PatchFileUtils", "copyFile", e);
            throw e;

        } catch (final Throwable t) {
            dest.delete();
            Logger2.info("PatchFileUtils", "copyFile", t);
            throw new IOException("Failed to copy file[src=" + src.getAbsolutePath() + ", dest="
                    + dest.getAbsolutePath() + "]", t);

        } finally {
            // These closes run after the catch blocks, so an exception thrown by close replaces
            // the one being rethrown.
            if (srcChannel != null) {
                srcChannel.close();
            }
            if (dstChannel != null) {
                dstChannel.close();
            }
        }

    }

    /**
     * Copies until read returns -1 without flushing or closing either stream; the caller owns both
     * and must close them.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        int length;
        byte[] buffer = new byte[4092];
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }

    /**
     * Decodes the Base64 ciphertext and the Base64 PKCS#8 RSA private key, decrypts with PKCS#1
     * padding, and expects UTF-8 plaintext of the form left|right; any decoding, key or decryption
     * failure returns null.
     */
    public static Pair<String, String> rsaDecryptPair(String input, String pk) {
        byte[] data = null;
        byte[] bt = null;
        PKCS8EncodedKeySpec priPKCS8 = null;
        Cipher cipher = null;
        PrivateKey priKey = null;
        try {
            data = Base64.decode(input, Base64.DEFAULT);
            bt = Base64.decode(pk, Base64.DEFAULT);
            priPKCS8 = new PKCS8EncodedKeySpec(bt);
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            priKey = keyf.generatePrivate(priPKCS8);
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            bt = cipher.doFinal(data);
        } catch (NoSuchPaddingException e) {
            bt = null;
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            bt = null;
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            bt = null;
            e.printStackTrace();
        } catch (BadPaddingException e) {
            bt = null;
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            bt = null;
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            bt = null;
            e.printStackTrace();
        } catch (Exception e) {
            bt = null;
            e.printStackTrace();
        }

        if (bt != null) {
            try {
                // split drops trailing empty strings, so "a|b" gives ("a","b") and "|b" gives
                // ("","b"), while "a|" yields one element and "a|b|c" three, and both of those
                // return null.
                String[] array = new String(bt, "utf-8").split("\\|");
                if (array != null && array.length == 2) {
                    Pair<String, String> pair = new Pair<String, String>(array[0], array[1]);
                    return pair;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
