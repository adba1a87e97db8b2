package com.fenvolin.lib.xgpush;

import android.content.Context;

import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushStatusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * XG (Xinge) channel: its token and messages come in through PushHelper, like the other vendors.
 */
public class XgPushChannel implements IPushChannel {
    private final List<String> tags = new ArrayList<>();

    @Override
    public void register(Context context) {
        PushStatusManager.setChannelEnabled(context, PushConstants.PushType.XINGE, true);
    }

    @Override
    public void addTags(Context context, List<String> tags) {
        this.tags.removeAll(tags);
        this.tags.addAll(tags);
    }

    @Override
    public void deleteTags(Context context, List<String> tags) {
        this.tags.removeAll(tags);
    }

    @Override
    public List<String> getTags(Context context) {
        return new ArrayList<>(tags);
    }

    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.XINGE;
    }

    @Override
    public NotifyType getNotifyType() {
        return NotifyType.TYPE_PASS_THROUGH;
    }
}
