/*
 * Keeps handwriting samples for the recognizer. This singleton saves the latest drawn bitmap as a
 * JPEG in a "data" folder under the model directory. When a result is reported, it posts that
 * image and the recognized word as JSON, then deletes the file. Saving and uploading happen only
 * when both enabled and active are true. lastImageFile is set by saveBitmap and consumed by
 * recognize or recognizeImage, so saveBitmap must come first. It also forwards model install and
 * delete calls to ModelFiles, and it reports or clears the stored samples for CacheManager.
 */
package com.jalnelix.sword.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.geili.fenvolin.util.ImageEncoder;
import com.jalnelix.android.lib.handwrite.ncnn.ModelFiles;
import com.jalnelix.sword.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

public class HandWriteManager {

    /**
     * The sample folder is created on demand by saveBitmapToFile, so it may not exist yet when
     * getDataSize or clearData run; they then find no files.
     */
    private File dataDir;

    /**
     * Has a single thread, so uploads run in submission order and never overlap.
     */
    private Executor executor;

    private okhttp3.OkHttpClient httpClient;

    private Context appContext;

    /**
     * The most recent saved sample waiting for a result; null once handed to an upload or when
     * saving failed.
     */
    private File lastImageFile;

    /**
     * volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile HandWriteManager instance;
    
    private boolean enabled = true;
    
    // sample saving and uploading stay off while false
    private boolean active = false;
    
    /**
     * Keeps only the application context so the singleton holds no Activity. Each HTTP timeout is
     * five seconds.
     */
    private HandWriteManager(Context context) {
        this.appContext = context.getApplicationContext();
        if (enabled) {
            dataDir = new File(ModelFiles.getModelDir(context , false), "data");
            executor = Executors.newSingleThreadExecutor();
            httpClient = new okhttp3.OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .connectTimeout(5, TimeUnit.SECONDS).build();
        }
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * When disabled, reports success without touching the model files.
     */
    public boolean prepareModel(boolean delete) {
        if (!enabled) {
            return true;
        } else {
            return ModelFiles.installModel(appContext, delete, false);
        }
    }
    
    public void initModel() {
        if (enabled) {
            ModelFiles.deleteModels(appContext, true);
        }
    }
    
    public File getModelDir() {
        return !enabled ? null : ModelFiles.getModelDir(appContext, false);
    }

    /**
     * Double-checked locking: only the first caller's context is used, and later contexts are
     * ignored.
     */
    public static HandWriteManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HandWriteManager.class) {
                if (instance == null) {
                    instance = new HandWriteManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Counts only files directly inside dataDir, not nested folders; returns 0 when the folder is
     * missing or empty.
     */
    public long getDataSize() {
        long total = 0;
        if (enabled && dataDir != null) {
            File[] files = dataDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    total += file.length();
                }
            }
        }
        return total;
    }

    public void clearData() {
        if (enabled && dataDir != null) {
            File[] files = dataDir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // A file that cannot be deleted now is scheduled for deletion when the VM
                    // exits instead.
                    if (file.exists()  && !file.delete()) {
                        file.deleteOnExit();
                    }
                }
            }
        }
    }
    
    /**
     * Clears lastImageFile after handing it off, so a second call without a new saveBitmap passes
     * null, which uploadImage logs and ignores.
     */
    public void recognize(String word) {
        if (enabled && active) {
            uploadImage(word, lastImageFile);
            lastImageFile = null;
        }
    }

    public void recognizeImage() {
        if (enabled && active) {
            uploadImage(null, lastImageFile);
            lastImageFile = null;
        }
    }

    
    /**
     * Reads the whole file, encodes it with ImageEncoder and posts JSON with "word" and "image"
     * keys to the URL in R.string.handwrite_url. A null or empty result is sent as an empty word.
     */
    public void uploadImage(final String result, final File file) {
        if (!enabled || !active) {
            return;
        }
        if (file == null || !file.exists()) {
            Log.e("HandWriteManager","file == null or not exist");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedSource source = Okio.buffer(Okio.source(file));
                    byte[] image = source.readByteArray();
                    source.close();

                    String base64 = ImageEncoder.encode(image);
                    Request.Builder builder = new Request.Builder();
                    com.alibaba.fastjson.JSONObject requestJson = new com.alibaba.fastjson.JSONObject();
                    requestJson.put("word", TextUtils.isEmpty(result)? "" : result);
                    requestJson.put("image", base64);
                    builder.url(appContext.getString(R.string.handwrite_url));
                    builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                                    requestJson.toJSONString()));

                    ResponseBody body = httpClient.newCall(builder.build()).execute().body();
                    if (body == null) {
                        throw new NullPointerException("body == null");
                    }
                    // The response body is read fully and discarded; a failure only shows up as
                    // the printed exception.
                    body.string();
                } catch (Throwable error) {
                    error.printStackTrace();
                } finally {
                    // Runs whether the upload succeeded or failed, so each sample is sent at most
                    // once.
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                }
            }
        });
    }

    public void saveBitmap(Bitmap bitmap) {
        if (enabled && active && bitmap != null) {
            lastImageFile = saveBitmapToFile(appContext , bitmap, dataDir);
        }
    }

    /**
     * Names the file "<current millis>.jpg" and writes the bitmap as JPEG at quality 100. Returns
     * the file only when compress and flush complete without an exception; otherwise it deletes
     * the partial file and returns null.
     */
    public File saveBitmapToFile(Context context, Bitmap bitmap, File dir) {
        if (!enabled || !active || dir == null) {
            return null;
        }

        File file = null;

        if (!dir.exists() && !dir.mkdirs()) {
            dir.mkdirs();
        }
        String filename;
        File dataDir = dir;
        FileOutputStream fos = null;
        filename = System.currentTimeMillis() + ".jpg";
        final File filePath = new File(dataDir, filename);
        if (!filePath.exists()) {
            try {
                if (!filePath.createNewFile()) {
                    filePath.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fos = new FileOutputStream(filePath);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            file = filePath;
        } catch (Exception e) {
            e.printStackTrace();
            if (!filePath.delete()) {
                filePath.deleteOnExit();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return file;
    }
}
