/*
 * Shows the goods-assistant settings screen: a master on/off button plus several groups of
 * mutually exclusive options, each stored as a small integer in ImeUserConfig. onCreate finds
 * every option view and the button, registers this activity as their click listener, and then
 * loadSettings reads each stored value and passes it to the matching apply method. Each apply
 * method clears its group, selects the view for the given value and writes that value back, so the
 * same methods handle both the initial load and later clicks. onClick maps each view id to an
 * apply call with a fixed value and logs an analytics click event, and the question icon opens
 * ShopGuideDialog.
 */
package com.jalnelix.sword.host.business.assistant;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.analytics.AnalyticsManager;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.common.view.RouteView;
import com.jalnelix.sword.host.business.assistant.guide.ShopGuideDialog;
import com.jalnelix.sword.host.view.frame.IMEBaseActivity;

/**
 * <pre>
 * 业务：商品助手设置页面
 * </pre>
 */
public class ShopSettingActivity extends IMEBaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_shop_setting);
        switchButton = (Button) findViewById(R.id.btn_shop_switch);

        //商品点击发送设置
        linkTypeView = (RouteView) findViewById(R.id.pic_click_type_by_link);
        cardTypeView = (RouteView) findViewById(R.id.pic_click_type_by_card);
        qrcodeTypeView = (RouteView) findViewById(R.id.pic_click_type_by_qrcode);

        //商品分享发送设置
        shopEnterView = (RouteView) findViewById(R.id.shop_send_type_by_enter);
        shopAutoView = (RouteView) findViewById(R.id.shop_send_type_by_auto);
        //商品分享文案发送设置
        wordEnterView = (RouteView) findViewById(R.id.word_send_type_by_enter);
        wordAutoView = (RouteView) findViewById(R.id.word_send_type_by_auto);
        //商品信息设置
        infoTextLinkView = (RouteView) findViewById(R.id.shop_info_text_and_link);
        infoTextView = (RouteView) findViewById(R.id.shop_info_text);
        infoLinkView = (RouteView) findViewById(R.id.shop_info_link);

        //优惠券设置
        couponEnterView = (RouteView) findViewById(R.id.coupon_send_type_by_enter);
        couponAutoView = (RouteView) findViewById(R.id.coupon_send_type_by_auto);

        //订单设置
        orderEnterView = (RouteView) findViewById(R.id.order_send_type_by_enter);
        orderAutoView = (RouteView) findViewById(R.id.order_send_type_by_auto);

        //商品助手开启关闭
        settingLayout = (LinearLayout) findViewById(R.id.llayout_shop_setting);
        questionImage = (ImageView) findViewById(R.id.img_shop_question);

        // Every option view and both controls go to onClick, which tells them apart by view id; an
        // option view in the layout that is not registered here would not respond to taps.
        linkTypeView.setOnClickListener(this);
        cardTypeView.setOnClickListener(this);
        qrcodeTypeView.setOnClickListener(this);

        shopEnterView.setOnClickListener(this);
        shopAutoView.setOnClickListener(this);
        wordEnterView.setOnClickListener(this);
        wordAutoView.setOnClickListener(this);
        infoTextLinkView.setOnClickListener(this);
        infoTextView.setOnClickListener(this);
        infoLinkView.setOnClickListener(this);
        couponAutoView.setOnClickListener(this);
        couponEnterView.setOnClickListener(this);
        orderEnterView.setOnClickListener(this);
        orderAutoView.setOnClickListener(this);

        switchButton.setOnClickListener(this);
        questionImage.setOnClickListener(this);
        // Runs last because every apply method touches the views found above; calling it earlier
        // would dereference null fields.
        loadSettings();
    }

    @Override
    public int getToolbarColorRes() {
        return R.color.ime_base_bg;
    }

    /**
     * Turns the whole assistant on or off; its background, colour and label are set only through
     * applySwitchState.
     */
    Button switchButton;
    /**
     * Option groups: within each group one view is shown selected when the stored value is in
     * range, and none when it is not.
     */
    private RouteView linkTypeView, cardTypeView, qrcodeTypeView;
    private RouteView shopEnterView, shopAutoView;
    private RouteView wordEnterView, wordAutoView;
    private RouteView infoTextLinkView, infoTextView, infoLinkView;
    private RouteView couponEnterView, couponAutoView;
    private RouteView orderEnterView, orderAutoView;
    /**
     * Container for the detailed options, visible only while the assistant state is 0.
     */
    private LinearLayout settingLayout;
    private ImageView questionImage;

    /**
     * Reads all seven stored values and applies each one; because the apply methods also save,
     * this writes back the values it just read, which leaves stored in-range values unchanged.
     */
    private void loadSettings() {
        int shopSendType, wordSendType, shopInfoContent, couponSendType, orderSendType, picClickSendType, assistantGood;
        shopSendType = ImeUserConfig.getShopSendType(this);
        wordSendType = ImeUserConfig.getWordSendType(this);
        shopInfoContent = ImeUserConfig.getShopInfoContent(this);
        couponSendType = ImeUserConfig.getCouponSendType(this);
        orderSendType = ImeUserConfig.getOrderSendType(this);
        picClickSendType = ImeUserConfig.getPicClickSendType(this);
        assistantGood = ImeUserConfig.getAssistantGood(this);

        applyGoodsSendType(shopSendType);
        applyWordSendType(wordSendType);
        applyGoodsInfoType(shopInfoContent);
        applyCouponSendType(couponSendType);
        applyOrderSendType(orderSendType);
        applyGoodsClickType(picClickSendType);
        applySwitchState(assistantGood);
    }

    /**
     * State 0 shows the option layout and gives the button the unselected style labelled 停用; state
     * 1 hides the layout and gives it the selected style labelled 启用.
     */
    private void applySwitchState(int state) {
        // Hiding first means any value other than 0 or 1 leaves the layout hidden and the button
        // unchanged, while that value is still saved below.
        settingLayout.setVisibility(View.GONE);
        if (state == 0) {
            switchButton.setBackgroundResource(R.drawable.ime_setting_button_unselected_bg);
            switchButton.setTextColor(Color.parseColor("#FE5A4C"));
            switchButton.setText("停用");
            settingLayout.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            switchButton.setBackgroundResource(R.drawable.ime_setting_button_selected_bg);
            switchButton.setTextColor(Color.parseColor("#FFFFFF"));
            switchButton.setText("启用");
            settingLayout.setVisibility(View.GONE);
        }
        ImeUserConfig.setAssistantGood(ShopSettingActivity.this, state);
    }

    private void applyOrderSendType(int state) {
        // Both views are cleared first so that at most one ends up selected; a value outside 0..1
        // leaves none selected but is still saved.
        orderEnterView.unselect();
        orderAutoView.unselect();
        if (state == 0) {
            orderEnterView.select();
        } else if (state == 1) {
            orderAutoView.select();
        }
        // Saved on every call, including the load path, so storage matches the last applied value.
        ImeUserConfig.setOrderSendType(this, state);
    }

    private void applyCouponSendType(int state) {
        couponEnterView.unselect();
        couponAutoView.unselect();
        if (state == 0) {
            couponEnterView.select();
        } else if (state == 1) {
            couponAutoView.select();
        }
        ImeUserConfig.setCouponSendType(this, state);
    }

    private void applyGoodsSendType(int state) {
        shopEnterView.unselect();
        shopAutoView.unselect();
        if (state == 0) {
            shopEnterView.select();
        } else if (state == 1) {
            shopAutoView.select();
        }
        ImeUserConfig.setShopSendType(this, state);
    }

    private void applyWordSendType(int state) {
        wordEnterView.unselect();
        wordAutoView.unselect();
        if (state == 0) {
            wordEnterView.select();
        } else if (state == 1) {
            wordAutoView.select();
        }
        ImeUserConfig.setWordSendType(this, state);
    }

    private void applyGoodsInfoType(int state) {
        // Three-way group: 0 is text plus link, 1 is text only and 2 is link only, matching the
        // ids handled in onClick; for example, tapping shop_info_link calls this with 2, which
        // clears all three views and selects infoLinkView.
        infoTextLinkView.unselect();
        infoTextView.unselect();
        infoLinkView.unselect();
        if (state == 0) {
            infoTextLinkView.select();
        } else if (state == 1) {
            infoTextView.select();
        } else if (state == 2) {
            infoLinkView.select();
        }
        ImeUserConfig.setShopInfoContent(this, state);
    }

    private void applyGoodsClickType(int state) {
        // Same scheme as applyGoodsInfoType: 0 is link, 1 is card and 2 is QR code, the same order
        // as the pages in ShopGuideDialog.
        linkTypeView.unselect();
        cardTypeView.unselect();
        qrcodeTypeView.unselect();
        if (state == 0) {
            linkTypeView.select();
        } else if (state == 1) {
            cardTypeView.select();
        } else if (state == 2) {
            qrcodeTypeView.select();
        }
        ImeUserConfig.setPicClickSendType(this, state);
    }

    @Override
    protected String getTitleText() {
        return "商品";
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    protected boolean isStatusBarDark() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each branch passes a fixed value to an apply method, which updates the views and saves
        // the value, then logs the event name with a type parameter carrying that same value.
        int i = v.getId();
        if (i == R.id.shop_send_type_by_enter) {
            applyGoodsSendType(0);
            AnalyticsManager.trackClickWithParams("goods_send_type", new String[]{"type", "0"});
        } else if (i == R.id.shop_send_type_by_auto) {
            applyGoodsSendType(1);
            AnalyticsManager.trackClickWithParams("goods_send_type", new String[]{"type", "1"});
        } else if (i == R.id.word_send_type_by_enter) {
            applyWordSendType(0);
            AnalyticsManager.trackClickWithParams("useful_send_type", new String[]{"type", "0"});
        } else if (i == R.id.word_send_type_by_auto) {
            applyWordSendType(1);
            AnalyticsManager.trackClickWithParams("useful_send_type", new String[]{"type", "1"});
        } else if (i == R.id.shop_info_text_and_link) {
            applyGoodsInfoType(0);
            AnalyticsManager.trackClickWithParams("goods_info_type", new String[]{"type", "0"});
        } else if (i == R.id.shop_info_text) {
            applyGoodsInfoType(1);
            AnalyticsManager.trackClickWithParams("goods_info_type", new String[]{"type", "1"});
        } else if (i == R.id.shop_info_link) {
            applyGoodsInfoType(2);
            AnalyticsManager.trackClickWithParams("goods_info_type", new String[]{"type", "2"});
        } else if (i == R.id.coupon_send_type_by_enter) {
            applyCouponSendType(0);
            AnalyticsManager.trackClickWithParams("coupon_send_type", new String[]{"type", "0"});
        } else if (i == R.id.coupon_send_type_by_auto) {
            applyCouponSendType(1);
            AnalyticsManager.trackClickWithParams("coupon_send_type", new String[]{"type", "1"});
        } else if (i == R.id.order_send_type_by_enter) {
            applyOrderSendType(0);
            AnalyticsManager.trackClickWithParams("order_send_type", new String[]{"type", "0"});
        } else if (i == R.id.order_send_type_by_auto) {
            applyOrderSendType(1);
            AnalyticsManager.trackClickWithParams("order_send_type", new String[]{"type", "1"});
        } else if (i == R.id.btn_shop_switch) {
            // Toggles from the stored value rather than from the button text: a stored 0 becomes
            // 1, and any other stored value, including one outside 0..1, becomes 0.
            if (ImeUserConfig.getAssistantGood(this) == 0) {
                applySwitchState(1);
            } else {
                applySwitchState(0);
            }
        } else if (i == R.id.img_shop_question) {
            ShopGuideDialog shopGuideDialog = new ShopGuideDialog();
            // Uses the framework fragment manager because ShopGuideDialog extends
            // android.app.DialogFragment; "question" is the tag for this fragment.
            shopGuideDialog.show(getFragmentManager(), "question");
            AnalyticsManager.trackClick("shop_guide_question");
        } else if (i == R.id.pic_click_type_by_link) {
            applyGoodsClickType(0);
            AnalyticsManager.trackClickWithParams("goods_click_type", new String[]{"type", "0"});
        } else if (i == R.id.pic_click_type_by_card) {
            applyGoodsClickType(1);
            AnalyticsManager.trackClickWithParams("goods_click_type", new String[]{"type", "1"});
        } else if (i == R.id.pic_click_type_by_qrcode) {
            applyGoodsClickType(2);
            AnalyticsManager.trackClickWithParams("goods_click_type", new String[]{"type", "2"});
        }
    }
}
