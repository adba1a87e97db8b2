/*
 * Draws soft rounded-rectangle shadows by baking each distinct shadow shape once into an
 * alpha-only bitmap, wrapping it in a nine-patch, and stretching that over the requested body
 * size. draw finds or renders a cached ShadowEntry that matches the caller's geometry and alpha,
 * tints it with a color-filter Paint keyed by the RGB, then trims the cache by memory. The entry
 * list, paint cache and temporary rect are static and shared by every call.
 */
package com.jalnelix.android.lib.keyboard.view.base.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.SparseArray;

import com.jalnelix.android.lib.keyboard.util.Caches;
import com.jalnelix.uikit.util.thread.MainThreadTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 阴影绘制器
 */

public class ShadowRenderer {
    private static List<ShadowEntry> entries = new ArrayList<>();
    private static Paint sharedPaint = new Paint();
    private static RectF tempRect = new RectF();//共用的rect
    /**
     * Keyed by an opaque RGB color; holds up to 255 tint paints before reporting eviction.
     */
    private static ColorPaintCache paintCache = new ColorPaintCache(255);

    private static class ColorPaintCache extends Caches.IntCache{
        private int maxSize;

        @Override
        protected Object load(int color) {
            return colorFilterPaint(color);
        }

        public ColorPaintCache(int maxSize) {
            this.maxSize = maxSize;
        }

        /**
         * The matrix zeroes the source RGB and outputs the given color's RGB, while output alpha
         * is source alpha times the color's alpha/255, so the shadow bitmap's alpha shape is kept
         * and only recolored.
         */
        protected Paint colorFilterPaint(int color){
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    0, 0, 0, 0, Color.red(color),
                    0, 0, 0, 0, Color.green(color),
                    0, 0, 0, 0, Color.blue(color),
                    0, 0, 0, Color.alpha(color)/255f, 0
            })));
            return paint;
        }

        /**
         * Asks for eviction once more than maxSize colors are stored.
         */
        @Override
        protected boolean shouldEvict(SparseArray array) {
            return array.size()>maxSize;
        }
    }

    /**
     * Describes one shadow: a body of width×height surrounded by margins left/top/right/bottom,
     * with corner radius and falloff exponent; cached entries also own the rendered bitmap and its
     * nine-patch.
     */
    public static class ShadowEntry {
        private static Queue<ShadowEntry> pool = new LinkedList<>();
        private static RectF tmpRect = new RectF();
        private static Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        static {
            blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        }

        /**
         * Reuses a pooled entry if one was recycled; pooled entries have all fields reset to zero.
         */
        public static ShadowEntry obtain(){
            return pool.size()>0?pool.remove():new ShadowEntry();
        }

        /**
         * Copies only the shape fields, not bitmap or ninePatch, so the copy must be rendered
         * before it can be drawn.
         */
        public static ShadowEntry copyOf(ShadowEntry entry){
            ShadowEntry res = obtain();
            res.color = entry.color;
            res.width = entry.width;
            res.height = entry.height;
            res.left = entry.left;
            res.top = entry.top;
            res.right = entry.right;
            res.bottom = entry.bottom;
            res.radius = entry.radius;
            res.blurPower = entry.blurPower;
            return res;
        }

        public int color;
        /**
         * body宽度.边界内不参与绘制
         */
        public int width, height;
        /**
         * Shadow margin in pixels on each side of the body; the rendered bitmap is body size plus
         * these.
         */
        public int left, top, right, bottom;
        public float radius;
        /**
         * 阴影透明度衰减曲线的指数
         */
        public double blurPower;

        private Bitmap bitmap;
        private NinePatch ninePatch;

        /**
         * After this call the entry sits in the pool and may be handed out again, so the caller
         * must drop its reference; the bitmap is recycled later by a task posted to the main
         * thread.
         */
        public void recycle() {
            color = 0;
            width = 0; height = 0;
            left = 0; top = 0; right = 0; bottom = 0;
            radius = 0f;
            blurPower = 0;
            if(bitmap!=null) {
                new BitmapRecycler(bitmap).dispatch();
                bitmap = null;
            }
            ninePatch = null;
            pool.add(this);
        }

        private static class BitmapRecycler extends MainThreadTask{
            private Bitmap bitmap;

            private BitmapRecycler(Bitmap bitmap) {
                this.bitmap = bitmap;
            }

            @Override
            protected void execute() {
                if(bitmap != null){
                    if(!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = null;
                }
            }
        }

        /**
         * Paints nested round rects from the full bitmap inward toward the body; with SCREEN,
         * alphas combine as a+b-ab, so overlapping rects build up to the cumulative alpha
         * (1-(i-1)/steps)^blurPower at step i.
         */
        private void drawBlur(Canvas canvas){
            // One step per pixel of the widest margin; with all margins zero the loop never runs
            // and no division by zero happens.
            int steps = Math.max(Math.max(Math.max(left, top), right), bottom);
            double currentAlpha = 0;
            for(int i=steps;i>=1&&currentAlpha<1;i--){
                tmpRect.set((float)left*(steps-i)/steps, (float)top*(steps-i)/steps, width+left+(float)right*i/steps, height+top+(float)bottom*i/steps);

                // Picks the step alpha that lifts the current total to the target. Example
                // steps=4, blurPower=1: i=4 gives 0.25; i=3 gives (0.5-0.25)/0.75=1/3, total 0.5;
                // i=1 reaches 1 and ends the loop.
                double eachAlphaV = (Math.pow(1-(i-1.0)/steps, blurPower)-currentAlpha)/(1-currentAlpha);
                currentAlpha = currentAlpha+eachAlphaV-currentAlpha*eachAlphaV;
                blurPaint.setColor(color);
                blurPaint.setAlpha((int) (blurPaint.getAlpha() * eachAlphaV));
                // Scales the corner radius by the average ratio of this rect's size to the body
                // size, so outer rings get rounder corners.
                float r = radius*(tmpRect.width()/width+tmpRect.height()/height)/2;
                canvas.drawRoundRect(tmpRect, r, r, blurPaint);
            }
        }

        /**
         * Drops any old nine-patch because it described the previous bitmap.
         */
        private void render(){
            ninePatch = null;
            bitmap = Bitmap.createBitmap(width + left + right, height + top + bottom, Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(bitmap);

            drawBlur(canvas);
        }

        /**
         * Returns false if there is no usable bitmap; otherwise builds the nine-patch once and
         * keeps it until render or recycle clears it.
         */
        private boolean prepareNinePatch() {
            if (bitmap == null|| bitmap.isRecycled()) {
                return false;
            }
            if (ninePatch==null) {
                int[] paddings = new int[]{0, 0, 0, 0};
                // The stretchable range excludes the margin and the corner radius, so margins and
                // rounded corners keep their rendered size while only the straight middle
                // stretches.
                int[] xDiv = new int[]{left+(int)radius, left+width-(int)radius};
                int[] yDiv = new int[]{top+(int)radius, top+height-(int)radius};
                int[] colors = new int[]{ 1, 1, 1, 1, 1, 1, 1, 1, 1};
                // Capacity 4*(7+2+2+9)+4 = 84 bytes, exactly the four header bytes plus the ints
                // written below.
                ByteBuffer buffer = ByteBuffer.allocate(4*(7+xDiv.length+yDiv.length+colors.length)+4)
                                            .order(ByteOrder.nativeOrder());
                buffer.put(Integer.valueOf(1).byteValue());
                buffer.put(Integer.valueOf(xDiv.length).byteValue());
                buffer.put(Integer.valueOf(yDiv.length).byteValue());
                buffer.put(Integer.valueOf(colors.length).byteValue());
                buffer.putInt(0);
                buffer.putInt(0);
                for (int v : paddings) {
                    buffer.putInt(v);
                }
                buffer.putInt(0);
                for (int v : xDiv) {
                    buffer.putInt(v);
                }
                for (int v : yDiv) {
                    buffer.putInt(v);
                }
                for (int v : colors) {
                    buffer.putInt(v);
                }
                ninePatch = new NinePatch(bitmap, buffer.array(), null);
            }
            return true;
        }
    }

    /**
     * x and y place the body; the shadow spills outside by the entry's margins.
     */
    public static void draw(Canvas canvas, ShadowEntry src, float x, float y, float width, float height) {
        ShadowEntry target = findOrCreateEntry(src);
        if (target.prepareNinePatch()) {
            NinePatch ninePatch = target.ninePatch;
            canvas.save();
            // Shifts by the left/top margin so the body's corner lands at (x, y) while the bitmap
            // starts at (0, 0).
            canvas.translate(x-src.left, y-src.top);
            tempRect.set(0, 0, width+src.left+src.right, height+src.top+src.bottom);
            // Paint is keyed on the color with alpha forced to 255, so its alpha factor is 1 and
            // opacity comes from the bitmap, which already baked in src's alpha.
            ninePatch.setPaint((Paint) paintCache.get(Color.rgb(Color.red(src.color), Color.green(src.color), Color.blue(src.color))));
            ninePatch.draw(canvas, tempRect);
            // The nine-patch is shared by later draws, so the tint paint is detached again.
            ninePatch.setPaint(null);
            canvas.restore();
            trimCache();
        }
    }

    /**
     * Linear scan; the match ignores RGB because the bitmap is alpha-only and the color is applied
     * at draw time.
     */
    private static ShadowEntry findOrCreateEntry(ShadowEntry src) {
        ShadowEntry res = null;
        for(ShadowEntry cache:entries){
            if(Color.alpha(src.color) == Color.alpha(cache.color)
                    && src.width ==cache.width && src.height ==cache.height
                    && src.left == cache.left && src.top == cache.top
                    && src.right == cache.right && src.bottom == cache.bottom
                    && src.radius == cache.radius && src.blurPower==cache.blurPower
                    ) {
                res = cache;
                break;
            }
        }
        if(res == null){
            res = ShadowEntry.copyOf(src);
            // Stored as black with the caller's alpha so one entry serves every RGB of that alpha.
            res.color = Color.argb(Color.alpha(res.color), 0, 0, 0);
            res.render();
            entries.add(res);
        }
        return res;
    }

    /**
     * Walks from newest to oldest summing bitmap bytes; once the sum passes 1 MiB, every older
     * entry is removed and recycled. Example with three 600 KB entries: the newest two are kept
     * (sum 1.2 MB), the oldest is dropped. Matched entries are not moved, so order is creation
     * order, not last use.
     */
    private static void trimCache() {
        int cacheSize = 1048576;//最大允许占用空间
        int index=entries.size()-1;
        int hasMem = 0;
        while (index>=0){
            ShadowEntry shadowEntry = entries.get(index);
            if(hasMem>cacheSize){
                entries.remove(index).recycle();
            }else {
                hasMem += shadowEntry.bitmap.getByteCount();
            }
            index--;
        }
    }

}
