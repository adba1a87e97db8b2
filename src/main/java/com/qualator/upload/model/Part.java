/*
 * Holds a whole file in memory and hands it out one slice at a time for a chunked upload. The
 * constructor reads the file, takes the slice size from UploadUtils.getChunkSize, and derives the
 * slice count, the last-slice remainder and the file CRC32. Each prepareNextPart call then
 * advances a 1-based index and reads the next slice from the shared buffer, so slices must be
 * prepared in order and each can be read only once. A per-slice error counter is reset on every
 * advance.
 */
package com.qualator.upload.model;

import android.util.Log;

import com.qualator.upload.b.UploadUtils;

import java.io.File;
import java.io.Serializable;

import okio.Buffer;
import okio.Okio;
import okio.Source;

public class Part  implements Serializable{

    public static final int MAX_PART_ERROR = 1;

    private String uploadId;

    private int partCount; // 切割后的分块数量
    private int partSize; // 分段大小
    private long totalSize; //文件总大小
    private long crc32;// 校检码
    private int lastPartSize; //最后一片的大小
    private int currentPartIndex = 0; // 当前上传的块的索引
    private long currentPartSize; // 当前分片大小

    /**
     * Consumed by prepareNextPart: readByteArray removes the bytes it returns, so the buffer holds
     * only slices not yet prepared.
     */
    private Buffer buffer;

    private byte[] currentPartBytes = null;

    private boolean isLastPart = false; // 是否已经到达最后一片

    private int currentPartError = 0; // 当前的错误


    public Part(File file,String uploadId) {

        // Failures are only printed, so a Part built from an unreadable file keeps zero sizes and
        // may have a null buffer, which makes later prepareNextPart calls return false.
        try {
            this.uploadId = uploadId;
            Source source = Okio.source(file);
            buffer = new Buffer();
            try {
                buffer.writeAll(source);
            } finally {
                source.close();
            }
            totalSize = buffer.size();
            //切割后的分块大小
            partSize = UploadUtils.getChunkSize();
            //切割后的分块数量
            partCount = UploadUtils.ceilDivide(totalSize, getPartSize());
            // Example: a 300 KB file with 128 KB slices gives partCount 3 and lastPartSize 44 KB;
            // a 256 KB file gives 2 slices and lastPartSize 0.
            currentPartSize = partSize; //默认的分片大小
            currentPartError = 0;
            // 最后一块的大小
            lastPartSize = UploadUtils.remainder(totalSize, getPartSize());
            //文件的校检吗
            crc32 = UploadUtils.fileCrc32(file);

            Log.d("Part", "partSize:" + partSize);
            Log.d("Part", "partCount:" + partCount);
            Log.d("Part", "totalSize:" + totalSize);
            Log.d("Part", "lastPartSize:" + lastPartSize);
            Log.d("Part", "uploadId:" + uploadId);
            Log.d("Part", "crc32:" + crc32);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUploadId() {
        return uploadId;
    }

    public long getCrc32() {
        return crc32;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getPartCount() {
        return partCount;
    }

    public int getPartSize() {
        return partSize;
    }

    public int getLastPartSize() {
        return lastPartSize;
    }

    /**
     * Must be called before the first slice is read, since currentPartIndex starts at 0 and
     * becomes 1 here. Returns false when reading throws, e.g. when more bytes are asked for than
     * remain in the buffer.
     */
    public boolean prepareNextPart() {
        boolean result = true;
        try {
            currentPartError = 0; // 错误变0

            currentPartIndex++;

            currentPartSize = getPartSize();
            // A lastPartSize of 0 means the file divides evenly, so the final slice keeps the full
            // slice size.
            if (currentPartIndex == partCount) { // 证明没有后续的分片了
                if (lastPartSize != 0) { // 最后一片不足一个分片大小时，使用剩余的大小
                    currentPartSize = lastPartSize;
                }
                isLastPart = true;
            }
            currentPartBytes = buffer.readByteArray(currentPartSize); //开始读取现在的这个片的字节流

            Log.d("Part", "currentPartIndex:" + currentPartIndex);
            Log.d("Part", "currentPartSize:" + currentPartSize);
            Log.d("Part", "isLastPart:" + isLastPart);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    public boolean isLastPart() {
        return isLastPart;
    }

    public int getCurrentPartIndex() {
        return currentPartIndex;
    }

    public long getCurrentPartSize() {
        return currentPartSize;
    }

    public byte[] getCurrentPartBytes() {
        return currentPartBytes;
    }

    public int getCurrentPartError() {
        return currentPartError;
    }

    public void increasePartError() {// 分片失败加1
        currentPartError++;
    }

    public void resetPartError() { // 重置错误
        currentPartError = 0;
    }
}
