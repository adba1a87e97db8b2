/*
 * Static helpers for the chunked upload: CRC32 checksums of byte arrays and whole files, the
 * arithmetic that splits a total size into parts, a channel name looked up from the app's package
 * name, a file-extension check against a fixed table, and a chunk size chosen from the current
 * network type. Part uses ceilDivide, remainder, fileCrc32 and getChunkSize together to plan its
 * slices. The only shared state is the per-thread CRC32 instance and the package-to-channel map
 * filled once in the static block.
 */
package com.qualator.upload.b;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import okio.Buffer;
import okio.Okio;
import okio.Source;

public class UploadUtils {
    /**
     * Each thread gets its own CRC32, so concurrent callers never share the checksum state that
     * update and reset change.
     */
    private static ThreadLocal<CRC32> crc32Holder = new ThreadLocal<CRC32>();
    /**
     * Filled only by the static block below; getChannelName reads it and never writes it.
     */
    private static Map<String, String> channelByPackage = new HashMap<String, String>();


    static {
        channelByPackage.put("com.chunfen.brand5", "banjia");
        channelByPackage.put("com.fenvolin.haidai", "haidai");
        channelByPackage.put("com.fenvolin.qualator.buyer", "wdbuyer");
        channelByPackage.put("com.geili.fenvolin", "fenvolin");
        channelByPackage.put("com.jalnelix.container", "pps");
        channelByPackage.put("com.jalnelix.campus", "wdcampus");
        channelByPackage.put("com.jalnelix.sword", "vdsword");
        channelByPackage.put("com.jalnelix.tuwen", "vdtuwen");
    }

    public static long crc32(byte[] source) {
        CRC32 crc32 = crc32Holder.get();
        if (crc32 == null) {
            crc32 = new CRC32();
            crc32Holder.set(crc32);
        }
        // The checksum is reset after its value is read so the next call on this thread starts
        // empty; without the reset, checksums would build on earlier calls' bytes.
        crc32.update(source);
        long result = crc32.getValue();
        crc32.reset();
        return result;
    }

    /**
     * return -1, if the file is missing or an error occurs
     */
    public static long fileCrc32(File file) {
        Source source = null;
        Buffer buffer = null;
        // Stays -1 when the file is null or missing, or when reading throws, because the catch
        // only prints the stack trace.
        long result = -1;
        try {
            if (file != null && file.exists()) {
                source = Okio.source(file);
                buffer = new Buffer();
                // The whole file is read into memory before checksumming, so memory use grows with
                // file size.
                buffer.writeAll(source);
                result = crc32(buffer.readByteArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (source != null) {
                    source.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Rounds up: for example 300 KB over 128 KB slices gives 2 + 1 = 3, while 256 KB gives exactly
     * 2. The long quotient is cast to int.
     */
    public static int ceilDivide(long dividend, int divisor) {
        return (int) (dividend / divisor + (dividend % divisor == 0 ? 0 : 1));
    }

    /**
     * For example 300 KB mod 128 KB is 44 KB, while an exact multiple such as 256 KB gives 0.
     */
    public static int remainder(long dividend, int divisor) {
        return (int) (dividend % divisor);
    }

    /**
     * Builds a comma-separated list of 1-based part numbers, e.g. 3 gives "1,2,3"; a zero or
     * negative count gives an empty string.
     */
    public static String indexList(int partCount){
        StringBuilder indexList = new StringBuilder();
        for (int i = 1; i <= partCount; i++) {
            if(i == 1) {
                indexList.append(i);
            }else{
                indexList.append(",").append(i);
            }
        }
        return indexList.toString();
    }

    /**
     * pick channel from context, can not be null
     */
    public static String getChannelName(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        // Packages missing from the map give null, which TextUtils.isEmpty treats as empty, so
        // "android" is returned.
        String channel = channelByPackage.get(context.getPackageName());
        return TextUtils.isEmpty(channel) ? "android" : channel;
    }

    public static boolean isEmpty(String source) {
        if (source == null || source.length() == 0) {
            return true;
        }
        return false;
    }

    public static boolean isFormatMatch(String fileName, String imgFormat) {
        boolean isMatch = false;
        if (!isEmpty(fileName)) {
            // Takes the text after the last dot; with no dot, lastIndexOf returns -1 and the whole
            // name is used as the extension.
            String format = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            // Each row pairs an extension with a code string that imgFormat is compared against.
            String[][] typeArray = new String[][] { { "bmp", "0" }, { "dib", "1" }, { "gif", "2" },
                    { "jfif", "3" }, { "jpe", "4" }, { "jpeg", "5" }, { "jpg", "6" }, { "png", "7" },
                    { "tif", "8" }, { "tiff", "9" }, { "ico", "10" }, { "webp", "11" }, { "mp4", "12" }};
            // With a non-empty imgFormat both the lowercased extension and the code must match;
            // with an empty one any listed extension matches, e.g. "a.PNG" with "7" or "" is true,
            // with "6" false.
            for (int i = 0; i < typeArray.length; i++) {
                // 传入格式不为空时
                if (!isEmpty(imgFormat) && (typeArray[i][0].equals(format.toLowerCase())) && typeArray[i][1].equals(imgFormat)) {
                    isMatch = true;
                    break;
                } else if (isEmpty(imgFormat) && typeArray[i][0].equals(format.toLowerCase())) {
                    isMatch = true;
                    break;
                }
            }
        }
        return isMatch;
    }

    /**
     * 获取分片大小, 由当前网络类型决定
     */
    public static int getChunkSize() {

        // 128 KB is kept for any network type other than 1, 3 and 4; type 1 gives 1 MB, 3 gives
        // 256 KB and 4 gives 512 KB.
        int chunk = 1024 * 128;
        switch (NetworkStateMonitor.getInstance().getNetworkType()) {
        case 1:
            chunk = 1024 * 1024;
            break;
        case 3:
            chunk = 1024 * 256;
            break;
        case 4:
            chunk = 1024 * 512;
            break;
        default:
            break;
        }
        return chunk;
    }

}
