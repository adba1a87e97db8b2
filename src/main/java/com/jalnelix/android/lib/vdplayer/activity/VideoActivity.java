/*
 * Full-screen player screen. newIntent packs a URI and a title into extras. onCreate inflates the
 * layout, reads the extras back, attaches a DefaultFullScreenMediaPanel showing the title to the
 * PlayerView, then sets the URI as the source and starts playback.
 */
package com.jalnelix.android.lib.vdplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvolin.compat.BaseActivity;
import com.jalnelix.android.lib.vdplayer.R;
import com.jalnelix.android.lib.vdplayer.view.DefaultFullScreenMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.PlayerView;

/**
 * @desc 可指定Uri来进行全屏播放
 */

public class VideoActivity extends BaseActivity {


    PlayerView playerView;
    private Uri videoUri = null;
    private String videoTitle = null;

    /**
     * These extra keys must stay equal to those read in readIntentExtras. The title may be null,
     * as it is when the inline panel's full-screen button builds this intent.
     */
    public static Intent newIntent(Context context, Uri videoUri, String videoTitle) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("VIDEO_TITLE", videoTitle);
        intent.putExtra("VIDEO_URI", videoUri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    /**
     * Order matters: views exist only after setContentView, and the extras must be read before
     * setupPlayer uses the title and startPlayback uses the URI.
     */
    private void initialize() {
        setContentView(R.layout.vd_play_activity_video);
        readIntentExtras();
        setupPlayer();
        startPlayback();
    }

    private void readIntentExtras() {
        videoUri = getIntent().getParcelableExtra("VIDEO_URI");
        videoTitle = getIntent().getStringExtra("VIDEO_TITLE");
    }

    private void setupPlayer() {
        playerView = (PlayerView) findViewById(R.id.vd_play_player_view);
        DefaultFullScreenMediaPanel mMediaPanel = new DefaultFullScreenMediaPanel(this);
        playerView.setMediaPanel(mMediaPanel);
        mMediaPanel.setTitle(videoTitle);
    }

    private void startPlayback() {
        playerView.setVideoSource(videoUri, null);
        playerView.play();
    }
}
