/*
 * Process-wide holder that configures and starts the Fresco image pipeline and keeps settings
 * other image code reads back. init copies flags from an ImageConfig (a default one when null) and
 * builds a pipeline config with an OkHttp-based network fetcher, a disk cache sized in megabytes,
 * downsampling options, a stats tracker and decoder overrides. It then initializes Fresco and
 * passes the built config to the region decoder and RegionDecodeManager. The getters return their
 * defaults until init has run.
 */
package com.qualator.wdimage.imagelib;

import android.content.Context;
import android.util.Log;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ImageDecoderConfig;
import com.qualator.network.vap.core.VapCore;
import com.qualator.wdimage.imagelib.fetch.OkHttpFetcher;
import com.qualator.wdimage.imagelib.util.CacheDirectoryHelper;
import com.qualator.wdimage.imagelib.util.ImageCacheStatsTracker;
import com.qualator.wdimage.imagelib.util.ImageInitializer;
import com.qualator.wdimage.imagelib.widget.region.RegionDecodeManager;
import com.qualator.wdimage.imagelib.widget.region.RegionImageDecoder;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class ImageComponent {
    /**
     * volatile makes the fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private volatile static ImageComponent instance;
    // 线程安全的HashMap
    private ConcurrentHashMap<String, String> stringCache = new ConcurrentHashMap<String, String>(200);
    private Context context;
    public String userAgent = "androidImgCenter/0.6.9";
    private boolean initialized;
    private boolean debug;
    private boolean urlFormat; // 是否支持动态url
    private String cacheDirName;
    private ImagePipelineConfig pipelineConfig;
    private String imgFormat; // 图片格式
    private boolean fastDecode; // 是否启用快速解码

    private ImageComponent() {

    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static ImageComponent getInstance() {
        if (instance == null) {
            synchronized (ImageComponent.class) {
                if (instance == null) {
                    instance = new ImageComponent();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context, ImageConfig config) {
        // Keeps the application context rather than the one passed in; a null context throws
        // before any field is changed.
        this.context = Preconditions.checkNotNull(context).getApplicationContext();

        if (config == null) {
            config = ImageConfig.builder().build();
        }

        debug = config.isDebug();

        urlFormat = config.isUrlFormat();

        imgFormat = config.getImgFormat();

        fastDecode = config.isFastDecode();

        // With the builder default "wd" this gives the directory name "wd_image_cache".
        cacheDirName = config.getCacheDirName() + "_image_cache";

        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);
        OkHttpClient okHttpClient = null;
        // If the shared client cannot be obtained, any Throwable falls back to a new OkHttpClient
        // with default settings so image loading still has a transport.
        try {
            okHttpClient = VapCore.getInstance().getHttpClient();
        }catch (Throwable e){
            e.printStackTrace();
            okHttpClient = new OkHttpClient();
        }
        //自定义okhttpFecher
        builder.setNetworkFetcher(new OkHttpFetcher(okHttpClient));

        // Bitmap config defaults to RGB_565; the disk cache limits set next are megabyte counts
        // multiplied by ByteConstants.MB, so the defaults give 80, 20 and 4 MB for normal, low and
        // very low disk space.
        builder.setBitmapsConfig(config.getBitmapConfig());

        //设置缓存
        builder.setMainDiskCacheConfig(DiskCacheConfig
                        .newBuilder(context)
                        .setBaseDirectoryPath(CacheDirectoryHelper.getCacheDirectory(context))
                        .setBaseDirectoryName(cacheDirName)
                        .setMaxCacheSize(config.getMaxDiskCacheSize() * ByteConstants.MB)
                        .setMaxCacheSizeOnLowDiskSpace(config.getMaxDiskCacheSizeOnLowDiskSpace() * ByteConstants.MB)
                        .setMaxCacheSizeOnVeryLowDiskSpace(config.getMaxDiskCacheSizeOnVeryLowDiskSpace() * ByteConstants.MB)
                        .build());

        builder.setDownsampleEnabled(config.isDownsampleEnabled());
        builder.experiment().setUseDownsampligRatioForResizing(config.isUseDownsamplingRatio());

        builder.setImageCacheStatsTracker(new ImageCacheStatsTracker());

        // Decoder overrides must reach the builder before it is built below, and the returned
        // region decoder is kept so it can be initialized once Fresco is running.
        RegionImageDecoder regionImageDecoder = configureDecoders(builder, config);

        logConfig(config);

        // The assignment inside the call stores the built config in pipelineConfig, and Fresco
        // must be initialized here before Fresco.getImagePipelineFactory is used in the next step.
        Fresco.initialize(context, pipelineConfig = builder.build());

        // 用管线配置初始化区域解码器
        regionImageDecoder.init(pipelineConfig, Fresco.getImagePipelineFactory());

        RegionDecodeManager.INSTANCE.init(pipelineConfig);

        ImageInitializer.init(context);

        // Reached only when every earlier step returned normally; an exception anywhere above
        // leaves it false.
        initialized = true;
    }

    public boolean isDebug() {
        return debug;
    }

    public Context getContext() {
        return context;
    }

    public boolean isUrlFormat() {
        return urlFormat;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    public boolean isFastDecode() {
        return fastDecode;
    }

    public ConcurrentHashMap<String, String> getStringCache(){
        return stringCache;
    }

    /**
     * Routes JPEG, BMP, PNG and each listed WebP variant to one RegionImageDecoder, then applies
     * caller decoders from the config; those are added afterwards, so a custom decoder for the
     * same format replaces the region decoder.
     */
    private RegionImageDecoder configureDecoders(ImagePipelineConfig.Builder builder, ImageConfig config) {
        ImageDecoderConfig.Builder decoderConfigBuilder = ImageDecoderConfig.newBuilder();
        RegionImageDecoder regionImageDecoder = new RegionImageDecoder();
        decoderConfigBuilder.overrideDecoder(DefaultImageFormats.JPEG, regionImageDecoder);
        decoderConfigBuilder.overrideDecoder(DefaultImageFormats.BMP, regionImageDecoder);
        decoderConfigBuilder.overrideDecoder(DefaultImageFormats.PNG, regionImageDecoder);
        decoderConfigBuilder.overrideDecoder(DefaultImageFormats.WEBP_EXTENDED, regionImageDecoder);
        decoderConfigBuilder.overrideDecoder(DefaultImageFormats.WEBP_EXTENDED_WITH_ALPHA, regionImageDecoder);
        decoderConfigBuilder.overrideDecoder(DefaultImageFormats.WEBP_LOSSLESS, regionImageDecoder);
        decoderConfigBuilder.overrideDecoder(DefaultImageFormats.WEBP_SIMPLE, regionImageDecoder);

        if (config.getDecoderConfig() != null) {
            ImageDecoderConfig imageDecoderConfig = config.getDecoderConfig();
            if (imageDecoderConfig.getCustomImageDecoders() != null) {
                for (ImageFormat imageFormat : imageDecoderConfig.getCustomImageDecoders().keySet()) {
                    decoderConfigBuilder.overrideDecoder(imageFormat, imageDecoderConfig.getCustomImageDecoders()
                            .get(imageFormat));
                }
            }

            if (imageDecoderConfig.getCustomImageFormats() != null) {
                for (ImageFormat.FormatChecker formatChecker : imageDecoderConfig.getCustomImageFormats()) {
                    // Custom format checkers are registered with a null format and a null decoder,
                    // so only the detection function is passed on.
                    decoderConfigBuilder.addDecodingCapability(null, formatChecker, null);
                }
            }

        }

        ImageDecoderConfig imageDecoderConfig = decoderConfigBuilder.build();
        builder.setImageDecoderConfig(imageDecoderConfig);

        return regionImageDecoder;
    }

    private void logConfig(ImageConfig config) {
        // Logs only when debug is set, which init assigns from the config before calling this.
        if (debug) {
            Log.d("WdImage", "WDImageComponent init..." + "Config:DiskCacheDir->"
                    + config.getCacheDirName() + ",MaxDiskCacheSize->" + config.getMaxDiskCacheSize()
                    + ",MaxDiskCacheSizeOnLowDiskSpace->" + config.getMaxDiskCacheSizeOnLowDiskSpace()
                    + ",MaxDiskCacheSizeOnVeryLowDiskSpace->" + config.getMaxDiskCacheSizeOnVeryLowDiskSpace()
                    + ",BitmapConfig->" + config.getBitmapConfig() + ",UrlFormat->"
                    + config.isUrlFormat() + ",ImgFormat->"
                    + config.getImgFormat() + ",IsDebug->"
                    + config.isDebug());
        }
    }
}
