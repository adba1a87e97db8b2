/*
 * Stand-in for ijkplayer's TextureMediaPlayer, by its shortened name (not served): wraps a player
 * so the video view can keep its surface texture while detached; every call goes to the wrapped one.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class i implements IMediaPlayer {
    private final IMediaPlayer player;

    public i(IMediaPlayer player) {
        this.player = player;
    }

    /**
     * This and setSurface always forward to the wrapped player, unlike ijkplayer's
     * TextureMediaPlayer, which ignores both while it holds a surface texture of its own.
     */
    public void setDisplay(SurfaceHolder holder) { player.setDisplay(holder); }
    public void setSurface(Surface surface) { player.setSurface(surface); }
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        player.setDataSource(context, uri, headers);
    }
    public void setDataSource(String path) throws IOException { player.setDataSource(path); }
    public void setDataSource(IMediaDataSource dataSource) { player.setDataSource(dataSource); }
    public void setAudioStreamType(int streamType) { player.setAudioStreamType(streamType); }
    public void e() { player.e(); }
    public void f() { player.f(); }
    public void g() { player.g(); }
    public int h() { return player.h(); }
    public int i() { return player.i(); }
    public int j() { return player.j(); }
    public int k() { return player.k(); }
    public void seekTo(long msec) { player.seekTo(msec); }
    public long getCurrentPosition() { return player.getCurrentPosition(); }
    public long getDuration() { return player.getDuration(); }
    /**
     * Releases only the wrapped player; ijkplayer's TextureMediaPlayer also releases the surface
     * texture it keeps.
     */
    public void release() { player.release(); }
    public void setOnPreparedListener(OnPreparedListener l) { player.setOnPreparedListener(mp -> l.onPrepared(this)); }
    public void setOnCompletionListener(OnCompletionListener l) { player.setOnCompletionListener(mp -> l.onCompletion(this)); }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener((mp, p) -> l.onBufferingUpdate(this, p));
    }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { player.setOnSeekCompleteListener(mp -> l.onSeekComplete(this)); }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        player.setOnVideoSizeChangedListener((mp, w, h, n, d) -> l.onVideoSizeChanged(this, w, h, n, d));
    }
    public void setOnErrorListener(OnErrorListener l) { player.setOnErrorListener((mp, w, e) -> l.onError(this, w, e)); }
    public void setOnInfoListener(OnInfoListener l) { player.setOnInfoListener((mp, w, e) -> l.onInfo(this, w, e)); }
}
