/*
 * Decodes EncodedImages into bitmaps drawn from a BitmapPool, using pooled 16 KB scratch buffers
 * as decoder temp storage. createDecodeOptions first measures the image, then, for
 * RegionDecodeOptions with a target size, picks a crop rectangle of the target's aspect ratio
 * centred on the focus point. decodeInputStream then decodes either that region or the whole
 * stream into a reconfigured pooled bitmap. Decodes that fail with a non-ARGB_8888 config are
 * retried once as a full, uncropped ARGB_8888 decode.
 */
package com.qualator.wdimage.imagelib.widget.region;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.support.v4.util.Pools;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.VisibleForTesting;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.streams.LimitedInputStream;
import com.facebook.common.streams.TailAppendingInputStream;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imageutils.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class PooledBitmapDecoder implements BitmapDecoder {

    /**
     * Scratch buffers handed to BitmapFactory as inTempStorage; acquired and released around each
     * decode.
     */
    @VisibleForTesting
    final Pools.SynchronizedPool<ByteBuffer> byteBufferPool;

    private final BitmapPool bitmapPool;

    /**
     * JPEG end-of-image marker, appended to truncated progressive data so the decoder sees a
     * terminated stream.
     */
    private static final byte[] JPEG_EOI = new byte[]{
            (byte) 0xFF, (byte) 0xD9
    };

    public PooledBitmapDecoder(BitmapPool bitmapPool, int maxNumThreads, Pools.SynchronizedPool byteBufferPool){
        this.bitmapPool = bitmapPool;
        this.byteBufferPool = byteBufferPool;
        // Pre-fills one buffer per expected decoding thread, so concurrent decodes normally find a
        // buffer instead of allocating.
        for (int i = 0; i < maxNumThreads; i++) {
            this.byteBufferPool.release(ByteBuffer.allocate(16 * 1024));
        }
    }

    @Override
    public CloseableReference<Bitmap> decode(EncodedImage encodedImage, ImageDecodeOptions options) {
        final Rect rect = new Rect();
        final BitmapFactory.Options decodeOptions = createDecodeOptions(encodedImage, options, rect);

        //是否允许ARGB就回解码失败, 如果回解码失败, 就先尝试采用默认配置解码一次
        final boolean retryOnFail = options != null && options.bitmapConfig != Bitmap.Config.ARGB_8888;
        CloseableReference<Bitmap> closeableReference;
        try {
            closeableReference = decodeInputStream(encodedImage, encodedImage.getInputStream(), decodeOptions, rect);
        } catch (RuntimeException re) {
            if (retryOnFail) {
                // The retry passes null options, which selects ARGB_8888 and leaves the region
                // rect empty, so the retried bitmap is the full image rather than the crop.
                return decode(encodedImage, null);
            }

            throw re;
        }

        return closeableReference;
    }

    @Override
    public CloseableReference<Bitmap> decodeProgressive(EncodedImage encodedImage, ImageDecodeOptions options, int length) {
        // Checked against the full length before any wrapping, because it decides whether the
        // end-of-image marker must be appended.
        final boolean fullImage = encodedImage.isCompleteAt(length);
        final Rect rect = new Rect();
        final BitmapFactory.Options decodeOptions = createDecodeOptions(encodedImage, options, rect);

        InputStream inputStream = encodedImage.getInputStream();
        Preconditions.checkNotNull(inputStream);
        // Limits the decoder to the bytes received so far; when size equals length, the stream is
        // used as is.
        if (encodedImage.getSize() > length) {
            inputStream = new LimitedInputStream(inputStream, length);
        }

        if (!fullImage) {
            inputStream = new TailAppendingInputStream(inputStream, JPEG_EOI);
        }

        final boolean retryOnFail = options != null && options.bitmapConfig != Bitmap.Config.ARGB_8888;

        CloseableReference<Bitmap> closeableReference;
        try {
            closeableReference = decodeInputStream(encodedImage, inputStream, decodeOptions, rect);
        } catch (RuntimeException re) {
            if (retryOnFail) {
                // The retry is a full, non-progressive decode with default options, not a second
                // progressive attempt.
                return decode(encodedImage, null);
            }
            throw re;
        }
        return closeableReference;
    }

    /**
     * Returns a reference that hands the bitmap back to bitmapPool when closed. Decoding must
     * write into the pooled bitmap itself; any other result is released and turned into
     * IllegalStateException.
     */
    protected CloseableReference<Bitmap> decodeInputStream(EncodedImage encodedImage, InputStream inputStream, BitmapFactory.Options options, Rect rect) {
        Preconditions.checkNotNull(inputStream);
        Bitmap bitmap = null;
        Bitmap outBitmap = null;
        int inBitmapWidth = rect == null ? 0 : rect.right - rect.left;
        int inBitmapHeight = rect == null ? 0 : rect.bottom - rect.top;
        // Maps the region from source pixels to decoded pixels, multiplying before dividing. For
        // example, an 800-wide rect on a 1000-wide image with outWidth 500 (inSampleSize 2) gives
        // 400.
        inBitmapWidth = inBitmapWidth * options.outWidth / encodedImage.getWidth();
        inBitmapHeight = inBitmapHeight * options.outHeight / encodedImage.getHeight();
        // A zero-sized region (no crop requested) falls back to the size of the whole sampled
        // image.
        int size = inBitmapWidth > 0 && inBitmapHeight > 0 ? BitmapUtil.getSizeInByteForBitmap(inBitmapWidth, inBitmapHeight, options.inPreferredConfig) : BitmapUtil.getSizeInByteForBitmap(options.outWidth, options.outHeight, options.inPreferredConfig);

        outBitmap = bitmapPool.get(size);
        if (outBitmap == null) throw new NullPointerException("BitmapPool.get returned null");
        // BitmapFactory and BitmapRegionDecoder decode into inBitmap instead of allocating a new
        // bitmap; the identity check after decoding depends on this.
        options.inBitmap = outBitmap;

        ByteBuffer encodedBytesArrayBuffer = byteBufferPool.acquire();
        if (encodedBytesArrayBuffer == null) encodedBytesArrayBuffer = ByteBuffer.allocate(16 * 1024);

        try {
            options.inTempStorage = encodedBytesArrayBuffer.array();

            if (inBitmapHeight > 0 && inBitmapWidth > 0) {
                // The pool returns a bitmap chosen by byte size only, so it is resized to the
                // region's output dimensions before decoding into it.
                outBitmap.reconfigure(inBitmapWidth, inBitmapHeight, outBitmap.getConfig());
                BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(inputStream, true);
                try {
                    bitmap = bitmapRegionDecoder.decodeRegion(rect, options);
                } finally {
                    bitmapRegionDecoder.recycle();
                }
            } else bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        } catch (RuntimeException runtimeException) {
            // The pooled bitmap is returned before rethrowing, so a failed decode does not hold
            // it; decode and decodeProgressive may then retry.
            bitmapPool.release(outBitmap);
            throw runtimeException;
        } catch (IOException e) {
            // An IOException from creating the region decoder leaves bitmap null, so the check
            // below releases the pooled bitmap and throws IllegalStateException.
            e.printStackTrace();
        } finally {
            byteBufferPool.release(encodedBytesArrayBuffer);
        }

        // Covers both a null result and a decoder that allocated its own bitmap instead of reusing
        // inBitmap.
        if (outBitmap != bitmap) {
            bitmapPool.release(outBitmap);

            if (bitmap != null)
                bitmap.recycle();

            throw new IllegalStateException();
        }
        return CloseableReference.of(bitmap, bitmapPool);
    }

    /**
     * Reads the encoded stream once in bounds-only mode to get the sampled outWidth and outHeight,
     * and fills regionDecodeRect in source-pixel coordinates. The rect stays all zeros when no
     * region applies.
     */
    private static BitmapFactory.Options createDecodeOptions(EncodedImage encodedImage, ImageDecodeOptions options, Rect regionDecodeRect) {
        final BitmapFactory.Options decodeOps = new BitmapFactory.Options();
        decodeOps.inSampleSize = encodedImage.getSampleSize();
        //只测量, 不解码
        decodeOps.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(encodedImage.getInputStream(), null, decodeOps);
        // -1 means BitmapFactory could not read the header, so the image cannot be decoded.
        if (decodeOps.outWidth == -1 || decodeOps.outHeight == -1) throw new IllegalArgumentException();

        int imageWidth = encodedImage.getWidth();
        int imageHeight = encodedImage.getHeight();
        if (regionDecodeRect != null) {
            regionDecodeRect.set(0, 0, 0, 0);
            if (options != null && options instanceof RegionDecodeOptions) {
                RegionDecodeOptions regionDecodeOptions = ((RegionDecodeOptions) options);
                float fx = regionDecodeOptions.getFocusX();
                float fy = regionDecodeOptions.getFocusY();
                int targetWidth = regionDecodeOptions.getTargetWidth();
                int targetHeight = regionDecodeOptions.getTargetHeight();
                if (targetWidth > 0 && targetHeight > 0) {
                    // Scales the target to the largest rectangle of the same aspect ratio that
                    // fits the image. For example, a 1000x800 image with a 100x100 target gives
                    // scale 8 and an 800x800 region.
                    float scale = Math.min(1.0f * imageWidth / targetWidth, 1.0f * imageHeight / targetHeight);
                    targetWidth *= scale;
                    targetHeight *= scale;
                    // Centres the region on the focus point, given as fractions of width and
                    // height. With focus 0.5/0.5 in the example above, startx is 500-400=100 and
                    // starty is 400-400=0.
                    int startx = (int) (imageWidth * fx - targetWidth / 2);
                    int starty = (int) (imageHeight * fy - targetHeight / 2);
                    // Clamps the start so the region stays inside the image, giving (100, 0, 900,
                    // 800) in the example; the right and bottom clamps below catch any rounding
                    // overshoot.
                    startx = startx > imageWidth - targetWidth ? imageWidth - targetWidth : startx;
                    if (startx < 0) startx = 0;
                    starty = starty > imageHeight - targetHeight ? imageHeight - targetHeight : starty;
                    if (starty < 0) starty = 0;
                    regionDecodeRect.set(startx, starty, startx + targetWidth, starty + targetHeight);
                    regionDecodeRect.right = regionDecodeRect.right > imageWidth ? imageWidth : regionDecodeRect.right;
                    regionDecodeRect.bottom = regionDecodeRect.bottom > imageHeight ? imageHeight : regionDecodeRect.bottom;
                }
            }
        }

        decodeOps.inJustDecodeBounds = false;
        decodeOps.inDither = true;
        // Null options, as used by the retries, mean ARGB_8888.
        decodeOps.inPreferredConfig = options == null ? Bitmap.Config.ARGB_8888 : options.bitmapConfig;
        decodeOps.inMutable = true;
        return decodeOps;
    }
}
