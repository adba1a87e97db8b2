/*
 * Counts frames with a Choreographer callback on the main thread that reposts itself. Once at
 * least a second of frame time has passed, it turns the count into frames per second and passes it
 * to every listener. start and stop are posted to the main looper, so the running flag, the window
 * and the count are touched only on that thread, and the main thread's Choreographer is the one
 * used. The first start begins the loop, and the stop that removes the last listener ends it.
 */
package com.jalnelix.android.lib.fps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用 Choreographer 数主线程每秒绘制的帧数，交给注册的监听者；没有监听者时停止计数
 */
public class FpsMonitor implements Choreographer.FrameCallback {

    private static final long SECOND_NANOS = 1000000000L;
    private static final FpsMonitor instance = new FpsMonitor();

    /**
     * A listener added twice is kept once; this list both receives the results and decides when
     * counting stops.
     */
    private final List<FpsListener> listeners = new CopyOnWriteArrayList<FpsListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;
    /**
     * Frame time of the frame that opened the current window; 0 means no frame has been seen since
     * start, so the next frame only sets it.
     */
    private long windowStart;
    private int frames;

    public static FpsMonitor getInstance() {
        return instance;
    }

    /**
     * The context is not used; a listener that is already registered is not added again, and a
     * monitor that is already running keeps its current window.
     */
    public void start(Context context, final FpsListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
                if (!running) {
                    running = true;
                    windowStart = 0;
                    frames = 0;
                    Choreographer.getInstance().postFrameCallback(FpsMonitor.this);
                }
            }
        });
    }

    /**
     * Stopping a listener that was never started changes nothing; counting stops only when the
     * list becomes empty.
     */
    public void stop(final FpsListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
                if (listeners.isEmpty() && running) {
                    running = false;
                    Choreographer.getInstance().removeFrameCallback(FpsMonitor.this);
                }
            }
        });
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // A callback that still arrives after stop must neither count the frame nor repost itself.
        if (!running) {
            return;
        }
        if (windowStart == 0) {
            windowStart = frameTimeNanos;
        } else {
            frames++;
            if (frameTimeNanos - windowStart >= SECOND_NANOS) {
                // Scales the count to exactly one second: 63 frames over 1050000000 ns give 63 *
                // 1000000000 / 1050000000 = 60. The product is a long, so it cannot overflow.
                int fps = (int) (frames * SECOND_NANOS / (frameTimeNanos - windowStart));
                for (FpsListener listener : listeners) {
                    listener.onFpsChanged(fps);
                }
                // The new window opens at this frame; counting starts again with the frame after
                // it.
                windowStart = frameTimeNanos;
                frames = 0;
            }
        }
        // The next frame is asked for a few milliseconds on, well within one frame's time.
        Choreographer.getInstance().postFrameCallbackDelayed(this, 4);
    }
}
