/*
 * Turns a string into a square-module black-and-white QR bitmap of the requested pixel size using
 * ZXing, and can draw a scaled logo over its centre. encodeQr builds the bit matrix, maps each
 * module to an opaque ARGB pixel and passes the result to overlayLogo when a logo is given. A
 * failure anywhere in encodeQr yields null instead of an exception.
 */
package com.jalnelix.sword.keyboard.util.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成器
 *
 */
public class QrCodeGenerator {

    /**
     * 生成二维码
     */
    public static Bitmap encodeQr(String url, int width, int height, Bitmap bitmap) {
        Bitmap qr = null;
        try {
            // Null or empty input returns null before any encoding work is done.
            if (url == null || "".equals(url)) {
                return null;
            }
            //配置参数
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII text be encoded, level H is the highest error correction so the
            // code can survive a logo covering its centre, and margin 0 drops the quiet zone so
            // the modules fill the whole bitmap.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 0);

            //生成二维码
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);

            //获取二维码图片
            int[] pixels = new int[width * height];
            // Pixels are stored row-major, so module (x, y) goes to index y * width + x; for width
            // 100, (3, 2) lands at 203.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            //新建一个Bitmap
            qr = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qr.setPixels(pixels, 0, width, 0, 0, width, height);

            //Logo渲染
            if (bitmap != null) {
                qr = overlayLogo(qr, bitmap);
            }
        } catch (Throwable e) {
            // Throwable is caught, so errors such as running out of memory also end in a null
            // result.
            e.printStackTrace();
            qr = null;
        }
        return qr;
    }

    private static Bitmap overlayLogo(Bitmap bg, Bitmap logo) {
        Bitmap bitmap = null;
        if (bg == null) {
            return null;
        }
        if (logo == null) {
            return bg;
        }
        int bgWidth = bg.getWidth();
        int bgHeight = bg.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // A zero-size background gives null, while a zero-size logo leaves the background
        // unchanged.
        if (bgWidth == 0 || bgHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return bg;
        }

        // Scale makes the logo one fifth of the background width: a 500 px code and a 200 px logo
        // give 0.5, so the logo is drawn 100 px wide.
        float scale = bgWidth * 1.0f / 5.0f / logoWidth;

        bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bg, 0, 0, null);
            // Scaling pivots on the centre, and the logo is then positioned centred in unscaled
            // coordinates, so its centre stays on the pivot after scaling.
            canvas.scale(scale, scale, bgWidth / 2, bgHeight / 2);
            canvas.drawBitmap(logo, (bgWidth - logoWidth) / 2, (bgHeight - logoHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            e.getStackTrace();
            bitmap = null;
        }

        return bitmap;
    }
}
