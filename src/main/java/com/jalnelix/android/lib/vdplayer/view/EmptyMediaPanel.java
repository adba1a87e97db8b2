/*
 * A MediaPanel that draws nothing and reacts to nothing. It only stores the player and the
 * placeholder URI it is given, returns them, and offers itself as the controller view.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.android.lib.vdplayer.MediaPanel;

public class EmptyMediaPanel extends View implements MediaPanel {
    IjkVideoView videoPlayer;
    Uri placeholderImageUri;

    public EmptyMediaPanel(Context context) {
        super(context);
    }

    public EmptyMediaPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyMediaPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Unlike DefaultMediaPanel, it registers no state listener, so playback changes never reach
     * this panel.
     */
    @Override
    public void setVideoPlayer(IjkVideoView videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    @Override
    public void setPlaceholderImage(Uri placeholderImage) {
        this.placeholderImageUri = placeholderImage;
    }

    /**
     * show and hide do nothing, so calls through the MediaPanel contract never change this view.
     */
    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    public IjkVideoView getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public Uri getPlaceholderImageUri() {
        return placeholderImageUri;
    }

    @Override
    public View getControllerView() {
        return this;
    }
}
