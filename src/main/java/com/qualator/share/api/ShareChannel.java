/*
 * Common face of the share targets. Callers ask a channel its name and availability, attach a
 * listener, then call share with the data and the scene that was asked for.
 */
package com.qualator.share.api;

import android.content.Context;

import com.qualator.share.ShareInfo;

/**
 * One place a share can go to (WeChat, moments, QQ, Qzone).
 */
public interface ShareChannel {

    String getName();

    boolean isAvailable();

    void setListener(ShareListener listener);

    /**
     * @param source the scene the share was asked for (ShareActivity's channel number)
     */
    boolean share(Context context, ShareInfo data, int source);
}
