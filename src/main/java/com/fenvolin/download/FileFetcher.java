/*
 * Streams an HTTP response body into a local file and always returns that File, deleting it when
 * any step fails, so existence tells the caller whether the copy succeeded. The connection is
 * disconnected in every case, and errors are printed rather than thrown.
 */
package com.fenvolin.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileFetcher {
    public File fetchToFile(String url, String destFilePath) {
        File destFileObj = new File(destFilePath);
        try {
            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)urlObj.openConnection();
            try (InputStream inputStream = conn.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(destFileObj)) {
                // Copies in 1024-byte chunks; read returns -1 only at end of stream, and temp
                // holds how many bytes of the buffer are valid.
                byte[] bytes = new byte[1024];
                int temp = -1;
                while ((temp = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, temp);
                    outputStream.flush();
                }
                outputStream.close();
                inputStream.close();
            } finally {
                conn.disconnect();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (destFileObj.exists()) {
                destFileObj.delete();
            }
        }
        return destFileObj;
    }
}
