/*
 * Connects Fresco image loading to SalonMaster. Each item view is a SimpleDraweeView that loads a
 * picture through the low- and full-resolution URLs a UrlRule supplies, and records the loaded
 * image's width-to-height ratio. loadAspectRatio gets the same ratio without loading: first from
 * the size ImageUrlAnalyser parses from the URI, then from whichever derived image Fresco already
 * has in its disk cache. setUrlRule must be called before either path reaches the UrlRule, since
 * both use urlRule without a null check.
 */
package com.jalnelix.sword.host.business.album.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalnelix.salon.SalonMaster;
import com.jalnelix.sword.common.util.ImageUrlAnalyser;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class FrescoSalonView extends SalonMaster {
    private UrlRule urlRule;

    /**
     * Maps one picture URI to the URL of a small preview and to the URL of the full image; the
     * callers here treat a null or empty result as absent.
     */
    public interface UrlRule {
        String getLowResUrl(String fullImageURI);

        String getFullResUrl(String fullImageURI);
    }


    public void setUrlRule(UrlRule urlRule) {
        this.urlRule = urlRule;
    }

    public FrescoSalonView(ViewGroup container) {
        super(container);
    }

    @Override
    protected View createItemView(Context context) {
        return new ImageItemView(context);
    }

    /**
     * Returns width over height, or 0 when no source knows the size; for example, a URI parsed as
     * 800 by 600 yields 1.33.
     */
    @Override
    protected float loadAspectRatio(String pictureURI) {
        int[] wh = new int[2];

        if (ImageUrlAnalyser.parseImageSize(pictureURI, wh)) {
            return wh[0] / (float) wh[1];
        }

        // The low-res URL goes first, so a cached preview answers before the full image is tried;
        // null or empty URLs are skipped.
        List<String> list=new ArrayList<>();
        String low= urlRule.getLowResUrl(pictureURI);
        if(low!=null && !low.equals("")){
            list.add(low);
        }
        String url= urlRule.getFullResUrl(pictureURI);
        if(url!=null && !url.equals("")){
            list.add(url);
        }
        // only images already in the disk cache are considered
        for(int i=0;i<list.size();i++) {
            // getResult is read at once without waiting on the data source, so a result that is
            // not yet available counts as a miss and the loop moves to the next URL.
            DataSource<CloseableReference<CloseableImage>> ds = Fresco.getImagePipeline().fetchDecodedImage(
                    ImageRequest.fromUri(Uri.parse(list.get(i))), null, ImageRequest.RequestLevel.DISK_CACHE);
            try {
                CloseableReference<CloseableImage> imageRef = ds.getResult();
                if (imageRef != null) {
                    try {
                        CloseableImage image = imageRef.get();
                        return image.getWidth() / (float) image.getHeight();

                    } finally {
                        // The finally blocks release the image reference and the data source even
                        // on the early return above.
                        CloseableReference.closeSafely(imageRef);
                    }
                }
            } finally {
                ds.close();
            }
        }
        // 0 tells the caller the ratio is unknown.
        return 0f;
    }

    private class ImageItemView extends SimpleDraweeView implements SalonMaster.ItemView{

        private ControllerListener controllerListener;
        /**
         * 0 while a load is pending, -1 after a failure or a final image without info, otherwise
         * width over height.
         */
        private float aspectRatio;

        public ImageItemView(Context context) {
            super(context);
            // No fade and fit-centre scaling, so the whole picture appears at once inside the
            // view.
            getHierarchy().setFadeDuration(0);
            getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

            controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    handleFinalImage(id, (ImageInfo) imageInfo, animatable);
                }

                public void handleFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);

                    if (imageInfo != null) {
                        aspectRatio = imageInfo.getWidth() / (float) imageInfo.getHeight();
                    } else {
                        aspectRatio = -1;
                    }
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    aspectRatio = -1;
                }
            };
        }

        @Override
        public void showPicture(String pictureURI) {
            // Reset first so getAspectRatio does not report the previous picture's ratio while the
            // new one loads.
            aspectRatio = 0;

            if (pictureURI == null || pictureURI.equals("")) {
                setImageURI("");
                return;
            }

            String low = urlRule.getLowResUrl(pictureURI);
            if (low == null) {
                low = "";
            }

            String url = urlRule.getFullResUrl(pictureURI);
            // With no full-res URL, the preview becomes the main request and the low-res request
            // gets an empty URI; for example, low "a" with full null ends as url "a" and low "".
            if (url == null || url.equals("")) {
                url = low;
                low = "";
            }
            // Keeps the last image on failure and asks Fresco to downsample the main image toward
            // 800 by 800 pixels.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setLowResImageRequest(ImageRequest.fromUri(Uri.parse(low)))
                    .setRetainImageOnFailure(true)
                    .setImageRequest(
                            ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                                    .setResizeOptions(new ResizeOptions(800, 800))
                                    .build())
                    .setControllerListener(controllerListener)
                    .build();

            setController(controller);
        }

        @Override
        public float getAspectRatio() {
            return aspectRatio;
        }
    }
}
