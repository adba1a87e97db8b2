/*
 * Set of app-side push callbacks that cannot change once built through Builder; any of them may be
 * left null, so readers check before calling, as PushHelper does for the message listener.
 */
package com.fenvolin.lib.push;

/**
 * What the app hands the push SDK: who reports tokens, who finds tags, who gets the messages.
 */
public class PushConfig {
    private final PushTagCallback pushTagCallback;
    private final TokenReportCallback tokenReportCallback;
    private final PushMessageListener messageListener;

    /**
     * Values are copied from the builder at build time, so later setter calls on that builder do
     * not change configs already built.
     */
    private PushConfig(Builder builder) {
        pushTagCallback = builder.pushTagCallback;
        tokenReportCallback = builder.tokenReportCallback;
        messageListener = builder.messageListener;
    }

    public PushTagCallback getPushTagCallback() {
        return pushTagCallback;
    }

    public TokenReportCallback getTokenReportCallback() {
        return tokenReportCallback;
    }

    public PushMessageListener getMessageListener() {
        return messageListener;
    }

    public static class Builder {
        private PushTagCallback pushTagCallback;
        private TokenReportCallback tokenReportCallback;
        private PushMessageListener messageListener;

        public Builder setPushTagCallback(PushTagCallback callback) {
            pushTagCallback = callback;
            return this;
        }

        public Builder setTokenReportCallback(TokenReportCallback callback) {
            tokenReportCallback = callback;
            return this;
        }

        public Builder setMessageListener(PushMessageListener listener) {
            messageListener = listener;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new, independent config.
         */
        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}
