/*
 * Fetches the encoded bytes for one URI through Fresco's pipeline, keeps a shared
 * BitmapRegionDecoder over them, and decodes square tiles on DecodeExecutors into a cache. The
 * cache is keyed by a pairing of tile number and sample size. Public entry points check that they
 * are on the main thread and synchronize on the manager; the background TileDecodeTask takes the
 * same lock to read state and store results. setImageUri, start and stop all go through
 * refreshData, which fetches while started and releases everything while stopped. Results reach
 * the RegionTileListener through onImageLoaded, onTileDecoded and onLoadFailed.
 */
package com.qualator.wdimage.imagelib.widget.region;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.SparseArray;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Objects;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.fenvolin.lib.log.Logger;
import com.qualator.wdimage.imagelib.ImageComponent;
import com.qualator.wdimage.imagelib.util.GeometryUtil;
import com.qualator.wdimage.imagelib.widget.CountedReference;
import com.qualator.wdimage.imagelib.widget.DecodeExecutors;

import java.util.ArrayList;
import java.util.Locale;

public class RegionTileManager {


    private Logger logger = new Logger(RegionTileManager.class.getSimpleName());

    /**
     * Tile edge in output pixels; at sample size s, a tile covers tileSize * s source pixels.
     */
    private final int tileSize = 500;

    private Uri imageUri;

    private boolean started;

    /**
     * Closes the EncodedImage when released; cleared by releaseData and replaced when a fetch
     * completes.
     */
    private CountedReference<EncodedImage> encodedImageRef;

    /**
     * Tile tasks retain this reference for the length of a decode and release it in their cleanup
     * block.
     */
    private CountedReference<BitmapRegionDecoder> decoderRef;

    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    /**
     * Tasks queued or running, keyed like tileBitmaps; an entry blocks duplicate requests for the
     * same tile.
     */
    private SparseArray<TileDecodeTask> pendingTasks = new SparseArray<>();

    private SparseArray<Bitmap> tileBitmaps = new SparseArray<>();

    public interface RegionTileListener{
        void onImageLoaded(EncodedImage encodedImage);
        void onTileDecoded(int tileNumber, int sampleSize, Bitmap bitmap);
        /**
         * Consulted before a queued tile is decoded and by releaseTiles; returning true drops that
         * tile.
         */
        boolean shouldSkipTile(int tileNumber, int sampleSize);
        void onLoadFailed();
    }

    private RegionTileListener listener;

    public void setListener(RegionTileListener listener) {
        this.listener = listener;
    }

    public RegionTileManager() {
    }

    public int getTileSize() {
        return tileSize;
    }

    /**
     * Any change clears the old image's data first, so tiles from two images never share the
     * cache.
     */
    public synchronized void setImageUri(Uri uri) {
        checkUiThread();
        if (!Objects.equal(imageUri, uri)) {
            imageUri = uri;
            releaseData();
            refreshData();
        }
    }

    public synchronized void start(){
        checkUiThread();
        if (!started) {
            started = true;
            refreshData();
        }
    }

    public synchronized void stop(){
        checkUiThread();
        if (started) {
            started = false;
            refreshData();
        }
    }


    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    /**
     * tileNumber counts tiles in row-major order and sampleSize is the inSampleSize, which must be a
     * power of two.
     */
    public synchronized Bitmap getTileBitmap(int tileNumber, int sampleSize) {
        checkUiThread();
        // Returns null instead of throwing when region decoding is unavailable or the image has
        // not loaded yet.
        if (!canUseRegionDecoder() || !hasImage()) return null;
        checkSampleSize(sampleSize);
        int key = getTileIndex(tileNumber, sampleSize);
        return tileBitmaps.get(key);
    }

    /**
     * Queues a background decode of one tile; the result arrives through onTileDecoded and is then
     * readable through getTileBitmap.
     */
    public synchronized void requestTile(int tileNumber, int sampleSize) {
        checkUiThread();
        if (!canUseRegionDecoder() || !hasImage()) return;
        checkSampleSize(sampleSize);
        int key = getTileIndex(tileNumber, sampleSize);
        if (pendingTasks.indexOfKey(key) >= 0) return;
        if (ImageComponent.getInstance().isDebug()) {
            Object[] objs = new Object[] { tileNumber, sampleSize, imageUri };
            logger.info(String.format(Locale.getDefault(), "addDecode index:%d, inSample:%d uri:%s", objs));
        }
        final int insampleSize = sampleSize;
        final int insampleTileSize = tileSize * insampleSize;
        // Ceiling division over the displayed width. For example, width 1200 with sample size 2
        // gives a 1000-pixel step and 2 columns, so tile 3 is column 1, row 1, with rect (1000,
        // 1000, 2000, 2000).
        final int columnCount = (getRotatedWidth() - 1) / insampleTileSize + 1;
        final int column = tileNumber % columnCount;
        final int row = tileNumber / columnCount;
        final Rect tileRect = new Rect();
        tileRect.left = column * insampleTileSize;
        tileRect.top = row * insampleTileSize;
        tileRect.right = tileRect.left + insampleTileSize;
        tileRect.bottom = tileRect.top + insampleTileSize;
        // The rect is built in rotated (displayed) coordinates and passed to
        // GeometryUtil.rotateRect with the rotation before reaching the decoder.
        GeometryUtil.rotateRect(tileRect, getRotatedWidth(), getRotatedHeight(), getRotation());
        TileDecodeTask tileDecodeTask = new TileDecodeTask(imageUri, key, tileRect, sampleSize);
        DecodeExecutors.getExecutor().execute(tileDecodeTask);
        // Appending after execute is safe, because the task removes its entry under the same lock
        // that this method holds.
        pendingTasks.append(key, tileDecodeTask);
    }

    /**
     * A null image passes the format test, so a fetch can start before the format is known; the
     * listener must be set before start for any fetch to happen.
     */
    public boolean canUseRegionDecoder() {
        EncodedImage image = getEncodedImage();
        return listener != null
                && (image == null
                || !(image.getImageFormat() == ImageFormat.UNKNOWN
                || image.getImageFormat() == DefaultImageFormats.GIF
                || image.getImageFormat() == DefaultImageFormats.WEBP_ANIMATED))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public synchronized boolean hasImage() {
        return getEncodedImage() != null;
    }

    public int getRotation() {
        EncodedImage image = getEncodedImage();
        // An unknown rotation is treated as 0.
        if (image != null && image.getRotationAngle() != EncodedImage.UNKNOWN_ROTATION_ANGLE) {
            return image.getRotationAngle();
        }
        return 0;
    }

    public int getRotatedWidth() {
        int rotatedWidth = 0;
        EncodedImage image = getEncodedImage();
        if (image == null) return rotatedWidth;
        int rotation = image.getRotationAngle();
        // A 90 or 270 degree rotation swaps the stored width and height.
        if (rotation == 90 || rotation == 270) {
            rotatedWidth = image.getHeight();
        } else {
            rotatedWidth = image.getWidth();
        }
        return rotatedWidth;
    }

    public int getRotatedHeight() {
        int rotatedHeight = 0;
        EncodedImage image = getEncodedImage();
        if (image == null) return rotatedHeight;
        int rotation = image.getRotationAngle();
        if (rotation == 90 || rotation == 270) {
            rotatedHeight = image.getWidth();
        } else {
            rotatedHeight = image.getHeight();
        }
        return rotatedHeight;
    }

    public synchronized void releaseTiles(){
        checkUiThread();
        final int size = tileBitmaps.size();
        // iterate backwards so removals do not shift the indexes still to visit
        for (int i = size - 1; i >= 0; i--) {
            int key = tileBitmaps.keyAt(i);
            int tileNumber = getTileNumber(key);
            int sampleSize = getSampleSize(key);
            // Without a listener, every tile is dropped.
            if (listener == null || listener.shouldSkipTile(tileNumber, sampleSize)) {
                RegionDecodeManager.INSTANCE.release(tileBitmaps.get(key));
                tileBitmaps.remove(key);
            }
        }
    }

    /**
     * Halves the value until it reaches 1, failing on any odd step. For example, 8 goes 4, 2, 1
     * and passes; 6 reaches 3 and throws; 0 throws at once.
     */
    private void checkSampleSize(int insamplesize) {
        if (insamplesize < 1) throw new IllegalArgumentException("inSampleSize must large than 1");
        while (insamplesize > 1) {
            if ((insamplesize & 1) == 1) throw new IllegalArgumentException("inSampleSize must equal 2^x");
            insamplesize >>= 1;
        }

    }

    private void checkUiThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) throw new IllegalArgumentException("function must call in UiThread");
    }

    private synchronized EncodedImage getEncodedImage() {
        return encodedImageRef == null || encodedImageRef.isReleased() ? null : encodedImageRef.get();
    }

    /**
     * Started means fetch (again); stopped means drop the image, decoder and tiles.
     */
    private synchronized void refreshData() {
        if (started) {
            reloadData();
        } else {
            unloadData();
        }
    }

    private synchronized void reloadData() {
        // Does nothing without a listener, on unsupported SDKs, or for a loaded animated, GIF or
        // unknown-format image.
        if (canUseRegionDecoder()) {
            releaseData();
            fetchImage(imageUri);
        }
    }

    private synchronized void unloadData() {
        releaseData();
    }

    private synchronized void releaseData() {
        if (ImageComponent.getInstance().isDebug()) {
            logger.info("releaseData: " + imageUri);
        }

        if (encodedImageRef != null) {
            encodedImageRef.release();
            encodedImageRef = null;
        }

        if (decoderRef != null) {
            decoderRef.release();
            decoderRef = null;
        }

        // Running tasks are not stopped here; they see the changed URI, the missing image or the
        // null decoder and exit without storing.
        pendingTasks.clear();
        tileBitmaps.clear();
    }

    private synchronized void onEncodedImageLoaded(EncodedImage encodedImage) {
        if (ImageComponent.getInstance().isDebug()) {
            logger.info("onGetEncodeImage: " + imageUri);
        }
        // Listener calls are skipped while stopped, matching storeTile.
        if (started && listener != null) listener.onImageLoaded(encodedImage);
    }

    private synchronized void notifyLoadFailed() {
        if (listener != null) listener.onLoadFailed();
    }

    ArrayList<Runnable> pendingRunnables = new ArrayList<>();

    private synchronized void storeTile(int index, Bitmap bitmap) {
        // A tile that finishes after stop is discarded.
        if (!started) return;
        tileBitmaps.put(index, bitmap);
        if (listener != null){
            int tileNumber = getTileNumber(index);
            int sampleSize = getSampleSize(index);
            listener.onTileDecoded(tileNumber, sampleSize, bitmap);
        }
    }

    private void fetchImage(final Uri uri) {
        if (uri == null) return;
        releaseData();
        final ImageRequest imageRequest = ImageRequest.fromUri(uri);
        DataSource<CloseableReference<PooledByteBuffer>> dataSource = Fresco.getImagePipeline().fetchEncodedImage(imageRequest, this);
        // Callbacks run on the main thread through UiThreadImmediateExecutorService, which keeps
        // checkUiThread callers and this code on one thread.
        dataSource.subscribe(
                new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
                        // Intermediate results are ignored; only the final result is used.
                        if (dataSource.isFinished()){
                            // A result for a URI that was replaced while loading is dropped.
                            if (!Objects.equal(uri, imageUri)) return;
                            CloseableReference<PooledByteBuffer> reference = dataSource.getResult();
                            if (reference != null) {
                                try {
                                    EncodedImage encodedImage = new EncodedImage(reference);
                                    // Parsing fills in the format, size and rotation that
                                    // canUseRegionDecoder and the rotated dimensions depend on.
                                    encodedImage.parseMetaData();
                                    synchronized (RegionTileManager.this) {
                                        // Stopping while the fetch was in flight discards the
                                        // image.
                                        if (!started) {
                                            encodedImage.close();
                                            return;
                                        }
                                        releaseData();
                                        encodedImageRef = new CountedReference<EncodedImage>(encodedImage) {
                                            @Override
                                            protected void releaseValue(EncodedImage encodedImage) {
                                                encodedImage.close();
                                            }
                                        };

                                        if (canUseRegionDecoder()) {
                                            try {
                                                PooledByteBufferInputStream pooledByteBufferInputStream = new PooledByteBufferInputStream(reference.get());
                                                // The region decoder is built over the pooled byte
                                                // buffer, so tiles decode from memory without
                                                // another fetch.
                                                decoderRef = new CountedReference<BitmapRegionDecoder>(BitmapRegionDecoder.newInstance(pooledByteBufferInputStream, true)) {
                                                    @Override
                                                    protected void releaseValue(BitmapRegionDecoder bitmapRegionDecoder) {
                                                        bitmapRegionDecoder.recycle();
                                                    }
                                                };
                                            } catch (Exception e) {
                                                // On failure the image still counts as loaded, but
                                                // with decoderRef null every tile task exits without
                                                // decoding.
                                                e.printStackTrace();
                                                if (decoderRef != null) {
                                                    decoderRef.release();
                                                    decoderRef = null;
                                                }
                                            }
                                        }
                                    }

                                    onEncodedImageLoaded(encodedImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    notifyLoadFailed();
                                } finally {
                                    // Closes this subscriber's reference on every path.
                                    CloseableReference.closeSafely(reference);
                                }
                            }
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource dataSource) {
                        notifyLoadFailed();
                    }
                },
                UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Decodes one tile for one URI. The rect is in decoder coordinates and may extend past the
     * image edge.
     */
    private class TileDecodeTask implements Runnable {

        private Uri imageUri;
        private Rect tileRect;
        private int tileIndex;
        private int inSampleSize = 0;

        public TileDecodeTask(Uri imageUri, int tileIndex, Rect tileRect, int inSampleSize) {
            this.imageUri = imageUri;
            this.tileRect = tileRect;
            this.tileIndex = tileIndex;
            this.inSampleSize = inSampleSize;
        }

        @Override
        public void run() {
            CountedReference<BitmapRegionDecoder> decoderRef = null;
            // Every early exit breaks out of this labelled block to the shared cleanup, so the
            // retained decoder is released and the pending entry removed on all paths.
            decode:
            {
                BitmapRegionDecoder decoder;
                synchronized (RegionTileManager.this) {
                    if (!isCurrentImage() || !hasImage()) break decode;
                    decoderRef = RegionTileManager.this.decoderRef;
                    if (decoderRef == null) break decode;
                    // Retained under the lock, so the reference stays held by this task while
                    // decoding happens outside the lock.
                    decoderRef.retain();
                    decoder = decoderRef.get();
                    if (decoder == null) {
                        decoderRef.release();
                        decoderRef = null;
                        break decode;
                    }
                    int tileNumber = getTileNumber(tileIndex);
                    int sampleSize = getSampleSize(tileIndex);
                    // Lets the listener cancel tiles that are no longer needed, for example after
                    // scrolling away, before any decoding work is done.
                    if (listener == null || listener.shouldSkipTile(tileNumber, sampleSize)) {
                        decoderRef.release();
                        decoderRef = null;
                        break decode;
                    }
                }
                // Decoding runs outside the lock, so other tasks and main-thread calls are not
                // blocked.
                try {
                    int sample = 1;
                    int inSampleSize = this.inSampleSize;
                    // Computes the largest power of two not above inSampleSize; checkSampleSize
                    // already restricts this to powers of two, so 4 stays 4.
                    while (inSampleSize > 1) {
                        sample <<= 1;
                        inSampleSize >>= 1;
                    }
                    final int imageWidth = decoder.getWidth();
                    final int imageHeight = decoder.getHeight();
                    // Clamps edge tiles to the image. For example, (1000, 1000, 2000, 2000) on a
                    // 1200x1500 image becomes (1000, 1000, 1200, 1500), giving a 100x250 output at
                    // sample 2.
                    tileRect.left = tileRect.left < 0 ? 0 : tileRect.left;
                    tileRect.top = tileRect.top < 0 ? 0 : tileRect.top;
                    tileRect.right = tileRect.right < imageWidth ? tileRect.right : imageWidth;
                    tileRect.bottom = tileRect.bottom < imageHeight ? tileRect.bottom : imageHeight;
                    final int width = tileRect.width() / sample;
                    final int height = tileRect.height() / sample;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A reusable bitmap sized to the sampled output, obtained from
                    // RegionDecodeManager.
                    options.inBitmap = RegionDecodeManager.INSTANCE.getBitmap(width, height, getBitmapConfig());
                    options.inSampleSize = sample;
                    options.inPreferredConfig = bitmapConfig;
                    Bitmap data = decoder.decodeRegion(tileRect, options);
                    // Checked again, because the URI may have changed while decoding outside the
                    // lock.
                    synchronized (RegionTileManager.this) {
                        if (isCurrentImage()) {
                            storeTile(tileIndex, data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Removing the pending entry allows the same tile to be requested again, for example
            // after it was skipped.
            synchronized (RegionTileManager.this) {
                if (decoderRef != null) decoderRef.release();
                pendingTasks.remove(tileIndex);
            }
        }

        private boolean isCurrentImage() {
            return Objects.equal(imageUri, RegionTileManager.this.imageUri);
        }
    }

    /**
     * Inverts getTileIndex. For index 7, the diagonal is 3 and 7 - 3 * 4 / 2 = 1.
     */
    private int getSampleSize(int tileIndex) {
        int sum = getDiagonalSum(tileIndex);
        return tileIndex - (sum  * (sum + 1) / 2);
    }

    /**
     * For index 7, this is diagonal 3 minus sample size 1, which gives tile number 2.
     */
    private int getTileNumber(int tileIndex) {
        int sum  = getDiagonalSum(tileIndex);
        return sum - getSampleSize(tileIndex);
    }

    /**
     * Cantor pairing, e.g. tile (2, 1) gives 3 * 4 / 2 + 1 = 7; getTileNumber and getSampleSize
     * reverse it.
     */
    private int getTileIndex(int tileNumber, int sampleSize) {
        return (tileNumber + sampleSize + 1) *  (tileNumber + sampleSize) / 2 + sampleSize;
    }

    /**
     * Returns the diagonal of the pairing used by getTileIndex, i.e. the largest
     * n with n * (n + 1) / 2 <= index.
     */
    private int getDiagonalSum(int index) {
        // The square root gives a first estimate of the diagonal that can be one too high, which
        // the next line corrects. For index 7: x = sqrt(16) = 4; 4 * 5 = 20 >= 16, so the result
        // is 3.
        int x = (int) Math.sqrt(index * 2 + 2);
        return ((x + 1) * x) >= (2 * index + 2) ? x - 1 : x;
    }
}
