/*
 * Read-only set of image pipeline options built through a nested Builder. builder() returns a
 * Builder preloaded with defaults; its setters change the cache directory name and the debug and
 * url-format flags and return the same builder for chaining, and build() copies every field into a
 * new ImageConfig. The other options, such as bitmap config, cache sizes, fast decode and decoder
 * config, keep their builder defaults because the Builder has no setter for them.
 */
package com.qualator.wdimage.imagelib;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.decoder.ImageDecoderConfig;

/**
 * 初始化图片配置
 */
public class ImageConfig {
    private final Bitmap.Config bitmapConfig; //位图配置
    private final String cacheDirName; //缓存路径(默认:wd)
    private final int maxDiskCacheSize; // 最大缓存大小(默认:80M)
    /**
     * Not final, but no method in the class changes it after construction.
     */
    private int maxDiskCacheSizeOnLowDiskSpace; // 当磁盘空间紧张时,将被设置的最大缓存(默认:20M)
    private int maxDiskCacheSizeOnVeryLowDiskSpace; // 当磁盘空间非常紧张时,将被设置的最大缓存(默认:4M)
    private final boolean debug; // 调试模式
    private final String imgFormat; // 图片格式
    private final boolean urlFormat; // 是否启用动态路径
    private final boolean fastDecode; // 是否启用快速解码
    private final ImageDecoderConfig decoderConfig; // 自定义解码配置
    private final boolean downsampleEnabled; // 是否启用下采样
    private final boolean useDownsamplingRatio;

    /**
     * Copies the builder's values at build time, so later builder changes do not affect configs
     * already built.
     */
    private ImageConfig(Builder b) {
        this.bitmapConfig = b.bitmapConfig;
        this.cacheDirName = b.cacheDirName;
        this.maxDiskCacheSize = b.maxDiskCacheSize;
        this.maxDiskCacheSizeOnLowDiskSpace = b.maxDiskCacheSizeOnLowDiskSpace;
        this.maxDiskCacheSizeOnVeryLowDiskSpace = b.maxDiskCacheSizeOnVeryLowDiskSpace;
        this.debug = b.debug;
        this.imgFormat = b.imgFormat;
        this.urlFormat = b.urlFormat;
        this.fastDecode = b.fastDecode;
        this.decoderConfig = b.decoderConfig;
        this.downsampleEnabled = b.downsampleEnabled;
        this.useDownsamplingRatio = b.useDownsamplingRatio;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public String getCacheDirName() {
        return cacheDirName;
    }

    public int getMaxDiskCacheSize() {
        return maxDiskCacheSize;
    }

    public int getMaxDiskCacheSizeOnLowDiskSpace() {
        return maxDiskCacheSizeOnLowDiskSpace;
    }

    public int getMaxDiskCacheSizeOnVeryLowDiskSpace() {
        return maxDiskCacheSizeOnVeryLowDiskSpace;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getImgFormat() {
        return imgFormat;
    }

    public boolean isUrlFormat() {
        return urlFormat;
    }

    public boolean isFastDecode() {
        return fastDecode;
    }

    public ImageDecoderConfig getDecoderConfig() {
        return decoderConfig;
    }

    public boolean isDownsampleEnabled() {
        return downsampleEnabled;
    }

    public boolean isUseDownsamplingRatio() {
        return useDownsamplingRatio;
    }

    /**
     * Each call returns a new builder, so configs built from separate builders share no builder
     * state.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Defaults: RGB_565 bitmaps, directory "wd", and cache limits in megabytes (80, 20 and 4)
         * that ImageComponent multiplies by ByteConstants.MB.
         */
        private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
        private String cacheDirName = "wd";
        private int maxDiskCacheSize = 80;
        private int maxDiskCacheSizeOnLowDiskSpace = 20;
        private int maxDiskCacheSizeOnVeryLowDiskSpace = 4;
        private boolean debug = false;
        /**
         * Empty by default, and no builder setter changes it.
         */
        private String imgFormat = "";
        private boolean urlFormat = true;
        private boolean verboseLog = false;
        private boolean fastDecode = true;
        /**
         * Left null, so ImageComponent.configureDecoders installs only its region decoder
         * overrides.
         */
        private ImageDecoderConfig decoderConfig;
        private boolean downsampleEnabled = true;
        private boolean useDownsamplingRatio = false;

        private Builder() {
        }

        public Builder setCacheDirName(String cacheDirName) {
            this.cacheDirName = cacheDirName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setUrlFormat(boolean urlFormat) {
            this.urlFormat = urlFormat;
            return this;
        }

        /**
         * The builder stays usable after build(); calling it again yields another separate config.
         */
        public ImageConfig build() {
            return new ImageConfig(this);
        }
    }
}
