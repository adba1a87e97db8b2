/*
 * Serves a local file to the ijk player as an IMediaDataSource using random-access reads; the file
 * is opened read-only and its length is captured once at construction.
 */
package com.jalnelix.android.lib.vdplayer.datasource;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class FileMediaDataSource implements IMediaDataSource {
    private RandomAccessFile file;
    private long size;

    public FileMediaDataSource(File file) throws IOException {
        this.file = new RandomAccessFile(file, "r");
        this.size = this.file.length();
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Seeks only when the file pointer is elsewhere, so sequential reads skip the extra seek.
        if (file.getFilePointer() != position)
            file.seek(position);

        if (size == 0)
            return 0;

        return file.read(buffer, 0, size);
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void close() throws IOException {
        // After close the reported size is 0 and the file reference is dropped, so a second close
        // does nothing.
        size = 0;
        if (file != null) {
            file.close();
            file = null;
        }
    }
}
