/*
 * Turns a numeric share scene into a ShareChannel instance. A new sharer is built on every call.
 */
package com.qualator.share;

import com.qualator.share.api.ShareChannel;

/**
 * Maps a share scene to its channel: 1 WeChat friend, 2 moments, 3 QQ friend, 4 Qzone,
 * 6 and 7 the picture-only forms of 1 and 2. Weibo (5) goes through SinaEntryActivity.
 */
public class ShareChannelFactory {

    /**
     * Scenes 1 and 6 both give a friend-chat WxSharer, and 2 and 7 both give a moments WxSharer.
     * Every other number, 5 included, gives null, so callers must check the result.
     */
    public ShareChannel getChannel(int scene) {
        switch (scene) {
            case 1:
            case 6:
                return new WxSharer(false);
            case 2:
            case 7:
                return new WxSharer(true);
            case 3:
                return new QqSharer();
            case 4:
                return new QzoneSharer();
            default:
                return null;
        }
    }

    /**
     * Only calls getChannel, so both names behave the same.
     */
    public ShareChannel create(int scene) {
        return getChannel(scene);
    }
}
