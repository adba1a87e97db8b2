/*
 * Opens each assistant setting screen through its jump route, flips its switch, and reopens the
 * screen to check the label persisted. ImeUserConfig is then read to see which values were
 * written. The open helper resolves the activity class from the route's intent, so the test
 * follows whatever screen each route maps to. The last test chooses goods info in the shop
 * setting, then drives KeyboardHarness to the goods panel and checks the committed text. Settings
 * written by one click persist for later screens in the same test, so the order of clicks matters.
 */
package com.jalnelix.sword.host.business.assistant;

import static com.jalnelix.sword.host.business.SignedInGateway.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.jalnelix.sword.R;
import com.jalnelix.sword.StartTest;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.badge.IconConfigStore;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;
import com.jalnelix.sword.host.business.SignedInGateway;
import com.jalnelix.sword.keyboard.KeyboardHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The assistant setting screens: each switch is kept and shown again when its screen reopens, and
 * the goods info chosen is what the keyboard's goods panel sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Button open(String route, int buttonId) throws Exception {
        Intent intent = JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl(route));
        // The route's intent decides the activity. Its class name is loaded and narrowed to
        // Activity so buildActivity can create it.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get().findViewById(buttonId);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachSwitchIsKeptAcrossItsScreenReopening() throws Exception {
        // Each row holds a route and its switch button id; the id is boxed as an Integer in the
        // Object array.
        Object[][] screens = {
                {"setting/order", R.id.btn_order_switch},
                {"setting/message", R.id.btn_message_switch},
                {"setting/address", R.id.btn_address_switch},
                {"setting/sales", R.id.btn_fastorder_switch},
                {"setting/shop", R.id.btn_shop_switch},
        };
        for (Object[] screen : screens) {
            Button button = open((String) screen[0], (Integer) screen[1]);
            StartTest.screenshot((Activity) button.getContext(), screen[0].toString().replace('/', '-'));
            String before = button.getText().toString();
            button.performClick();
            String after = button.getText().toString();
            // If the label was the first text, the other text is expected. Any other starting
            // label expects the first text.
            assertEquals(screen[0] + " flips", before.equals("停用") ? "启用" : "停用", after);
            // A second, freshly built screen must show the same label, so the value has to come
            // from storage and not from the first screen.
            assertEquals(screen[0] + " kept", after, open((String) screen[0], (Integer) screen[1]).getText().toString());
        }
        // After one click on every screen, both the order value and the address value read 1.
        assertEquals(1, ImeUserConfig.getAssistantOrder(app));
        assertEquals(1, ImeUserConfig.getAssistantLocation(app));
    }

    @Test
    public void theAddressSwitchKeepsItsOwnValueApartFromTheOrderSwitch() throws Exception {
        // The order switch is flipped first. The address screen must still show its unflipped
        // label, and two clicks bring the location back to 0 while the order stays 1, so the two
        // values are stored apart.
        open("setting/order", R.id.btn_order_switch).performClick();
        Button address = open("setting/address", R.id.btn_address_switch);
        assertEquals("停用", address.getText().toString());
        address.performClick();
        address.performClick();
        assertEquals(0, ImeUserConfig.getAssistantLocation(app));
        assertEquals(1, ImeUserConfig.getAssistantOrder(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGoodsInfoChosenInTheShopSettingIsWhatTheKeyboardsGoodsPanelSendsFromAGoodShownWithItsImage() throws Exception {
        // The gateway serves the goods shown in the keyboard panel; it is stopped at the end of
        // the test.
        SignedInGateway gateway = new SignedInGateway();
        Intent intent = JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl("setting/shop"));
        Robolectric.buildActivity(ShopSettingActivity.class, intent).setup().get().findViewById(R.id.shop_info_text).performClick();

        final KeyboardHarness keyboard = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // The menu is selected by the position of icon id 3 in the loaded icon list.
        // findInputView(3) later reads the panel opened here.
        keyboard.service.selectMenu(IconConfigStore.loadIcons().second.indexOf(3));
        waitFor(() -> {
            keyboard.idle();
            return keyboard.findKey("Biluochun green tea 100g") != null;
        });
        View item = keyboard.findKey("Biluochun green tea 100g");
        // The search climbs from the view holding the title up through its parents until one
        // contains the goods card.
        while (item.findViewById(R.id.view_goods_item_card) == null) {
            item = (View) item.getParent();
        }
        // The test waits for the server image to load before clicking, so the good is shown with
        // its image.
        SignedInGateway.waitForServerImage(item.findViewById(R.id.view_goods_item_img));
        item.findViewById(R.id.view_goods_item_card).performClick();
        keyboard.idle();
        keyboard.service.findInputView(3).findViewById(R.id.txt_goods_share_link).performClick();
        // Tapping the share link must commit the chosen goods info, here the title, into the
        // edited text.
        assertEquals("Biluochun green tea 100g", keyboard.text());
        gateway.stop();
    }
}
