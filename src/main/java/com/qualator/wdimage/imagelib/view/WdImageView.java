/*
 * A Fresco drawee view that turns a URI, a resource id or a prepared FetchRequestBuilder into an
 * image load, and fills in a missing target size from its own laid-out size. Every load entry
 * point ends in loadRequest. It either starts the request, drops it when it equals lastRequest, or
 * parks it in pendingRequest until layout gives the view a non-zero size. Direct image setters and
 * foreign controllers clear both cached requests, so a later load of an equal builder is not
 * skipped. When the actual scale type is FocusCropScaleType, the load also carries region decode
 * options built from the hierarchy's focus point, which is read through reflection.
 */
package com.qualator.wdimage.imagelib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.common.internal.Objects;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.qualator.wdimage.imagelib.ImageComponent;
import com.qualator.wdimage.imagelib.R;
import com.qualator.wdimage.imagelib.fetch.DraweeFetcher;
import com.qualator.wdimage.imagelib.fetch.FetchRequestBuilder;
import com.qualator.wdimage.imagelib.fetch.ImageFetcher;
import com.qualator.wdimage.imagelib.widget.region.FocusCropScaleType;
import com.qualator.wdimage.imagelib.widget.region.RegionDecodeOptions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WdImageView extends SimpleDraweeView {

    private boolean resizeLoad = true;
    /**
     * When true, loadRequest starts a builder only if it differs from lastRequest under
     * FetchRequestBuilder's own equality, so repeated equal loads do nothing.
     */
    private boolean deEmphasisUri = true;
    private float resizeLoadScale = 1.0f; //resize大小为控件大小和该系数的乘积
    private FetchRequestBuilder pendingRequest, lastRequest; //view大小为 0时缓存请求，layout时取出请求；
    /**
     * Boxed so null means the builder's auto-play setting is left untouched; the getter reads
     * null as true.
     */
    private Boolean autoPlayAnim = true;//null代表不覆盖.
    /**
     * Looked up lazily by getActualFocus and then cached; it stays null while the lookup fails, so
     * each later call retries the lookup.
     */
    private Method scaleTypeMethod; //injection focus
    /**
     * Fallback returned by getActualFocus; the same instance, at (0,0), is returned on each
     * failure.
     */
    private PointF defaultFocus = new PointF();
    public WdImageView(Context context) {
        super(context);
        // Reads the XML attributes once the hierarchy exists; with a null AttributeSet each
        // attribute falls back to its default.
        initAttributes(context, null, 0);
    }

    public WdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public WdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    public boolean getResizeLoad() {
        return resizeLoad;
    }

    public void setResizeLoad(boolean resizeLoad) {
        this.resizeLoad = resizeLoad;
    }

    public boolean getAutoPlayAnim() {
        return null == autoPlayAnim ? true : autoPlayAnim.booleanValue();
    }

    public void setAutoPlayAnim(boolean autoPlayAnim) {
        this.autoPlayAnim = autoPlayAnim;
    }

    public float getResizeLoadScale() {
        return resizeLoadScale;
    }

    public void setResizeLoadScale(float resizeLoadScale) {
        this.resizeLoadScale = resizeLoadScale;
    }

    public boolean getDeEmphasisUri() {
        return deEmphasisUri;
    }

    public void setDeEmphasisUri(boolean deEmphasisUri) {
        this.deEmphasisUri = deEmphasisUri;
    }

    /*=============start : uri url========================*/
    public void loadUri(String uriPath) {
        // Passes the component-wide image format and zero width and height, so loadRequest sizes
        // the request from the view.
        loadUriWithOptions(uriPath, ImageComponent.getInstance().getImgFormat(), 0, 0, false, null, null, null, null);
    }

    public void loadUriWithListener(String uriPath, ControllerListener listener) {
        loadUriWithOptions(uriPath, ImageComponent.getInstance().getImgFormat(), 0, 0, false, null, listener, null, null);
    }

    public void loadUriResized(String uriPath, int width, int height) {
        loadUriWithOptions(uriPath, ImageComponent.getInstance().getImgFormat(), width, height, false, null, null, null, null);
    }

    public void loadUriWithOptions(String uriPath, String imgFormat, int width, int height, boolean cp, Postprocessor postprocessor,
                                   ControllerListener listener, ImageRequest imageReq, ImageDecodeOptions decodeOptions) {
        // A null or empty path is passed on as a null Uri.
        Uri uri = TextUtils.isEmpty(uriPath) ? null : Uri.parse(uriPath);
        loadUriRequest(uri, imgFormat, width, height, cp, postprocessor, listener, imageReq, decodeOptions);
    }

    public void loadUriRequest(Uri uri, String imgFormat, int w, int h, boolean cp, Postprocessor processor, ControllerListener
                               listener, ImageRequest imageReq, ImageDecodeOptions decodeOptions) {
        // cp is sent as 1 or 0, and the builder is given this view and a new DraweeFetcher.
        FetchRequestBuilder builder = FetchRequestBuilder.forUri(uri).setImgFormat(imgFormat).setWidth(w).
                setHeight(h).setCp(cp ? 1 : 0).setDraweeView(this).setFetcher(new DraweeFetcher()).setPostprocessor(processor).
                setControllerListener(listener).setImageRequest(imageReq).setDecodeOptions(decodeOptions);
        loadRequest(builder);
    }

    /*=========end : uri url==========*/


    public void loadRequest(FetchRequestBuilder builder) {
        // Any earlier parked request is dropped first, so only the latest call can run after
        // layout.
        pendingRequest = null;
        // Only a request missing its width or height is resized; a request with both sides set
        // goes straight to the duplicate check.
        if (0 == builder.getWidth() || 0 == builder.getHeight()) {
            if (getWidth() > 0 && getHeight() > 0 && getResizeLoad()) {
                // Each missing side becomes the view side times resizeLoadScale, truncated to int;
                // for example, a 300x200 view, a scale of 1.5 and a builder of 0x100 give 450x100.
                int width = 0 == builder.getWidth() ? (int) (getWidth() * resizeLoadScale) : builder.getWidth();
                int height = 0 == builder.getHeight() ? (int) (getHeight() * resizeLoadScale) : builder.getHeight();
                builder.setWidth(width).setHeight(height);
                // The focus-crop region options target the scaled view size, not an explicit side
                // from the builder, and they wrap the builder's existing decode options.
                if (getHierarchy().getActualImageScaleType() instanceof FocusCropScaleType) {
                    PointF focus = getActualFocus();
                    RegionDecodeOptions regionDecodeOptions = new RegionDecodeOptions.RegionDecodeOptionsBuilder(builder.getDecodeOptions())
                            .setFocusX(focus.x).setFocusY(focus.y).setTargetWidth((int) (getWidth() * resizeLoadScale))
                            .setTargetHeight((int) (getHeight() * resizeLoadScale)).buildRegionOptions();
                    builder.setDecodeOptions(regionDecodeOptions);
                }

            } else if (getResizeLoad()) {
                // The view is not laid out yet, so the builder is parked; layout calls
                // loadPendingRequest once both sides are positive. With resizeLoad off, the
                // request loads with its zero sides instead.
                pendingRequest = builder;
                return;
            }
        }
        // A null autoPlayAnim leaves the builder's own auto-play setting in place.
        if (null != autoPlayAnim) {
            builder.setAutoPlayAnimations(getAutoPlayAnim());
        }
        // With deEmphasisUri off every call restarts the load; otherwise only a request unequal to
        // lastRequest is recorded and started.
        if (!getDeEmphasisUri() || !Objects.equal(lastRequest, builder)) {
            lastRequest = builder;
            builder.build().start();
        }

    }

    public void loadResource(int reSid) {
        FetchRequestBuilder builder = FetchRequestBuilder.forResource(reSid).setDraweeView(this).setFetcher(new DraweeFetcher());
        loadRequest(builder);
    }


    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    public void setPlaceHolderImg(Drawable drawable) {
        getHierarchy().setPlaceholderImage(drawable);
    }

    public void setFailureImg(Drawable drawable) {
        getHierarchy().setFailureImage(drawable);
    }

    public void setProgressImg(Drawable drawable) {
        getHierarchy().setProgressBarImage(drawable);
    }

    /**
     * Rebuilds the controller on top of the current one so that only the tap-to-retry flag
     * changes; the new controller goes through the overridden setController below.
     */
    public void setTapToRetry(boolean to) {
        DraweeController controller = Fresco.newDraweeControllerBuilder().setTapToRetryEnabled(to).setOldController(getController())
                .build();
        setController(controller);
    }

    public void setCornersRadius(int radius) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        // Reuses the hierarchy's rounding params when they exist, then sets them back on the
        // hierarchy with the new radius.
        roundingParams = null == roundingParams ? new RoundingParams() : roundingParams;
        roundingParams.setCornersRadius(radius);
        hierarchy.setRoundingParams(roundingParams);
    }

    /**
     * Finds the hierarchy's getScaleTypeDrawableAtIndex by reflection and asks the drawable at
     * index 2 for its focus point; any reflection failure is printed and defaultFocus is returned.
     */
    public PointF getActualFocus() {
        if (null == scaleTypeMethod) {
            try {
                scaleTypeMethod = getHierarchy().getClass().getDeclaredMethod("getScaleTypeDrawableAtIndex", int
                        .class);
                scaleTypeMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        if (null != scaleTypeMethod) {
            try {
                ScaleTypeDrawable drawable = (ScaleTypeDrawable) scaleTypeMethod.invoke(getHierarchy(), 2);
                return drawable.getFocusPoint();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return defaultFocus;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Only a layout with positive width and height releases a parked request, which then
        // re-enters loadRequest and is sized from the new bounds.
        if (b - t > 0 && r - l > 0) {
            loadPendingRequest();
        }
    }

    @Override
    public void setController(DraweeController draweeController) {
        // Controllers whose caller context is an ImageFetcher keep lastRequest and pendingRequest.
        // Any other controller, including one that is not an AbstractDraweeController, clears them
        // so a later identical load is not skipped as a duplicate.
        if (draweeController instanceof AbstractDraweeController) {
            Object context = ((AbstractDraweeController) draweeController).getCallerContext();
            if (!(context instanceof ImageFetcher)) clearRequests();
        } else {
            clearRequests();
        }
        super.setController(draweeController);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Setting an image outside loadRequest makes the cached requests stale, so they are
        // cleared before delegating.
        clearRequests();
        super.setImageURI(uri, callerContext);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        clearRequests();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        clearRequests();
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageResource(int resId) {
        clearRequests();
        super.setImageResource(resId);
    }

    private void loadPendingRequest(){
        if (null != pendingRequest) {
            // Cleared before re-entering loadRequest so the request does not run twice; if the
            // view were still unsized, loadRequest would park it again.
            FetchRequestBuilder builder = pendingRequest;
            pendingRequest = null;
            loadRequest(builder);
        }
    }


    private void clearRequests() {
        lastRequest = null;
        pendingRequest = null;
    }


    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WdImageView, defStyle, 0);
        float focusX = a.getFloat(R.styleable.WdImageView_wd_iv_focus_x, 0.5f);
        float focusY = a.getFloat(R.styleable.WdImageView_wd_iv_focus_y, 0.5f);
        getHierarchy().setActualImageFocusPoint(new PointF(focusX, focusY));
        resizeLoad = a.getBoolean(R.styleable.WdImageView_wd_iv_resize_load, resizeLoad);
        resizeLoadScale = a.getFloat(R.styleable.WdImageView_wd_iv_resize_load_scale, resizeLoadScale);
        // Only the value 1 has an effect, installing FocusCropScaleType; -1 (attribute absent) or
        // any other value keeps the hierarchy's scale type.
        int extensionScaleType = a.getInt(R.styleable.WdImageView_wd_iv_extra_scale_type, -1);
        switch (extensionScaleType) {
            case 1:
                setActualImageScaleType(FocusCropScaleType.INSTANCE);
                break;
        }
        // Recycled only after every attribute has been read.
        a.recycle();
    }


}
