/*
 * Image helpers for local photos, the gallery and a temporary folder. compressImage chains
 * decodeScaledBitmap, which samples down toward 800 px, with rotateByExif and JPEG quality 80,
 * then writes the result through saveBytesToFile. saveImageToGallery fetches a remote image and
 * saves the bitmap on a worker thread via saveBitmapToGallery, which writes to external storage,
 * inserts the file into MediaStore and asks for a media scan. The deletion helpers also drop
 * matching MediaStore rows, so the gallery stops listing removed files.
 */
package com.fenvolin.jsbridge.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fenvolin.AppInfo;
import com.qualator.wdimage.imagelib.fetch.FetchRequestBuilder;
import com.qualator.wdimage.imagelib.fetch.FrescoFetcher;
import com.qualator.wdimage.imagelib.listener.callback.FetchCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class ImageUtils {

    public static String saveSuccessMsg = "图片保存成功";
    public static String saveFailedMsg = "图片保存失败";

    public static File compressImage(String srcImageUrl, String destPath) {
        URI uri = null;
        File fileSrc = null;
        // srcImageUrl is expected to be a URI string such as a file: URI; only its path part is
        // used to locate the file.
        try {
            uri = new URI(srcImageUrl);
            fileSrc = new File(uri.getPath());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // A URI that fails to parse, a missing file or an empty file all return null. An empty
        // file is deleted first and its MediaStore row removed.
        if (uri == null || fileSrc == null || !fileSrc.exists() || fileSrc.length() <= 0) {
            if (fileSrc != null) {
                if (fileSrc.exists()) {
                    fileSrc.delete();
                }
                removeFromMediaStore(AppInfo.getApplication(), fileSrc.getPath());
            }
            return null;
        }
        String path = fileSrc.getAbsolutePath();
        Bitmap scaledBitmap = decodeScaledBitmap(path);
        Bitmap rotatedBitmap = rotateByExif(path, scaledBitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes as JPEG at quality 80 regardless of the source format.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] bytes = baos.toByteArray();
        try {
            return saveBytesToFile(bytes, destPath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both bitmaps are checked before recycling, because the rotated one may be the same
            // object as the scaled one when the angle is 0.
            if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
                rotatedBitmap.recycle();
            }
            if(scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        }
        // Reached only if saving throws past saveBytesToFile; the source file is then returned
        // instead of a destination file.
        return fileSrc;
    }

    private static Bitmap rotateByExif(String photoPath, Bitmap bitmap) {
        int angle = readExifRotation(photoPath);
        // Rotates by the EXIF angle so the pixels stand upright once the orientation tag is no
        // longer relied on.
        return rotateBitmap(angle, bitmap);
    }

    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Any angle is accepted; createBitmap with filtering produces a new bitmap sized to the
        // rotated bounds.
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int readExifRotation(String photoPath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation tags map to an angle. Normal, flipped or unknown
            // orientations, and unreadable files, all give 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Writes the bytes to the file at the given path, creating the file if needed.
     */
    public static File saveBytesToFile(byte[] bytes, String filePath) {
        File targetFile = null;
        BufferedOutputStream bos = null;
        try {
            targetFile = new File(filePath);
            // Only the immediate parent folder is created, and only when the file does not exist
            // yet; an existing file is overwritten from the start.
            if (!targetFile.exists()) {
                targetFile.getParentFile().mkdir();
                targetFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(targetFile);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return targetFile;
    }

    public static Bitmap decodeScaledBitmap(String filePath) {
        Bitmap bitmap = null;
        File file = new File(filePath);
        if (file != null && file.exists()) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, without allocating pixels, so the sample
            // size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;

            BitmapFactory.decodeFile(filePath, options);

            final int IMAGE_REF_LENGTH = 800;
            int sampleSize = 1;
            if (options.outHeight > IMAGE_REF_LENGTH
                    || options.outWidth > IMAGE_REF_LENGTH) {
                int heightRatio = Math.round((float) options.outHeight
                        / (float) IMAGE_REF_LENGTH);
                int widthRatio = Math.round((float) options.outWidth
                        / (float) IMAGE_REF_LENGTH);
                // The smaller of the two rounded ratios wins, so the shorter side stays near or
                // above 800 px. Example: 3000 wide by 2000 high gives widthRatio round(3.75)=4 and
                // heightRatio round(2.5)=3, so the sample size is 3. For 1000 by 600,
                // round(1.25)=1 and round(0.75)=1 leave it at 1.
                sampleSize = (heightRatio >= widthRatio ? widthRatio : heightRatio);
            }

            Log.i("scale", "scal =" + sampleSize);

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;

            bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap != null) {
                // Copies into RGB_565, which uses two bytes per pixel and drops alpha. A failed
                // decode returns null.
                bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
            }

        }
        return bitmap;
    }

    public static void deleteRecursively(File entry) {
        // Only files are deleted, each with its MediaStore row; directories are walked but kept,
        // so the folder tree remains.
        if (entry.exists()) {
            if (entry.isFile()) {
                entry.delete();
                removeFromMediaStore(AppInfo.getApplication(), entry.getPath());
            } else if (entry.isDirectory()) {
                for (File child : entry.listFiles()) {
                    deleteRecursively(child);
                }
            }
        }
    }

    public static void removeFromMediaStore(Context context, String path) {
        if (context != null && !TextUtils.isEmpty(path)) {
            // Removes rows whose DATA column equals the path exactly; a differently spelled path
            // matches nothing.
            context.getContentResolver().delete(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{path});
        }
    }

    /**
     * 作为活动临时目录，存放图片的压缩
     */
    public static File getDefaultImageTempDir() {
        return getImageTempDir(null);
    }


    public static File getImageTempDir(Context context) {
        // A null context falls back to the application context.
        if(context == null) {
            context = AppInfo.getApplication();
        }
        File external = context.getExternalCacheDir();
        if (external != null && !external.exists()) {
            external.mkdir();
        }
        // The temp folder sits inside the app's external cache folder and is created one level at
        // a time.
        File file = new File(external, "kd_image_temp");
        if (file != null && !file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * 清理临时图片目录
     */
    public static boolean clearTempImages() {
        // Returns false only when an exception escapes; individual delete results are ignored, so
        // true does not prove the folder is empty.
        boolean clearSuc = true;
        try {
            File tempDir = ImageUtils.getImageTempDir(AppInfo.getApplication()
                    .getApplicationContext());
            ImageUtils.deleteRecursively(tempDir);
        } catch (Exception e) {
            clearSuc = false;
            e.printStackTrace();
        }

        return clearSuc;
    }

    /**
     * 获取外存路径，以供保存照片
     */
    public static String getExternalStoragePath() {
        String sdPath = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        // Returns null when external storage is not mounted.
        if (sdCardExist) {
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdPath;
    }

    private static String getPathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {
            // A null cursor throws IllegalArgumentException; no rows gives null, and a missing
            // DATA column throws from getColumnIndexOrThrow.
            Cursor returnCursor = context.getContentResolver().query(uri, null, null, null, null);
            if (returnCursor == null) {
                throw new IllegalArgumentException("Query on " + uri
                        + " returns null result.");
            }

            try {
                if ((returnCursor.moveToFirst())) {
                    filePath = returnCursor.getString(returnCursor.
                            getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            } finally {
                returnCursor.close();
            }
        }
        return filePath;
    }

    public static void saveImageToGallery(String imgUrl) {
        FetchCallback fetchCallback = new FetchCallback() {
            @Override
            public void onCancel(String url) {
                Toast.makeText(AppInfo.getApplication(), saveFailedMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String imageUri, final Bitmap bitmapRef) {
                if (bitmapRef != null && !bitmapRef.isRecycled()) {
                    // The save runs off the callback thread because it compresses and writes a
                    // full-quality file.
                    new Thread() {
                        @Override
                        public void run() {
                            boolean result = saveBitmapToGallery(bitmapRef);
                            String toastMsg = result ? saveSuccessMsg : saveFailedMsg;
                            // A Looper is prepared because showing a Toast from a non-main thread
                            // needs one on the current thread.
                            Looper.prepare();
                            Toast.makeText(AppInfo.getApplication(), toastMsg, Toast.LENGTH_SHORT).show();
                            Looper.loop();
                        }
                    }.start();
                }
            }

            @Override
            public void onFailure(String url) {
                Toast.makeText(AppInfo.getApplication(), saveFailedMsg, Toast.LENGTH_SHORT).show();
            }
        };
        FetchRequestBuilder.forUri(Uri.parse(imgUrl))
                .setCallback(fetchCallback)
                .setFetcher(new FrescoFetcher())
                .build()
                .start();
    }

    public static boolean saveBitmapToGallery(Bitmap bitmap) {
        boolean saveSuc = true;
        long dataTake = System.currentTimeMillis();
        // Files are named shopapp_ plus the current epoch milliseconds, e.g. shopapp_<millis>.jpg,
        // inside a shopapp folder on external storage.
        String imgName = "shopapp_" + dataTake + ".jpg";
        String path = getExternalStoragePath() + File.separator + "shopapp";
        File targetDirectory = new File(path);
        if (!targetDirectory.exists()) {
            targetDirectory.mkdir();
        }

        File targetFile = new File(path, imgName);
        if (!targetFile.exists()) {
            try {
                targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(targetFile);
            // Quality 100 keeps as much detail as JPEG allows; any write failure returns false
            // before MediaStore is touched.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            saveSuc = false;
            return saveSuc;
        }

        ContentResolver cr = AppInfo.getApplication().getContentResolver();
        try {
            // insertImage copies the file into the gallery. When the copy's path can be resolved,
            // that copy is scanned and the local file deleted.
            String url = MediaStore.Images.Media.insertImage(cr, targetFile.getAbsolutePath(),
                    "shopapp_" + dataTake, "");
            if (url != null) {
                String filePath = getPathFromUri(AppInfo.getApplication(), Uri.parse(url));
                if(filePath != null) {
                    AppInfo.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                    targetFile.delete();
                    return saveSuc;
                }
            }
            // Fallback when insertImage gave no URI or path: the local file is kept and scanned
            // itself, and the result still counts as success.
            AppInfo.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile)));
        } catch (FileNotFoundException e) {
            // Only a FileNotFoundException from insertImage turns the result into a failure at
            // this stage.
            saveSuc = false;
            e.printStackTrace();
        }
        return saveSuc;
    }
}
