/*
 * Stand-in for ijkplayer's IjkMediaPlayer (not served; its FFmpeg engine is native): takes the
 * options the video view sets and plays through the platform's MediaPlayer, as AndroidMediaPlayer
 * does. No native library is loaded.
 */
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_SILENT = 8;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Map<String, Object> options = new HashMap<>();

    /**
     * The loader is ignored; ijkplayer loads its native libraries through it.
     */
    public IjkMediaPlayer(IjkLibLoader libLoader) {
    }

    public static void native_setLogLevel(int level) {
    }

    /**
     * The option is only stored; ijkplayer hands options to its native player.
     */
    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }
}
