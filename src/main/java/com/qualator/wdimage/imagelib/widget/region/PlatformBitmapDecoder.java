/*
 * Adapts a Fresco PlatformDecoder to the BitmapDecoder interface by forwarding each call with the
 * options' bitmap config. Full decodes use the general platform decode. Progressive decodes use
 * the JPEG-specific decode, which also takes the number of encoded bytes that are available.
 */
package com.qualator.wdimage.imagelib.widget.region;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.platform.PlatformDecoder;

public class PlatformBitmapDecoder implements BitmapDecoder {

    private PlatformDecoder platformDecoder;

    public PlatformBitmapDecoder(PlatformDecoder platformDecoder){
        this.platformDecoder = platformDecoder;
    }

    @Override
    public CloseableReference<Bitmap> decode(EncodedImage encodedImage, ImageDecodeOptions options) {
        return platformDecoder.decodeFromEncodedImage(encodedImage, options.bitmapConfig);
    }

    @Override
    public CloseableReference<Bitmap> decodeProgressive(EncodedImage encodedImage, ImageDecodeOptions options, int length) {
        // length is the count of leading encoded bytes to decode, so a partially downloaded JPEG
        // can be shown.
        return platformDecoder.decodeJPEGFromEncodedImage(encodedImage, options.bitmapConfig, length);
    }
}
