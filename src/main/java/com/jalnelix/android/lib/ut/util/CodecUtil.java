/*
 * Provides two string codecs: Base64 of the UTF-8 bytes with whitespace removed, and an MD5 hex
 * digest. Both return an empty string instead of throwing when encoding fails.
 */
package com.jalnelix.android.lib.ut.util;

import android.text.TextUtils;
import android.util.Base64;

import com.jalnelix.android.lib.ut.WDUT;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class CodecUtil {

    public static String base64Encode(String str) {
        String result = "";
        if (TextUtils.isEmpty(str)) {
            return result;
        }
        try {
            byte[] outputBuffer = Base64.encode(str.getBytes("UTF-8"), Base64.DEFAULT);
            result = new String(outputBuffer, "UTF-8");
            // Base64.DEFAULT inserts line breaks, so whitespace is stripped to give one unbroken
            // line.
            result = result.replaceAll("[\\s*\t\n\r]", "");
        } catch (UnsupportedEncodingException e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        return result;
    }

    public static String md5(String text) {
        String result = "";
        try {
            byte[] defaultBytes = text.getBytes();
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            byte[] messageDigest = algorithm.digest();
            // Signum 1 keeps the digest positive, and %032X pads with leading zeros to 32
            // upper-case hex digits, so a digest that starts with a zero byte keeps full length.
            BigInteger bigInt = new BigInteger(1, messageDigest);
            result = String.format("%032X", bigInt);
        } catch (Exception e) {
            WDUT.logger.error(e.getMessage(), e);
        }
        return result;
    }

}
