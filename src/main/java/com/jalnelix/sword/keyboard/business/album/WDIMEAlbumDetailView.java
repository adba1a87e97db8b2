/*
 * Window that shows one album image on a card, slides in from below and closes on any tap. onShow
 * hides the card and starts loading the URL. When the loader reports the final image, the card is
 * sized to the image's aspect ratio inside the image view's bounds and then revealed. onHidden
 * clears the image again.
 */
package com.jalnelix.sword.keyboard.business.album;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.view.WDIMEImageView;
import com.jalnelix.sword.keyboard.view.frame.window.WDIMEWindow;
import com.jalnelix.uikit.predraw.ProgressTracker;

public class WDIMEAlbumDetailView extends WDIMEWindow<String> {
    private View cardView;
    private WDIMEImageView imageView;

    public WDIMEAlbumDetailView(Context context) {
        super(context);
    }

    public WDIMEAlbumDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WDIMEAlbumDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onInit() {
        WDIMEAlbumDetailView.inflate(getContext(), R.layout.view_album_detail, this);
        cardView = findViewById(R.id.view_album_detail_card);
        imageView = (WDIMEImageView) findViewById(R.id.view_album_detail_img);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere hides the window through hide.
                hide(Boolean.TRUE);
            }
        });

        setAnimation(new ProgressTracker.ProgressUpdater() {
            @Override
            public float computeStep(float current, float target) {
                // Constant step per millisecond: 120/30000 = 0.004, so a full transition takes 250
                // ms.
                return 120.0f / 30000;
            }
            @Override
            public void applyValue(View view, float value) {
                // Eases the scroll from -1 to 0 view heights. Value 0 gives cos(pi) = -1 and a
                // scroll of -height, which moves the content one height down. Value 1 gives
                // cos(2pi) = 1 and no offset.
                view.scrollTo(0, (int)((0.5f + (float)(Math.cos((1 + value) * Math.PI) / 2) - 1) * view.getHeight()));
            }
        });
    }

    @Override
    protected void onShow(String url) {
        // The card stays invisible until the new image's size is known, so an old card size is
        // never shown with a new image.
        if (cardView.getVisibility() != View.INVISIBLE) {
            cardView.setVisibility(View.INVISIBLE);
        }
        imageView.loadImage(url, new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                applyImageSize(id, (ImageInfo)imageInfo, animatable);
            }
            public void applyImageSize(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo != null) {
                    int intrinsicWidth = imageInfo.getWidth();
                    int intrinsicHeight = imageInfo.getHeight();
                    int maxWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                    int maxHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
                    // Skips resizing when the image or the view has no size yet; the card then
                    // stays invisible.
                    if (intrinsicWidth > 0 && intrinsicHeight > 0 && maxWidth > 0 && maxHeight > 0) {
                        // Compares the two aspect ratios by cross-multiplying instead of dividing,
                        // then shrinks whichever side would overflow. Example: a 600x400 area and
                        // a 1200x600 image give 360000 < 480000, so the height becomes
                        // 600*600/1200 = 300 and the card is 600x300.
                        if (maxWidth * intrinsicHeight < intrinsicWidth * maxHeight) {
                            maxHeight = maxWidth * intrinsicHeight / intrinsicWidth;
                        } else {
                            maxWidth = maxHeight * intrinsicWidth / intrinsicHeight;
                        }
                        cardView.setLayoutParams(new RelativeLayout.LayoutParams(maxWidth, maxHeight));
                        if (cardView.getVisibility() != View.VISIBLE) {
                            cardView.setVisibility(VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onHidden() {
        // Clears the image so the next onShow does not briefly show the old picture.
        imageView.loadImage("");
    }
}
