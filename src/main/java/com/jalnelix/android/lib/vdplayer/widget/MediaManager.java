/*
 * Enum singleton holding process-wide player state: the PlayerView now playing and a map from URI
 * to saved position. It also releases players off the caller's thread.
 */
package com.jalnelix.android.lib.vdplayer.widget;

import com.jalnelix.android.lib.vdplayer.view.PlayerView;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The one player view that plays at a time, the positions of videos left before their end (by
 * URI), and the release of players off the main thread.
 */
public enum MediaManager {
    INSTANCE;

    private PlayerView currPlayerView;
    private final Map<String, Long> positions = new HashMap<>();

    public void releaseMediaPlayer(final IMediaPlayer mediaPlayer) {
        // Starts a new thread for each call, so a slow release does not block the caller; the
        // player must not be used after this call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.release();
            }
        }).start();
    }

    public PlayerView getCurrPlayerView() {
        return currPlayerView;
    }

    public void setCurrPlayerView(PlayerView playerView) {
        currPlayerView = playerView;
    }

    public long getPositionCache(String uri) {
        Long position = positions.get(uri);
        // Returns -1 when the URI has no saved position, so callers can tell that case apart from
        // a saved position of 0.
        return position == null ? -1 : position;
    }

    public void setPositionCache(String uri, long position) {
        // Overwrites any earlier position for the same URI; entries stay until removePositionCache
        // drops them.
        positions.put(uri, position);
    }

    public void removePositionCache(String uri) {
        positions.remove(uri);
    }
}
