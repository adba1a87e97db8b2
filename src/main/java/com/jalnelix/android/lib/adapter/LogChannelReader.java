/*
 * Returns exactly what ChannelReader gives and logs it at info level under the tag
 * "Shopkit.V1Channel". A new ChannelReader is made on every call.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.util.Log;

import com.jalnelix.android.lib.adaptee.ChannelSource;

/**
 * Reads the channel like ChannelReader and logs it.
 */
public final class LogChannelReader implements ChannelSource {

    @Override
    public String getChannel(Context context) {
        String channel = new ChannelReader().getChannel(context);
        Log.i("Shopkit.V1Channel", "channel: " + channel);
        return channel;
    }
}
