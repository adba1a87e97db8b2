/*
 * A sliding card that shows one search item's image, title, split price and stock, with a share
 * button. A ScrollSpring moves between 0 (hidden) and 1 (shown). bindItem sets the target and
 * fills the fields, computeScroll steps the spring, and onSpringUpdate turns each position into
 * alpha and a vertical scroll offset, hiding the view once it rests at 0. The share data is built
 * in bindItem and read by share, so sharing does nothing until a non-null item has been bound.
 */
package com.jalnelix.sword.ui.view.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.sword.R;
import com.jalnelix.sword.ui.view.WDIMEImageView;
import com.jalnelix.sword.util.Analytics;
import com.jalnelix.sword.util.ItemTracker;
import com.jalnelix.sword.util.ShareHelper;
import com.jalnelix.sword.vap.response.SearchItemResponse.SearchItem;
import com.jalnelix.ui.view.spring.ScrollSpring;

public class WDIMEGoodsDetailView extends RelativeLayout implements ScrollSpring.SpringListener {
    private WDIMEImageView imageView;
    private TextView titleText;
    private TextView yuanText;
    private TextView fenText;
    private TextView stockText;
    private ShareHelper.ShareInfo shareInfo;
    private ScrollSpring slideController;

    public WDIMEGoodsDetailView(Context context) {
        super(context);
        initViews();
    }

    public WDIMEGoodsDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public WDIMEGoodsDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_goods_detail, this);
        imageView = (WDIMEImageView) findViewById(R.id.view_goods_detail_img);
        titleText = (TextView) findViewById(R.id.view_goods_detail_content);
        yuanText = (TextView) findViewById(R.id.view_goods_detail_yuan);
        fenText = (TextView) findViewById(R.id.view_goods_detail_fen);
        stockText = (TextView) findViewById(R.id.view_goods_detail_stock);
        findViewById(R.id.view_goods_detail_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // This view is both the animated view and the listener, so the spring calls back
        // onSpringUpdate and getDamping below.
        slideController = new ScrollSpring(this, this);
        slideController.start();
        // A tap anywhere on the card that no child consumes animates it back to 0, and it hides
        // once the spring settles there.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                slideController.animateTo(0);
            }
        });
    }

    public void bindItem(SearchItem item) {
        // A null item snaps the card to 0 with no animation; the previous fields and shareInfo
        // stay as they were.
        if (item == null) {
            slideController.snapTo(0);
        } else {
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }
            slideController.animateTo(1);

            imageView.setImageUrl(item.imgHead);
            titleText.setText(item.itemName);
            String yuan = null;
            String fen = null;
            // Splits on a literal dot: "12.50" gives yuan "12" and fen "50", "12" leaves fen null,
            // and a null price throws and is caught, leaving both null.
            try {
                String[] parts = item.price.split("\\.");
                if (parts.length >= 1) {
                    yuan = String.format("%s", parts[0]);
                }
                if (parts.length >= 2) {
                    fen = String.format("%s", parts[1]);
                }
            } catch (Exception e) {
                // ignored
            }
            // With these fallbacks, missing parts show as "0." and "00", so a null price displays
            // as 0.00 and "12" displays as 12.00.
            if (yuan == null) {
                yuan = "0";
            }
            if (fen == null) {
                fen = "00";
            }
            yuanText.setText(yuan + ".");
            fenText.setText(fen);
            stockText.setText("库存: " + item.stock);
            shareInfo = new ShareHelper.ShareInfo(getContext())
                    .setItemId(item.itemId)
                    .setImageUrl(item.imgHead)
                    .setItemUrl(item.itemUrl)
                    .setTitle(item.itemName)
                    .setDescription(String.format("这个商品还不错，来看看吧！", item.price));
        }
    }

    /**
     * shareInfo stays null until the first non-null bindItem; after that it holds the last bound
     * item, even once the card is hidden.
     */
    private void share() {
        if (shareInfo != null) {
            shareInfo.createHelper().show();
            ItemTracker.record(shareInfo.getItemId(), 1);
            Analytics.trackEvent("goods_preview_share");
        }
    }

    @Override
    public void computeScroll() {
        // The spring is stepped from the view's scroll computation during drawing; its listener
        // then moves the content.
        super.computeScroll();
        slideController.update();
    }

    /**
     * Damping is fixed at 0.004 for every position and target.
     */
    @Override
    public float getDamping(float position, float target) {
        return 0.004f;
    }

    @Override
    public void onSpringUpdate(View view, float current) {
        // Once the spring rests at 0, the card goes invisible and its image URL is cleared, so a
        // hidden card does not keep the old picture.
        if (slideController.getPosition() == slideController.getTarget() && slideController.getPosition() == 0) {
            if (getVisibility() != INVISIBLE) {
                setVisibility(INVISIBLE);
            }
            imageView.setImageUrl("");
        }

        // The card is fully opaque at every position except exactly 0.
        setAlpha(current != 0 ? 1 : 0);
        // Cosine easing: current 0 gives cos(π) = -1 and distance 0, so the content is scrolled by
        // the full height; current 1 gives distance 1 and offset 0; current 0.5 gives distance 0.5
        // and half the height.
        double degree = current + 1;
        degree *= Math.PI;
        float distance = (float) (Math.cos(degree) / 2) + 0.5f;
        scrollTo(0, (int) ((1 - distance) * getHeight()));
    }
}
