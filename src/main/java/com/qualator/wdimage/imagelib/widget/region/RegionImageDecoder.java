/*
 * Routes each Fresco decode. Requests whose options are a RegionDecodeOptions go to a region
 * decoder: JPEGs take its progressive path with the available length, and other formats are
 * decoded whole. All other requests go to a DefaultImageDecoder. init builds both decoders from
 * the pipeline's config and factory, and it must run before the first decode.
 */
package com.qualator.wdimage.imagelib.widget.region;

import android.graphics.Bitmap;
import android.support.v4.util.Pools;

import com.facebook.common.references.CloseableReference;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.animated.factory.AnimatedFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.decoder.DefaultImageDecoder;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;

import java.nio.ByteBuffer;

/**
 * 替换 Fresco 对 JPEG/PNG/BMP/WebP 的解码：带 {@link RegionDecodeOptions} 的请求只解出焦点附近的一块，
 * 其余请求照 Fresco 默认方式解码。Fresco 初始化后须调用 init。
 */
public class RegionImageDecoder implements ImageDecoder {

    private ImageDecoder defaultDecoder;
    private BitmapDecoder regionDecoder;

    public void init(ImagePipelineConfig config, ImagePipelineFactory factory) {
        AnimatedFactory animatedFactory = factory.getAnimatedFactory();
        defaultDecoder = new DefaultImageDecoder(
                animatedFactory == null ? null : animatedFactory.getAnimatedImageFactory(),
                factory.getPlatformDecoder(), config.getBitmapConfig());
        // From Lollipop on, the pooled decoder takes bitmaps from Fresco's bitmap pool and keeps
        // up to one pooled ByteBuffer per processor, so an 8-core device pools at most 8 buffers.
        // Older releases use the platform decoder.
        if (RegionDecodeOptions.isLollipopOrLater()) {
            int threads = Runtime.getRuntime().availableProcessors();
            regionDecoder = new PooledBitmapDecoder(config.getPoolFactory().getBitmapPool(), threads,
                    new Pools.SynchronizedPool<ByteBuffer>(threads));
        } else {
            regionDecoder = new PlatformBitmapDecoder(factory.getPlatformDecoder());
        }
    }

    @Override
    public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo, ImageDecodeOptions options) {
        if (!(options instanceof RegionDecodeOptions)) {
            return defaultDecoder.decode(encodedImage, length, qualityInfo, options);
        }
        CloseableReference<Bitmap> bitmap = encodedImage.getImageFormat() == DefaultImageFormats.JPEG
                ? regionDecoder.decodeProgressive(encodedImage, options, length)
                : regionDecoder.decode(encodedImage, options);
        // closeSafely in finally drops this method's reference whether construction succeeds or
        // throws. The returned image keeps its own reference, since Fresco's CloseableStaticBitmap
        // clones the reference it is given.
        try {
            return new CloseableStaticBitmap(bitmap, qualityInfo, encodedImage.getRotationAngle());
        } finally {
            CloseableReference.closeSafely(bitmap);
        }
    }
}
