package com.jalnelix.sword.host.business.assistant;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.jalnelix.sword.R;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.badge.ImeUserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The assistant setting screens: each switch is kept and shown again when its screen reopens.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Button open(String route, int buttonId) throws Exception {
        Intent intent = JumpNavigator.getJumpIntent(app, JumpNavigator.buildJumpUrl(route));
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get().findViewById(buttonId);
    }

    @Test
    public void eachSwitchIsKeptAcrossItsScreenReopening() throws Exception {
        Object[][] screens = {
                {"setting/order", R.id.btn_order_switch},
                {"setting/message", R.id.btn_message_switch},
                {"setting/address", R.id.btn_address_switch},
                {"setting/sales", R.id.btn_fastorder_switch},
                {"setting/shop", R.id.btn_shop_switch},
        };
        for (Object[] screen : screens) {
            Button button = open((String) screen[0], (Integer) screen[1]);
            String before = button.getText().toString();
            button.performClick();
            String after = button.getText().toString();
            assertEquals(screen[0] + " flips", before.equals("停用") ? "启用" : "停用", after);
            assertEquals(screen[0] + " kept", after, open((String) screen[0], (Integer) screen[1]).getText().toString());
        }
        assertEquals(1, ImeUserConfig.getAssistantOrder(app));
        assertEquals(1, ImeUserConfig.getAssistantLocation(app));
    }

    @Test
    public void theAddressSwitchKeepsItsOwnValueApartFromTheOrderSwitch() throws Exception {
        open("setting/order", R.id.btn_order_switch).performClick();
        Button address = open("setting/address", R.id.btn_address_switch);
        assertEquals("停用", address.getText().toString());
        address.performClick();
        address.performClick();
        assertEquals(0, ImeUserConfig.getAssistantLocation(app));
        assertEquals(1, ImeUserConfig.getAssistantOrder(app));
    }
}
