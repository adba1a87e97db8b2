/*
 * Adds only a constructor, so all behaviour comes from WechatHandler.
 */
package com.jalnelix.sword.keyboard.util.share;

import android.content.Context;

/**
 * QQ's editor takes a picture the way WeChat's does: through the keyboard service's sendImage.
 */
public class QQHandler extends WechatHandler {

    public QQHandler(Context context) {
        super(context);
    }
}
