package com.jalnelix.sword.common.util.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

/**
 * 注意单位
 * Builder配置
 */
public abstract class NotificationConfig  {

    /**
     * 小图标
     */
    public abstract int getSmallIcon();

    /**
     * 大图标
     */
    public abstract Bitmap getLargeIcon(final Context context);

    /**
     * 是否为常驻通知
     */
    public abstract boolean isOngoing();

    /**
     * The defaults below apply unless a subclass overrides them.
     */
    public int getPriority() {
        return NotificationCompat.PRIORITY_DEFAULT;
    }

    /**
     * 是否显示通知时间
     */
    public boolean isShowWhen() {
        return true;
    }

    /**
     * 通知时间
     */
    public long getWhen() {
        return System.currentTimeMillis();
    }

    /**
     * PRIVATE: 上锁屏可显示 PUBLIC:全部显示 SECRET:不显示
     */
    public int getVisibility() {
        return NotificationCompat.VISIBILITY_PUBLIC;
    }

    /**
     * 点击后是否自动取消通知
     */
    public boolean isAutoCancel() {
        return true;
    }

    /**
     * 声音，震动，闪灯只相应于一次
     */
    public boolean isOnlyAlertOnce() {
        return true;
    }

    /**
     * null means no separate lock-screen version is set.
     */
    public Notification getPublicVersion() {
        return null;
    }

    /**
     * Each call makes a new builder and calls getWhen again, so the timestamp is taken when the
     * builder is created.
     */
    public android.support.v4.app.NotificationCompat.Builder createBuilder(final Context context) {
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context)
                // 设置消息图标：小图标会显示在通知栏，大图标显示在通知展开, 自定义部分左侧显示)
                .setSmallIcon(getSmallIcon()).setLargeIcon(getLargeIcon(context))
                // 设置消息开关,通知时间，消息重要性等，
                .setShowWhen(isShowWhen()).setWhen(getWhen()).setPriority(getPriority()).setVisibility(getVisibility())
                .setPublicVersion(getPublicVersion()).setAutoCancel(isAutoCancel()).setOngoing(isOngoing())
                .setOnlyAlertOnce(isOnlyAlertOnce());
        return builder;
    }

}
