/*
 * A zoomable drawee that draws sharper tiles, decoded from the source, over the normal image once
 * the user zooms far enough into a large image. On each onDraw, needRegionDecode decides whether
 * tiles are needed. drawTiles then maps the visible view back into image-rect space, picks a
 * power-of-two sample size from the zoom, draws cached tiles and asks the RegionTileManager for
 * missing ones. The visible tile window and sample shift are kept in fields, so shouldSkipTile can
 * drop queued work that has scrolled out of view. Decoded tiles and loaded images trigger
 * postInvalidate, and the decoder runs only between attach and detach.
 */
package com.qualator.wdimage.imagelib.view.zoomable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.facebook.imagepipeline.image.EncodedImage;
import com.qualator.wdimage.imagelib.fetch.FetchRequestBuilder;
import com.qualator.wdimage.imagelib.util.GeometryUtil;
import com.qualator.wdimage.imagelib.widget.region.RegionTileManager;

public class RegionDecodeZoomableDrawee extends ZoomableDrawee implements RegionTileManager.RegionTileListener {

    /**
     * Scratch rects and matrices that are overwritten on each draw instead of being allocated.
     */
    RectF imageRect = new RectF(), viewRect = new RectF(), displayRect = new RectF(), screenRect = new RectF(), dst = new
                      RectF();
    Matrix drawMatrix = new Matrix(), scaleToImage = new Matrix();
    PointF[] dstPoints = new PointF[]{new PointF(), new PointF(), new PointF(), new PointF()};
    float[] matrixValue = new float[9];
    RegionTileManager decoder = new RegionTileManager();
    /**
     * Tile window, sample shift and row width from the last drawTiles pass, read by
     * shouldSkipTile.
     */
    private int regionLeft, regionRight, regionTop, regionBottom, sampleShift, tilesPerRow;
    /**
     * An image whose longer side reaches this size gets tiles even without a 2x gap between the
     * source width and the displayed width.
     */
    private float maxBitmapDecodeSize = 2048f;
    /**
     * Tiles are requested only while both scroller velocities are at or below this value.
     */
    private int maxMoveVelocityForDecode = 1500;

    public RegionDecodeZoomableDrawee(Context context) {
        super(context);
        initDecoder();
    }

    public RegionDecodeZoomableDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDecoder();
    }

    public RegionDecodeZoomableDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDecoder();
    }

    public int getOriginImageWidth() {
        return decoder.getRotatedWidth();
    }

    public int getOriginImageHeight() {
        return decoder.getRotatedHeight();
    }

    public float getMaxBitmapDecodeSize() {
        return maxBitmapDecodeSize;
    }

    public void setMaxBitmapDecodeSize(float maxBitmapDecodeSize) {
        this.maxBitmapDecodeSize = maxBitmapDecodeSize;
    }

    public void setMaxMoveVelocityForDecode(int maxMoveVelocityForDecode) {
        this.maxMoveVelocityForDecode = maxMoveVelocityForDecode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tiles are drawn on top of the image that super has just drawn.
        if (decoder.canUseRegionDecoder() && decoder.hasImage()) {
            if (needRegionDecode()) {
                drawTiles(canvas);
            }
        }
    }

    protected void drawTiles(Canvas canvas) {
        if (decoder.canUseRegionDecoder() && decoder.hasImage()) {
            scaleToImage.reset();

            getImageRect(imageRect);
            getViewRect(viewRect);
            getLimitRect(screenRect);

            // The base layout matrix followed by the gesture zoom maps image-rect coordinates to
            // the view; inverting it gives the visible part of the image rect in dst.
            getBaseMatrix(viewRect, imageRect, screenRect, scaleToImage);//缩放到图片
            scaleToImage.postConcat(getZoomMatrix());//缩放
            getInverseMappedRect(imageRect, viewRect, scaleToImage, dst);//获取显示区域

            float left = dst.left;
            float top = dst.top;
            float right = dst.right;
            float bottom = dst.bottom;

            float scale = getZoomableGestureHelper().getScale();

            // The rotated source width and height.
            final int rotatedWidth = decoder.getRotatedWidth();
            final int rotatedHeight = decoder.getRotatedHeight();

            // Source pixels per screen pixel; for example, a 4000-wide source shown in a 1000-wide
            // image rect at zoom 2 gives 2. Values below 1 are clamped, so the sample shift is
            // never negative.
            float scaleX = rotatedWidth / (scale * imageRect.width());
            float scaleToViewRatioX = rotatedWidth / imageRect.width();
            float scaleToViewRatioY = rotatedHeight / imageRect.height();

            if (scaleX < 1) scaleX = 1;

            // log2 rounded up gives the sample shift: a ratio of 2 gives shift 1 (sample size 2),
            // and a ratio of 3 gives shift 2 (sample size 4).
            double ts = Math.log(scaleX) / Math.log(2);
            int sampleShift = (int) Math.ceil(ts);
            // The tile side in source pixels grows with the sample size; with a tile size of 256
            // and shift 1 it is 512, so a 4000-wide source has 7 full tiles plus a partial one,
            // which makes 8 per row.
            int tileSize = decoder.getTileSize() * 1 << sampleShift;
            int tilesPerRow = (rotatedWidth /
                               tileSize) + ((rotatedWidth % tileSize) == 0 ? 0 : 1);

            // The visible bounds are scaled to source pixels and divided into tile indices; right
            // and bottom are clamped to the last column and the last row.
            int tileLeft = (int) (left * scaleToViewRatioX) / tileSize;
            int tileTop = (int) (top * scaleToViewRatioY) / tileSize;
            int tileRight = Math.min((int) (right * scaleToViewRatioX) / tileSize, tilesPerRow - 1);
            int tileBottom = Math.min((int) (bottom * scaleToViewRatioY) / tileSize, (rotatedHeight - 1) / tileSize);

            // Stored so shouldSkipTile can compare queued requests against this window.
            regionLeft = tileLeft;
            regionRight = tileRight;
            regionTop = tileTop;
            regionBottom = tileBottom;

            this.sampleShift = sampleShift;
            this.tilesPerRow = tilesPerRow;

            final int saveCount = canvas.save();

            // The size of one tile in image-rect units.
            float tileWidth = tileSize / scaleToViewRatioX;
            float tileHeight = tileSize / scaleToViewRatioY;
            // Walks the tile grid row by row from (tileTop,tileLeft) to (tileBottom,tileRight)
            // inclusive.
            for (int i = tileTop, column = tileLeft; i <= tileBottom; ) {
                int index = i * tilesPerRow + column;
                Bitmap bitmap = decoder.getTileBitmap(index, 1 << sampleShift);
                if (bitmap == null) {
                    // During a fast fling missing tiles are not requested, and the tile is left
                    // out of this pass.
                    if (getZoomableGestureHelper().getScrollerY().getVelocity() <= maxMoveVelocityForDecode && getZoomableGestureHelper().getScrollerX().getVelocity() <= maxMoveVelocityForDecode) {
                        decoder.requestTile(index, 1 << sampleShift);
                    }
                } else {
                    drawMatrix.reset();

                    //region decoder 返回的Bitmap，未经过！！！旋转，需要自己进行旋转
                    int pivotX = 0, pivotY = 0;
                    // Each pivot is chosen so that rotating about it and then translating by minus
                    // the pivot puts the rotated bitmap's top-left at the origin. For example, at
                    // 90 degrees a bitmap rotated about (0, height) spans x 0..height and y
                    // 0..width once shifted up by height.
                    switch (decoder.getRotation()) {
                        case 90:
                            pivotX = 0;
                            pivotY = bitmap.getHeight();
                            break;
                        case 180:
                            pivotX = bitmap.getWidth();
                            pivotY = bitmap.getHeight();
                            break;
                        case 270:
                            pivotX = bitmap.getWidth();
                            pivotY = 0;
                            break;
                        default:
                            break;
                    }
                    drawMatrix.reset();
                    drawMatrix.postRotate(decoder.getRotation(), pivotX, pivotY);

                    drawMatrix.postTranslate(-pivotX, -pivotY);

                    // Scales from sampled bitmap pixels to image-rect units, then moves the tile
                    // to its cell before the view mapping is applied.
                    drawMatrix.postScale((1<<sampleShift) / scaleToViewRatioX, (1<<sampleShift) / scaleToViewRatioY);

                    drawMatrix.postTranslate(column * tileWidth, i * tileHeight);

                    drawMatrix.postConcat(scaleToImage);//缩放到当前图片

                    canvas.drawBitmap(bitmap, drawMatrix, null);

                }
                // Advances the column and wraps to tileLeft on the next row after tileRight.
                if (++column > tileRight) {
                    column = tileLeft;
                    ++i;
                }
            }
            canvas.restoreToCount(saveCount);

            // Called once per pass, after every visible tile has been drawn or requested.
            decoder.releaseTiles();
        }
    }

    /**
     * Maps rect back through startMatrix by solving the affine equations for each corner, takes
     * the bounding box of the four results and clamps it to bounds. A zero determinant, or the
     * path where both compare calls return 0, leaves result at 0,0,0,0.
     */
    public RectF getInverseMappedRect(RectF bounds, RectF rect, Matrix startMatrix, RectF result) {
        result.set(0, 0, 0, 0);
        dstPoints[0].x = rect.left;
        dstPoints[0].y = rect.top;
        dstPoints[1].x = rect.right;
        dstPoints[1].y = rect.top;
        dstPoints[2].x = rect.right;
        dstPoints[2].y = rect.bottom;
        dstPoints[3].x = rect.left;
        dstPoints[3].y = rect.bottom;

        startMatrix.getValues(matrixValue);

        float a = matrixValue[0];
        float b = matrixValue[1];
        float c = matrixValue[2];
        float d = matrixValue[3];
        float e = matrixValue[4];
        float f = matrixValue[5];

        float determinant = a * e - d * b;
        if (determinant != 0) {
            int compareA = GeometryUtil.compare(a, 1e-5);
            int compareDeterminant = GeometryUtil.compare(b * d, 1e-5);
            // When a compares as 0, the corners are solved through b and d so the x solution does
            // not divide by a.
            if (compareA == 0) {
                if (compareDeterminant == 0) {
                    return result;
                }
                for (PointF pointF : dstPoints) {
                    float tY = pointF.y;
                    pointF.y = (pointF.x - c) / b;
                    pointF.x = (tY - e * pointF.y - f) / d;
                }
            } else {
                for (PointF pointF : dstPoints) {
                    pointF.y = (a * pointF.y - d * (pointF.x - c) - f * a) / (a * e - d * b);
                    pointF.x = (pointF.x - b * pointF.y - c) / a;
                }
            }

            PointF first = dstPoints[0];
            result.set(first.x, first.y, first.x, first.y);
            float left = first.x, top = first.y, right = first.x, bottom = first.y;
            for (int i = 1; i < 4; ++i) {
                PointF pointF = dstPoints[i];
                left = Math.min(left, pointF.x);
                right = Math.max(right, pointF.x);
                top = Math.min(top, pointF.y);
                bottom = Math.max(bottom, pointF.y);
            }
            result.left = Math.max(bounds.left, left);
            result.top = Math.max(bounds.top, top);
            result.bottom = Math.min(bounds.bottom, bottom);
            result.right = Math.min(bounds.right, right);
        }
        return result;
    }


    /**
     * Returns false when the displayed image is empty, off screen or zoomed below 2x. Otherwise it
     * returns true if the source is at least twice the image-rect width or its longer side reaches
     * maxBitmapDecodeSize. For example, a 1500x1000 source shown 1000 wide fails both tests (1.5,
     * and 1500 below 2048) and gets no tiles.
     */
    protected boolean needRegionDecode() {
        getZoomableGestureHelper().getDisplayRect(displayRect);
        if (displayRect.width() <= 0 ||
                displayRect.height() <= 0 ||
                getZoomableGestureHelper().getScale() < 2f ||
                displayRect.left >= getWidth() ||
                displayRect.right <= 0 ||
                displayRect.top >= getHeight() ||
                displayRect.bottom <= 0) {
            return false;
        }
        getImageRect(imageRect);
        return !(getOriginImageWidth() / imageRect.width() < 2f)
                || !(Math.max(getOriginImageHeight(), getOriginImageWidth()) < maxBitmapDecodeSize);
    }

    private void initDecoder() {
        decoder.setListener(this);
    }

    @Override
    public void loadRequest(FetchRequestBuilder builder) {
        // The decoder is given the request's URI before the normal load starts.
        decoder.setImageUri(builder.getUri());
        super.loadRequest(builder);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The decoder runs only while the view is attached; onDetachedFromWindow stops it.
        decoder.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        decoder.stop();
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onImageLoaded(EncodedImage image) {
        this.postInvalidate();
    }

    @Override
    public void onTileDecoded(int index, int sampleSize, Bitmap bitmap) {
        this.postInvalidate();
    }

    @Override
    public boolean shouldSkipTile(int index, int sampleSize) {
        // Before the first drawTiles, tilesPerRow is 0 and every tile is skipped; a request at any
        // sample size other than the current one is also skipped.
        if (tilesPerRow == 0 || sampleSize != (1 << sampleShift)) {
            return true;
        }
        // Row and column come from the flat index; for example, index 19 with 8 tiles per row is
        // row 2, column 3.
        int tileRow = index / tilesPerRow;
        int tileCol = index % tilesPerRow;
        return !(tileCol >= regionLeft && tileCol <= regionRight && tileRow >= regionTop && tileRow <= regionBottom);
    }

}
