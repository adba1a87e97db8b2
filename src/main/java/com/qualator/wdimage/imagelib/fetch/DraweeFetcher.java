/*
 * Binds a request to its DraweeView through a Fresco controller. fetchUri turns the already
 * formatted URI into an ImageRequest, adding resize options when both target sizes are set. It
 * then installs a new controller built from the view's current one, together with the request's
 * listener and low-resolution request.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;

import com.qualator.wdimage.imagelib.widget.region.RegionDecodeOptions;

/**
 * <pre>
 *
 * 文件名: {@link DraweeFetcher}
 * 描述: Fresco显示图片操作类
 *
 */

public class DraweeFetcher extends AbstractFetcher {

    @Override
    protected void fetchUri(FetchRequest request, Uri imgUri) {
        ImageRequest imageRequest;
        if (UriUtil.getSchemeOrNull(imgUri) != null) {

            ResizeOptions resizeOptions = null;
            // Resizing applies only when width and height are both positive. With 0 on either
            // side, no ResizeOptions are passed.
            if (request.getWidth() > 0 && request.getHeight() > 0) {
                if (request.getDecodeOptions() instanceof RegionDecodeOptions &&
                        RegionDecodeOptions.isLollipopOrLater()) {
                    // For region decoding on Lollipop or later, the third argument sets the
                    // maximum bitmap size to Integer.MAX_VALUE. This lifts the usual cap on the
                    // decoded size.
                    resizeOptions = new ResizeOptions(request.getWidth(), request.getHeight(), Integer.MAX_VALUE);
                } else {
                    resizeOptions = new ResizeOptions(request.getWidth(), request.getHeight());
                }
            }
            imageRequest = ImageRequestFactory.buildRequest(imgUri, request.getRequestLevel(), request.getPriority(),
                    resizeOptions, request.isAutoRotate(), request.getPostprocessor(), request.getDecodeOptions());
        } else {
            // A URI without a scheme skips the factory. None of the request's level, priority,
            // rotation, postprocessor or decode settings are applied.
            imageRequest = ImageRequest.fromUri(imgUri);
        }

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(request.getDraweeView().getController())
                .setControllerListener(request.getControllerListener())
                .setAutoPlayAnimations(request.isAutoPlayAnimations())
                .setLowResImageRequest(request.getImageRequest())
                .setCallerContext(this);
        AbstractDraweeController controller = builder.build();
        request.getDraweeView().setController(controller);
    }

}
