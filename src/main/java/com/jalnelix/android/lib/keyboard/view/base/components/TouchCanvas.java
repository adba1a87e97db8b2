/*
 * Turns touches on a view into stroke segments and hands them to painters. onTouchEvent keeps one
 * PointerTrack per finger. Each track converts screen coordinates into fractions of an area with
 * the painter's aspect ratio, centred to cover the view, and calls the registered StrokeListeners.
 * An internal StrokePainter draws the segments into a pooled 300x300 DrawBuffer, and an optional
 * outside Painter draws itself in onDraw. After the last finger lifts, a delayed reset commits the
 * strokes and calls onFinished; unless a new id was issued meanwhile, it then commits the outside
 * painter, and getBitmap hands over the committed buffer.
 */
package com.jalnelix.android.lib.keyboard.view.base.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.android.lib.keyboard.util.ObjectPool;
import com.jalnelix.uikit.util.ViewBounds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply onFinished, which runs once a gesture settles; activeId and touching are the
 * state the reset logic checks.
 */
public abstract class TouchCanvas extends AnimatedStateView {

    /**
     * Shared by every TouchCanvas, so ids are unique across instances; it starts at zero and
     * nextId pre-increments, so issued ids begin at 1 and 0 can mean no active id.
     */
    private static int idCounter = 0;

    /**
     * A drawing target fed by touch: aspect is the width/height ratio of the normalized area its
     * strokes are measured in, getListener may return null to receive no strokes, paint draws into
     * the view and commit is called when a drawing session ends.
     */
    public static abstract class Painter {

        /**
         * Coordinates arrive as fractions of the painter's aspect-fitted area, from 0 to 1 inside
         * it and beyond that range when the finger is outside; size comes from MotionEvent.getSize
         * and times are event times.
         */
        public interface StrokeListener {

            void onStrokeBegin();

            void onStrokeMove(float fromX, float fromY, float fromSize, long fromTime,
                              float toX, float toY, float toSize, long toTime);

            void onStrokeEnd();
        }

        /**
         * Scratch objects reused by every drawBitmapFit call instead of being allocated on each
         * draw.
         */
        private static RectF tmpRect = new RectF();

        private static Matrix tmpMatrix = new Matrix();

        /**
         * Scales the bitmap uniformly so it covers the whole view, centred, letting one side
         * overflow; onDraw clips the overflow. Example: a 400x100 view and a 300x300 bitmap give
         * 400*300 > 300*100, so the rect is 400x400 with its top at -150.
         */
        protected static void drawBitmapFit(View target, Canvas canvas, Bitmap bitmap, Paint paint) {
            if (target != null && canvas != null && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                // Compares the two aspect ratios by cross-multiplying, so no division by the view
                // height is needed.
                if (target.getWidth() * bitmap.getHeight() > bitmap.getWidth() * target.getHeight()) {
                    // 横切边
                    float width = target.getWidth();
                    float height = (width * bitmap.getHeight() / bitmap.getWidth());
                    tmpRect.set(0, 0, width, height);
                    tmpRect.offsetTo(0, (target.getHeight() - height) / 2);
                } else {
                    // 竖切边
                    float height = target.getHeight();
                    float width = (height * bitmap.getWidth() / bitmap.getHeight());
                    tmpRect.set(0, 0, width, height);
                    tmpRect.offsetTo((target.getWidth() - width) / 2, 0);
                }
                tmpMatrix.reset();
                // The matrix scales bitmap pixels to the rect size and then moves them to its
                // corner, so drawBitmap needs no destination rect.
                tmpMatrix.setScale(tmpRect.width() / bitmap.getWidth(), tmpRect.height() / bitmap.getHeight());
                tmpMatrix.postTranslate(tmpRect.left, tmpRect.top);
                canvas.drawBitmap(bitmap, tmpMatrix, paint);
            }
        }

        protected float aspect;

        public Painter (float aspect) {
            this.aspect = aspect;
        }

        protected abstract StrokeListener getListener();

        protected abstract void paint(View target, Canvas canvas);

        protected abstract void commit();
    }

    /**
     * An offscreen 300x300 surface with its own canvas and stroke paint, reused through a pool so
     * each stroke session need not allocate a new bitmap.
     */
    public static class DrawBuffer {
        private static ObjectPool<DrawBuffer> pool = new ObjectPool<DrawBuffer>(1) {

            @Override
            protected DrawBuffer create() {
                return newInstance();
            }

            protected DrawBuffer newInstance() {
                return new DrawBuffer();
            }
        };

        public Bitmap bitmap;
        protected Canvas canvas;
        protected Paint paint;

        private DrawBuffer() {
            // Fixed 300x300 surface with a 1:1 aspect, matching the aspect of 1 passed by
            // StrokePainter.
            bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(0x00, 0x00, 0x00));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(6f);
        }

        /**
         * Clears the pooled buffer to white before returning it, so a reused buffer never shows
         * the previous drawing.
         */
        protected static DrawBuffer obtain() {
            DrawBuffer result = pool.acquire();
            result.canvas.drawColor(Color.rgb(0xff, 0xff, 0xff));
            return result;
        }

        /**
         * The pool may hand this same buffer out again, and obtain then wipes it, so its bitmap
         * cannot be relied on after recycling.
         */
        public void recycle() {
            pool.release(this);
        }
    }

    /**
     * pending collects the segments of the session in progress; current holds the last committed
     * result until it is taken or replaced.
     */
    private static class StrokePainter extends Painter implements Painter.StrokeListener {
        public StrokePainter() { super(1); }

        private DrawBuffer current, pending;
        private boolean taken = false;

        /**
         * Hands out the committed buffer, which may be null, and marks it taken so the next commit
         * does not recycle it; recycling it is then up to the caller.
         */
        public DrawBuffer takeBitmap() {
            taken = true;
            return current;
        }

        @Override
        protected StrokeListener getListener() { return this; }

        /**
         * Promotes pending to current, returning the old current to the pool only if nobody took
         * it. A session with no movement leaves pending null, so current becomes null too.
         */
        @Override
        protected void commit() {
            if (!taken && current != null) {
                current.recycle();
            }
            taken = false;
            current = pending;
            pending = null;
        }

        /**
         * Shows only the in-progress pending buffer, fitted the same way the touch coordinates
         * were mapped.
         */
        @Override
        protected void paint(View target, Canvas canvas) {
            if (pending != null) {
                drawBitmapFit(target, canvas, pending.bitmap, null);
            }
        }

        @Override
        public void onStrokeBegin() {}

        @Override
        public void onStrokeMove(float fromX, float fromY, float fromSize, long fromTime,
                                 float toX, float toY, float toSize, long toTime) {
            // Zero-length segments are skipped, so a tap without movement never obtains a buffer.
            if (fromX != toX || fromY != toY) {
                if (pending == null) {
                    pending = DrawBuffer.obtain();
                }
                // Scales the normalized coordinates to buffer pixels; with the 300-pixel buffer,
                // 0.5 becomes 150. Size and times are not used.
                float fromDrawX = fromX * pending.bitmap.getWidth();
                float fromDrawY = fromY * pending.bitmap.getHeight();
                float toDrawX = toX * pending.bitmap.getWidth();
                float toDrawY = toY * pending.bitmap.getHeight();
                pending.canvas.drawLine(fromDrawX, fromDrawY, toDrawX, toDrawY, pending.paint);
            }
        }

        @Override
        public void onStrokeEnd() {}
    }

    /**
     * Follows one pointer from down to up and forwards each moved segment to the listeners
     * captured when it was obtained.
     */
    private static class PointerTrack {

        private static Rect tmpBounds = new Rect();

        private static ObjectPool<PointerTrack> pool = new ObjectPool() {

            @Override
            protected Object create() {
                return newInstance();
            }

            protected PointerTrack newInstance() {
                return new PointerTrack();
            }
        };

        /**
         * Captures the listeners of the outside painter and of the internal stroke painter at
         * touch-down, keyed by painter so each segment is mapped with that painter's aspect; a
         * painter set later does not join a stroke already under way.
         */
        public static PointerTrack obtain(TouchCanvas canvas) {
            PointerTrack result = pool.acquire();
            Painter.StrokeListener listener = canvas.painter == null ? null : canvas.painter.getListener();
            if (listener != null) {
                result.listeners.put(canvas.painter, listener);
            }
            listener = canvas.strokes == null ? null : canvas.strokes.getListener();
            if (listener != null) {
                result.listeners.put(canvas.strokes, listener);
            }
            return result;
        }

        private HashMap<Painter, Painter.StrokeListener> listeners = new HashMap<>();
        private int pointerId;
        private float lastX, lastY;
        private float size;
        private long eventTime;

        private PointerTrack() {
        }

        public void recycle() {
            listeners.clear();
            pool.release(this);
        }

        public void start(int pointerId, float rawX, float rawY, float size, long eventTime) {
            this.pointerId = pointerId;
            lastX = rawX;
            lastY = rawY;
            this.size = size;
            this.eventTime = eventTime;
            for (Painter.StrokeListener listener : listeners.values()) {
                listener.onStrokeBegin();
            }
        }

        /**
         * Returns false and does nothing when the pointer id differs, so callers can offer one
         * event to every track. The bounds and the raw coordinates are compared in the same screen
         * space.
         */
        public boolean move(int pointerId, float rawX, float rawY, float size, long eventTime, View target) {
            boolean result = false;
            if (this.pointerId == pointerId) {
                ViewBounds.getScreenBounds(target, tmpBounds);
                // With empty bounds no segment is sent, but the stored position still advances
                // below.
                if (!tmpBounds.isEmpty()) {
                    for (Painter painter : listeners.keySet()) {
                        Painter.StrokeListener listener = listeners.get(painter);
                        float fromX = (lastX - tmpBounds.left) / tmpBounds.width();
                        float fromY = (lastY - tmpBounds.top) / tmpBounds.height();
                        float toX = (rawX - tmpBounds.left) / tmpBounds.width();
                        float toY = (rawY - tmpBounds.top) / tmpBounds.height();
                        // map into the painter's aspect-fitted area, which overflows the view on one axis
                        if (tmpBounds.width() > painter.aspect * tmpBounds.height()) {
                            // The painter's area has width/height = aspect; here the view is
                            // wider than that, so the area is taller than the view and overflows
                            // it equally above and below. Example: view 400x100, aspect 2 gives
                            // fullHeight 200 and margin 50, so a touch at the view's top edge maps
                            // to 50/200 = 0.25.
                            float fullHeight = tmpBounds.width() / painter.aspect;
                            float margin = (fullHeight - tmpBounds.height()) / 2;
                            fromY = (fromY * tmpBounds.height() + margin) / fullHeight;
                            toY = (margin + tmpBounds.height() * toY) / fullHeight;
                        } else {
                            // Here the view is narrower than the painter's aspect, so the area is
                            // wider and overflows left and right by margin each. Example: view
                            // 100x100, aspect 2 gives fullWidth 200 and margin 50, so the view's
                            // centre x stays at 0.5.
                            float fullWidth = tmpBounds.height() * painter.aspect;
                            float margin = (fullWidth - tmpBounds.width()) / 2;
                            fromX = (tmpBounds.width() * fromX + margin) / fullWidth;
                            toX = (tmpBounds.width() * toX + margin) / fullWidth;
                        }
                        // The "from" size and time are the values stored from the previous
                        // event, so each segment carries both of its endpoints.
                        listener.onStrokeMove(fromX, fromY, this.size, this.eventTime, toX, toY, size, eventTime);
                    }
                }
                // Stores this event as the start of the next segment.
                lastX = rawX;
                lastY = rawY;
                this.size = size;
                this.eventTime = eventTime;
                result = true;
            }
            return result;
        }

        /**
         * Sends the last segment and then onStrokeEnd, only for the matching pointer.
         */
        public boolean moveAndEnd(int pointerId, float rawX, float rawY, float size, long eventTime, View target) {
            boolean result = move(pointerId, rawX, rawY, size, eventTime, target);
            if (result) {
                finish();
            }
            return result;
        }

        public void finish() {
            for (Painter.StrokeListener listener : listeners.values()) {
                listener.onStrokeEnd();
            }
        }
    }

    /**
     * Delivers a reset 500 ms after the last finger lifts, on the looper of the thread that built
     * the view; it holds the view weakly so a queued message does not keep the view reachable.
     */
    private static class ResetHandler extends Handler {

        private WeakReference<TouchCanvas> owner;

        private ResetHandler(TouchCanvas owner) {
            this.owner = new WeakReference<TouchCanvas>(owner);
        }

        public void scheduleReset() {
            sendEmptyMessageDelayed(0, 500);
        }

        public void cancelReset() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the view has already been collected, the message does nothing; otherwise reset
            // runs with onFinished.
            if (owner != null) {
                TouchCanvas target = owner.get();
                if (target != null) {
                    target.reset(true);
                }
            }
        }

    }

    /**
     * painter is the optional outside painter drawn in onDraw; strokes always records into
     * DrawBuffers.
     */
    private Painter painter;
    private StrokePainter strokes = new StrokePainter();
    private ResetHandler resetHandler = new ResetHandler(this);

    private int activeId = 0;
    /**
     * Set from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; reset does nothing while it is set.
     */
    private boolean touching = false;

    private List<PointerTrack> pointers = new ArrayList<>();

    public TouchCanvas(Context context) {
        super(context);
    }

    public void setPainter(Painter painter) {
        this.painter = painter;
        invalidate();
    }

    /**
     * Takes the last committed stroke buffer; it is null if nothing has been committed yet or the
     * last session had no movement.
     */
    public DrawBuffer getBitmap() {
        return strokes == null ? null : strokes.takeBitmap();
    }

    /**
     * Issues a new id and makes it active; when called from onFinished, it stops reset from
     * committing the outside painter and leaves that to resetIfActive.
     */
    public int nextId() {
        this.activeId = ++idCounter;
        return this.activeId;
    }

    /**
     * Commits the outside painter only if id is still the active one; a stale id, or one at or
     * below 0, changes nothing and returns false. Strokes are not committed here.
     */
    public boolean resetIfActive(int id) {
        boolean result = false;
        if (activeId == id && id > 0) {
            activeId = 0;
            if (painter != null) {
                painter.commit();
            }
            invalidate();
            result = true;
        }
        return result;
    }

    /**
     * Returns false without effect while a finger is down. Example: idCounter is 5, onFinished
     * calls nextId and it becomes 6, so activeId stays 6 and the outside painter keeps its state
     * until resetIfActive(6).
     */
    private boolean reset(boolean callFinish) {
        boolean result = false;
        // Cancelled first so a queued reset cannot run again after this one.
        resetHandler.cancelReset();
        if (!touching) {
            if (strokes != null) {
                strokes.commit();
            }
            // The snapshot is taken after strokes.commit, so onFinished can already read the
            // result through getBitmap.
            int currentId = idCounter;
            if (callFinish) {
                onFinished();
            }
            if (currentId == idCounter) {
                activeId = 0;
                if (painter != null) {
                    painter.commit();
                }
                invalidate();
            }
            result = true;
        }
        return result;
    }

    @Override
    protected void cancelAnimations() {
        // Stopping animations also ends the session at once, without calling onFinished.
        super.cancelAnimations();
        reset(false);
    }

    protected abstract boolean onFinished();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionMasked = event.getActionMasked();

        // A new gesture or a cancel ends every track still open, sending onStrokeEnd to its
        // listeners before it goes back to the pool.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            for (PointerTrack tracker : pointers) {
                tracker.finish();
                tracker.recycle();
            }
            pointers.clear();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch while an id is still active commits the outside painter first, so
                // the previous result is not carried into the new gesture.
                if (activeId != 0) {
                    activeId = 0;
                    if (painter != null) {
                        painter.commit();
                    }
                }
                disallowParentIntercept();
                // Touching again within 500 ms of lifting cancels the pending reset, so the new
                // strokes land in the same pending buffer as the earlier ones.
                resetHandler.cancelReset();
                touching = true;
                break;
            }
        }
        // getAction carries no pointer index for ACTION_DOWN, so the plain compare works; extra
        // fingers are matched on the masked action.
        if (action == MotionEvent.ACTION_DOWN
                || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            int index = event.getActionIndex();
            int pointerId = event.getPointerId(index);
            float rawX = rawX(event, index);
            float rawY = rawY(event, index);
            float size = event.getSize(index);
            long eventTime = event.getEventTime();
            PointerTrack tracker = PointerTrack.obtain(this);
            tracker.start(pointerId, rawX, rawY, size, eventTime);
            pointers.add(tracker);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            for (PointerTrack tracker : pointers) {
                if (tracker.pointerId != -1) {
                    // findPointerIndex gives -1 when this pointer is not in the event, and that
                    // track is then skipped.
                    int index = event.findPointerIndex(tracker.pointerId);
                    if (index != -1) {
                        float rawX = rawX(event, index);
                        float rawY = rawY(event, index);
                        float size = event.getSize(index);
                        long eventTime = event.getEventTime();
                        tracker.move(tracker.pointerId, rawX, rawY, size, eventTime, this);
                    }
                }
            }
        }
        if (action == MotionEvent.ACTION_UP
                || actionMasked == MotionEvent.ACTION_POINTER_UP) {
            int index = event.getActionIndex();
            int pointerId = event.getPointerId(index);
            float rawX = rawX(event, index);
            float rawY = rawY(event, index);
            float size = event.getSize(index);
            long eventTime = event.getEventTime();
            // Walks backwards so removing a finished track does not shift the tracks still to
            // visit; only the track whose id matches the lifted pointer ends.
            for (int i = pointers.size() - 1; i >= 0; i--) {
                if (pointers.get(i).moveAndEnd(pointerId, rawX, rawY, size, eventTime, this)) {
                    pointers.remove(i).recycle();
                }
            }
        }
        switch (action) {
            case MotionEvent.ACTION_CANCEL: {
                // A cancel resets at once and skips onFinished, while ACTION_UP waits for the
                // delayed reset.
                touching = false;
                reset(false);
                break;
            }
            case MotionEvent.ACTION_UP: {
                touching = false;
                resetHandler.scheduleReset();
                break;
            }
        }
        // Every event is consumed, so the rest of the gesture keeps coming to this view.
        invalidate();
        return true;
    }

    /**
     * getRawX refers to the first pointer, so rawX minus getX gives the view's screen offset,
     * which is added to this pointer's local x. Example: rawX 500 and getX 100 give an offset of
     * 400, so a second finger at local 50 maps to 450.
     */
    private float rawX(MotionEvent event, int pointerIndex) {
        return event.getRawX() - event.getX() + event.getX(pointerIndex);
    }

    private float rawY(MotionEvent event, int pointerIndex) {
        return event.getRawY() - event.getY() + event.getY(pointerIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clips to the view so a cover-fitted bitmap that overflows one side is not drawn outside
        // it.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(0, 0, getWidth(), getHeight());
        if (painter != null) {
            painter.paint(this, canvas);
        }
        canvas.restore();
    }
}
