package com.jalnelix.sword.keyboard.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.business.activity.WDIMEActivityOpen;
import com.jalnelix.sword.keyboard.business.collection.WDIMECollectionView;
import com.jalnelix.sword.keyboard.business.wechatcollection.WDIMEWeiPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Keyboard tool panels II (goods, orders, addresses, activities), each opened from the running
 * keyboard against the stand-in gateway as the signed-in test seller.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPanelsTest {
    private PanelHarness bench;

    @Before
    public void setUp() throws Exception {
        bench = new PanelHarness().signIn().startKeyboard();
    }

    @After
    public void tearDown() {
        bench.stop();
    }

    @Test
    public void goodSharedAsItsNameAndLink() {
        View panel = bench.open(3);
        View item = PanelHarness.findText(panel, "Biluochun green tea 100g");
        while (item.findViewById(R.id.view_goods_item_card) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.view_goods_item_card).performClick();
        PanelHarness.settle(panel);
        panel.findViewById(R.id.txt_goods_share_link).performClick();

        assertEquals("Biluochun green tea 100g:http://127.0.0.1/item/5002", bench.fieldText());
    }

    @Test
    public void shippedOrdersDeliveryInfoIsSent() {
        View panel = bench.open(9);
        PanelHarness.tap(panel, "Wang Fang");
        assertNotNull(PanelHarness.findText(panel, "Zhejiang Hangzhou Xihu 12 Longjing Road"));
        panel.findViewById(R.id.view_order_detail_btn).performClick();

        assertEquals("Order 9003 has shipped with SF Express, tracking number SF100200300", bench.fieldText());
    }

    @Test
    public void pastedAddressIsParsedAndSavedAsANewAddress() {
        bench.keyboard.connection.commitText("Chen Jing, 13900001234, Zhejiang Hangzhou Xihu 5 Hupan Road", 1);
        View panel = bench.open(12);
        assertNotNull(PanelHarness.findText(panel, "Chen Jing"));
        panel.findViewById(R.id.btn_address_add_location).performClick();
        PanelHarness.settle(panel);

        JSONArray addresses = bench.server.getData().getJSONArray("addresses");
        JSONObject added = addresses.getJSONObject(addresses.size() - 1);
        assertEquals("Chen Jing", added.getString("buyer_name"));
        assertEquals("13900001234", added.getString("buyer_phone"));
        assertEquals("5 Hupan Road", added.getString("buyer_street"));
    }

    @Test
    public void boughtSeckillIsSharedAndUnboughtGrouponAsksToOpen() {
        View panel = bench.open(10);
        ((RadioButton) panel.findViewById(R.id.ime_activity_tab_group)).setChecked(true);
        PanelHarness.settle(panel);
        assertNotNull(PanelHarness.find(panel, WDIMEActivityOpen.class));

        ((RadioButton) panel.findViewById(R.id.ime_activity_tab_seckill)).setChecked(true);
        PanelHarness.settle(panel);
        View item = (View) PanelHarness.findText(panel, "Longjing green tea 250g").getParent();
        item.findViewById(R.id.view_activity_item_share).performClick();
        PanelHarness.settle(panel);
        panel.findViewById(R.id.view_activity_share_tolink).performClick();

        assertEquals("【限时秒杀】 Longjing green tea 250g " + bench.base.replace("/vap", "/img/5001.png"), bench.fieldText());
    }

    @Test
    public void weChatCollectionOfAnAmountIsCreatedAndItsLinkCopied() {
        WDIMECollectionView grid = (WDIMECollectionView) bench.open(1);
        grid.onIconClick(14);
        Intent started = shadowOf(bench.app).getNextStartedActivity();
        Activity pay = Robolectric.buildActivity(WDIMEWeiPayActivity.class, started).setup().get();
        ((EditText) pay.findViewById(R.id.ime_wechat_collection_money)).setText("88.00");
        pay.findViewById(R.id.ime_wechat_collection_commit).performClick();
        PanelHarness.settle(pay.getWindow().getDecorView());
        pay.findViewById(R.id.llayout_common_share_link).performClick();

        assertEquals("88.00", bench.server.getData().getJSONArray("weipays").getJSONObject(0).getString("price"));
        ClipboardManager clipboard = (ClipboardManager) bench.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/shop/1001/pay/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
