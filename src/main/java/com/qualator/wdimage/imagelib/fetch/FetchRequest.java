/*
 * Holds the values of a FetchRequestBuilder for the fetchers to read. The constructor copies each
 * builder value once and groups the URL-rewriting parameters into a new ImageUrlFormat. start
 * hands the request to the chosen fetcher, which then calls back into the getters.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;

import com.qualator.wdimage.imagelib.listener.callback.FetchCallback;

/**
 * <pre>
 *
 * 文件名: {@link FetchRequest}
 * 描述: 图片最终加载类
 *
 */

public class FetchRequest {

    private ImageFetcher fetcher;
    private Uri uri;
    private final ImageUrlFormat urlFormat;
    private final boolean autoRotate;
    private final Priority priority;
    private final ImageRequest.RequestLevel requestLevel;
    private final DraweeView draweeView;
    private final FetchCallback callback;
    private final Postprocessor postprocessor;
    private final ControllerListener controllerListener;
    private final ImageRequest imageRequest;
    private final ImageDecodeOptions decodeOptions;
    private final boolean autoPlayAnimations;

    /**
     * Protected, so requests come from FetchRequestBuilder.build. Values are read from the builder
     * once, so later builder changes do not reach this request.
     */
    protected FetchRequest(FetchRequestBuilder builder) {
        fetcher = builder.getFetcher();
        uri = builder.getUri();
        // Width and height are stored only in this object. Changes made through getUrlFormat also
        // change getWidth and getHeight, and so the fetchers' resize sizes.
        urlFormat = new ImageUrlFormat();
        urlFormat.setWidth(builder.getWidth());
        urlFormat.setHeight(builder.getHeight());
        urlFormat.setCp(builder.getCp());
        urlFormat.setSd(builder.getSd());
        urlFormat.setTagColor(builder.getTagColor());
        urlFormat.setTagText(builder.getTagText());
        urlFormat.setZoom(builder.getZoom());
        urlFormat.setImgFormat(builder.getImgFormat());
        urlFormat.setUrlFormat(builder.isUrlFormat());
        draweeView = builder.getDraweeView();
        callback = builder.getCallback();
        autoRotate = builder.isAutoRotate();
        priority = builder.getPriority();
        requestLevel = builder.getRequestLevel();
        postprocessor = builder.getPostprocessor();
        controllerListener = builder.getControllerListener();
        imageRequest = builder.getImageRequest();
        decodeOptions = builder.getDecodeOptions();
        autoPlayAnimations = builder.isAutoPlayAnimations();
    }

    /**
     * Needs a fetcher set on the builder, because there is no null check. DraweeFetcher sets a
     * controller on the view, while FrescoFetcher reports through the callback.
     */
    public void start() {
        fetcher.fetch(this);
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Read from the URL format object rather than a separate field. The builder default of 0 means
     * no size.
     */
    public int getWidth() {
        return urlFormat.getWidth();
    }

    public int getHeight() {
        return urlFormat.getHeight();
    }

    public DraweeView getDraweeView() {
        return draweeView;
    }

    public FetchCallback getCallback() {
        return callback;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public Priority getPriority() {
        return priority;
    }

    public ImageRequest.RequestLevel getRequestLevel() {
        return requestLevel;
    }

    public ImageUrlFormat getUrlFormat() {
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

    public boolean isAutoPlayAnimations() {
        return autoPlayAnimations;
    }

    @Override
    public String toString() {
        // Only some fields are printed. The format parameters, listener, postprocessor,
        // low-resolution request and decode options are left out.
        return "WdFetcher{" +
                "fetchBehavior=" + fetcher +
                ", imgUri=" + uri +
                ", autoRotateEnabled=" + autoRotate +
                ", priority=" + priority +
                ", requestLevel=" + requestLevel +
                ", mDraweeView=" + draweeView +
                ", callBack=" + callback +
                '}';
    }
}
