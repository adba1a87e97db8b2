/*
 * Shows a cached splash image for a set number of seconds and then reports a skip; a tap on the
 * image reports a click with the stored jump URL instead. At construction it inflates its layout
 * and applies the default drawable attribute. It also reads the bitmap, stand time and jump URL
 * once from SplashManager. Set the listener before calling show or showDelayed, because with no
 * listener an immediate skip is silently dropped. If there is no cached bitmap or the stand time
 * is -1, show reports a skip at once and the default image stays visible.
 */
package com.jalnelix.android.lib.splash;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SplashImageView extends FrameLayout {

    private ImageView defaultImage;
    private ImageView splashImage;

    private Bitmap cachedBitmap = null;

    /**
     * Time of the last accepted tap in milliseconds; taps within 1000 ms of it are ignored. It
     * starts at 0, so the first tap always passes.
     */
    private long lastClickTime;

    private String jumpUrl;
    private int standSeconds;
    private SplashListener listener;

    /**
     * Posted by show once the stand time is known, and removed when the user taps the image. It
     * reads the listener when it runs, not when it is posted.
     */
    private Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onSplashSkip();
            }
        }
    };

    public SplashImageView(Context context) {
        super(context);
        init(context, null);
    }

    public SplashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SplashImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.splash_layout, this);

        defaultImage = (ImageView) this.findViewById(R.id.default_image);
        splashImage = (ImageView) this.findViewById(R.id.splash_image);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SplashImageView);
            Drawable d = a.getDrawable(R.styleable.SplashImageView_default_image);
            if (d != null) {
                defaultImage.setBackgroundDrawable(d);
            }
            a.recycle();
        }

        Bitmap b = SplashManager.loadSplashBitmap(getContext());
        if (b != null) {
            cachedBitmap = b;
            splashImage.setImageBitmap(b);
        }

        standSeconds = SplashManager.getStandTime(context);
        jumpUrl = SplashManager.getJumpUrl(context);
    }

    public void setOnSplashListener(final SplashListener splashListener) {
        this.listener = splashListener;
        splashImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap cancels the pending auto-skip, so the listener gets the click without a
                // later skip as well.
                SplashImageView.this.removeCallbacks(skipRunnable);

                long now = System.currentTimeMillis();

                // Example: a tap at 1500 ms after one accepted at 1000 ms gives 500, which is not
                // over 1000, so it is dropped.
                if (now - lastClickTime > 1000) {
                    lastClickTime = now;
                    splashListener.onSplashClick(v, jumpUrl);
                }
            }
        });
    }

    public void showDelayed(int delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, delayMillis);
    }

    public void show() {
        if (standSeconds == -1 || !hasCachedBitmap()) {
            if (listener != null) {
                listener.onSplashSkip();
            }
        } else {
            defaultImage.setVisibility(GONE);

            splashImage.setVisibility(VISIBLE);

            // A stand time of 3 posts the skip 3000 ms later.
            postDelayed(skipRunnable, standSeconds * 1000);
        }
    }

    public boolean hasCachedBitmap() {
        return cachedBitmap != null;
    }

    public ImageView getDefaultImageView() {
        return defaultImage;
    }

    public ImageView getSplashImageView() {
        return splashImage;
    }

    public static interface SplashListener {
        public void onSplashClick(View v, String jumpUrl);

        public void onSplashSkip();
    }
}
