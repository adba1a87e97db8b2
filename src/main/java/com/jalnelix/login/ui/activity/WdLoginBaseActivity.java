/*
 * Parses an optional redirect target from the launching intent's URI into params2, and offers
 * helpers that let subclasses draw content under the status bar. enableTranslucentStatusBar makes
 * the bar see-through, and adjustViewForStatusBar then pads a top view so it stays below the bar.
 * Both rely on getStatusBarHeight, which returns 0 when the height cannot be read.
 */
package com.jalnelix.login.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fenvolin.compat.UrlBaseActivity;
import com.jalnelix.login.util.RomUtil;

import java.lang.reflect.Field;

/**
 * 基页面，需要判断如何状态栏下沉
 */
public class WdLoginBaseActivity extends UrlBaseActivity {
    /**
     * Created lazily and only when the URI carries a redirect, so it stays null otherwise.
     */
    protected ArrayMap<String, String> params2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            if (!TextUtils.isEmpty(uri.getEncodedQuery())) {

                // Works on the full encoded URI text rather than the decoded query, so the
                // redirect value keeps its percent-encoding.
                int start = uri.toString().indexOf("?");
                if (start > 0) {
                    String uriParam = uri.toString().substring(start);
                    // uriParam always starts with "?", so a redirect that is the first parameter
                    // is found at index 1 and passes the check.
                    start = uriParam.indexOf("redirect=");
                    if (start > 0) {
                        String redirect = uriParam.substring(start + "redirect=".length());
                        if (params2 == null) {
                            params2 = new ArrayMap<String, String>();
                        }
                        params2.put("redirect", redirect);
                    }
                }


            }
        }
    }

    protected final void adjustViewForStatusBar(View root) {
        if (root == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Replaces any existing top padding with the status bar height. When the height lookup
            // fails, the top padding becomes 0.
            root.setPadding(root.getPaddingLeft(), getStatusBarHeight(this), root.getPaddingRight(), root.getPaddingBottom());

            ViewGroup.LayoutParams params = root.getLayoutParams();
            // Grows the height by the same amount as the padding, so the space left for content
            // below the padding keeps its size.
            params.height += getStatusBarHeight(this);
            root.setLayoutParams(params);
        }
    }


    protected void enableTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && getStatusBarHeight(this) > 0) {
            makeStatusBarTransparent();
        }
    }
    

    protected final int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // Reads the resource id from the platform's internal dimen class by reflection,
                // then resolves it to pixels for the given context.
                Class<?> clz = Class.forName("com.android.internal.R$dimen");
                Object object = clz.newInstance();
                Field field = clz.getField("status_bar_height");
                int result = Integer.parseInt(field.get(object).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }


    protected void makeStatusBarTransparent() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        //添加状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN together with a transparent color lets the layout draw behind the
            // bar on Lollipop and later.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            boolean isEmui = RomUtil.isEmui();
            if (isEmui) {
                Log.e("TAG", "emui:" + isEmui);
                // On EMUI the translucent flag is added back after being cleared above.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat has no setStatusBarColor, so the translucent flag is the only option there.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
