/*
 * Holds the settings for VAP requests: debug and signing flags, channel id, error callback,
 * version, timeouts, retry count, common-parameter provider and extra OkHttp interceptors. Values
 * are set on the nested Builder, then build() runs validate() to check and default them. The
 * private constructor copies them field by field, so a RequestConfig can only come from
 * builder().build(). Several getters read a field set by a differently named builder method, as
 * noted on each.
 */
package com.qualator.network.vap.core.configuration;

import java.util.ArrayList;
import java.util.List;

import com.qualator.network.vap.core.configuration.params.CommonParamsProvider;
import com.qualator.network.vap.core.configuration.callback.StatusCallback;

import okhttp3.Interceptor;

public class RequestConfig {
    private boolean debug;          // 是否开启VAP调试
    private String channelId;       // Vap请求的渠道id
    private StatusCallback callback;// VAP统一错误处理接口
    private boolean autoRefresh;
    private boolean signed;         // 是否对请求数据签名
    private String version;         // vap版本号
    private boolean logEnabled;
    private boolean cacheEnabled;
    private long connectTimeout;    // 连接超时
    private long readTimeout;       // 读取超时
    private long writeTimeout;      // 写入超时
    private CommonParamsProvider commonParams; // 通用参数提供者
    private int signatureCode;      // 签名code
    private int retryCount;         // 接口重试次数
    private List<Interceptor> interceptors = null;
    /**
     * Set from the builder's logEnabled(), not enableLog(); it is what isLogEnabled() returns.
     */
    private boolean flag = false;

    /**
     * Only Builder.build() calls this, after validate() has checked signing and filled
     * commonParams.
     */
    private RequestConfig(Builder builder) {
        debug = builder.debug;
        channelId = builder.channelId;
        callback = builder.callback;
        autoRefresh = builder.autoRefresh;
        signed = builder.signed;
        version = builder.version;
        logEnabled = builder.enableLog;
        cacheEnabled = builder.enableCache;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        commonParams = builder.commonParams;
        signatureCode = builder.signatureCode;
        retryCount = builder.retryCount;
        // flag takes builder.logEnabled (default false), while the logEnabled field above takes
        // builder.enableLog (default true).
        flag = builder.logEnabled;
        // The list is copied only when non-empty, so interceptors stays null for a missing or
        // empty builder list, and later changes to the builder's list do not reach this copy.
        if (null != builder.interceptors && builder.interceptors.size() != 0) {
            interceptors = new ArrayList<Interceptor>();
            interceptors.addAll(builder.interceptors);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isDebug() {
        return debug;
    }

    public String getChannelId() {
        return channelId;
    }

    public StatusCallback getCallback() {
        return callback;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * vap是否开启log
     */
    public boolean isLogEnabled() {
        // Returns flag, so it is false unless Builder.logEnabled(true) was called, whatever
        // enableLog() was given.
        return flag;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public boolean isSigned() {
        return signed;
    }

    public String getVersion() {
        return version;
    }

    public boolean isInterceptEnabled() {
        // Returns the cacheEnabled value set by enableCache(), true by default.
        return cacheEnabled;
    }

    public List<Interceptor> getInterceptors() {
        // Null when no interceptors were supplied, so callers must check before iterating.
        return interceptors;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public CommonParamsProvider getCommonParams() {
        return commonParams;
    }

    public int getSignatureCode() {
        return signatureCode;
    }


    /**
     * Defaults: debug off, unsigned, auto refresh on, 10000 for each timeout, and retryCount -1.
     */
    public static class Builder {
        private boolean debug = false;
        private String channelId;
        private StatusCallback callback;
        private boolean autoRefresh = true;
        private boolean signed = false;
        /**
         * Kept when version() is never called or is given null or an empty string.
         */
        private String version = "3.0.1";
        private boolean enableLog = true;
        private boolean enableCache = true;
        private long connectTimeout = 10000;
        private long readTimeout = 10000;
        private long writeTimeout = 10000;
        private boolean writeEnabled = false;
        private CommonParamsProvider commonParams;
        private int signatureCode;
        private int retryCount = -1;
        private List<Interceptor> interceptors;
        /**
         * Separate from enableLog; this one drives RequestConfig.isLogEnabled().
         */
        private boolean logEnabled = false;

        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder logEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public Builder callback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder channelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder autoRefresh(boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            return this;
        }

        public Builder signed(boolean signed) {
            this.signed = signed;
            return this;
        }

        public Builder version(String version) {
            // Null or empty input is ignored, so the previous value, initially "3.0.1", is kept.
            if (version != null && !version.equals("")) {
                this.version = version;
            }
            return this;
        }

        public Builder enableLog(boolean enable) {
            this.enableLog = enable;
            return this;
        }

        public Builder enableCache(boolean enable) {
            this.enableCache = enable;
            return this;
        }

        public Builder signatureCode(int signatureCode) {
            // Zero is ignored and the prior value stays; since the field starts at 0, a signed
            // config needs a non-zero call here to pass validate().
            if (signatureCode != 0) {
                this.signatureCode = signatureCode;
            }
            return this;
        }

        public RequestConfig build() {
            // validate() runs before the constructor copies fields, so the default it fills in for
            // commonParams is what the config receives.
            validate();
            return new RequestConfig(this);
        }

        private void validate() {
            // Example: signed(true) with no signatureCode() call leaves signatureCode at 0, so
            // build() throws IllegalArgumentException; unsigned configs skip this check.
            if (signed && signatureCode == 0) {
                throw new IllegalArgumentException("mSignatureCode must be set except 0");
            }
            // With commonParams unset, getCommonParams() returns the shared
            // CommonParamsProvider.INSTANCE instead of null.
            if (commonParams == null) {
                commonParams = CommonParamsProvider.INSTANCE;
            }
        }

    }
}
