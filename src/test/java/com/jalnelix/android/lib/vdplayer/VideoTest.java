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
            out.write(new byte[2048]);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.newIntent(app, Uri.fromFile(clip), "Unboxing")).setup().get();
        PlayerView player = (PlayerView) activity.findViewById(R.id.vd_play_player_view);
        // Robolectric leaves the window hidden after setup, so the player's visibility rule paused
        // it; the window is shown, and the user taps play
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IjkVideoView.PlayStateParams.SET_DATA_WITH_PAUSE, player.getState());
        activity.findViewById(R.id.vd_play_img_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IjkVideoView.PlayStateParams.SET_DATA_WITH_START, player.getState());

        // the window system makes the surface, then sizes it to the video
        SurfaceRenderView surface = surfaceOf(player);
        surface.surfaceCreated(surface.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, 640, 360);
        assertEquals(IjkVideoView.PlayStateParams.PLAYING, player.getState());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(IjkVideoView.PlayStateParams.COMPLETE, player.getState());
    }

    @Test
    public void aClipClosedHalfWayGoesOnFromThereWhenOpenedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getCacheDir(), "unboxing.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        for (int open = 0; open < 2; open++) {
            ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class,
                    VideoActivity.newIntent(app, Uri.fromFile(clip), "Unboxing")).setup();
            VideoActivity activity = screen.get();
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
            if (open == 0) {
                // the user watches half of it and leaves
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
                screen.pause().stop().destroy();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                assertEquals(IjkVideoView.PlayStateParams.COMPLETE, player.getState());
            }
        }
    }

    @Test
    public void aLocalFileWithASpaceInItsNamePlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getCacheDir(), "shop tour.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.newIntent(app, Uri.fromFile(clip), "Shop tour")).setup().get();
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
        assertEquals(IjkVideoView.PlayStateParams.PLAYING, player.getState());
    }
}
