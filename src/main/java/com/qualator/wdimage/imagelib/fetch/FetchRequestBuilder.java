/*
 * Fluent builder that collects everything a fetch needs and turns it into a FetchRequest.
 * Instances come only from forUri or forResource, and each setter returns the same builder for
 * chaining. Defaults are set when the builder is created: high priority, full fetch, auto-rotation
 * and animation autoplay on. The image format and URL-format flag are taken from the shared
 * ImageComponent at that moment.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;

import com.facebook.common.internal.Objects;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

import com.qualator.wdimage.imagelib.ImageComponent;
import com.qualator.wdimage.imagelib.listener.callback.FetchCallback;

/**
 * <pre>
 *
 * 文件名: FetchRequestBuilder
 * 描述: 图片请求类构造器
 *
 */

public class FetchRequestBuilder {

    //图像操作实现类
    private ImageFetcher fetcher;
    //图片地址
    private Uri uri;
    //请求优先级
    private Priority priority = Priority.HIGH;
    //加载层级
    private ImageRequest.RequestLevel requestLevel = ImageRequest.RequestLevel.FULL_FETCH;

    //是否格式化地址
    @Deprecated
    private boolean urlFormat = ImageComponent.getInstance().isUrlFormat();

    //地址格式化
    private int width;
    private int height;
    private int cp;
    private int sd;
    /**
     * Read from ImageComponent when the builder is created, so a later change to the component
     * default does not reach existing builders. setImgFormat can override it, including with null.
     */
    private String imgFormatValue = ImageComponent.getInstance().getImgFormat();
    private int tagColor;
    private String tagText;
    private int zoom;

    //用于展示图片
    private DraweeView draweeView;
    private boolean autoPlayAnimations = true;

    //用于抓取图片
    private FetchCallback callback;
    //角度调整
    private boolean autoRotate = true;

    private Postprocessor postprocessor;
    private ControllerListener controllerListener;
    private ImageRequest imageRequest;
    private ImageDecodeOptions decodeOptions;

    private FetchRequestBuilder() {
    }

    public static FetchRequestBuilder forUri(Uri uri) {
        return new FetchRequestBuilder().setUri(uri);
    }

    /**
     * Wraps a resource id as a URI with the res scheme and the id as its path, so it follows the
     * same URI path as other sources. It is not a network URI, so UrlFormatter never rewrites it.
     */
    public static FetchRequestBuilder forResource(final int resId) {
        return forUri(new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(resId))
                .build());
    }

    /**
     * Required before build().start(), since FetchRequest.start calls this fetcher without a null
     * check.
     */
    public FetchRequestBuilder setFetcher(ImageFetcher fetcher) {
        this.fetcher = fetcher;
        return this;
    }

    public FetchRequestBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Width and height must both be positive for the fetchers to add ResizeOptions. They also
     * reach UrlFormatter through ImageUrlFormat.
     */
    public FetchRequestBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public FetchRequestBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public FetchRequestBuilder setCp(int cp) {
        this.cp = cp;
        return this;
    }

    public FetchRequestBuilder setImgFormat(String imgFormat) {
        this.imgFormatValue = imgFormat;
        return this;
    }

    /**
     * DraweeFetcher needs a view, because AbstractFetcher ignores requests without one. The view
     * is also passed to UrlFormatter.
     */
    public FetchRequestBuilder setDraweeView(DraweeView draweeView) {
        this.draweeView = draweeView;
        return this;
    }

    /**
     * FrescoFetcher needs a callback. Without one, the fetch returns at once and sends no
     * notification.
     */
    public FetchRequestBuilder setCallback(FetchCallback callback) {
        this.callback = callback;
        return this;
    }

    public FetchRequestBuilder setPostprocessor(Postprocessor postprocessor) {
        this.postprocessor = postprocessor;
        return this;
    }

    public FetchRequestBuilder setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
        return this;
    }

    /**
     * DraweeFetcher passes this to setLowResImageRequest, so it is the low-resolution request, not
     * the main one.
     */
    public FetchRequestBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    /**
     * When this is null, ImageRequestFactory keeps the pipeline's default decode options. A
     * RegionDecodeOptions instance also lifts DraweeFetcher's bitmap size cap on Lollipop or
     * later.
     */
    public FetchRequestBuilder setDecodeOptions(ImageDecodeOptions decodeOptions) {
        this.decodeOptions = decodeOptions;
        return this;
    }

    public FetchRequestBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
        return this;
    }

    public ImageFetcher getFetcher() {
        return fetcher;
    }

    public Uri getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCp() {
        return cp;
    }

    public int getSd() {
        return sd;
    }

    public int getTagColor() {
        return tagColor;
    }

    public String getTagText() {
        return tagText;
    }

    public int getZoom() {
        return zoom;
    }

    public String getImgFormat() {
        return imgFormatValue;
    }

    public DraweeView getDraweeView() {
        return draweeView;
    }

    public FetchCallback getCallback() {
        return callback;
    }

    public boolean isAutoPlayAnimations() {
        return autoPlayAnimations;
    }

    public Priority getPriority() {
        return priority;
    }

    public ImageRequest.RequestLevel getRequestLevel() {
        return requestLevel;
    }

    @Deprecated
    public boolean isUrlFormat() {
        return urlFormat;
    }

    public Postprocessor getPostprocessor() {
        return postprocessor;
    }

    public ControllerListener getControllerListener() {
        return controllerListener;
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    public ImageDecodeOptions getDecodeOptions() {
        return decodeOptions;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    /**
     * Each call makes a new FetchRequest from the current values, so one builder can produce
     * several requests.
     */
    public FetchRequest build() {
        return new FetchRequest(this);
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;
        if (obj instanceof FetchRequestBuilder) {
            FetchRequestBuilder other = (FetchRequestBuilder) obj;
            isEquals = Objects.equal(other.getUri(), uri)
                    && Objects.equal(other.getImgFormat(), imgFormatValue)
                    && other.getWidth() == width
                    && other.getHeight() == height
                    && other.getCp() == cp
                    && other.getDraweeView() == draweeView
                    && other.isAutoRotate() == isAutoRotate()
                    && other.isAutoPlayAnimations() == isAutoPlayAnimations()
                    && Objects.equal(other.getDecodeOptions(), decodeOptions);
        }
        return isEquals;
    }

}
