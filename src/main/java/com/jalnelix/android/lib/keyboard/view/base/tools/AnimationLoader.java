/*
 * Loads frame-by-frame animations from XML and draws them onto a Canvas, keeping loaded animations
 * in a size-capped static cache keyed by the item URI string. The static init method must run
 * before get, because cache stays null until then. A FrameAnimation constructor reads "animation"
 * elements as frame groups and "frame" elements as frames holding a bitmap source and transform
 * values. Drawing picks, for each group on its own, the frame whose running duration total first
 * reaches the elapsed time, and renders it through ImageCache.
 */
package com.jalnelix.android.lib.keyboard.view.base.tools;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.jalnelix.android.lib.keyboard.util.Caches;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class AnimationLoader {
    /**
     * Cache of FrameAnimation objects keyed by item string, holding the Context used to open
     * resources and the eviction limit.
     */
    private static class AnimationCache extends Caches.StringCache {
        private Context context;
        private long maxEntries;

        /**
         * Builds the value for an item key by delegating to createAnimation, which parses the
         * animation at that URI.
         */
        @Override
        protected Object load(String item) {
            return createAnimation(item);
        }

        public AnimationCache(Context context, long maxEntries) {
            this.context = context;
            this.maxEntries = maxEntries;
        }

        protected FrameAnimation createAnimation(String item) {
            return new FrameAnimation(context, item);
        }

        /**
         * Returns true once the map holds more than maxEntries entries; with maxEntries 2, a third
         * entry makes it true.
         */
        @Override
        protected boolean shouldEvict(Map cache) {
            return cache.size() > this.maxEntries;
        }
    }

    public static class FrameAnimation {
        /**
         * One animation frame: a bitmap source plus size, offset, scale, rotation, alpha and
         * display time in the same units as the elapsed time passed to draw.
         */
        private static class Frame {
            /**
             * Shared by every frame and every render call; each render overwrites bounds and the
             * paint alpha before drawing.
             */
            private static RectF bounds = new RectF();
            private static Paint paint = new Paint();

            public String src = null;
            public float width = 0.0f;
            public float translateX = 0.0f;
            public float translateY = 0.0f;
            public float scaleX = 1.0f;
            public float scaleY = 1.0f;
            public float rotation = 0.0f;
            public float alpha = 1.0f;
            public long duration = 20;

            /**
             * Draws the frame centred on (xC, yC); frames with a null or empty src draw nothing.
             */
            private void render(Canvas canvas, float xC, float yC, float rectScale, float sizeScale) {
                if (!TextUtils.isEmpty(src)) {
                    // Render the frame
                    ImageCache.CachedBitmap bitmap = ImageCache.get(src);
                    // Width is width times rectScale times scaleX, and height keeps the bitmap's
                    // aspect ratio, with negative width or scales clamped to 0. For width 100,
                    // rectScale 2, both scales 1 and a 50x25 bitmap, bounds are 200 by 100.
                    bounds.set(0, 0, Math.max(0, width) * rectScale * Math.max(0, scaleX), Math.max(0, width) * rectScale * Math.max(0, scaleY) * bitmap.getHeight() / bitmap.getWidth());
                    // Centres the rectangle on (xC, yC), then shifts it; translateX is scaled by
                    // rectScale while translateY is scaled by sizeScale.
                    bounds.offsetTo(-bounds.width() / 2 + xC + translateX * rectScale, -bounds.height() / 2 + yC + translateY * sizeScale);

                    // Alpha is clamped to 0..1 and mapped to 0..255 with truncation, so 0.5 gives
                    // 127 and 1.7 gives 255.
                    paint.setAlpha((int) (255.0f * Math.max(0.0f, Math.min(1.0f, alpha))));
                    if (rotation != 0.0f) {
                        // The canvas is saved only when rotating, and restored after drawing, so
                        // the rotation does not carry over to later drawing on the same canvas.
                        canvas.save(Canvas.MATRIX_SAVE_FLAG);
                        canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
                    }
                    bitmap.draw(canvas, bounds, paint);
                    if (rotation != 0.0f) {
                        canvas.restore();
                    }
                }
            }
        }

        /**
         * One list of frames per "animation" element, in document order; after the constructor
         * this is never null, but an entry may be null.
         */
        private List<List<Frame>> frameGroups;

        private FrameAnimation(Context context, String item) {
            try {
                Uri uri = Uri.parse(item);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                String path = uri.getPath();

                String base = null;
                InputStream inputStream = null;
                if ("res".equals(scheme)) {
                    inputStream = context.getResources().openRawResource(Integer.valueOf(host));
                } else if ("file".equals(scheme)) {
                    base = item.substring(0, item.lastIndexOf("/") + 1);
                    String pathname = host + (path == null ? "" : path);
                    inputStream = new FileInputStream(pathname);
                }

                if (inputStream != null) {
                    frameGroups = new ArrayList<>();

                    // Get the xml parser
                    XmlPullParser parser = Xml.newPullParser();
                    // Any failure while opening or parsing, including a bad number in an
                    // attribute, lands in the catch and leaves the whole animation empty rather
                    // than partly loaded.
                    parser.setInput(inputStream, "UTF-8");

                    List<Frame> currentFrameGroup = null;
                    Frame currentFrame = null;
                    int eventCode = parser.getEventType();
                    while (eventCode != XmlPullParser.END_DOCUMENT) {
                        switch (eventCode) {
                            case XmlPullParser.START_TAG:
                                // Each "animation" start tag begins a new group; a group that is
                                // still open is replaced.
                                if ("animation".equals(parser.getName())) {
                                    currentFrameGroup = new ArrayList<>();
                                }
                                if ("frame".equals(parser.getName())) {
                                    currentFrame = new Frame();
                                    // Recognised attributes override the Frame defaults; any other
                                    // attribute name is ignored.
                                    for (int i = 0; i < parser.getAttributeCount(); ++i) {
                                        String name = parser.getAttributeName(i);
                                        if (name != null) {
                                            String value = parser.getAttributeValue(i);
                                            if (value != null) {
                                                switch (name) {
                                                    case "src":
                                                        // Resolve sources relative to the animation file
                                                        if (base != null && value.startsWith("file://./")) {
                                                            value = base + value.substring("file://./".length(), value.length());
                                                        }
                                                        currentFrame.src = value;
                                                        break;
                                                    case "width":
                                                        currentFrame.width = Float.valueOf(value);
                                                        break;
                                                    case "translationX":
                                                        currentFrame.translateX = Float.valueOf(value);
                                                        break;
                                                    case "translationY":
                                                        currentFrame.translateY = Float.valueOf(value);
                                                        break;
                                                    case "scaleX":
                                                        currentFrame.scaleX = Float.valueOf(value);
                                                        break;
                                                    case "scaleY":
                                                        currentFrame.scaleY = Float.valueOf(value);
                                                        break;
                                                    case "rotation":
                                                        currentFrame.rotation = Float.valueOf(value);
                                                        break;
                                                    case "alpha":
                                                        currentFrame.alpha = Float.valueOf(value);
                                                        break;
                                                    case "duration":
                                                        currentFrame.duration = Long.valueOf(value);
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                if ("frame".equals(parser.getName())) {
                                    // A frame outside any "animation" element is dropped.
                                    if (currentFrameGroup != null) {
                                        currentFrameGroup.add(currentFrame);
                                    }
                                    currentFrame = null;
                                }
                                if ("animation".equals(parser.getName())) {
                                    // A group is appended only when its end tag is seen.
                                    frameGroups.add(currentFrameGroup);
                                    currentFrameGroup = null;
                                }
                                break;
                        }
                        eventCode = parser.next();
                    }
                }
            } catch (Exception e) {
                frameGroups = null;
            }

            // Replaces the null left by an unsupported scheme or a caught exception, so draw can
            // iterate without a null check.
            if (frameGroups == null) {
                frameGroups = new ArrayList<>();
            }
        }

        /**
         * Returns true if at least one group drew a frame. Frames with non-positive duration are
         * skipped and do not count toward the total.
         */
        public boolean draw(Canvas canvas, float xC, float yC, float rectScale, float sizeScale, long timeElapsed) {
            boolean drawn = false;

            for (List<Frame> frameGroup : frameGroups) {
                if (frameGroup != null && frameGroup.size() > 0) {
                    long totalFrameGroupDuration = 0;

                    // Draw the first frame of the group whose accumulated duration reaches the elapsed time
                    for (Frame frame : frameGroup) {
                        if (frame != null && frame.duration > 0) {
                            totalFrameGroupDuration += frame.duration;

                            // With durations 20, 30 and 50 and timeElapsed 35, the totals are 20
                            // and then 50, so the second frame draws. With timeElapsed 0 the first
                            // positive-duration frame draws. Past 100 the group draws nothing.
                            if (totalFrameGroupDuration >= timeElapsed) {
                                frame.render(canvas, xC, yC, rectScale, sizeScale);
                                drawn = true;
                                break;
                            }
                        }
                    }
                }
            }

            return drawn;
        }
    }

    /**
     * Null until init is called; get dereferences it directly.
     */
    private static AnimationCache cache;

    public static void init(Application application, int maxEntries) {
        cache = new AnimationCache(application, maxEntries);
    }

    public static FrameAnimation get(String item) {
        return (FrameAnimation) cache.get(item);
    }
}
