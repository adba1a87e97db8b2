package com.jalnelix.sword.common.util.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知栏文案颜色获取
 */
public class NotificationTextColor {
    /**
     * -1 means both "not yet detected" and "failed", so failures are retried on every call. Opaque
     * white also equals -1, so it is re-detected each time.
     */
    private static int cachedTextColor = -1;

    /**
     * 获取颜色  未识别和失败时为-1
     */
    public static int getTextColor(final Context context) {
        try {
            if (cachedTextColor == -1) {
                // Activities inflate the layout directly. Other contexts render a probe
                // notification.
                if (context instanceof AppCompatActivity) {
                    cachedTextColor = detectFromLayout(context);
                } else {
                    cachedTextColor = detectFromNotification(context);
                }
            }
        } catch (Exception e) {

        }
        return cachedTextColor;
    }

    /**
     * 通过通知文案颜色
     */
    private static int detectFromNotification(final Context context) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder nb = new Notification.Builder(context);
            // The known title text lets the fallback scan find the title view by its content.
            nb.setContentTitle("notification_title");
            notification = nb.build();
        } else {
            android.support.v4.app.NotificationCompat.Builder cpnb = new android.support.v4.app.NotificationCompat.Builder(context);
            cpnb.setContentTitle("notification_title");
            notification = cpnb.build();
        }

        try {
            if (notification.contentView == null) {
                return -1;
            }
            // Applying the RemoteViews gives the system's own styling of the title.
            ViewGroup viewGroup = (ViewGroup) notification.contentView.apply(context, new FrameLayout(context));
            TextView titleView = (TextView) viewGroup.findViewById(android.R.id.title);
            if (titleView != null) {
                return titleView.getCurrentTextColor();
            }
            // If no view holds the probe title, cachedTextColor keeps its previous value and that
            // value is returned.
            traverseViews(viewGroup, new ViewVisitor() {
                @Override
                public void visit(View v) {
                    if (v instanceof TextView) {
                        TextView textView = (TextView) v;
                        if ("notification_title".equals(textView.getText().toString())) {
                            cachedTextColor = textView.getCurrentTextColor();
                        }
                    }
                }
            });
            return cachedTextColor;
        } catch (Exception e) {
            // Any failure while applying falls back to inflating the layout.
            return detectFromLayout(context);
        }
    }

    private static int detectFromLayout(final Context context
    ) {
        try {
            Notification notification;
            int layoutId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder nb = new Notification.Builder(context);
                nb.setContentTitle("notification_title");
                notification = nb.build();
            } else {
                android.support.v4.app.NotificationCompat.Builder cpnb = new android.support.v4.app.NotificationCompat.Builder(context);
                cpnb.setContentTitle("notification_title");
                notification = cpnb.build();
            }
            // Throws if contentView is null. The catch below turns that into -1.
            layoutId = notification.contentView.getLayoutId();
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
            TextView titleView = (TextView) viewGroup.findViewById(android.R.id.title);
            if (titleView != null) {
                return titleView.getCurrentTextColor();
            }
            return findTextColorInView(viewGroup);
        } catch (Exception e) {
            return -1;
        }

    }

    /**
     * 视图嵌套遍历
     */
    private static void traverseViews(View v, ViewVisitor viewVisitor) {
        // Depth-first traversal that visits each parent before its children.
        if (v == null || viewVisitor == null) {
            return;
        }
        viewVisitor.visit(v);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                traverseViews(child, viewVisitor);
            }
        }
    }

    private interface ViewVisitor {
        void visit(View v);
    }

    /**
     * 获取最大字号视图颜色
     */
    private static int findTextColorInView(View v) {
        if (v == null) {
            return -1;
        }
        List<TextView> textViews = collectTextViews(v);
        // The view with the largest text size is taken as the title.
        int largestTextViewPos = indexOfLargestText(textViews);
        if (largestTextViewPos != Integer.MIN_VALUE) {
            return textViews.get(largestTextViewPos).getCurrentTextColor();
        }
        return -1;
    }

    private static int indexOfLargestText(List<TextView> textViews) {
        // Starting below any real size makes the first view win. Ties keep the earlier view, and
        // an empty list returns MIN_VALUE.
        float maxTextSize = Integer.MIN_VALUE;
        int textColorPos = Integer.MIN_VALUE;
        int index = 0;
        for (TextView textView : textViews) {
            if (maxTextSize < textView.getTextSize()) {
                maxTextSize = textView.getTextSize();
                textColorPos = index;
            }
            index++;
        }
        return textColorPos;
    }

    private static List<TextView> collectTextViews(View v) {
        final List<TextView> textViews = new ArrayList<>();
        traverseViews(v, new ViewVisitor() {
            @Override
            public void visit(View v) {
                if (v instanceof TextView) {
                    textViews.add((TextView) v);
                }
            }
        });
        return textViews;
    }

    /**
     * 判断颜色相似度
     */
    public static boolean isSimilarColor(int a, int b) {
        // ignore alpha
        a = 0xff000000 | a;
        b = 0xff000000 | b;

        // Euclidean distance in RGB with alpha forced opaque. The maximum is about 441.7, black
        // against white. Black against (128,128,128) gives about 221.7, which is not similar.
        // Under 180 counts as similar.
        int r1 = Color.red(a);
        int g1 = Color.green(a);
        int b1 = Color.blue(a);

        int r2 = Color.red(b);
        int g2 = Color.green(b);
        int b2 = Color.blue(b);

        int dr = r1 - r2;
        int dg = g1 - g2;
        int db = b1 - b2;

        return Math.sqrt(dr * dr + dg * dg + db * db) < 180.0f;
    }
}
