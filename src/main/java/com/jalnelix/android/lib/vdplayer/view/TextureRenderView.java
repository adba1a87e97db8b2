/*
 * Shows video on a TextureView, sized by AspectRatioMeasurer in the same way as the SurfaceView
 * version, but it keeps no surface state of its own: whether a surface exists is read from
 * getSurfaceTexture each time. SurfaceTextureListener events go to every RenderCallback through
 * one holder, and onSurfaceChanged always reports format 0. A player binds by getting a new
 * Surface built over the current texture.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.jalnelix.android.lib.vdplayer.RenderView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Renders the video on a TextureView, sized by the video's aspect; a player binds to a surface
 * on its texture.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private final AspectRatioMeasurer measurer = new AspectRatioMeasurer(this);
    /**
     * Copy-on-write, so callbacks may be added or removed while an event is being delivered.
     */
    private final List<RenderCallback> callbacks = new CopyOnWriteArrayList<>();

    private final RenderHolder holder = new RenderHolder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            SurfaceTexture texture = getSurfaceTexture();
            // Builds a fresh Surface on every bind; before the texture is available, the player is
            // given null as its surface.
            mp.setSurface(texture == null ? null : new Surface(texture));
        }

        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }
    };

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        // A late subscriber is sent only onSurfaceCreated, with the view's current size, and no
        // changed event, unlike SurfaceRenderView.
        if (getSurfaceTexture() != null) {
            callback.onSurfaceCreated(holder, getWidth(), getHeight());
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measurer.setAspectMode(aspectRatio);
        requestLayout();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        measurer.setVideoSize(videoWidth, videoHeight);
        // Unlike the SurfaceView version, no buffer size is set here; only the layout is redone.
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        measurer.setRotation(degree);
        setRotation(degree);
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        measurer.setSampleAspectRatio(sarNum, sarDen);
        requestLayout();
    }

    @Override
    public boolean isValid() {
        // Valid exactly while the view holds a SurfaceTexture, from the moment it becomes
        // available until it is destroyed.
        return getSurfaceTexture() != null;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceCreated(holder, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        for (RenderCallback callback : callbacks) {
            // TextureView reports no pixel format, so 0 is passed in its place.
            callback.onSurfaceChanged(holder, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(holder);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself once the callbacks
        // return, so no callback may keep rendering to it.
        return true;
    }

    /**
     * Frame updates need no action.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
