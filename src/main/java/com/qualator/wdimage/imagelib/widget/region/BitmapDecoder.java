/*
 * Contract for decoding an encoded image into a Fresco CloseableReference to a Bitmap, either in
 * full, as one region or from the first bytes of a progressive JPEG.
 */
package com.qualator.wdimage.imagelib.widget.region;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.image.EncodedImage;

/**
 * 把编码后的图片解成 Bitmap；options 为 {@link RegionDecodeOptions} 时只解其中一块
 */
public interface BitmapDecoder {
    /**
     * The caller owns the returned reference and must close it to free the bitmap.
     */
    CloseableReference<Bitmap> decode(EncodedImage encodedImage, ImageDecodeOptions options);

    /**
     * 只解前 length 个字节（渐进式 JPEG）
     */
    CloseableReference<Bitmap> decodeProgressive(EncodedImage encodedImage, ImageDecodeOptions options, int length);
}
