/*
 * Adjusts an Activity window's status bar: translucency and layout behind the bar, dark icons,
 * colour and a height lookup. Dark icons are tried first through two vendor-specific reflection
 * paths and then through the platform's light-status-bar flag, and each step is gated by API
 * level. Reflection failures are swallowed and reported as false or 0.
 */
package com.jalnelix.sword.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏相关的设置
 */
public class StatusBarUtil {
    /**
     * 让状态栏透明
     */
    public static void makeStatusBarTranslucent(Activity activity) {
        // On API 21 and above the decor view is laid out full screen and stable so content draws
        // behind the bar; on 19 and 20 only the translucent flag is set; below 19 nothing changes.
        Window window = activity.getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * 状态栏黑色
     *
     * @return 1 -> MIUI; 2 -> Meizu; 3 -> Android 6.0及以上; 0 -> 未设置
     */
    public static int applyDarkStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The vendor paths go first. A success on the first still adds the platform flag on
            // API 23 and above, while the second returns without it. A device with neither vendor
            // field on API 23 reaches the last branch and gets 3.
            if (setMiuiDarkIcon(activity.getWindow(), true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setLightStatusBar(activity);
                }
                return 1;
            }

            if (setMeizuDarkIcon(activity.getWindow(), true)) {
                return 2;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setLightStatusBar(activity);
                return 3;
            }
        }
        return 0;
    }

    /**
     * 将状态栏设置为亮色模式
     */
    public static void setLightStatusBar(Activity activity) {
        // setSystemUiVisibility replaces the whole value, so layout flags such as those from
        // makeStatusBarTranslucent are cleared and only the light-bar bit remains.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 魅族机型：状态栏黑色
     *
     * @param window The desired window to change.
     * @param dark   Whether to make the icons dark.
     * @return if the operation is success
     */
    public static boolean setMeizuDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are looked up on the platform LayoutParams class; where they don't
                // exist, getDeclaredField throws and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only that one bit changes: with bit 8 and flags 3, dark gives 11 and light gives
                // 3 again.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // lp is edited in place, but the change takes effect only when it is handed back
                // through setAttributes.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 小米机型：状态栏黑色
     *
     * @param window The desired window to change.
     * @param dark   Whether to make the icons dark.
     * @return if the operation is success
     */
    public static boolean setMiuiDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                // The flag constant lives on a class that exists only on some builds; a missing
                // class, field or method ends in the catch and returns false.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // setExtraFlags takes a value and a mask: passing the flag as both sets it,
                    // and passing 0 with the flag as mask clears just that bit.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * 获取系统状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // The id comes from a platform-internal resource class. Its field value is parsed
                // into a resource id and converted to pixels for this context, and any failure or
                // an API below 19 gives 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                result = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // A null activity or an API below 21 leaves the colour unchanged.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
