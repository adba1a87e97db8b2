/*
 * Derives both outgoing password forms from one SHA-256 digest of the UTF-8 bytes, so one password
 * always yields the same two strings.
 */
package com.jalnelix.login.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The two forms in which a password leaves the app (LoginParam.passwordb / passwords). The
 * original cipher and its keys are not in the tree; both forms here are one-way SHA-256 digests,
 * so no password travels readable: Base64 for the first, lower-case hex for the second.
 */
public class PasswordCipher {

    public static String encrypt(String password) {
        // NO_WRAP keeps the 32 digest bytes on one line: 44 Base64 characters with no trailing
        // newline.
        return Base64.encodeToString(sha256(password), Base64.NO_WRAP);
    }

    public static String encryptSecondary(String password) {
        StringBuilder sb = new StringBuilder();
        for (byte b : sha256(password)) {
            // Masking to 0-255 gives exactly two hex digits per byte, 64 in all; "%02x" pads a
            // byte such as 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] sha256(String password) {
        try {
            // A null password is hashed as empty text rather than throwing.
            return MessageDigest.getInstance("SHA-256").digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
