/*
 * Builds a Fresco ImageRequest from the values both fetchers use, so they share one mapping from
 * request settings to pipeline options.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

public class ImageRequestFactory {


    /**
     * requestLevel is the lowest level the pipeline may go down to. FULL_FETCH allows the network,
     * while a cache-only level stops there. A null resizeOptions means no resize, and autoRotate
     * chooses between EXIF-based rotation and none.
     */
    public static ImageRequest buildRequest(Uri uri, ImageRequest.RequestLevel requestLevel,
                                            Priority priority, ResizeOptions resizeOptions, boolean autoRotate, Postprocessor postprocessor, ImageDecodeOptions decodeOptions) {
        ImageRequestBuilder builder = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setLowestPermittedRequestLevel(requestLevel)
                .setRequestPriority(priority)
                .setResizeOptions(resizeOptions)
                .setRotationOptions(autoRotate ? RotationOptions.autoRotate() : RotationOptions.disableRotation())
                .setPostprocessor(postprocessor);

        // A null value leaves the builder's default decode options in place.
        if (decodeOptions != null) {
            builder.setImageDecodeOptions(decodeOptions);
        }

        return builder.build();
    }
}
