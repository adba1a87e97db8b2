/*
 * Supplies the distribution channel name for a given context.
 */
package com.jalnelix.android.lib.adaptee;

import android.content.Context;

/**
 * Reads the app's distribution channel.
 */
public interface ChannelSource {

    String getChannel(Context context);
}
