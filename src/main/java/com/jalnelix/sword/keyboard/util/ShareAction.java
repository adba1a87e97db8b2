/*
 * Collects share fields with a builder and hands them to ShareManager for one of two numeric
 * targets. build copies the builder's current values into a new ShareAction, so later builder
 * changes do not affect actions already built.
 */
package com.jalnelix.sword.keyboard.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.qualator.share.ShareManager;

public class ShareAction {
    Context context;
    String title;
    String content;
    String description;
    String imageUrl;
    String jumpUrl;
    Bitmap bitmap;

    private ShareAction(Builder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.content = builder.content;
        this.description = builder.description;
        this.imageUrl = builder.imageUrl;
        this.jumpUrl = builder.jumpUrl;
        this.bitmap = builder.bitmap;
    }


    public void shareToWechat() {
        // Passes content, description, image URL and jump URL with target code 1.
        ShareManager.share(context, content, description, imageUrl, jumpUrl, 1);
    }

    /**
     * Passes the same fields as the method above, with target code 2.
     */
    public void shareToMoments() {
        ShareManager.share(context, content, description, imageUrl, jumpUrl, 2);
    }

    @SuppressWarnings("unused")
    public static class Builder {
        Context context;
        String title;
        String content;
        String description;
        String imageUrl;
        String jumpUrl;
        Bitmap bitmap;

        public Builder(Context context) {
            // Keeps the application context, so a built action does not hold the caller's context.
            this.context = context.getApplicationContext();
        }

        public Builder setTitle(String title) {
            // Each setter returns the builder for chaining; fields that are never set stay null.
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Returns the builder's current value, whether read before or after build.
         */
        public String getContent() {
            return content;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getTitle() {
            return title;
        }

        /**
         * One builder can build several times, and each action gets the values present at that
         * call.
         */
        public ShareAction build() {
            return new ShareAction(this);
        }
    }
}
