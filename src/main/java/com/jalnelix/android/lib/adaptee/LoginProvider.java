/*
 * Session facts the network layer asks for, per context: login state, user and seller ids, tokens,
 * plus logout and refreshTokenSync.
 */
package com.jalnelix.android.lib.adaptee;

import android.content.Context;
import android.os.Bundle;

/**
 * The signed-in session as the network layer sees it.
 */
public interface LoginProvider {

    boolean isLoggedIn(Context context);

    String getUserId(Context context);

    String getSellerId(Context context);

    String getUss(Context context);

    boolean logout(Context context, Bundle arguments);

    String getAccessToken(Context context);

    String getRefreshToken(Context context);

    boolean refreshTokenSync(Context context);
}
