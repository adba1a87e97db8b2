/*
 * Adds a small state machine to the tap key, with states NONE, PRIMARY, HOLD and SLIDE, driven by
 * the drag calls. dragStart enters PRIMARY and arms a 400 ms timer that may switch to HOLD; an
 * upward move may switch to SLIDE; dragEnd or cancel returns to NONE. onDraw picks the renderer
 * for the current mode and state value and lets it paint above the key, using coordinates relative
 * to the key's own bounds. Only a press that ends in PRIMARY falls through to the plain tap of
 * SimpleButton.
 */
package com.jalnelix.android.lib.keyboard.view.base.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A letter key with pop-ups drawn above it: the primary pop-up while pressed, a row of choices
 * after a hold (picked by sliding sideways, reported to onPopupSelected) and a slide pop-up when
 * the finger moves up (reported to onSlideCommit). Renderers are kept per state value, so shift
 * (0x20) can have its own.
 */
public abstract class PopupButton extends SimpleButton {

    /**
     * Something drawn into a pop-up cell.
     */
    public static abstract class PopupDrawable {
        /**
         * contentRect is in the host view's coordinates and usually lies above the view, with
         * negative top values.
         */
        public abstract void draw(View host, Canvas canvas, Rect contentRect);

        protected static RectF toRectF(Rect rect) {
            return new RectF(rect);
        }
    }

    /**
     * Cell size and place of a pop-up, relative to the key: cell-height and the borders scale the
     * key height, cell-ratio gives the width (0 keeps the key width), location lifts it by key
     * heights above the key.
     */
    public static abstract class PopupRenderer {
        protected float resist = 1;
        protected float cellHeight = 1;
        protected float cellRatio = 0;
        protected float borderVertical = 0;
        protected float borderHorizontal = 0;
        protected float lift = 0;
        protected boolean animated = false;
        protected PopupDrawable background;

        public void setLift(float lift) {
            this.lift = lift;
        }

        public void setAnimated(boolean animated) {
            this.animated = animated;
        }

        public void setBackground(PopupDrawable background) {
            this.background = background;
        }

        /**
         * For a 150 px tall key with cellHeight 1 and cellRatio 0.6, the cell is 90 px wide; any
         * ratio at or below 0, negatives included, falls back to the key width.
         */
        protected int cellWidth(Rect key) {
            int height = cellHeightPx(key);
            return cellRatio > 0 ? (int) (cellRatio * height) : key.width();
        }

        protected int cellHeightPx(Rect key) {
            // Clamped to at least a tenth of the key height, so a zero or negative cellHeight
            // never gives an empty pop-up; the cast truncates.
            return (int) (key.height() * Math.max(0.1f, cellHeight));
        }

        /**
         * The pop-up's frame for the key, centred over it.
         */
        protected Rect frame(Rect key, int cells) {
            // Example: a 100 x 150 key at the origin, three cells, ratio 0 and lift 0 give w =
            // 300, bottom = 0 and left = 50 - 150 = -100. The frame is therefore (-100, -150, 200,
            // 0): it sits wholly above the key and spills past both of its sides.
            int w = cellWidth(key) * cells;
            int h = cellHeightPx(key);
            int bottom = (int) (key.top - lift * key.height());
            int left = key.centerX() - w / 2;
            return new Rect(left, bottom - h, left + w, bottom);
        }

        /**
         * selected is the index of the highlighted cell; renderers with a single cell ignore it.
         */
        abstract void draw(View host, Canvas canvas, Rect key, int selected);

        /**
         * The number of cells a sideways slide can pick from; dragMove clamps the selection to 0
         * .. count() - 1.
         */
        int count() {
            return 1;
        }
    }

    public static class SimplePopupRenderer extends PopupRenderer {
        private PopupDrawable content;
        private float startLift = Float.NaN;

        public void configure(float resist, float cellHeight, float cellRatio, float borderVertical, float borderHorizontal) {
            this.resist = resist;
            this.cellHeight = cellHeight;
            this.cellRatio = cellRatio;
            this.borderVertical = borderVertical;
            this.borderHorizontal = borderHorizontal;
        }

        public void setStartLift(float startLift) {
            this.startLift = startLift;
        }

        public void setContent(PopupDrawable content) {
            this.content = content;
        }

        @Override
        void draw(View host, Canvas canvas, Rect key, int selected) {
            // One cell: the background is drawn first, then the content inset by the border
            // fractions, so the content paints over the background.
            Rect rect = frame(key, 1);
            if (background != null) {
                background.draw(host, canvas, rect);
            }
            if (content != null) {
                content.draw(host, canvas, inset(rect, borderHorizontal, borderVertical));
            }
        }
    }

    public static class StackedPopupRenderer extends PopupRenderer {
        private int count = 0;
        private float divideHorizontal = 0;
        private int startIndex = 0;
        private float pullFactor = 0;
        private PopupDrawable foreground;
        private final List<PopupDrawable> items = new ArrayList<>();
        private final List<PopupDrawable> selectedItems = new ArrayList<>();

        /**
         * count is kept apart from the item list. It sets the frame width and the selection range,
         * while items are placed by index, so an item past count would be drawn beyond the frame's
         * right edge.
         */
        public void configure(int count, float resist, float cellHeight, float cellRatio, float borderVertical,
                              float borderHorizontal, float divideHorizontal) {
            this.count = count;
            this.resist = resist;
            this.cellHeight = cellHeight;
            this.cellRatio = cellRatio;
            this.borderVertical = borderVertical;
            this.borderHorizontal = borderHorizontal;
            this.divideHorizontal = divideHorizontal;
        }

        /**
         * startIndex is the cell selected when the hold begins, and the cell that zero sideways
         * movement maps to.
         */
        public void setLiftAndIndex(float lift, int startIndex) {
            this.lift = lift;
            this.startIndex = startIndex;
        }

        public void setPullFactor(float pullFactor) {
            this.pullFactor = pullFactor;
        }

        /**
         * Items and their selected forms are paired by index; when the selected form is null, the
         * plain item is shown in the selected cell.
         */
        public void addItem(PopupDrawable item, PopupDrawable selectedItem) {
            items.add(item);
            selectedItems.add(selectedItem);
        }

        public void setForeground(PopupDrawable foreground) {
            this.foreground = foreground;
        }

        @Override
        int count() {
            return count;
        }

        @Override
        void draw(View host, Canvas canvas, Rect key, int selected) {
            // With count 0 the frame is still one cell wide, and each item then gets the full
            // frame width.
            Rect rect = frame(key, Math.max(1, count));
            if (background != null) {
                background.draw(host, canvas, rect);
            }
            // Integer division: a 301 px frame over 3 cells gives 100 px cells and leaves the last
            // pixel column unused.
            int cell = count > 0 ? rect.width() / count : rect.width();
            for (int i = 0; i < items.size(); i++) {
                Rect cellRect = new Rect(rect.left + i * cell, rect.top, rect.left + (i + 1) * cell, rect.bottom);
                // The highlight is drawn before the item, so the item stays on top of it.
                if (i == selected && foreground != null) {
                    foreground.draw(host, canvas, cellRect);
                }
                PopupDrawable item = i == selected && selectedItems.get(i) != null ? selectedItems.get(i) : items.get(i);
                if (item != null) {
                    item.draw(host, canvas, inset(cellRect, borderHorizontal, borderVertical));
                }
            }
        }
    }

    private static Rect inset(Rect rect, float horizontal, float vertical) {
        // The insets are fractions of the rect's own size, taken from each side: a 100 px wide
        // cell with horizontal 0.1 loses 10 px on the left and 10 px on the right. Fractions of
        // 0.5 or more give an empty or inverted rect.
        int dx = (int) (rect.width() * horizontal);
        int dy = (int) (rect.height() * vertical);
        return new Rect(rect.left + dx, rect.top + dy, rect.right - dx, rect.bottom - dy);
    }

    /**
     * Touch modes; only one pop-up shows at a time, and the mode picks which renderer map onDraw
     * reads.
     */
    private static final int NONE = 0, PRIMARY = 1, HOLD = 2, SLIDE = 3;

    private final SparseArray<SimplePopupRenderer> primaryRenderers = new SparseArray<>();
    private final SparseArray<PopupRenderer> holdRenderers = new SparseArray<>();
    private final SparseArray<SimplePopupRenderer> slideRenderers = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect keyRect = new Rect();
    private int mode = NONE;
    /**
     * Index of the highlighted cell; it has meaning only in HOLD.
     */
    private int selected = 0;
    /**
     * Total finger movement since dragStart; movedX is reset when the hold begins, so the sideways
     * choice is measured from that moment.
     */
    private float movedX = 0;
    private float movedY = 0;

    private final Runnable holdStart = new Runnable() {
        @Override
        public void run() {
            // state is read when the timer fires, not when it was armed, so a state change during
            // the press picks that state's hold renderer.
            PopupRenderer hold = holdRenderers.get(state);
            // The timer acts only on a press that is still in PRIMARY. With no hold renderer for
            // the state, the press stays in PRIMARY and can still slide or tap.
            if (mode == PRIMARY && hold != null) {
                mode = HOLD;
                disallowParentIntercept();
                selected = hold instanceof StackedPopupRenderer ? ((StackedPopupRenderer) hold).startIndex : 0;
                movedX = 0;
                invalidate();
            }
        }
    };

    public PopupButton(Context context) {
        super(context);
    }

    public void setPrimaryRenderer(int state, SimplePopupRenderer renderer) {
        primaryRenderers.put(state, renderer);
    }

    public void setHoldRenderer(int state, PopupRenderer renderer) {
        holdRenderers.put(state, renderer);
    }

    public void setSlideRenderer(int state, SimplePopupRenderer renderer) {
        slideRenderers.put(state, renderer);
    }

    @Override
    public void dragStart(float x, float y) {
        super.dragStart(x, y);
        mode = PRIMARY;
        movedX = 0;
        movedY = 0;
        // 400 ms is the hold threshold; every exit from PRIMARY removes this callback, so it
        // cannot fire during a later touch.
        handler.postDelayed(holdStart, 400);
        invalidate();
    }

    @Override
    public void dragMove(float deltaX, float deltaY) {
        movedX += deltaX;
        movedY += deltaY;
        if (mode == HOLD) {
            PopupRenderer hold = holdRenderers.get(state);
            // Without a hold renderer the range is a single cell, and the cell width is the whole
            // key width.
            int count = hold == null ? 1 : hold.count();
            int start = hold instanceof StackedPopupRenderer ? ((StackedPopupRenderer) hold).startIndex : 0;
            int cell = Math.max(1, hold == null ? getWidth() : hold.cellWidth(keyRect()));
            // Example: with start 1, count 5 and 100 px cells, movedX 160 rounds to 2 and selects
            // cell 3. movedX -250 rounds to -2, because Math.round rounds halves up; that gives
            // -1, which clamps to 0.
            selected = Math.max(0, Math.min(count - 1, start + Math.round(movedX / cell)));
            invalidate();
        } else if (mode == PRIMARY && -movedY > getHeight() / 2f && slideRenderers.get(state) != null) {
            handler.removeCallbacks(holdStart);
            mode = SLIDE;
            invalidate();
        }
    }

    @Override
    public void dragEnd(float speedX, float speedY) {
        handler.removeCallbacks(holdStart);
        // The mode is saved and cleared before the callbacks run, so the next draw drops the
        // pop-up whatever the callback does.
        int ended = mode;
        mode = NONE;
        invalidate();
        if (ended == HOLD) {
            // HOLD and SLIDE skip super.dragEnd, so no tap is sent, and dragging has to be cleared
            // here.
            setDragging(false);
            onPopupSelected(selected);
        } else if (ended == SLIDE) {
            setDragging(false);
            onSlideCommit();
        } else {
            // NONE or PRIMARY: the release counts as a normal tap.
            super.dragEnd(speedX, speedY);
        }
    }

    @Override
    public void cancel() {
        handler.removeCallbacks(holdStart);
        mode = NONE;
        invalidate();
        // super.cancel clears the down flag, so a later dragEnd sends no tap.
        super.cancel();
    }

    private Rect keyRect() {
        // One shared Rect is reused on every call; a renderer gets it only for the length of one
        // draw or measurement and must not keep it.
        keyRect.set(0, 0, getWidth(), getHeight());
        return keyRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The key is drawn first so the pop-up paints over it.
        super.onDraw(canvas);
        PopupRenderer renderer = null;
        switch (mode) {
            case PRIMARY:
                renderer = primaryRenderers.get(state);
                break;
            case HOLD:
                renderer = holdRenderers.get(state);
                break;
            case SLIDE:
                renderer = slideRenderers.get(state);
                break;
        }
        if (renderer != null) {
            // selected is passed in every mode; only a stacked renderer uses it.
            renderer.draw(this, canvas, keyRect(), selected);
        }
    }

    /**
     * The choice picked from the hold pop-up.
     */
    protected abstract void onPopupSelected(int index);

    /**
     * The finger slid up and was released.
     */
    protected abstract void onSlideCommit();
}
