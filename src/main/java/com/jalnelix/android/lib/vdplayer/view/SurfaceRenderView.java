/*
 * Shows video on a SurfaceView whose layout size comes from AspectRatioMeasurer; it is fed by
 * setAspectRatio and the setVideo* calls, each of which requests a new layout. The SurfaceHolder
 * callbacks record whether a surface exists and its last format and size, then pass each event to
 * every RenderCallback through the one shared holder. A callback added after creation is replayed
 * the stored created and changed values. Players attach through holder.bindToMediaPlayer, which
 * hands them this view's SurfaceHolder.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jalnelix.android.lib.vdplayer.RenderView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Renders the video on a SurfaceView, sized by the video's aspect; its surface's life goes to the
 * render callbacks, and a player binds to it as its display.
 */
public class SurfaceRenderView extends SurfaceView implements RenderView, SurfaceHolder.Callback {
    private final AspectRatioMeasurer measurer = new AspectRatioMeasurer(this);
    /**
     * Copy-on-write, so a callback may add or remove callbacks while a surface event is being
     * delivered; iteration runs over a snapshot.
     */
    private final List<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * True from surfaceCreated until surfaceDestroyed; it drives isValid and the replay in
     * addRenderCallback.
     */
    private boolean created;
    private int format;
    /**
     * Last values from surfaceChanged. They are kept across destroy and re-create until the next
     * surfaceChanged replaces them.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    private final RenderHolder holder = new RenderHolder() {
        @Override
        public void bindToMediaPlayer(IMediaPlayer mp) {
            mp.setDisplay(getHolder());
        }

        @Override
        public RenderView getRenderView() {
            return SurfaceRenderView.this;
        }
    };

    public SurfaceRenderView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        callbacks.add(callback);
        // A late subscriber gets created and then changed with the stored format and size, for
        // example 1920x1080, so it need not wait for the next surface event; surfaceCreated itself
        // passes 0x0 instead.
        if (created) {
            callback.onSurfaceCreated(holder, surfaceWidth, surfaceHeight);
            callback.onSurfaceChanged(holder, format, surfaceWidth, surfaceHeight);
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
        // Also fixes the surface buffer at the video's pixel size, so the system scales that
        // buffer to the view's measured size instead of sizing it to the view.
        getHolder().setFixedSize(videoWidth, videoHeight);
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
        return created;
    }

    @Override
    public boolean shouldWaitForResize() {
        // Returns true here, while TextureRenderView returns false.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size comes entirely from the measurer, which combines the parent's specs
        // with the stored video size, aspect mode, rotation and sample ratio.
        measurer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        created = true;
        for (RenderCallback callback : callbacks) {
            // Passes 0x0 because the real size arrives in surfaceChanged, which SurfaceHolder
            // calls at least once after creation.
            callback.onSurfaceCreated(holder, 0, 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Stored before notifying, so a callback added during or after this event replays the same
        // values.
        this.format = format;
        surfaceWidth = width;
        surfaceHeight = height;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared before notifying, so isValid already reports false inside onSurfaceDestroyed.
        created = false;
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceDestroyed(holder);
        }
    }
}
