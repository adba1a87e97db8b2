/*
 * Resolves the app's channel name. getChannel first looks in the installed APK for a
 * META-INF/channel.data entry, cuts out the bytes between two fixed byte markers and passes them
 * through SafeUtil.decryptRequestData. If the entry is absent or any step throws, it falls back to
 * the KD_CHANNEL meta-data in the manifest, and finally to "default_channel". Only a null context
 * yields null.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.geili.fenvolin.util.SafeUtil;
import com.jalnelix.android.lib.adaptee.ChannelSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ChannelReader implements ChannelSource {
    @Override
    public String getChannel(Context context) {
        // 从apk中获取渠道号信息
        return readChannelFromApk(context);
    }

    private static String readChannelFromApk(Context context){
        if(context == null) {
            return null;
        }

        JarFile jar = null;
        InputStream is = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            jar = new JarFile(context.getPackageCodePath());
            JarEntry zip = null;
            Enumeration<JarEntry> entries = jar.entries();
            // Linear scan: zip is reset to null after each non-matching entry, so it stays null
            // when no entry matches.
            while(entries.hasMoreElements()) {
                zip = entries.nextElement();
                if(zip.getName().equals("META-INF/channel.data")) {
                    break;
                }
                zip = null;
            }

            is = zip != null ? jar.getInputStream(zip) : null;
            // Without the entry the method returns the manifest value early, and the finally block
            // still closes the jar.
            if(is == null) {
                return readChannelFromManifest(context);
            }

            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while(true) {
                int len = is.read(buffer);
                if (-1 == len) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, len);
            }

            // ISO-8859-1 maps each byte 0–255 to exactly one char, so char indexes equal byte
            // offsets and getBytes below restores the original bytes unchanged.
            String str = new String(byteArrayOutputStream.toByteArray(), "ISO-8859-1");
            String startMarker = new String(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 67, 75, 0, 1 }, "ISO-8859-1");
            String endMarker = new String(new byte[] { 4, 3, 67, 75 }, "ISO-8859-1");
            int startIndex = str.indexOf(startMarker);
            // lastIndexOf takes the final end marker, so the payload may itself contain those four
            // bytes. Example: start marker at offset 0 and end marker at offset 20 gives
            // substring(14, 20), a 6-byte payload.
            int endIndex = str.lastIndexOf(endMarker);
            byte[] distData = str.substring(startIndex + startMarker.length(), endIndex).getBytes("ISO-8859-1");
            // The resulting bytes are turned into a string with the platform default charset.
            return new String(SafeUtil.decryptRequestData(context, distData, "3.0.1"));
        } catch(Exception localException) {
            Log.i("Shopkit.V1Channel", "obtain app channel error");
        } finally {
            try{
                if(is != null) {
                    is.close();
                }
                if(byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if(jar != null) {
                    jar.close();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return readChannelFromManifest(context);
    }

    /**
     * Reads the KD_CHANNEL string from the application's meta-data. A null or empty value, a
     * missing bundle or a lookup exception all lead to "default_channel".
     */
    private static String readChannelFromManifest(Context context) {
        String channel = null;
        if(context == null) {
            return channel;
        }

        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            if(bundle != null) {
                channel = bundle.getString("KD_CHANNEL");
                if(!TextUtils.isEmpty(channel)) {
                    return channel;
                }
            }
        } catch (Exception e) {
            Log.i("Shopkit.V1Channel", "obtain app channel error");
        }
        channel = "default_channel";
        return channel;
    }
}
