package com.jalnelix.sword.keyboard.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.jalnelix.sword.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Keyboard tool panels I, each opened from the running keyboard's toolbar against the stand-in
 * gateway, signed in as the test seller: the panel shows the server's data and touching an item
 * puts what the panel sends into the text field.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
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
    public void shopDiaryIsSharedAsItsTitleAndLink() {
        View panel = bench.open(13);
        View item = (View) PanelHarness.findText(panel, "Picking the spring Longjing").getParent();
        item.findViewById(R.id.txt_shop_diaries_share).performClick();
        PanelHarness.settle(panel);
        panel.findViewById(R.id.llayout_shop_diaries_share_link).performClick();

        assertEquals("Picking the spring Longjinghttp://127.0.0.1/diary/701", bench.fieldText());
    }

    @Test
    public void categoryTouchedCommitsItsLink() {
        View panel = bench.open(2);
        assertNotNull(PanelHarness.findText(panel, "Lin's Tea Shop"));
        PanelHarness.tap(panel, "Black tea");

        assertEquals("http://127.0.0.1/shop/1001/category/2", bench.fieldText());
    }

    @Test
    public void supplyMessageListedAndOpened() {
        View panel = bench.open(11);
        PanelHarness.tap(panel, "New season white tea");

        assertNotNull(PanelHarness.findText(panel, "Hill Tea Supply"));
    }

    @Test
    public void messagesListed() {
        View panel = bench.open(7);
        assertNotNull(PanelHarness.findText(panel, "Li Lei placed order 9002"));
    }
    @Test
    public void usefulWordTouchedIsCommitted() {
        View panel = bench.open(4);
        assertNotNull(PanelHarness.findText(panel, "Greetings"));
        PanelHarness.tap(panel, "Thanks for your order");

        assertEquals("Thanks for your order, we ship within 24 hours.", bench.fieldText());
    }

}
