/*
 * Computes the MD5 digest of a file by streaming its bytes through MessageDigest.
 */
package com.qualator.phoenix.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 digest of a file's bytes, the data whose signature the manifest holds.
 */
public final class FileDigest {

    public static byte[] digest(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // A missing file throws FileNotFoundException here, before the try, so there is nothing to
        // close.
        InputStream in = new FileInputStream(path);
        try {
            // Reading in 8192-byte chunks keeps memory use fixed whatever the file size.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
        return md5.digest();
    }
}
