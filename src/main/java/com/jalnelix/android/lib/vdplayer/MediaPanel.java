/*
 * Contract for player control overlays: a panel is bound to an IjkVideoView, holds a placeholder
 * image URI and exposes its controller view.
 */
package com.jalnelix.android.lib.vdplayer;

import android.net.Uri;
import android.view.View;

import com.jalnelix.android.lib.vdplayer.view.IjkVideoView;

/**
 * @desc 逻辑层面的媒体面板，具体View展示可自定义
 */

public interface MediaPanel {

    void setVideoPlayer(IjkVideoView videoView);
    void setPlaceholderImage(Uri uri);

    void show();
    void hide();

    View getControllerView();

    Uri getPlaceholderImageUri();


    void setEnabled(boolean enabled);

}
