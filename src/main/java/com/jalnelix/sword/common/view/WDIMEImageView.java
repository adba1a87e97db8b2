/*
 * Exposes WdImageView's loadUri and loadUriWithListener under the name loadImage; the second form
 * passes a ControllerListener through so the caller can follow the load.
 */
package com.jalnelix.sword.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.controller.ControllerListener;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 按地址加载图片的 ImageView；地址为空时清掉旧图
 */
public class WDIMEImageView extends WdImageView {

    public WDIMEImageView(Context context) {
        super(context);
    }

    public WDIMEImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadImage(String url) {
        loadUri(url);
    }

    /**
     * Same as loadImage(url), but the listener is handed unchanged to the parent.
     */
    public void loadImage(String url, ControllerListener listener) {
        loadUriWithListener(url, listener);
    }
}
