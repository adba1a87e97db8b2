/*
 * Checks FastOrderStore's draft of fast-order goods held in the app's shared preferences. Items
 * are appended, replaced and removed by index. checkVersion drops a draft saved under version 3. A
 * draft missing one indexed entry reads as null, and the next add starts a fresh draft.
 */
package com.jalnelix.sword.keyboard.business.fastorders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.jalnelix.sword.keyboard.business.fastorders.WDIMEFastOrdersListView.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The fast-order draft kept between openings: goods are added, altered and removed in place, a
 * draft of an older store version is dropped, and a draft with a missing entry is wiped whole.
 */
@RunWith(RobolectricTestRunner.class)
public class FastOrderStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A draft item with only its item id set, enough to track order through the store.
     */
    private static OrderInfo item(String id) {
        OrderInfo item = new OrderInfo();
        item.itemId = id;
        return item;
    }

    @Test
    public void draftKeepsItsGoodsThroughChanges() {
        // Records the store's version first, so the items below are not dropped.
        FastOrderStore.checkVersion(app);
        FastOrderStore.addItem(app, item("5001"));
        FastOrderStore.addItem(app, item("5002"));
        FastOrderStore.addItem(app, item("5003"));
        // Trace: [5001, 5002, 5003] becomes [5001, 5004, 5003] after the update at index 1, then
        // [5004, 5003] after removing index 0.
        FastOrderStore.updateItem(app, 1, OrderInfo.class, item("5004"));
        FastOrderStore.removeItem(app, 0, OrderInfo.class);

        List<OrderInfo> draft = FastOrderStore.loadItems(app, OrderInfo.class);
        assertEquals(2, draft.size());
        assertEquals("5004", draft.get(0).itemId);
        assertEquals("5003", draft.get(1).itemId);
    }

    @Test
    public void olderVersionOrBrokenDraftIsDropped() {
        FastOrderStore.addItem(app, item("5001"));
        // With version 3 recorded in fast_order_version, checkVersion drops the saved draft.
        app.getSharedPreferences("fast_order_version", 0).edit().putInt("fo_version", 3).commit();
        FastOrderStore.checkVersion(app);
        assertNull(FastOrderStore.loadItems(app, OrderInfo.class));

        FastOrderStore.addItem(app, item("5001"));
        FastOrderStore.addItem(app, item("5002"));
        // Removing the key of entry 0 leaves a gap, so the whole draft reads as null.
        app.getSharedPreferences("fast_orders", 0).edit().remove(FastOrderStore.getListItemKey(app, 0)).commit();
        assertNull(FastOrderStore.loadItems(app, OrderInfo.class));
        // Adding after the gap starts over with a single item.
        FastOrderStore.addItem(app, item("5003"));
        assertEquals(1, FastOrderStore.loadItems(app, OrderInfo.class).size());
    }
}
