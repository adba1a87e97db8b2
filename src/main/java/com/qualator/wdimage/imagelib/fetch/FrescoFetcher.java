/*
 * Loads a decoded bitmap through the Fresco image pipeline and hands it to the request's
 * FetchCallback instead of a view. fetch rejects requests without a scheme or callback. It
 * rewrites network URIs through UrlFormatter, records the original URI in the string cache, builds
 * an ImageRequest and subscribes on the UI thread. The subscriber reports success with a bitmap,
 * failure or cancellation, and closes the image references after a success or failure callback
 * returns.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import com.qualator.wdimage.imagelib.ImageComponent;
import com.qualator.wdimage.imagelib.listener.callback.FetchCallback;
import com.qualator.wdimage.imagelib.util.ImageLogger;
import com.qualator.wdimage.imagelib.util.ImageUtils;
import com.qualator.wdimage.imagelib.util.UrlFormatter;

/**
 * <pre>
 *
 * 文件名: {@link FrescoFetcher}
 * 描述: Fresco预加载图片操作类
 *
 */
public class FrescoFetcher implements ImageFetcher {

    @Override
    public void fetch(FetchRequest request) {
        Uri imgUri = ImageUtils.normalizeUri(request.getUri());
        final FetchCallback callback = request.getCallback();
        // A URI without a scheme, including a null URI, fails through the callback. A missing
        // callback returns with no report at all.
        if (UriUtil.getSchemeOrNull(imgUri) == null || callback == null) {
            if (callback != null) callback.onFailure(imgUri != null ? imgUri.toString() : null);
            return;
        }

        ImageRequest imageRequest;
        //网络地址
        if (UriUtil.isNetworkUri(imgUri)) {
            // Network images get no ResizeOptions here, unlike local ones. Only the URL rewrite
            // receives the width and height.
            String url = UrlFormatter.format(request.getDraweeView(), imgUri, request.getUrlFormat());
            imageRequest = ImageRequestFactory.buildRequest(Uri.parse(url), request.getRequestLevel(),
                    request.getPriority(), null, request.isAutoRotate(), request.getPostprocessor(), request.getDecodeOptions());
            ImageComponent.getInstance().getStringCache().put(url, imgUri.toString());
            ImageLogger.log("FetchImgForCallback", "old url:" + request.getUri().toString() + " |new url:" + url);
        } else {
            ResizeOptions resizeOptions = null;
            // Local sources are downscaled on decode when both sizes are positive. The URL format
            // parameters are not applied to them.
            if (request.getWidth() > 0 && request.getHeight() > 0) {
                resizeOptions = new ResizeOptions(request.getWidth(), request.getHeight());
            }
            imageRequest = ImageRequestFactory.buildRequest(imgUri, request.getRequestLevel(),
                    request.getPriority(), resizeOptions, request.isAutoRotate(), request.getPostprocessor(),
                    request.getDecodeOptions());
            ImageLogger.log("FetchImgForCallback","imageUrl:" + request.getUri().toString());
        }


        // Final copy for the anonymous subscriber. Every callback reports this normalized,
        // pre-rewrite URI, not the rewritten URL.
        final Uri uri = imgUri;
        // The caller context is null. Results are delivered through
        // UiThreadImmediateExecutorService, so callbacks run on the main thread.
        Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null).subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Intermediate results are skipped, so only the final result is reported.
                if (!dataSource.isFinished()) return;
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                CloseableReference<Bitmap> bitmapRef = null;

                try {
                    if (imageReference != null) {
                        CloseableImage closeableImage = imageReference.get();
                        if (closeableImage instanceof CloseableAnimatedImage) {
                            // An animated image reports its preview bitmap. If it has none,
                            // control falls through to onFailure.
                            bitmapRef = ((CloseableAnimatedImage) closeableImage).getImageResult().getPreviewBitmap();
                            if (bitmapRef != null && bitmapRef.get() != null) {
                                // The bitmap stays valid only until the finally block closes the
                                // references. Callbacks must copy it or finish with it before
                                // returning.
                                callback.onSuccess(uri.toString(), bitmapRef.get());
                                return;
                            }
                        } else if (closeableImage instanceof CloseableBitmap && ((CloseableBitmap) closeableImage).getUnderlyingBitmap() != null) {
                            callback.onSuccess(uri.toString(), ((CloseableBitmap) closeableImage).getUnderlyingBitmap());
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    CloseableReference.closeSafely(imageReference);
                    CloseableReference.closeSafely(bitmapRef);
                }
                // Reached on a null result, an unsupported image type, a missing bitmap or a
                // caught exception.
                callback.onFailure(uri.toString());
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.onFailure(uri.toString());
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                super.onCancellation(dataSource);
                callback.onCancel(uri.toString());
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }


}
