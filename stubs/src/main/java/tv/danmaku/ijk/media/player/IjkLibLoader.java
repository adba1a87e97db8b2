/* Stand-in for ijkplayer's IjkLibLoader (not served): how the player's native libraries are loaded. */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
