/*
 * Settings screen where five send-related options are each chosen from a group of mutually
 * exclusive RouteView rows. onCreate binds eleven rows, registers this activity as their shared
 * click listener, then loads the stored values. Each apply method clears its group, selects the
 * row matching the int, and saves that int through ImeUserConfig. Clicks apply a fixed value for
 * the tapped row and log an analytics event, so the screen and stored config stay in step.
 */
package com.jalnelix.sword.host.business.mine;

import android.os.Bundle;
import android.view.View;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.view.RouteView;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;

public class ConfigActivity extends IMEBaseActivity implements View.OnClickListener {

    private RouteView goodsSendByEnter;
    private RouteView goodsSendByAuto;
    private RouteView wordSendByEnter;
    private RouteView wordSendByAuto;
    private RouteView goodsInfoTextAndLink;
    private RouteView goodsInfoText;
    private RouteView goodsInfoLink;
    private RouteView couponSendByEnter;
    private RouteView couponSendByAuto;
    private RouteView orderSendByEnter;
    private RouteView orderSendByAuto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls, otherwise they return null and the
        // listener calls below throw.
        setContentView(R.layout.activity_config);

        goodsSendByEnter = (RouteView) findViewById(R.id.shop_send_type_by_enter);
        goodsSendByAuto = (RouteView) findViewById(R.id.shop_send_type_by_auto);
        wordSendByEnter = (RouteView) findViewById(R.id.word_send_type_by_enter);
        wordSendByAuto = (RouteView) findViewById(R.id.word_send_type_by_auto);
        goodsInfoTextAndLink = (RouteView) findViewById(R.id.shop_info_text_and_link);
        goodsInfoText = (RouteView) findViewById(R.id.shop_info_text);
        goodsInfoLink = (RouteView) findViewById(R.id.shop_info_link);
        couponSendByEnter = (RouteView) findViewById(R.id.coupon_send_type_by_enter);
        couponSendByAuto = (RouteView) findViewById(R.id.coupon_send_type_by_auto);
        orderSendByEnter = (RouteView) findViewById(R.id.order_send_type_by_enter);
        orderSendByAuto = (RouteView) findViewById(R.id.order_send_type_by_auto);

        // All eleven rows share one listener; onClick tells them apart by view id.
        goodsSendByEnter.setOnClickListener(this);
        goodsSendByAuto.setOnClickListener(this);
        wordSendByEnter.setOnClickListener(this);
        wordSendByAuto.setOnClickListener(this);
        goodsInfoTextAndLink.setOnClickListener(this);
        goodsInfoText.setOnClickListener(this);
        goodsInfoLink.setOnClickListener(this);
        couponSendByEnter.setOnClickListener(this);
        couponSendByAuto.setOnClickListener(this);
        orderSendByEnter.setOnClickListener(this);
        orderSendByAuto.setOnClickListener(this);

        // Loading must follow view binding because every apply method calls select and unselect on
        // the rows.
        this.loadSettings();
    }

    /**
     * Reads all five stored types first, then applies each; each apply call also writes its value
     * back to ImeUserConfig.
     */
    private void loadSettings() {
        int goods = ImeUserConfig.getShopSendType(this);
        int word = ImeUserConfig.getWordSendType(this);
        int info = ImeUserConfig.getShopInfoContent(this);
        int coupon = ImeUserConfig.getCouponSendType(this);
        int order = ImeUserConfig.getOrderSendType(this);

        this.applyGoodsSendType(goods);
        this.applyWordSendType(word);
        this.applyGoodsInfoType(info);
        this.applyCouponSendType(coupon);
        this.applyOrderSendType(order);
    }

    /**
     * For two-row groups, 0 selects the enter row and 1 the auto row. Any other value leaves both
     * rows unselected, yet it is still saved unchanged.
     */
    private void applyOrderSendType(int type) {
        this.orderSendByEnter.unselect();
        this.orderSendByAuto.unselect();

        // Clearing both rows first keeps at most one row selected, even when the same value is
        // applied twice.
        if (type == 0) {
            this.orderSendByEnter.select();
        } else if (type == 1) {
            this.orderSendByAuto.select();
        }

        ImeUserConfig.setOrderSendType(this, type);
    }

    private void applyCouponSendType(int type) {
        this.couponSendByEnter.unselect();
        this.couponSendByAuto.unselect();

        if (type == 0) {
            this.couponSendByEnter.select();
        } else if (type == 1) {
            this.couponSendByAuto.select();
        }

        ImeUserConfig.setCouponSendType(this, type);
    }

    private void applyGoodsSendType(int type) {
        this.goodsSendByEnter.unselect();
        this.goodsSendByAuto.unselect();

        if (type == 0) {
            this.goodsSendByEnter.select();
        } else if (type == 1) {
            this.goodsSendByAuto.select();
        }

        ImeUserConfig.setShopSendType(this, type);
    }

    private void applyWordSendType(int type) {
        this.wordSendByEnter.unselect();
        this.wordSendByAuto.unselect();

        if (type == 0) {
            this.wordSendByEnter.select();
        } else if (type == 1) {
            this.wordSendByAuto.select();
        }

        ImeUserConfig.setWordSendType(this, type);
    }

    /**
     * Three choices: 0 selects text and link, 1 text only, and 2 link only. For example, a stored
     * 2 clears all three rows, selects goodsInfoLink and writes 2 back.
     */
    private void applyGoodsInfoType(int type) {
        this.goodsInfoTextAndLink.unselect();
        this.goodsInfoText.unselect();
        this.goodsInfoLink.unselect();

        if (type == 0) {
            this.goodsInfoTextAndLink.select();
        } else if (type == 1) {
            this.goodsInfoText.select();
        } else if (type == 2) {
            this.goodsInfoLink.select();
        }

        ImeUserConfig.setShopInfoContent(this, type);
    }

    @Override
    protected String getTitleText() {
        // Screen title string, shown untranslated.
        return "设置";
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.ime_base_layout;
    }

    @Override
    public void onClick(View v) {
        // Ids not matched below fall through and do nothing. Tapping the already-selected row
        // applies and logs the same value again.
        int id = v.getId();

        if (id == R.id.shop_send_type_by_enter) {
            this.applyGoodsSendType(0);
            // The logged type string mirrors the int just applied, so each event records the
            // chosen value.
            AnalyticsManager.trackClickWithParams("goods_send_type", "type", "0");
        } else if (id == R.id.shop_send_type_by_auto) {
            this.applyGoodsSendType(1);
            AnalyticsManager.trackClickWithParams("goods_send_type", "type", "1");
        } else if (id == R.id.word_send_type_by_enter) {
            this.applyWordSendType(0);
            // The word group is logged under the event name useful_send_type, not a name
            // containing word.
            AnalyticsManager.trackClickWithParams("useful_send_type", "type", "0");
        } else if (id == R.id.word_send_type_by_auto) {
            this.applyWordSendType(1);
            AnalyticsManager.trackClickWithParams("useful_send_type", "type", "1");
        } else if (id == R.id.shop_info_text_and_link) {
            this.applyGoodsInfoType(0);
            AnalyticsManager.trackClickWithParams("goods_info_type", "type", "0");
        } else if (id == R.id.shop_info_text) {
            this.applyGoodsInfoType(1);
            AnalyticsManager.trackClickWithParams("goods_info_type", "type", "1");
        } else if (id == R.id.shop_info_link) {
            this.applyGoodsInfoType(2);
            AnalyticsManager.trackClickWithParams("goods_info_type", "type", "2");
        } else if (id == R.id.coupon_send_type_by_enter) {
            this.applyCouponSendType(0);
            AnalyticsManager.trackClickWithParams("coupon_send_type", "type", "0");
        } else if (id == R.id.coupon_send_type_by_auto) {
            this.applyCouponSendType(1);
            AnalyticsManager.trackClickWithParams("coupon_send_type", "type", "1");
        } else if (id == R.id.order_send_type_by_enter) {
            this.applyOrderSendType(0);
            AnalyticsManager.trackClickWithParams("order_send_type", "type", "0");
        } else if (id == R.id.order_send_type_by_auto) {
            this.applyOrderSendType(1);
            AnalyticsManager.trackClickWithParams("order_send_type", "type", "1");
        }
    }
}
