/*
 * Commits text to the active input field through the running input-method service and logs an
 * analytics event for each commit. The shop, word and order variants then run the editor action
 * when the send option for that kind of text is enabled.
 */
package com.jalnelix.sword.keyboard.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.keyboard.WDIMEService;

public class KeyboardOutput {
    public static void outputShopText(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            outputText(text);

            // run the editor action right after output when the option is on
            if (ImeUserConfig.isShopSendEnabled(context)) {
                WDIMEService.getInstance().performEditorAction();
            }
        }
    }

    public static void outputWordText(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            outputText(text);
            // Word text checks its own send option, independent of the shop and order options.
            if (ImeUserConfig.isWordSendEnabled(context)) {
                WDIMEService.getInstance().performEditorAction();
            }
        }
    }

    public static void outputOrderText(Context context, String text) {
        if (!TextUtils.isEmpty(text)) {
            outputText(text);
            if (ImeUserConfig.isOrderSendEnabled(context)) {
                WDIMEService.getInstance().performEditorAction();
            }
        }
    }

    /**
     * Null or empty text is skipped, so nothing is committed and no event is logged.
     */
    public static void outputText(String text) {
        if (!TextUtils.isEmpty(text)) {
            WDIMEService.getInstance().commitText(text);
            // words_count is the UTF-16 length, so "你好" counts as 2.
            AnalyticsManager.trackClickWithParams(
                    "keyboard_output",
                    new String[]{"words_count", text.length() + ""});
        }
    }
}
