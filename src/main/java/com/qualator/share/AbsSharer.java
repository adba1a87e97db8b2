/*
 * Template for share channels. The final share method may report a click event, logs the request
 * when logging is enabled, and then delegates to the subclass's shareInternal, whose result it
 * returns unchanged.
 */
package com.qualator.share;

import android.content.Context;

import com.fenvolin.lib.log.LogConfig;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.share.api.ShareChannel;
import com.qualator.share.util.ShareUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AbsSharer implements ShareChannel {
    static final Logger LOG = LoggerFactory.create("AbsSharer");

    public abstract String getName();

    protected abstract boolean shareInternal(Context context, ShareInfo shareInfo);

    @Override // com.qualator.share.api.ShareChannel
    public final boolean share(Context context, ShareInfo data, int source) {
        try {
            if (ShareUtil.reportEnabled || ShareUtil.appName.equals("wdbuyer")) {
                Map<String, String> map = new HashMap<>();
                map.put(ShareUtil.keyId, data.id);
                map.put(ShareUtil.keyFrom, data.type);
                // Sources 6 and 7 are reported under the QR-code channel instead of this channel's
                // own name.
                if (source == 6 || source == 7) {
                    map.put(ShareUtil.keyChannel, ShareUtil.channelQrCode);
                } else {
                    map.put(ShareUtil.keyChannel, getName());
                }
                WDUT.commitClickEvent(ShareUtil.clickEventName, map);
            }
        } catch (Exception e) {
            // Any failure while reporting, such as an uninitialised reporter or a null appName, is
            // only logged here, so the share itself still runs.
            LOG.debug("not init app reporter" + e.toString());
        }
        if (LogConfig.isEnabled()) {
            LOG.debug("share to " + getName() + "." + data.toString());
        }
        return shareInternal(context, data);
    }
}
