/*
 * Shows a product guide card, with a title, a description and a picture inflated from one layout.
 * Every constructor calls initViews, so the three child references are set before setContent can
 * be called.
 */
package com.jalnelix.sword.host.business.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.sword.R;

/**
 * 商品导购容器内容视图
 */

public class ShopGuideContentView extends FrameLayout {

    public ShopGuideContentView(Context context) {
        super(context);

        initViews();
    }

    public ShopGuideContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ShopGuideContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private TextView titleView;

    private TextView descView;

    private ImageView imageView;

    /**
     * These lookups expect the layout to contain all three ids; a missing id leaves its field
     * null, and setContent would then throw.
     */
    private void initViews(){
        inflate(getContext(), R.layout.view_shop_guide_content, this);

        titleView = (TextView) findViewById(R.id.txt_goods_guide_title);

        descView = (TextView) findViewById(R.id.txt_goods_guide_des);

        imageView = (ImageView) findViewById(R.id.img_goods_guide_pic);

    }

    /**
     * imageId is a drawable resource id; each call replaces all three values.
     */
    public void setContent(String title, int imageId, String desc){
        titleView.setText(title);

        descView.setText(desc);

        imageView.setImageResource(imageId);

    }
}
