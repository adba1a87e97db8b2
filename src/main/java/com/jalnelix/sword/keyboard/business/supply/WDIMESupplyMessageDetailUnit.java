/*
 * Shows one supply-message picture on a translucent white backdrop, inside a card that is resized
 * to the picture's shape once the image loads. setContent starts the load through WDIMEImageView
 * with a Fresco controller listener. When the final image is set, its pixel size is fitted inside
 * the image view's padded area, and the card gets matching RelativeLayout params and is made
 * visible.
 */
package com.jalnelix.sword.keyboard.business.supply;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.view.WDIMEImageView;

/**
 * 货源消息大图单元
 */
public class WDIMESupplyMessageDetailUnit extends FrameLayout {

    View detailCard;
    WDIMEImageView picView;

    public WDIMESupplyMessageDetailUnit(Context context) {
        this(context, null);
    }

    /**
     * Each constructor chains into the three-argument one, so initView runs once per instance.
     */
    public WDIMESupplyMessageDetailUnit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDIMESupplyMessageDetailUnit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_supply_msg_detail_unit, this);
        detailCard = findViewById(R.id.view_msg_detail_card);
        picView = (WDIMEImageView) findViewById(R.id.rdv_ime_msg_pic);
        // The colour string is ARGB, so the leading F0 alpha makes the white backdrop slightly
        // transparent.
        setBackgroundColor(Color.parseColor("#F0FFFFFF"));
    }

    public void setContent(String imgSrc){
        picView.loadImage(imgSrc, new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                adjustCardSize(id, (ImageInfo) imageInfo, animatable);
            }

            public void adjustCardSize(String id, ImageInfo imageInfo, Animatable animatable) {
                // Nothing is resized when no image info arrives, or when the image or the
                // container has zero size; this also keeps the divisions below from dividing by
                // zero.
                if(imageInfo != null){
                    int width = imageInfo.getWidth();
                    int height = imageInfo.getHeight();
                    int containerWidth = picView.getWidth() - picView.getPaddingLeft() - picView.getPaddingRight();
                    int containerHeight = picView.getHeight() - picView.getPaddingTop() - picView.getPaddingBottom();
                    if(width > 0 && height > 0 && containerWidth > 0 && containerHeight > 0){
                        int w, h;
                        // Compares aspect ratios by cross-multiplying instead of dividing.
                        // Example: container 600x400 and image 1200x600 give 360000 < 480000, so
                        // the width fits: w = 600 and h = 600 * 600 / 1200 = 300.
                        if(containerWidth * height < width * containerHeight){
                            w = containerWidth;
                            h = containerWidth * height / width;
                        }else{
                            h = containerHeight;
                            w = containerHeight * width / height;
                        }

                        // These params only apply if the card's parent is a RelativeLayout.
                        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(w, h);
                        detailCard.setLayoutParams(relativeParams);
                        if (detailCard.getVisibility() != VISIBLE) {
                            detailCard.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        });
    }
}
