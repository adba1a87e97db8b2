/*
 * Runs the share dialog on a bare Robolectric activity, chooses item 7 and reads the system
 * clipboard back, expecting the link's query to gain wfr=copyURL while the #detail fragment stays
 * at the end.
 */
package com.qualator.share;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.jalnelix.sword.host.view.dialog.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The settings app's share sheet: its copy-link item puts the link, marked as copied, on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyLinkTest {

    @Test
    public void copyLinkItemPutsTheMarkedLinkOnTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareDialog dialog = new ShareDialog.Builder(activity).setTitle("Longjing green tea")
                .setLink("http://127.0.0.1/item?id=5001#detail").build();
        // Item 7 is the copy-link entry; the clipboard is read right after without idling the main
        // looper, so the copy has to happen inside this call.
        dialog.onItemSelected(7);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The marker is added to the existing query as &wfr=copyURL and placed before #detail, so
        // the fragment still closes the link.
        assertEquals("http://127.0.0.1/item?id=5001&wfr=copyURL#detail", clipboard.getText().toString());
    }
}
