/*
 * Exercises the keyboard's shop tool panels through PanelHarness. setUp signs a seller in and
 * starts the keyboard, and each test opens a panel by number with bench.open and acts on it
 * through visible text and view ids. Results are checked where they land: the text field, the
 * clipboard, the started activities or the gateway's JSON data. That JSON is both what the panels
 * load and the record of what they send, so tests edit it before opening a panel and read it
 * afterwards. PanelHarness.settle follows each action that loads or reloads, and tearDown stops
 * the harness after every test.
 */
package com.jalnelix.sword.keyboard.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.stubs.gateway.GatewayServer;
import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.badge.IconConfigStore;
import com.jalnelix.sword.keyboard.business.activity.WDIMEActivityOpen;
import com.jalnelix.sword.keyboard.business.collection.WDIMECollectionView;
import com.jalnelix.sword.keyboard.business.fastorders.FastOrderStore;
import com.jalnelix.sword.keyboard.business.fastorders.WDIMEFastOrdersListView.OrderInfo;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchInputView;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchOutputView;
import com.jalnelix.sword.keyboard.business.wechatcollection.WDIMEWeiPayCertificationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Keyboard tool panels II (goods, orders, addresses, activities), each opened from the running
 * keyboard against the stand-in gateway as the signed-in test seller.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPanelsTest {
    /**
     * A new harness is built before each test and stopped after it, so panels and gateway data are
     * set up afresh each time.
     */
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
    public void goodSharedAsItsNameAndLinkTheTenthLinkShareBringsTheGuideAndThePromotionTabFilters() throws Exception {
        // The counter of link shares is set to 9 so that the share made below is the tenth.
        bench.app.getSharedPreferences("guide", 0).edit().putInt("link_share", 9).commit();
        View panel = bench.open(3);
        PanelHarness.snapshot(bench.keyboard.window(), "panel-goods");
        // The good is located by its title text, and the loop below climbs from that text to the
        // view that holds the item card.
        View item = PanelHarness.findText(panel, "Biluochun green tea 100g");
        // Climbs the parents until one holds the item card, so the click below lands on the card
        // rather than on the title text.
        while (item.findViewById(R.id.view_goods_item_card) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.view_goods_item_card).performClick();
        PanelHarness.settle(panel);
        // Sharing as a link writes the good's name and its link, joined by a colon, into the
        // field.
        panel.findViewById(R.id.txt_goods_share_link).performClick();

        assertEquals("Biluochun green tea 100g:http://127.0.0.1/item/5002", bench.fieldText());
        // A further click on the same card, after that tenth share, brings up the guide text
        // checked next.
        item.findViewById(R.id.view_goods_item_card).performClick();
        PanelHarness.settle(panel);
        assertNotNull(PanelHarness.findText(panel, "点击商品图片，可以快速发送商品链接"));

        // The promotion filter narrows the list to goods on promotion: the Longjing item stays and
        // the Biluochun one disappears.
        PanelHarness.tap(panel, "On promotion");
        View list = panel.findViewById(R.id.ime_goods_rv);
        assertNotNull(PanelHarness.findText(list, "Longjing green tea 250g"));
        assertNull(PanelHarness.findText(list, "Biluochun green tea 100g"));
    }

    @Test
    public void goodsPageInAsTheListNearsItsEnd() {
        // Twenty copies of the first good, with ids 6000 to 6019, are appended so the goods exceed
        // a single page.
        JSONArray goods = bench.server.getData().getJSONArray("goods");
        for (int i = 0; i < 20; i++) {
            JSONObject good = (JSONObject) goods.getJSONObject(0).clone();
            good.put("itemId", String.valueOf(6000 + i));
            goods.add(good);
        }
        RecyclerView list = bench.open(3).findViewById(R.id.ime_goods_rv);
        // a page of 20 between the list's header and footer
        assertEquals(22, list.getAdapter().getItemCount());
        // Scrolling to position 21, the last one, brings the list near its end and requests the
        // next page. The adapter then grows from 22 to 27 items, five more rows.
        list.scrollToPosition(21);
        PanelHarness.settle(list);

        assertEquals(27, list.getAdapter().getItemCount());
    }

    @Test
    public void shippedOrdersDeliveryInfoIsSent() {
        View panel = bench.open(9);
        // Tapping the buyer's name opens that order's detail with its address and tracking number.
        // The detail button then writes a shipping message into the field.
        PanelHarness.tap(panel, "Wang Fang");
        assertNotNull(PanelHarness.findText(panel, "Zhejiang Hangzhou Xihu 12 Longjing Road"));
        assertNotNull(PanelHarness.findText(panel, "运单编号： SF100200300"));
        panel.findViewById(R.id.view_order_detail_btn).performClick();

        assertEquals("Order 9003 has shipped with SF Express, tracking number SF100200300", bench.fieldText());
    }

    @Test
    public void ordersListedByStateAndFoundByBuyer() {
        View panel = bench.open(9);
        ((RadioButton) panel.findViewById(R.id.ime_order_tab_unship)).setChecked(true);
        PanelHarness.settle(panel);
        assertNotNull(PanelHarness.findText(panel, "Li Lei"));
        assertNull(PanelHarness.findText(panel, "Wang Fang"));

        panel.findViewById(R.id.ime_order_search).performClick();
        // The search opens its own input view, found as the one currently shown. The text is
        // committed and Enter is pressed as the keyboard would do it, and the results appear in a
        // separate output view where the matching buyer shows and the other does not.
        WDIMESearchInputView input = PanelHarness.findShown(WDIMESearchInputView.class);
        input.onCommitText("Zhao");
        input.onEnter();
        PanelHarness.settle(input);
        WDIMESearchOutputView output = PanelHarness.findShown(WDIMESearchOutputView.class);
        assertNotNull(PanelHarness.findText(output, "Zhao Min"));
        assertNull(PanelHarness.findText(output, "Li Lei"));
    }

    @Test
    public void pulledOrderListShowsTheNewStateOfAnOrderItShows() {
        View panel = bench.open(9);
        assertNotNull(PanelHarness.findText(panel, "Shipped"));
        // The third order's state is changed on the gateway after the list has loaded, so only a
        // refresh can show the new text.
        bench.server.getData().getJSONArray("orders").getJSONObject(2).put("statusDesc", "Delivered");
        // a finger pulls the list right from its start and lets go
        View list = panel.findViewById(R.id.ime_order_refresh);
        long time = SystemClock.uptimeMillis();
        // Seven events 20 ms apart at the list's vertical middle: a down at x=20, moves at 120,
        // 220, 320, 420 and 520, then the up also at 520, because min(i, 5) caps the travel.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + 20 * i, action, 20 + 100 * Math.min(i, 5), list.getHeight() / 2, 0);
            list.dispatchTouchEvent(event);
            // MotionEvent.obtain takes events from a shared pool, so each one is recycled after it
            // has been dispatched.
            event.recycle();
        }
        PanelHarness.settle(panel);

        assertNotNull(PanelHarness.findText(panel, "Delivered"));
    }

    @Test
    public void pastedAddressIsParsedAndSavedAsANewAddress() {
        // name, phone and address apart by spaces, or by commas
        String[][] pasted = {{"李雷 13912345678 浙江省杭州市西湖区文三路 100 号", "李雷", "13912345678", "文三路 100 号"},
                {"韩梅梅，13612345678，浙江省杭州市西湖区文三路100号", "韩梅梅", "13612345678", "文三路100号"}};
        for (String[] address : pasted) {
            // Clears up to 100 characters on either side of the cursor before each commit, so the
            // address panel reads only the current pasted text.
            bench.keyboard.connection.deleteSurroundingText(100, 100);
            bench.keyboard.connection.commitText(address[0], 1);
            View panel = bench.open(12);
            // Both the space-separated and the comma-separated forms yield the same province, city
            // and district line.
            assertEquals("浙江省杭州市西湖区", ((TextView) panel.findViewById(R.id.txt_address_detail_location)).getText().toString());
            panel.findViewById(R.id.btn_address_add_location).performClick();
            PanelHarness.settle(panel);

            // The newest address is the last one in the gateway's list. It carries the name, phone
            // and street split out of the pasted text, with province and city stored as separate
            // fields.
            JSONArray addresses = bench.server.getData().getJSONArray("addresses");
            JSONObject added = addresses.getJSONObject(addresses.size() - 1);
            assertEquals(address[1], added.getString("buyer_name"));
            assertEquals(address[2], added.getString("buyer_phone"));
            assertEquals("浙江省", added.getString("buyer_province_val"));
            assertEquals("杭州市", added.getString("buyer_city_val"));
            assertEquals(address[3], added.getString("buyer_street"));
        }
    }

    @Test
    public void textWithNoPhoneOrRegionShowsWhatIsMissingAndCannotBeAdded() {
        // The text holds neither a phone number nor a region. The panel names both as unrecognized
        // and hides the add button with GONE, so nothing can be saved.
        bench.keyboard.connection.commitText("明天下午三点前发货", 1);
        View panel = bench.open(12);

        assertNotNull(PanelHarness.findText(panel, "未识别到手机号码"));
        assertNotNull(PanelHarness.findText(panel, "未识别到省市区"));
        assertEquals(View.GONE, panel.findViewById(R.id.btn_address_add_location).getVisibility());
    }

    @Test
    public void couponAndBoughtSeckillAreSharedAndUnboughtGrouponAsksToOpen() {
        View panel = bench.open(10);
        assertNotNull(PanelHarness.findText(panel, "2026.12.31"));
        // Tapping a coupon by its condition text starts a share activity whose extras carry the
        // coupon's title and jump link.
        PanelHarness.tap(panel, "满100元可用");
        Intent share = shadowOf(bench.app).getNextStartedActivity();
        assertEquals("10 off 100", share.getStringExtra("title"));
        assertEquals("http://127.0.0.1/coupon/1", share.getStringExtra("jump_url"));

        ((RadioButton) panel.findViewById(R.id.ime_activity_tab_group)).setChecked(true);
        // On the group tab the panel shows a WDIMEActivityOpen view, which the test name describes
        // as the prompt for an activity the seller has not bought.
        PanelHarness.settle(panel);
        assertNotNull(PanelHarness.find(panel, WDIMEActivityOpen.class));

        ((RadioButton) panel.findViewById(R.id.ime_activity_tab_bargain)).setChecked(true);
        PanelHarness.settle(panel);
        assertNotNull(PanelHarness.findText(panel, "2026.12.21 09:00 - 2026.12.28 22:00"));

        ((RadioButton) panel.findViewById(R.id.ime_activity_tab_seckill)).setChecked(true);
        PanelHarness.settle(panel);
        // The share control is looked up in the title's parent. Sharing to link then writes a
        // tagged title, the good's name and its link into the field.
        View item = (View) PanelHarness.findText(panel, "Longjing green tea 250g").getParent();
        item.findViewById(R.id.view_activity_item_share).performClick();
        PanelHarness.settle(panel);
        panel.findViewById(R.id.view_activity_share_tolink).performClick();

        assertEquals("【限时秒杀】 Longjing green tea 250g http://127.0.0.1/seckill/3", bench.fieldText());
    }

    @Test
    public void seckillIsListedWhenTheBoughtActivitiesFailedAtTheFirstOpeningOfTheToolbarPanel() throws Exception {
        // the seller has put the activities on the toolbar in the settings app
        IconConfigStore.saveIcons(Pair.create(new ArrayList<>(Arrays.asList(2, 7, 8, 9, 11, 12)),
                new ArrayList<>(Arrays.asList(1, 10, 3, 4, 5, 6))));
        // The normal bought-activity answer is kept aside so it can be served again after the
        // first call is made to fail with code -3.
        JSONObject bought = bench.server.getData().getJSONObject("boughtActivity");
        bench.server.register("promotion", "seller.boughtActivity", call -> {
            throw new GatewayServer.Fail(-3, "down");
        });
        // This first opening of panel 10 meets the failing call.
        View panel = bench.open(10);

        // With the answer restored, opening panel 1 and then panel 10 again must return the same
        // panel object. The seckill tab of that panel must then list items fetched after the
        // failure.
        bench.server.register("promotion", "seller.boughtActivity", call -> bought);
        bench.open(1);
        assertSame(panel, bench.open(10));
        ((RadioButton) panel.findViewById(R.id.ime_activity_tab_seckill)).setChecked(true);
        PanelHarness.settle(panel);

        assertNotNull(PanelHarness.findText(panel, "Longjing green tea 250g"));
    }

    @Test
    public void couponsPageInAsTheListNearsItsEnd() {
        JSONArray coupons = bench.server.getData().getJSONArray("coupons");
        // Adds coupons with ids 3 to 14, twelve copies of the first coupon with the threshold set
        // to 100 times the id, so the last one reads 1400.
        for (int i = 3; i <= 14; i++) {
            JSONObject coupon = (JSONObject) coupons.getJSONObject(0).clone();
            coupon.put("id", i);
            coupon.put("fullInYuan", 100 * i);
            coupons.add(coupon);
        }
        RecyclerView list = bench.open(10).findViewById(R.id.ime_activity_rv);
        // Scrolling to the last position requests the next page, and settle lets it arrive before
        // the items are counted.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        PanelHarness.settle(list);

        // the 14 coupons between the list's header and footer, each once
        assertEquals(16, list.getAdapter().getItemCount());
        assertNotNull(PanelHarness.findText(list, "满1400元可用"));
    }

    @Test
    public void fastOrderOfAPickedSkuAtAnAlteredPriceIsCopiedAndOfferedToTheFieldAsItsLink() throws Exception {
        // Panel 1 is the icon grid; the icon clicked starts an activity, the page driven below.
        WDIMECollectionView grid = (WDIMECollectionView) bench.open(1);
        grid.onIconClick(8);
        Intent started = shadowOf(bench.app).getNextStartedActivity();
        // the page covers the chat: the keyboard hides and its window goes half a second on
        bench.keyboard.hide();
        ((InputMethodService.InputMethodSessionImpl) bench.service.onCreateInputMethodSessionInterface()).removeImeSurface();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The started intent is launched as an activity, and its decor view serves as the page.
        View page = PanelHarness.launch(started).getWindow().getDecorView();
        PanelHarness.settle(page);
        PanelHarness.snapshot(page, "page-fast-order");
        PanelHarness.tap(page, "Biluochun green tea 100g");
        PanelHarness.tap(page, "100g gift box");
        // Confirming the picked good and its gift-box SKU stores it in FastOrderStore, and the
        // first stored item carries SKU id 50022.
        page.findViewById(R.id.ok_btn).performClick();
        PanelHarness.settle(page);
        assertEquals("50022", FastOrderStore.loadItems(bench.app, OrderInfo.class).get(0).itemSkuInfo.skuId);

        page.findViewById(R.id.ime_fast_orders_next_btn).performClick();
        PanelHarness.settle(page);
        page.findViewById(R.id.ime_fast_orders_alter_price).performClick();
        PanelHarness.settle(page);
        // The alter-price keypad's 9 and 0 enter 90. After sending, the last order on the gateway
        // totals 90.00.
        page.findViewById(R.id.button9).performClick();
        page.findViewById(R.id.button0).performClick();
        page.findViewById(R.id.ime_fast_orders_alter_price_send_btn).performClick();
        PanelHarness.settle(page);
        // The link option copies the purchase message with its link to the clipboard and clears
        // the stored picks, which then load as null.
        page.findViewById(R.id.llayout_common_share_link).performClick();

        JSONArray orders = bench.server.getData().getJSONArray("orders");
        assertEquals("90.00", orders.getJSONObject(orders.size() - 1).getString("totalPrice"));
        String link = "亲，你要的商品已经打包好了，改价优惠有效时间为15分钟，点击以下链接即可购买"
                + "http://127.0.0.1/order/confirm?items=5002_1__50022&bizId=YOUR_ALTER_PRICE_BIZ_ID&source=shurufa"
                + "&biz=%7B%22extend%22%3A%7B%22detailId%22%3A%229005%22%7D%7D";
        ClipboardManager clipboard = (ClipboardManager) bench.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(FastOrderStore.loadItems(bench.app, OrderInfo.class));

        // Focusing a text field again brings up the keyboard, which offers the copied link as a
        // key; touching that key writes the link into the field.
        bench.keyboard.focus(InputType.TYPE_CLASS_TEXT, 0);
        bench.keyboard.touch(bench.keyboard.key(link));
        assertEquals(link, bench.fieldText());
    }

    @Test
    public void weChatCollectionAsksAnUncertifiedSellerToCertifyAndCopiesTheLinkOfAnAmount() throws Exception {
        // The shop starts uncertified, so committing an amount brings up the certification view
        // instead of a link. Cancelling it leaves the page open for a second try.
        bench.server.getData().getJSONObject("shop").put("certified", false);
        WDIMECollectionView grid = (WDIMECollectionView) bench.open(1);
        grid.onIconClick(14);
        Intent started = shadowOf(bench.app).getNextStartedActivity();
        Activity pay = PanelHarness.launch(started);
        PanelHarness.snapshot(pay.getWindow().getDecorView(), "page-wechat-collection");
        ((EditText) pay.findViewById(R.id.ime_wechat_collection_money)).setText("88.00");
        pay.findViewById(R.id.ime_wechat_collection_commit).performClick();
        PanelHarness.settle(pay.getWindow().getDecorView());
        assertNotNull(PanelHarness.find(pay.getWindow().getDecorView(), WDIMEWeiPayCertificationView.class));
        pay.findViewById(R.id.tv_certification_cancel).performClick();

        // Once the shop is certified on the gateway, the same commit creates a payment record
        // priced 88.00 and the link option copies that record's address.
        bench.server.getData().getJSONObject("shop").put("certified", true);
        pay.findViewById(R.id.ime_wechat_collection_commit).performClick();
        PanelHarness.settle(pay.getWindow().getDecorView());
        pay.findViewById(R.id.llayout_common_share_link).performClick();

        // The first weipay record is the one just created, and its price is read back as the
        // string 88.00.
        assertEquals("88.00", bench.server.getData().getJSONArray("weipays").getJSONObject(0).getString("price"));
        ClipboardManager clipboard = (ClipboardManager) bench.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/shop/1001/pay/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
