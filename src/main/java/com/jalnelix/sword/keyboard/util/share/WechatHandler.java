/*
 * Shares an image by passing its file path to WDIMEService.sendImage rather than starting an
 * intent. shareImage returns true only when the path is non-empty, the file exists and sending did
 * not throw.
 */
package com.jalnelix.sword.keyboard.util.share;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.sword.keyboard.WDIMEService;

import java.io.File;

public class WechatHandler extends PictureHandler {

    public WechatHandler(Context context) {
        super(context);
    }

    @Override
    public boolean shareImage(String filePath) {
        try {
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                sendImage(filePath);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Skips empty paths but does not check that the file exists; shareImage does that before
     * calling.
     */
    public void sendImage(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            WDIMEService.getInstance().sendImage(filePath);
        }
    }
}
