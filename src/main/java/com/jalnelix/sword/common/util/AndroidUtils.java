/*
 * Stateless static helpers used across the app: unit conversion and number parsing with fallbacks,
 * finding a view's Activity, cache paths and bitmap files, package and input-method checks,
 * opening another app or the app market, emoji detection and coloured text. No call keeps state
 * for a later one.
 */
package com.jalnelix.sword.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Android 相关的常用工具方法
 */
public class AndroidUtils {

    /**
     * 微店卖家版的包名
     */
    private static final String SELLER_PACKAGE = "com.fenvolin.weishop";

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float spToPx(Context context, float sp) {
        // Unlike dipToPx, returns an unrounded float and follows the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " parses as 42, while "4.2" or "abc" falls
            // back to defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double parseDoubleOrDefault(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Also trimmed; Double.parseDouble also accepts forms such as "1e3" and "NaN".
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 从 view 的 context 向上找到所在的 Activity，找不到时返回 null
     */
    public static Activity getActivity(View view) {
        Context context = view == null ? null : view.getContext();
        // Walks down the ContextWrapper chain, since a view may hold a wrapper such as a
        // ContextThemeWrapper rather than the Activity; the loop ends at the first context that is
        // not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 外部缓存目录可用时用它，否则用应用内部缓存目录
     */
    public static String getCacheDirPath(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is not available.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static File saveBitmapAsJpeg(Bitmap bitmap, String path, int quality) throws IOException {
        File file = new File(path);
        OutputStream out = new FileOutputStream(file);
        try {
            // A null bitmap and a failed compress both surface as an IOException naming the path,
            // and the finally block closes the stream either way.
            if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("compress failed: " + path);
            }
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * 把图片文件转存为同目录下的 "原文件名.png"
     */
    public static void copyToPngFile(File source) {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        // An unreadable or non-image file decodes to null, and then nothing is written.
        if (bitmap == null) {
            return;
        }
        // Appends to the name instead of replacing the extension: "a.jpg" becomes "a.jpg.png" in
        // the same directory.
        File target = new File(source.getParentFile(), source.getName() + ".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            // Write failures are only printed, and the caller gets no signal.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty version name instead of throwing.
            return "";
        }
    }

    /**
     * 本应用的输入法是否已在系统设置中启用
     */
    public static boolean isInputMethodEnabled(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = imm == null ? null : imm.getEnabledInputMethodList();
        if (list != null) {
            for (InputMethodInfo info : list) {
                // Any enabled input method published by this package counts.
                if (context.getPackageName().equals(info.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 本应用的输入法是否为当前默认输入法
     */
    public static boolean isDefaultInputMethod(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a "package/service" component name; testing the prefix with its slash
        // keeps package "com.a" from matching "com.ab/.Ime".
        return !TextUtils.isEmpty(id) && id.startsWith(context.getPackageName() + "/");
    }

    /**
     * 打开微店卖家版；未安装时去应用市场
     */
    public static void launchQualatorSeller(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(SELLER_PACKAGE);
        // A null launch intent means the app is absent, so its market page opens instead.
        if (intent == null) {
            openAppMarket(context, SELLER_PACKAGE);
            return;
        }
        // NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openAppMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles the market: scheme.
            Toast.makeText(context, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 文本中是否含有表情符号（emoji 等补充平面字符及常见符号区）
     */
    public static boolean containsEmoticon(CharSequence text) {
        if (text == null) {
            return false;
        }
        String s = text.toString();
        for (int i = 0; i < s.length(); ) {
            // codePointAt joins a surrogate pair into one value, so anything beyond U+FFFF is
            // caught by the first test. The other tests catch the Miscellaneous Symbols and
            // Dingbats blocks, the Miscellaneous Symbols and Arrows block, the zero-width joiner
            // and the emoji variation selector. charCount then skips both chars of a pair: for "a"
            // followed by U+1F600, i goes 0, 1, then 3.
            int cp = s.codePointAt(i);
            if (cp > 0xFFFF
                    || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || cp == 0x200D || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * text 中 [start, end) 一段用 color 着色
     */
    public static CharSequence buildColoredText(String text, String color, int start, int end) {
        SpannableString span = new SpannableString(text);
        // Color.parseColor throws IllegalArgumentException on an unknown colour string, and
        // setSpan throws when start or end lies outside the text; for text "共3件", start 1 and end
        // 2 colour only "3".
        span.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
