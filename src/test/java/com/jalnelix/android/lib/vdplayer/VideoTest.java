/*
 * Plays a local clip on VideoActivity's PlayerView under Robolectric, where a file of 2048 zero
 * bytes is reported by ShadowMediaPlayer as lasting 3000 ms. Each test drives what a device would
 * do by hand: it shows the window, taps play, calls the render view's surface callbacks and then
 * advances the main looper clock. It asserts the player's PlayStateParams state at each step. The
 * play helper repeats the first test's steps for the later tests, and surfaceOf finds the render
 * view.
 */
package com.jalnelix.android.lib.vdplayer;

import android.app.Application;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.vdplayer.activity.VideoActivity;
import com.jalnelix.android.lib.vdplayer.view.IjkVideoView;
import com.jalnelix.android.lib.vdplayer.view.PlayerView;
import com.jalnelix.android.lib.vdplayer.view.SurfaceRenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video screen plays a local file to its end: VideoActivity's PlayerView opens it on the
 * ijkplayer stand-in (the platform's MediaPlayer) once its surface exists.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Depth-first search for the first SurfaceRenderView in the tree; returns null when there is
     * none.
     */
    private static SurfaceRenderView surfaceOf(View view) {
        if (view instanceof SurfaceRenderView) {
            return (SurfaceRenderView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceRenderView found = surfaceOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void localFilePlaysToItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getCacheDir(), "unboxing.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // The bytes are never played; the file only has to exist at the uri, and its duration
            // comes from the provider set next.
            out.write(new byte[2048]);
        }
        // Every source gets a 3000 ms duration and a 0 ms preparation delay, so prepare completes
        // without waiting for looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.newIntent(app, Uri.fromFile(clip), "Unboxing")).setup().get();
        PlayerView player = (PlayerView) activity.findViewById(R.id.vd_play_player_view);
        // Robolectric leaves the window hidden after setup, so the player's visibility rule paused
        // it; the window is shown, and the user taps play
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        // With the window shown but play not yet tapped, the data is set and the player stays
        // paused.
        assertEquals(IjkVideoView.PlayStateParams.SET_DATA_WITH_PAUSE, player.getState());
        activity.findViewById(R.id.vd_play_img_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IjkVideoView.PlayStateParams.SET_DATA_WITH_START, player.getState());

        // the window system makes the surface, then sizes it to the video
        SurfaceRenderView surface = surfaceOf(player);
        // Robolectric makes no surfaces, so both callbacks are invoked directly on the holder:
        // first creation, then a 640x360 size.
        surface.surfaceCreated(surface.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 640, 360);
        assertEquals(IjkVideoView.PlayStateParams.PLAYING, player.getState());

        // 4 s of main-looper time passes the clip's 3000 ms, so completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(IjkVideoView.PlayStateParams.COMPLETE, player.getState());
    }

    /** A 3 s clip of the given name in the app's cache. */
    private static File clip(String name) throws Exception {
        // Each call also resets the duration provider to 3000 ms, so any clip made here is
        // reported as 3 s long.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        return clip;
    }

    /** Opens the clip, shows the window, taps play and lets the window system make the surface. */
    private static PlayerView play(ActivityController<VideoActivity> screen) {
        // Follows the same steps as the first test, without its state checks. It returns right
        // after surfaceChanged, leaving the caller to advance time.
        VideoActivity activity = screen.setup().get();
        PlayerView player = (PlayerView) activity.findViewById(R.id.vd_play_player_view);
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.vd_play_img_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceRenderView surface = surfaceOf(player);
        surface.surfaceCreated(surface.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 640, 360);
        return player;
    }

    @Test
    public void aClipClosedHalfWayGoesOnFromThereWhenOpenedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = clip("unboxing.mp4");
        ActivityController<VideoActivity> first = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.newIntent(app, Uri.fromFile(clip), "Unboxing"));
        play(first);
        // the user watches half of it and leaves
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        first.pause().stop().destroy();

        PlayerView player = play(Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.newIntent(app, Uri.fromFile(clip), "Unboxing")));
        // 4 s is more than the whole clip and more than its remaining half, so the second screen
        // reaches COMPLETE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(IjkVideoView.PlayStateParams.COMPLETE, player.getState());
    }

    @Test
    public void aLocalFileWithASpaceInItsNamePlays() throws Exception {
        // Uri.fromFile percent-encodes the space in "shop tour.mp4"; the player must still reach
        // PLAYING from that uri.
        PlayerView player = play(Robolectric.buildActivity(VideoActivity.class, VideoActivity.newIntent(
                RuntimeEnvironment.getApplication(), Uri.fromFile(clip("shop tour.mp4")), "Shop tour")));
        assertEquals(IjkVideoView.PlayStateParams.PLAYING, player.getState());
    }
}
