/*
 * Each test gets a fresh bench: the gateway is started, the seller signed in and the keyboard up
 * on a text field. A test may edit the gateway's JSON data, then opens a panel by id through the
 * toolbar or tools grid and clicks views by id or taps them by shown text. It checks what reached
 * the text field, the clipboard, the server's data, a started activity or a chat box's received
 * content. Drawing tests compare frames taken from the keyboard window.
 */
package com.jalnelix.sword.keyboard.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ContentInfo;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.feedback.WDFeedbackActivity;
import com.jalnelix.sword.R;
import com.jalnelix.sword.keyboard.business.album.view.AlbumImageView;
import com.jalnelix.sword.keyboard.business.collection.WDIMECollectionView;
import com.jalnelix.sword.keyboard.business.message.WDIMEMessageView;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchInputView;
import com.jalnelix.sword.keyboard.business.search.WDIMESearchOutputView;
import com.jalnelix.sword.keyboard.business.supply.WDIMESupplyMessageDetailView;
import com.jalnelix.sword.keyboard.business.supply.WDIMESupplyMessageShareView;
import com.qualator.share.activity.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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
        // The title's parent is the diary's card, which holds the share button.
        View item = (View) PanelHarness.findText(panel, "Picking the spring Longjing").getParent();
        item.findViewById(R.id.txt_shop_diaries_share).performClick();
        PanelHarness.settle(panel);
        // The share link row appears once the share button's answer settles; it commits the title
        // immediately followed by the diary's link.
        panel.findViewById(R.id.llayout_shop_diaries_share_link).performClick();

        assertEquals("Picking the spring Longjinghttp://127.0.0.1/diary/701", bench.fieldText());
    }

    @Test
    public void shopDiariesPanelCoversTheToolsGridAndShowsItsCovers() throws Exception {
        View panel = bench.open(13);
        // The keyboard harness idles first, so the drawn frame shows the panel in place.
        bench.keyboard.idle();
        Bitmap shown = PanelHarness.snapshot(bench.keyboard.window(), "panel-shop-diaries");
        // the same frame with the tools grid under the panel taken away
        ViewGroup grid = (ViewGroup) panel.getParent();
        // Stops before the last child, which is the panel itself, so only what lies beneath it is
        // hidden.
        for (int i = 0; i < grid.getChildCount() - 1; i++) {
            grid.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        Bitmap alone = PanelHarness.snapshot(bench.keyboard.window(), null);

        // The panel's rectangle in window coordinates is cut from both frames; equal pixels mean
        // nothing beneath the panel shows through it.
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        assertTrue("the tools grid shows through the panel", Bitmap.createBitmap(shown, at[0], at[1], panel.getWidth(), panel.getHeight())
                .sameAs(Bitmap.createBitmap(alone, at[0], at[1], panel.getWidth(), panel.getHeight())));
        View cover = panel.findViewById(R.id.img_shop_diary);
        // a diary's cover is the greater part of its card
        assertTrue(cover.getWidth() > panel.getWidth() / 2 && cover.getHeight() > panel.getHeight() / 2);
    }

    @Test
    public void categoryTouchedCommitsItsLink() {
        View panel = bench.open(2);
        assertNotNull(PanelHarness.findText(panel, "Lin's Tea Shop"));
        // Tapping a category commits that category's link and nothing else.
        PanelHarness.tap(panel, "Black tea");

        assertEquals("http://127.0.0.1/shop/1001/category/2", bench.fieldText());
    }

    @Test
    public void supplyMessageListedAndOpened() {
        View panel = bench.open(11);
        // Tapping the short title opens the detail view inside the panel, which shows the whole
        // message.
        PanelHarness.tap(panel, "New season white tea");

        WDIMESupplyMessageDetailView detail = PanelHarness.find(panel, WDIMESupplyMessageDetailView.class);
        assertNotNull(PanelHarness.findText(detail, "New season white tea, 20% margin"));
    }

    @Test
    public void supplyMessagesPageInAsTheListNearsItsEnd() {
        JSONArray messages = bench.server.getData().getJSONArray("supplyMessages");
        // Six clones of the first message get ids 802 to 807 and texts Message 2 to Message 7,
        // making seven messages in all.
        for (int i = 2; i <= 7; i++) {
            JSONObject message = (JSONObject) messages.getJSONObject(0).clone();
            message.put("id", 800 + i);
            message.put("text", "Message " + i);
            messages.add(message);
        }
        RecyclerView list = bench.open(11).findViewById(R.id.ime_msg_rv);
        // a page of 5 between the list's header and footer
        assertEquals(7, list.getAdapter().getItemCount());
        // Scrolling to the footer at position 6 asks for the next page, which brings the two
        // remaining messages: 7 messages plus header and footer makes 9 items.
        list.scrollToPosition(6);
        PanelHarness.settle(list);

        assertEquals(9, list.getAdapter().getItemCount());
        // The last item, at position 8, is scrolled into view so that its text is laid out.
        list.scrollToPosition(8);
        PanelHarness.settle(list);
        assertNotNull(PanelHarness.findText(list, "Message 7"));
    }

    @Test
    public void supplyMessageSharedToWeChatCopiesItsTextAndLink() {
        // The share button on the message's card opens the share view inside the panel.
        View panel = bench.open(11);
        ((View) PanelHarness.findText(panel, "New season white tea").getParent())
                .findViewById(R.id.view_msg_share_or_agent_button).performClick();
        PanelHarness.settle(panel);
        PanelHarness.find(panel, WDIMESupplyMessageShareView.class).findViewById(R.id.view_share_to_wechat).performClick();

        ClipboardManager clipboard = (ClipboardManager) bench.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the message's full text, a space, then its link.
        assertEquals("New season white tea, 20% margin http://127.0.0.1/supply/801", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void messageDeletedLeavesTheListAndOnlyANoticeOfType0IsDeletedOnTheServer() {
        // A notice with id 4 and type 0 is appended to the server's messages before the panel
        // loads.
        JSONObject notice = new JSONObject();
        notice.put("id", 4);
        notice.put("content", "Your shop passed the review");
        notice.put("type", 0);
        notice.put("receiveTime", 1765800000000L);
        JSONArray messages = bench.server.getData().getJSONArray("messages");
        messages.add(notice);
        View panel = bench.open(7);
        assertNotNull(PanelHarness.findText(panel, "Li Lei placed order 9002"));

        // Each deletion must drop the item from the list at once; the panel is settled after each
        // click before the check.
        for (String content : new String[]{"Your shop passed the review", "Li Lei placed order 9002"}) {
            ((View) PanelHarness.findText(panel, content).getParent()).findViewById(R.id.img_news_delete).performClick();
            PanelHarness.settle(panel);
            assertNull(PanelHarness.findText(panel, content));
        }
        assertNotNull(PanelHarness.findText(panel, "Add photos to your goods"));
        // Only id 4 is gone from the server's data: the type-0 notice was deleted there, while the
        // other message left the list only.
        assertEquals("[1, 2, 3]", messages.stream().map(m -> ((JSONObject) m).get("id")).collect(Collectors.toList()).toString());
    }
    @Test
    public void usefulWordTouchedIsCommitted() {
        View panel = bench.open(4);
        assertNotNull(PanelHarness.findText(panel, "Greetings"));
        // findText matches substrings, so the short label finds the phrase's view, and touching it
        // commits the whole phrase.
        PanelHarness.tap(panel, "Thanks for your order");

        assertEquals("Thanks for your order, we ship within 24 hours.", bench.fieldText());
    }


    @Test
    public void copiedTextIsListedInTheClipboardTabAndTouchedIsCommitted() {
        ClipboardManager clipboard = (ClipboardManager) bench.keyboard.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set on the keyboard activity's clipboard before the panel opens, so the
        // clipboard tab can list it.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "Order 9002 ships today"));
        View panel = bench.open(4);
        // Switches the same panel to its clipboard tab by the tab's label.
        PanelHarness.tap(panel, "剪贴板");
        PanelHarness.tap(panel, "Order 9002 ships today");

        assertEquals("Order 9002 ships today", bench.fieldText());
    }

    /** The field becomes a WeChat chat box, which takes images; returns what it receives. */
    private List<ContentInfo> chatBox() {
        // Collects each payload the field receives; returning null tells the platform that all of
        // it was consumed.
        List<ContentInfo> received = new ArrayList<>();
        bench.keyboard.field.setOnReceiveContentListener(new String[]{"image/*"}, (view, payload) -> {
            received.add(payload);
            return null;
        });
        // The editor info now names a chat app's package and accepts image MIME types, so the
        // keyboard sees a field that takes images.
        bench.keyboard.editorInfo.packageName = "com.tencent.mm";
        bench.keyboard.editorInfo.contentMimeTypes = new String[]{"image/*"};
        return received;
    }

    @Test
    public void albumImageTouchedUnderTheDownloadPromptIsDownloadedThenSentIntoTheChatAndThePromptCloses() throws Exception {
        List<ContentInfo> received = chatBox();
        View panel = bench.open(5);
        assertNotNull(PanelHarness.findText(panel, "Goods photos"));
        // the panel slides in over the keyboard; its first-run guide is closed as a user does
        bench.keyboard.idle();
        bench.keyboard.touch(panel.findViewById(R.id.view_common_guide_close));
        // The download prompt's text counts one photo.
        assertNotNull(bench.keyboard.findKey("共1张照片，约1M"));
        PanelHarness.snapshot(bench.keyboard.window(), "panel-album");
        AlbumImageView image = PanelHarness.find(panel, AlbumImageView.class);
        // The first touch starts the image's download, await settles the panel until its private
        // localPath is set, and the second touch then sends the image.
        bench.keyboard.touch(image);
        PanelHarness.await(() -> {
            PanelHarness.settle(panel);
            return ReflectionHelpers.getField(image, "localPath") != null;
        });
        bench.keyboard.touch(image);

        assertEquals(1, received.size());
        // The image is sent through the app's file provider authority, and its content can be read
        // back.
        Uri sent = received.get(0).getClip().getItemAt(0).getUri();
        assertEquals("com.jalnelix.sword.keyboard.fileprovider", sent.getAuthority());
        assertTrue(bench.app.getContentResolver().openInputStream(sent).available() > 0);
        // Closing the prompt removes its text from the keyboard.
        bench.keyboard.touch(panel.findViewById(R.id.view_album_download_close));
        assertNull(bench.keyboard.findKey("共1张照片，约1M"));
    }

    @Test
    public void albumDownloadAllGivesEveryTileItsFile() throws Exception {
        // A copy of the second file entry, with id 3 and its own image URL, is added so the album
        // holds two photos.
        JSONObject photo = (JSONObject) bench.server.getData().getJSONArray("files").getJSONObject(1).clone();
        photo.put("id", 3);
        photo.put("content", "http://127.0.0.1/img/5002.png");
        bench.server.getData().getJSONArray("files").add(photo);
        List<ContentInfo> received = chatBox();
        View panel = bench.open(5);
        // the panel slides in over the keyboard; its first-run guide is closed as a user does
        bench.keyboard.idle();
        bench.keyboard.touch(panel.findViewById(R.id.view_common_guide_close));
        assertNotNull(bench.keyboard.findKey("共2张照片，约1M"));
        // The prompt's confirm button downloads every tile at once, without a first touch on each.
        bench.keyboard.touch(panel.findViewById(R.id.view_album_download_confirm_btn));
        List<View> tiles = tiles(panel, new ArrayList<>());
        // Waits until every tile's private localPath is set; each touch after that sends one
        // image.
        PanelHarness.await(() -> tiles.stream().allMatch(tile -> ReflectionHelpers.getField(tile, "localPath") != null));
        for (View tile : tiles) {
            bench.keyboard.touch(tile);
        }

        assertEquals(2, tiles.size());
        // Each tile sent exactly one payload.
        assertEquals(2, received.size());
    }

    /**
     * Unlike find, gathers every album tile under root, depth-first, into found and returns that
     * list.
     */
    private static List<View> tiles(View root, List<View> found) {
        if (root instanceof AlbumImageView) {
            found.add(root);
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                tiles(((android.view.ViewGroup) root).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void keywordSearchFindsTheMatchingGoodsOnlyAndIsKeptInHistory() {
        bench.open(6);
        WDIMESearchInputView input = PanelHarness.findShown(WDIMESearchInputView.class);
        // The query goes straight to the input view, and enter then submits it.
        input.onCommitText("black");
        input.onEnter();
        PanelHarness.settle(input);
        WDIMESearchOutputView output = PanelHarness.findShown(WDIMESearchOutputView.class);

        assertNotNull(PanelHarness.findText(output, "Keemun black tea 200g"));
        // the two black teas between the list's header and footer
        assertEquals(4, PanelHarness.find(output, RecyclerView.class).getAdapter().getItemCount());
        // Reopening the search panel shows the last query, kept in its history.
        bench.open(6);
        assertNotNull(PanelHarness.findText(PanelHarness.findShown(WDIMESearchInputView.class), "black"));
    }

    @Test
    public void toolsGridIconsOpenTheirPanelsRecommendAndFeedback() {
        // Id 1 is the tools grid itself, so open returns the grid.
        WDIMECollectionView grid = (WDIMECollectionView) bench.open(1);
        assertTrue(PanelHarness.find(grid, RecyclerView.class).getAdapter().getItemCount() > 0);

        // Clicking icon 7 in the grid adds the message panel as the grid's last child.
        grid.onIconClick(7);
        PanelHarness.settle(grid);
        assertTrue(grid.getChildAt(grid.getChildCount() - 1) instanceof WDIMEMessageView);
        // Negative ids start activities instead of panels: -5 starts the share screen with its
        // scene, title, image and jump extras.
        grid.onIconClick(-5);
        // getNextStartedActivity consumes the intent, so the later check sees only the feedback
        // screen's intent.
        Intent recommend = shadowOf(bench.app).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), recommend.getComponent().getClassName());
        assertEquals("1", recommend.getStringExtra("scene"));
        assertTrue(recommend.getStringExtra("title").startsWith("我正在使用"));
        assertTrue(recommend.getStringExtra("image_url").endsWith(".png"));
        assertTrue(recommend.getStringExtra("jump_url").endsWith(".html?wfr=vdkeyboard"));
        grid.onIconClick(-4);
        assertEquals(WDFeedbackActivity.class.getName(),
                shadowOf(bench.app).getNextStartedActivity().getComponent().getClassName());
    }
}
