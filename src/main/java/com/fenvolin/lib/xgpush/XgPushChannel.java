/*
 * Reuses all of GetuiPushChannel's behaviour under the XINGE push type, so its enabled flag and
 * token are stored under separate keys.
 */
package com.fenvolin.lib.xgpush;

import com.fenvolin.lib.gtpush.GetuiPushChannel;
import com.fenvolin.lib.push.PushConstants;

/**
 * XG (Xinge) channel: Getui's, under its own push type; its token and messages come in through
 * PushHelper, like the other vendors.
 */
public class XgPushChannel extends GetuiPushChannel {

    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.XINGE;
    }
}
