/*
 * Holds the context and channel list of one start call, and pushes the app's tags to each of those
 * channels.
 */
package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A pending tag request: the answer (tags separated by commas) is set on every started channel.
 */
public class PushTagRequest {
    private final Context context;
    private final List<IPushChannel> channels;

    PushTagRequest(Context context, List<IPushChannel> channels) {
        this.context = context;
        this.channels = channels;
    }

    public void onResult(String pushTag) {
        // A null or empty answer changes nothing. Splitting keeps spaces, so "a, b" gives "a" and
        // " b". Trailing empty parts are dropped, so "a,b," gives two tags.
        if (TextUtils.isEmpty(pushTag)) {
            return;
        }
        List<String> tags = new ArrayList<>(Arrays.asList(pushTag.split(",")));
        for (IPushChannel channel : channels) {
            channel.addTags(context, tags);
        }
    }
}
