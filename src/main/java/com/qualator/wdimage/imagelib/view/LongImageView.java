/*
 * Shows very tall images by decoding them in horizontal tiles, and shows ordinary images through
 * the parent view. When the view is attached, startLoad fetches the encoded bytes through Fresco
 * and builds a BitmapRegionDecoder for still images. It then posts setSource to the UI thread,
 * which wraps both in counted holders. On every pre-draw and draw, drawTiles works out which tiles
 * cover the visible area and draws the cached ones. It sends missing tiles to a small thread pool,
 * whose TileDecodeTask hands each bitmap back through onTileDecoded. The holders, the tile cache
 * and the pending map are shared across threads and are touched under the view's monitor.
 */
package com.qualator.wdimage.imagelib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewTreeObserver;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.internal.Objects;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.DownsampleUtil;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.qualator.wdimage.imagelib.util.ImageLogger;
import com.qualator.wdimage.imagelib.widget.CountedReference;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Tile k covers image rows k*W to (k+1)*W, where W is the encoded width, and it is drawn scaled to
 * the view width. Each tile is therefore a square in view space.
 */
public class LongImageView extends WdImageView {

    private Uri placeholderUri;
    private Uri imageUri;
    private int maxWidth;
    private int maxHeight;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private int maxDecodeWidth;
    private OnImageLoadListener listener;
    public final float aspectThreshold = .28f; // 宽高比不大于此值时分块解码
    private int preloadDistance = 1; // 可见范围外最多保留的 tile 数

    private boolean attached = false;

    /**
     * Held from setSource until releaseSources. Decode tasks take their own retain, so a release
     * during a decode does not close the image under them.
     */
    private CountedReference<EncodedImage> encodedImageHolder;
    private CountedReference<BitmapRegionDecoder> decoderHolder;

    private BlockingQueue<Runnable> decodeQueue = new LinkedBlockingQueue<>();

    /**
     * Maps a tile key to its queued or running task, so that requestDecode never queues the same
     * tile twice.
     */
    private SparseArray<Runnable> pendingDecodes = new SparseArray<>();

    /**
     * One core thread, which may time out and exit, with room for four, fed from decodeQueue.
     * Every command must be a TileDecodeTask, because both hooks cast to it.
     */
    private ThreadPoolExecutor decodeExecutor = new ThreadPoolExecutor(1, 4, 5000, TimeUnit.MILLISECONDS, decodeQueue) {

        @Override public void execute(Runnable command) {
            ImageLogger.log("add decode: " + ((TileDecodeTask) command).key);
            pendingDecodes.put(((TileDecodeTask) command).key, command);
            super.execute(command);
        }

        @Override protected void afterExecute(Runnable r, Throwable t) {
            ImageLogger.log("after decode: " + ((TileDecodeTask) r).key);
            super.afterExecute(r, t);
            synchronized (LongImageView.this) {
                pendingDecodes.remove(((TileDecodeTask) r).getKey());
            }
        }
    };

    {
        decodeExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Tile key to bitmap, ordered by key. A key with a null value marks a visible tile that still
     * needs decoding, or a bitmap already handed over for reuse.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    private boolean autoInvalidate = true;
    private Rect visibleRect = new Rect();
    Matrix drawMatrix = new Matrix();

    public LongImageView(Context context) {
        super(context);
        initResizeLoad();
    }

    public LongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResizeLoad();
    }

    public LongImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResizeLoad();
    }

    @Override protected void onAttachedToWindow() {
        attached = true;
        super.onAttachedToWindow();
        updateState();
    }

    @Override protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
        updateState();
    }

    public void setOnImageLoadListener(OnImageLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Adds or removes the pre-draw listener only while attached. When detached, only the flag
     * changes, and startLoad reads it on the next attach.
     */
    public void setEnableAutoInvalidate(boolean enableAutoInvalidate) {
        autoInvalidate = enableAutoInvalidate;
        if (enableAutoInvalidate && preDrawListener == null && attached) {
            preDrawListener = new AutoInvalidateListener();
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        } else {
            if (!enableAutoInvalidate && preDrawListener != null && attached) {
                getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                preDrawListener = null;
            }
        }
    }

    /**
     * Runs once per stored placeholder, because setUris clears placeholderUri. The former
     * placeholder becomes imageUri and is loaded at the view width, with unlimited height before
     * the max clamps, once the width is known.
     */
    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (placeholderUri != null && getWidth() > 0) {
            setUris(placeholderUri, null);
            setResizedUri(imageUri, getWidth(), Integer.MAX_VALUE);
            updateState();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTiles(canvas);
    }

    /**
     * Turns off the parent's resize-on-load behaviour for all three constructors.
     */
    private void initResizeLoad() {
        setResizeLoad(false);
    }

    /**
     * Called on the UI thread after setSource. postInvalidate makes sure a draw follows, and that
     * draw starts tile requests.
     */
    private void notifyImageLoaded() {
        EncodedImage image = getEncodeImage();
        if (listener != null && image != null) {
            listener.onImageLoaded(this, image);
        }
        postInvalidate();
    }

    /**
     * Runs on a decode thread while holding the view's lock. postInvalidate is used because
     * invalidate needs the UI thread.
     */
    private void onTileDecoded(int key, Bitmap bitmap) {
        ImageLogger.log("put :" + key);
        cacheBitmap(key, bitmap);
        postInvalidate();
    }

    /**
     * Called with a real canvas from onDraw and with null from the pre-draw listener; null only
     * skips the drawing. When tiling does not apply, or nothing is visible, all queued work and
     * cached tiles are dropped.
     */
    private synchronized void drawTiles(Canvas canvas) {
        if (isSmallEnough() || !isVisibleRect(visibleRect)) {
            decodeQueue.clear();
            pendingDecodes.clear();
            bitmapCache.clear();
        } else {
            EncodedImage image = getEncodeImage();
            int tileSize = getWidth();
            int top = visibleRect.top;
            int bottom = visibleRect.bottom;
            // The image height scaled to the view width, and half of its overflow. This matches
            // the offset isVisibleRect added, so visibleRect is in image-at-view-width
            // coordinates. Drawing at start - dValue maps it back to view coordinates.
            int imageHeight = image.getHeight() * getWidth() / image.getWidth();
            int dValue = (imageHeight - getHeight()) / 2;
            // 图片高于 View 时居中显示, 顶部被裁掉的高度
            dValue = dValue < 0 ? 0 : dValue;
            // Example: width 1080 and visible rows 1740 to 3660. startIndex is 1, and the loop
            // visits tiles 1 (1080–2160), 2 (2160–3240) and 3 (3240–4320), then stops when start
            // reaches 4320. The index-- leaves index at 3, the last visible tile.
            int startIndex = top / tileSize;
            int index = startIndex;
            int start = startIndex * tileSize;
            int end = start + tileSize;

            while (end >= top && start <= bottom && end > start) {
                Bitmap bitmap = bitmapCache.get(index);
                if (bitmap != null) {
                    if (canvas != null) {
                        drawMatrix.reset();
                        // Scales by view width over bitmap width. A 500-pixel tile decoded at
                        // sample size 2 is drawn at 1080/500 = 2.16.
                        drawMatrix.postScale(getWidth() * 1f / bitmap.getWidth(), getWidth() * 1f / bitmap.getWidth());
                        drawMatrix.postTranslate(0, start - dValue);
                        canvas.drawBitmap(bitmap, drawMatrix, null);
                    }
                }
                // Writing back even a null makes sure every visible key exists in the cache, so
                // the indexOfKey calls below find both ends of the visible range.
                bitmapCache.put(index, bitmap);
                start += tileSize;
                end += tileSize;
                index++;
            }
            index--;

            int bitmapCacheStartIndex = bitmapCache.indexOfKey(startIndex);
            int bitmapCacheEndIndex = bitmapCache.indexOfKey(index);
            int bitmapCacheSize = bitmapCache.size();

            int i = bitmapCacheStartIndex;
            // index of the next cached bitmap to reuse
            int reuseIndex = bitmapCacheStartIndex == 0 ? bitmapCacheEndIndex + 1 : 0;
            // Each empty visible slot gets a decode request. The request reuses the next
            // off-screen bitmap, which is taken out of the cache so it cannot be drawn while being
            // overwritten. Once candidates run out (reuseIndex equals size), requests carry no
            // bitmap.
            while (i <= bitmapCacheEndIndex) {
                if (bitmapCache.valueAt(i) == null) {
                    if (reuseIndex == bitmapCacheSize) {
                        requestDecode(bitmapCache.keyAt(i), null);
                        i++;
                    } else {
                        if (bitmapCache.valueAt(reuseIndex) != null) {
                            requestDecode(bitmapCache.keyAt(i), bitmapCache.valueAt(reuseIndex));
                            bitmapCache.setValueAt(reuseIndex, null);
                            i++;
                        }
                        reuseIndex++;
                        if (reuseIndex == bitmapCacheStartIndex) {
                            reuseIndex = bitmapCacheEndIndex + 1;
                        }
                    }
                } else {
                    i++;
                }
            }

            // Drops off-screen entries above the visible range that are more than preloadDistance
            // tiles before the first visible tile.
            for (int j = 0; j < bitmapCacheStartIndex; j++) {
                if (startIndex - bitmapCache.keyAt(j) > preloadDistance) {
                    bitmapCache.removeAt(j);
                }
            }

            // Does the same below the range, for keys more than preloadDistance past the last
            // visible tile.
            for (int k = bitmapCache.indexOfKey(index) + 1; k < bitmapCache.size(); k++) {
                if (bitmapCache.keyAt(k) - index > preloadDistance) {
                    bitmapCache.removeAt(k);
                }
            }
        }
    }

    /**
     * Stale tasks are filtered in TileDecodeTask.run by comparing URIs, so a task for a replaced
     * image decodes nothing.
     */
    private void requestDecode(int key, Bitmap reuseBitmap) {
        if (pendingDecodes.get(key) == null) {
            TileDecodeTask task = new TileDecodeTask(imageUri, key);
            task.setReuseBitmap(reuseBitmap);
            decodeExecutor.execute(task);
        }
    }

    /**
     * Fills the rect with the on-screen part of the view and shifts it down by half the overflow
     * of the width-scaled image. Example: a 1080x1920 view and a 1000x5000 image give an aspect of
     * 0.2 and a height of 5400, so the offset is (5400-1920)>>1 = 1740. Returns false when nothing
     * is shown or the image has no size yet.
     */
    private boolean isVisibleRect(Rect visibleRect) {
        boolean result = false;
        if (getLocalVisibleRect(visibleRect)) {
            EncodedImage image = getEncodeImage();
            if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
                float aspect = image.getWidth() * 1f / image.getHeight();
                int imageHeight = (int) (getWidth() / aspect);
                if (imageHeight > getHeight()) {
                    visibleRect.offset(0, imageHeight - getHeight() >> 1);
                }
                result = visibleRect.left < visibleRect.right && visibleRect.top < visibleRect.bottom;
            }
        }
        return result;
    }

    private void updateState() {
        if (attached) {
            startLoad();
        } else {
            stopLoad();
        }
    }

    /**
     * Fetches only when no image is held, so repeated attaches or layouts do not refetch. The
     * width is capped by maxDecodeWidth when it is positive.
     */
    private void startLoad() {
        if (imageUri != null) {
            if (preDrawListener == null && autoInvalidate) {
                preDrawListener = new AutoInvalidateListener();
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
            // Captured so that a result arriving after imageUri has changed can be recognised and
            // dropped.
            final Uri uri = imageUri;
            if (encodedImageHolder == null) {
                int width = getWidth();
                if (maxDecodeWidth > 0) {
                    width = Math.min(width, maxDecodeWidth);
                }

                final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setRotationOptions(RotationOptions.autoRotate())
                        .setResizeOptions(new ResizeOptions(width, width, Integer.MAX_VALUE)).build();
                DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                        Fresco.getImagePipeline().fetchEncodedImage(request, this);
                BaseDataSubscriber<CloseableReference<PooledByteBuffer>> subscriber = new
                        BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {

                            @Override
                            protected void onNewResultImpl(
                                    DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                                // Only final results are used; intermediate progressive results
                                // are skipped.
                                if (!dataSource.isFinished()) {
                                    return;
                                }
                                CloseableReference<PooledByteBuffer> resultRef = dataSource.getResult();
                                try {
                                    // Ignores the result if a source was already set, or if the
                                    // view now shows another URI.
                                    if (encodedImageHolder != null ||
                                            !Objects.equal(uri, imageUri)) {
                                        return;
                                    }

                                    final EncodedImage image = new
                                            EncodedImage(resultRef);
                                    image.parseMetaData();
                                    // The sample size chosen here is the inSampleSize used for
                                    // every tile decode later.
                                    image.setSampleSize(DownsampleUtil.determineSampleSize(request, image));
                                    // Animated formats get no region decoder, so isSmallEnough
                                    // keeps them out of tiling.
                                    if (image.getImageFormat() == DefaultImageFormats.GIF
                                            || image.getImageFormat() == DefaultImageFormats.WEBP_ANIMATED) {
                                        post(new Runnable() {
                                            @Override public void run() {
                                                setSource(image, null);
                                                notifyImageLoaded();
                                            }
                                        });
                                    } else {
                                        final BitmapRegionDecoder decoder =
                                                BitmapRegionDecoder.newInstance(image.getInputStream(), true);
                                        post(new Runnable() {
                                            @Override public void run() {
                                                setSource(image, decoder);
                                                notifyImageLoaded();
                                            }
                                        });
                                    }
                                } catch (Exception ignored) {

                                } finally {
                                    // The fetched buffer reference is closed on every path,
                                    // including the early returns.
                                    CloseableReference.closeSafely(resultRef);
                                }
                            }

                            @Override
                            protected void onFailureImpl(
                                    DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

                            }
                        };
                dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
            }
        }
    }

    /**
     * Also clears the decode queue and the tile cache through releaseSources.
     */
    private void stopLoad() {
        if (preDrawListener != null) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
        releaseSources();
    }

    private synchronized void setUris(Uri imageUri, Uri placeholderUri) {
        this.imageUri = imageUri;
        this.placeholderUri = placeholderUri;
    }

    /**
     * Always releases the previous source first, so old holders are never leaked when a new image
     * arrives.
     */
    private synchronized void setSource(EncodedImage image, BitmapRegionDecoder decoder) {
        releaseSources();
        // A fetch that ends after the view left its window keeps nothing.
        if (!attached) {
            if (image != null) image.close();
            if (decoder != null) decoder.recycle();
            return;
        }

        if (image != null) {
            // The holders close the image, and recycle the decoder if needed, when their count is
            // released.
            encodedImageHolder = new CountedReference<EncodedImage>(image) {
                @Override protected void releaseValue(EncodedImage object) {
                    object.close();
                }
            };
        }
        if (decoder != null) {
            decoderHolder = new CountedReference<BitmapRegionDecoder>(decoder) {
                @Override protected void releaseValue(BitmapRegionDecoder object) {
                    if (!object.isRecycled()) {
                        object.recycle();
                    }
                }
            };
        }
    }

    private synchronized EncodedImage getEncodeImage() {
        return encodedImageHolder == null ? null : encodedImageHolder.get();
    }

    private synchronized void cacheBitmap(int key, Bitmap bitmap) {
        bitmapCache.put(key, bitmap);
    }

    private synchronized void releaseSources() {
        decodeQueue.clear();
        pendingDecodes.clear();
        bitmapCache.clear();

        if (decoderHolder != null) {
            decoderHolder.release();
            decoderHolder = null;
        }
        if (encodedImageHolder != null) {
            encodedImageHolder.release();
            encodedImageHolder = null;
        }
    }

    /**
     * Tiling is used only when a still image and its decoder are both present, the view has a
     * size, the longer side is over 2048, and width/height is at most aspectThreshold. For
     * example, 1000x5000 (0.2) is tiled, while 1000x3000 (0.33) is drawn by the parent.
     */
    private boolean isSmallEnough() {
        EncodedImage encodedImage = encodedImageHolder == null ? null : encodedImageHolder.get();
        BitmapRegionDecoder regionDecoder = decoderHolder == null ? null : decoderHolder.get();
        return encodedImage == null || regionDecoder == null || encodedImage.getImageFormat() == DefaultImageFormats.GIF || Math.max(encodedImage.getHeight(), encodedImage.getWidth()) <= 2048f
                || getWidth() == 0 || getHeight() == 0 || encodedImage.getImageFormat() == DefaultImageFormats.WEBP_ANIMATED ||
                encodedImage.getWidth() * 1f / encodedImage.getHeight() > aspectThreshold;
    }

    /**
     * Clamps the width to maxWidth and the height to maxHeight before passing the URI string to
     * loadUriResized.
     */
    private void setResizedUri(Uri sourceUri, int width, int height) {
        int resizeWidth = width > maxWidth ? maxWidth : width;
        int resizeHeight = height > maxHeight ? maxHeight : height;
        String urlString = sourceUri == null ? null : sourceUri.toString();
        loadUriResized(urlString, resizeWidth, resizeHeight);
    }

    private class AutoInvalidateListener implements ViewTreeObserver.OnPreDrawListener {

        /**
         * Runs tile bookkeeping before each draw, so decoding starts even when the draw does not
         * reach onDraw. It returns true so the draw is never cancelled.
         */
        @Override public boolean onPreDraw() {
            if (autoInvalidate) {
                drawTiles(null);
            } else if (attached) {
                getViewTreeObserver().removeOnPreDrawListener(this);
            }
            return true;
        }
    }

    /**
     * Decodes one tile of the current image on a pool thread. It needs imageUri, uri and the
     * holders to agree both when it starts and when it finishes.
     */
    private class TileDecodeTask implements Runnable {
        // Input, set at creation.
        private Uri uri;
        private int key;
        private Bitmap reuseBitmap;

        public TileDecodeTask(Uri uri, int key) {
            this.uri = uri;
            this.key = key;
        }

        public void setReuseBitmap(Bitmap bitmap) {
            reuseBitmap = bitmap;
        }

        public int getKey() {
            return key;
        }

        @Override
        public void run() {
            ImageLogger.log("start decode key: " + key);
            CountedReference<EncodedImage> image;
            CountedReference<BitmapRegionDecoder> decoder;
            // The checks and retains happen inside one lock, so releaseSources cannot slip in
            // between finding a holder and retaining it. If the image holder is gone, the decoder
            // retain already taken is undone.
            synchronized (LongImageView.this) {
                if (!Objects.equal(imageUri, uri)) { // 已经发生变化
                    return;
                }
                if (decoderHolder == null || decoderHolder.isReleased()) {
                    return;
                }
                decoder = decoderHolder;
                decoder.retain();
                if (encodedImageHolder == null || encodedImageHolder.isReleased()) {
                    decoder.release();
                    return;
                }
                image = encodedImageHolder;
                image.retain();
            }
            try {
                Rect region = new Rect();
                EncodedImage encodedImage = image.get();
                BitmapRegionDecoder regionDecoder = decoder.get();

                int size = encodedImage.getWidth();
                // Example with a 1000x5000 image: key 4 gives rows 4000–5000, and key 5 has its
                // top clamped to 5000. That region is empty, so the task returns.
                region.set(0, key * size, size, key * size + size);
                region.bottom = region.bottom > encodedImage.getHeight() ? encodedImage.getHeight() : region.bottom;
                region.right = region.right > encodedImage.getWidth() ? encodedImage.getWidth() : region.right;
                region.top = region.top > encodedImage.getHeight() ? encodedImage.getHeight() : region.top;
                if (region.left >= region.right || region.top >= region.bottom) {
                    return;
                }
                if (reuseBitmap != null) {
                    // check bitmap aspect ratio matches the region
                    int ra = (region.bottom - region.top) * reuseBitmap.getWidth();
                    int rb = (region.right - region.left) * reuseBitmap.getHeight();
                    if (ra != rb) {
                        reuseBitmap = null;
                    }
                }


                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = encodedImage.getSampleSize();
                // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // inBitmap needs a mutable bitmap, so an immutable candidate is dropped and a new
                // bitmap is decoded.
                if (reuseBitmap != null && !reuseBitmap.isMutable()) {
                    reuseBitmap = null;
                }
                options.inBitmap = reuseBitmap;
                options.inMutable = true;
                ImageLogger.log("use old bitmap: " + reuseBitmap);
                final Bitmap bitmap = regionDecoder.decodeRegion(region, options);
                // The result is stored only if the view still shows the same URI. Otherwise the
                // bitmap is not cached.
                synchronized (LongImageView.this) {
                    if (Objects.equal(imageUri, uri)) {
                        onTileDecoded(key, bitmap);
                    }
                }
            } finally {
                // Gives back the retains taken above. If the view released its sources meanwhile,
                // this may be the release that closes them.
                image.release();
                decoder.release();
            }
        }
    }

    /**
     * Called on the UI thread once a source has been set, with the encoded image that was loaded.
     */
    public interface OnImageLoadListener {
        void onImageLoaded(LongImageView view, EncodedImage encodedImage);
    }
}
