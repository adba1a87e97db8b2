/*
 * A solid-colour drawable that can paint a skin image over its opaque colour. The image is either
 * cover-scaled around the bounds or placed through a fit rect, always clipped to the bounds. The
 * static factory create reads a URL: a file URL names an image relative to the applied skin's path
 * and carries fullMode and fitMode options. A system URL only supplies a colour, and anything else
 * yields plain white.
 */
package com.jalnelix.android.lib.keyboard.view.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.jalnelix.android.lib.keyboard.presenter.SkinUtil;
import com.jalnelix.android.lib.keyboard.view.base.tools.ImageCache;
import com.jalnelix.android.lib.keyboard.view.base.tools.ValueParser;

public class BackgroundDrawable extends ColorDrawable {
    /**
     * Scratch rects shared by every instance; each draw call overwrites them.
     */
    private static Rect tempRect = new Rect();
    private static RectF tempRectF = new RectF();

    private String imagePath = null;
    private boolean fullMode = false;
    private float extendFraction = 0.0f;
    private RectF fitRect = null;

    public void setImagePath(String path) {
        imagePath = path;
        invalidateSelf();
    }

    public void setFullMode(boolean v) {
        fullMode = v;
        invalidateSelf();
    }

    public void setExtendFraction(float f) {
        extendFraction = f;
        invalidateSelf();
    }

    public void setFitRect(RectF r) {
        fitRect = r;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!TextUtils.isEmpty(imagePath)) {
            ImageCache.CachedBitmap cb = ImageCache.get(imagePath);

            tempRect.set(getBounds());
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            // The clip is set to the original bounds before the rect is extended, so any extended
            // part is cut off when drawn.
            canvas.clipRect(tempRect);

            int newTop = tempRect.top;
            float topExtendRatio = fullMode ? extendFraction : 0.0f;
            // With a positive extendFraction, newTop stays at the top and only newBottom moves.
            // For example, bounds 0..100 with fraction 0.2 in full mode become 0..120. Outside
            // full mode both ratios are 0 and the rect is unchanged.
            newTop = Math.min(newTop, (int) (topExtendRatio * tempRect.height()) + tempRect.top);

            int newBottom = tempRect.bottom;
            float bottomExtendRatio = fullMode ? extendFraction : 0.0f;
            newBottom = Math.max(newBottom, (int) (bottomExtendRatio * tempRect.height()) + tempRect.bottom);

            tempRect.set(tempRect.left, newTop, tempRect.right, newBottom);

            // A fit rect hands placement over to the cached bitmap's own draw. Otherwise the image
            // is scaled to cover the rect while keeping its aspect ratio, with the overflow split
            // evenly on both sides.
            if (fitRect != null) {
                tempRectF.set(tempRect);
                cb.draw(canvas, tempRectF, fitRect);
            } else {
                float dx = 0, dy = 0;
                // Compares aspect ratios by cross-multiplying. For a 200x100 rect and a 400x100
                // image, 40000 > 20000, so dx = (100*400/100 - 200)/2 = 100 and the target spans
                // 400x100, centred on the bounds.
                if (cb.getWidth() * tempRect.height() > tempRect.width() * cb.getHeight()) {
                    // condition 1: the image is too wide
                    dx = (tempRect.height() * cb.getWidth() / cb.getHeight() - tempRect.width()) / 2;
                    tempRectF.set(tempRect.left - dx, tempRect.top, tempRect.right + dx, tempRect.bottom);
                } else {
                    // condition 2: the image is too high
                    dy = (tempRect.width() * cb.getHeight() / cb.getWidth() - tempRect.height()) / 2;
                    tempRectF.set(tempRect.left, tempRect.top - dy, tempRect.right, tempRect.bottom + dy);
                }
                cb.draw(canvas, tempRectF);
            }
            canvas.restore();
        }
    }

    /**
     * Chooses the drawable from the URL scheme, and a null URL falls to the plain-white case. The
     * extend fraction only takes effect for file URLs whose fullMode is true.
     */
    public static BackgroundDrawable create(String url, float extend) {
        BackgroundDrawable drawable;

        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();

        if ("file".equals(scheme)) {
            drawable = new BackgroundDrawable();
            drawable.setColor(toOpaqueColor(0xffffffff));
            drawable.setImagePath("file://" + SkinUtil.getSkinPath() + uri.getPath());
            drawable.setFullMode(ValueParser.parseBoolean(
                    uri.getQueryParameter("fullMode"), false));
            drawable.setExtendFraction(extend);
            String fit = uri.getQueryParameter("fitMode");
            // A fitMode of "c()" selects the cover-scaling path. Any other value goes to
            // parseRectF, with the unit rect as its fallback.
            drawable.setFitRect("c()".equals(fit) ? null : ValueParser.parseRectF(
                    fit, new RectF(0, 0, 1f, 1f)));
            return drawable;
        } else if ("system".equals(scheme) && "conciseBackground".equals(uri.getHost())) {
            drawable = new BackgroundDrawable();
            drawable.setColor(toOpaqueColor(ValueParser.parseColor(
                    uri.getQueryParameter("color"), 0xffffffff)));
            return drawable;
        } else {
            drawable = new BackgroundDrawable();
            drawable.setColor(toOpaqueColor(0xffffffff));
            return drawable;
        }
    }

    /**
     * Drops the alpha channel, so 0x80ff0000 becomes 0xffff0000.
     */
    private static int toOpaqueColor(int color) {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }
}
