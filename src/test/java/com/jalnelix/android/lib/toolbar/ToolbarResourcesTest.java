/*
 * Resolves icon ids through ToolbarResources, checks their entry names in the app's resources and
 * checks that one grid id loads a drawable. A mismatch shows as a wrong name, or as
 * Resources.NotFoundException when the id does not exist.
 */
package com.jalnelix.android.lib.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The toolbar and tools-grid icons come through the hand-written icon.toolbar R, whose ids must
 * name the same drawables in the app's resources.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarResourcesTest {
    @Test
    public void iconIdsNameTheirDrawables() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertEquals("toolbar_goods", resources.getResourceEntryName(ToolbarResources.getToolbarIcon(3)));
        assertEquals("grid_useful_word", resources.getResourceEntryName(ToolbarResources.getGridIcon(4)));
        // Loading the drawable with a null theme proves the id also names a loadable file, not
        // just an entry.
        assertNotNull(resources.getDrawable(ToolbarResources.getGridIcon(4), null));
    }
}
