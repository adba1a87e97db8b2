/*
 * Push channel for the GETUI type that marks itself enabled in PushStatusManager on register. Its
 * tags are kept only in memory, in this instance.
 */
package com.fenvolin.lib.gtpush;

import android.content.Context;

import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushStatusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Getui channel: its client id and pass-through messages come in through GetuiPushReceiver.
 */
public class GetuiPushChannel implements IPushChannel {
    private final List<String> tags = new ArrayList<>();

    @Override
    public void register(Context context) {
        PushStatusManager.setChannelEnabled(context, getPushType(), true);
    }

    @Override
    public void addTags(Context context, List<String> tags) {
        // Removing first avoids duplicates with stored tags and moves re-added ones to the end:
        // [a, b] plus [a, c] gives [b, a, c].
        this.tags.removeAll(tags);
        this.tags.addAll(tags);
    }

    @Override
    public void deleteTags(Context context, List<String> tags) {
        this.tags.removeAll(tags);
    }

    @Override
    public List<String> getTags(Context context) {
        // A copy, so callers cannot change the stored tags.
        return new ArrayList<>(tags);
    }

    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.GETUI;
    }

    @Override
    public NotifyType getNotifyType() {
        return NotifyType.TYPE_PASS_THROUGH;
    }
}
