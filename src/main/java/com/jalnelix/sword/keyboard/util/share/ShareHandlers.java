/*
 * Factory for PictureHandler instances. createHandler picks QQHandler or WechatHandler from the
 * package name of the editor currently bound to WDIMEService, testing isQqEditor first. It returns
 * null for any other package, so callers must handle null.
 */
package com.jalnelix.sword.keyboard.util.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.jalnelix.sword.keyboard.WDIMEService;

public class ShareHandlers {

    public static WechatHandler createWechatHandler(Context context) {
        return new WechatHandler(context);
    }

    public static QQHandler createQqHandler(Context context) {
        return new QQHandler(context);
    }

    public static DefaultHandler createDefaultHandler(Context context) {
        return new DefaultHandler(context);
    }

    public static PictureHandler createHandler(Context context) {
        if (isQqEditor()) {
            return createQqHandler(context);
        } else if (isWechatEditor()) {
            return createWechatHandler(context);
        } else {
            return null;
        }
    }

    public static boolean isWechatEditor() {
        // When no editor is bound, EditorInfo is null and the result is false.
        EditorInfo editorInfo = WDIMEService.getInstance().getCurrentInputEditorInfo();
        return editorInfo != null && TextUtils.equals("com.tencent.mm", editorInfo.packageName);
    }

    public static boolean isQqEditor() {
        EditorInfo editorInfo = WDIMEService.getInstance().getCurrentInputEditorInfo();
        return editorInfo != null && TextUtils.equals("com.tencent.mobileqq", editorInfo.packageName);
    }
}
