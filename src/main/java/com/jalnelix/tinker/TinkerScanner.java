/*
 * Opens an APK as a zip and records, in a serialisable APK summary, which kinds of entry it holds:
 * native libraries with their ABI folder names, dex files, resources.arsc, res/ and assets/
 * entries, the manifest, and the dexDiff and classloader marker entries. Each entry name is first
 * checked with ApkUtils.isValidEntryName and then tested against the patterns in order, so one
 * entry sets at most one flag. A null or missing file returns an empty summary, and an exception
 * while reading returns whatever was gathered before it.
 */
package com.jalnelix.tinker;

import com.jalnelix.tinker.log.TinkerLog;
import com.jalnelix.tinker.util.ApkUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TinkerScanner {

    public static APK scanApk(File apk) {
        APK apkScan = new APK();
        if (null == apk || !apk.exists()) {
            return apkScan;
        }
        ZipFile apkZip = null;
        try {
            apkZip = new ZipFile(apk);
            Enumeration<?> entries = apkZip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = new ZipEntry((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (ApkUtils.isValidEntryName(entryName)) {
                    // Counts .so files under lib/<abi>/ for the listed ABIs whose file name starts
                    // with lib. The ABI is the text between the first and last slash: for
                    // lib/arm64-v8a/libfoo.so the start is 3+1=4 and the last slash is at 13,
                    // giving arm64-v8a.
                    if (entryName.matches("^(lib/)(armeabi|armeabi-v7a|x86|mips|arm64-v8a|mips64|x86_64)(/lib(.*?))(\\.so)$")) {
                        String abi = entryName.substring(entryName.indexOf("/") + 1, entryName.lastIndexOf("/"));
                        apkScan.supportAbis.add(abi);
                        apkScan.hasSo = true;
                    } else if (entryName.matches("^classes\\d?.dex$")) {
                        apkScan.hasDex = true;
                    } else if (entryName.matches("^resources.arsc$")) {
                        apkScan.hasArsc = true;
                    } else if (entryName.matches("^res/(.*?)$")) {
                        apkScan.hasResources = true;
                    } else if (entryName.matches("^assets/(.*?)$")) {
                        apkScan.hasAssets = true;
                    } else if (entryName.matches("^AndroidManifest.xml$")) {
                        apkScan.hasManifest = true;
                    } else if (entryName.matches("^dexDiff$")) {
                        apkScan.dexDiff = true;
                    } else if (entryName.matches("^classloader$")) {
                        apkScan.dexClassloader = true;
                    }
                }
            }
        } catch (Exception e) {
            TinkerLog.infoError(TAG, e);
            e.printStackTrace();
        } finally {
            // Closing in finally releases the zip even after an exception; a failure to close is
            // only logged.
            if (apkZip != null) {
                try {
                    apkZip.close();
                } catch (IOException e) {
                    TinkerLog.infoError(TAG, e);
                    e.printStackTrace();
                }
            }
        }
        return apkScan;
    }

    private static final String TAG = "Tinker.TinkerScanner";

    /**
     * The KEY_ constants hold the field names as strings, except KEY_DEX_CLASSLOADER, whose value
     * is classloader while the field is dexClassloader.
     */
    public static class APK implements Serializable {
        public static final String KEY_ABIS = "supportAbis";
        public static final String KEY_SO = "hasSo";
        public static final String KEY_DEX = "hasDex";
        public static final String KEY_RESOURCES = "hasResources";
        public static final String KEY_ARSC = "hasArsc";
        public static final String KEY_MANIFEST = "hasManifest";
        public static final String KEY_ASSERTS = "hasAssets";
        public static final String KEY_DEX_DIFF = "dexDiff";
        public static final String KEY_DEX_CLASSLOADER = "classloader";
        /**
         * Distinct ABI folder names seen under lib/; being a HashSet, an ABI with many libraries
         * is stored once and no order is kept.
         */
        public Set<String> supportAbis;
        /**
         * apk包中是否出现过so库
         */
        public boolean hasSo;
        /**
         * apk包中是否出现过dex
         */
        public boolean hasDex;
        /**
         * apk包中是否出现过res资源
         */
        public boolean hasResources;
        /**
         * apk包中是否出现了resources.arsc
         */
        public boolean hasArsc;
        /**
         * apk包中是否出现过AndroidManifest.xml
         */
        public boolean hasManifest;
        /**
         * apk包中是否出现过assets目录
         */
        public boolean hasAssets;
        /**
         * apk包中是否出现过dexDiff
         */
        public boolean dexDiff;
        /**
         * apk包中是否出现过classloader
         */
        public boolean dexClassloader;

        public APK() {
            supportAbis = new HashSet<>();
        }

        @Override
        public String toString() {
            return "APK" + "{" +
                    "dexDiff=" + dexDiff + "、 dexClassloader=" + dexClassloader + "、 hasSo=" + hasSo + "、 hasDex=" + hasDex + "、 hasResources=" + hasResources + "、 hasArsc=" + hasArsc + "、 hasAssets=" + hasAssets + "、 hasManifest=" + hasManifest + "、 supportAbis=" + ApkUtils.join(supportAbis) + "}";
        }
    }

}
