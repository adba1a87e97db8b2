/*
 * Drives the useful-word screens (categories, phrases and the phrase editor) against a gateway
 * whose "replies" array holds categories with their "contents". After each step, tests check that
 * array and, where sync matters, the local UsefulWordRealmStore or the keyboard's useful-word
 * panel opened through KeyboardHarness. Each next screen is built from the intent the previous one
 * queued. Lists are measured and laid out by hand so rows exist, and waitFor polls for server
 * answers. find and tap look up visible text, so taps land where a user would press.
 */
package com.jalnelix.sword.host.business.usefulword;

import static com.jalnelix.sword.host.business.SignedInGateway.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.sword.R;
import com.jalnelix.sword.StartTest;
import com.jalnelix.sword.common.util.JumpNavigator;
import com.jalnelix.sword.common.util.imedb.DatabaseHolder;
import com.jalnelix.sword.common.util.imedb.UsefulWordRealmStore;
import com.jalnelix.sword.host.business.usefulword.adapter.CategoryAdapter;
import com.jalnelix.sword.host.business.usefulword.adapter.ContentAdapter;
import com.jalnelix.sword.host.business.AndroidDialogs;
import com.jalnelix.sword.host.business.SignedInGateway;
import com.jalnelix.sword.common.util.badge.IconConfigStore;
import com.jalnelix.sword.keyboard.KeyboardHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Useful words managed from the settings app against the stand-in gateway, and seen by the
 * keyboard's useful-word panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsefulWordTest {

    /**
     * Made anew before each test and stopped after it.
     */
    private SignedInGateway gateway;

    @Before
    public void setUp() throws Exception {
        gateway = new SignedInGateway();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * Tests keep references into this array and poll them, so later checks see the same objects
     * the requests change.
     */
    private JSONArray replies() {
        return gateway.data().getJSONArray("replies");
    }

    /** Taps the shown text under root (the view or its nearest clickable parent). */
    /** The useful-word categories, opened by their route as the input center opens them. */
    private UsefulWordActivity openCategories() {
        Intent open = JumpNavigator.getJumpIntent(gateway.app, JumpNavigator.buildJumpUrl("keyboard/usefulWord/category"));
        return Robolectric.buildActivity(UsefulWordActivity.class, open).setup().get();
    }

    /** The first category's phrases, opened by tapping it on the categories screen. */
    private Activity openFirstCategory() throws Exception {
        UsefulWordActivity categories = openCategories();
        final RecyclerView list = categories.findViewById(R.id.rec_useful_word_category);
        // The adapter is set only once loading ends, hence the null check; two categories are
        // there at the start.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Tapping the first category queues the phrase screen, built next from that intent.
        list.getChildAt(0).findViewById(R.id.ime_useful_word_category_item_tv).performClick();
        return Robolectric.buildActivity(UsefulWordListActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
    }

    /**
     * Climbs from the matched text to the nearest ancestor with a click listener, since a label
     * inside a row often has none, then idles so the click's posted work runs. No match fails the
     * assertion, which names the text.
     */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no " + text, view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order; a view that is not VISIBLE cuts off its whole subtree, and only
     * a TextView whose entire text equals the string matches.
     */
    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aCategoryAndAPhraseAddedInTheSettingsReachTheServerAndTheKeyboardPanel() throws Exception {
        final UsefulWordActivity categories = openCategories();
        final RecyclerView list = categories.findViewById(R.id.rec_useful_word_category);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        StartTest.press(categories.findViewById(R.id.rl_add_new_category));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) categories.getFragmentManager().findFragmentByTag("add_category");
        ((EditText) dialog.getView().findViewById(R.id.edit_editor_dialog_des)).setText("News");
        // Confirm is clickable once the dialog holds a valid name.
        assertTrue(dialog.getView().findViewById(R.id.txt_editor_dialog_confirm).isClickable());
        dialog.getView().findViewById(R.id.txt_editor_dialog_confirm).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The new category is the third entry of the server's array.
        JSONObject added = replies().getJSONObject(2);
        assertEquals("News", added.getString("categoryName"));

        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(2).findViewById(R.id.ime_useful_word_category_item_tv).performClick();
        Intent next = shadowOf(categories).getNextStartedActivity();
        Activity phrases = Robolectric.buildActivity(UsefulWordListActivity.class, next).setup().get();
        StartTest.press(phrases.findViewById(R.id.rl_add_new_useful_word));
        next = shadowOf(phrases).getNextStartedActivity();
        final Activity editor = Robolectric.buildActivity(UsefulWordEditorActivity.class, next).setup().get();
        ((EditText) editor.findViewById(R.id.word_edit)).setText("Back in stock on Monday.");
        ((EditText) editor.findViewById(R.id.keywords_edit)).setText("stock");
        editor.findViewById(R.id.ime_base_top_bar_more).performClick();
        waitFor(editor::isFinishing);
        // The phrase is found under the new category's "contents", the same object the server
        // changed.
        JSONObject phrase = added.getJSONArray("contents").getJSONObject(0);
        assertEquals("Back in stock on Monday.", phrase.getString("text"));

        // the keyboard's useful-word panel (toolbar item 4) shows the new category and types its phrase
        KeyboardHarness keyboard = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        // The second element is the toolbar order; looking up item 4 in it gives the menu position
        // whatever that order is.
        List<Integer> toolbar = IconConfigStore.loadIcons().second;
        keyboard.service.selectMenu(toolbar.indexOf(4));
        View panel = keyboard.service.findInputView(4);
        keyboard.idle();
        tap(panel, "News");
        tap(panel, "Back in stock on Monday.");
        // Tapping the category and then its phrase types the phrase into the focused field.
        assertEquals("Back in stock on Monday.", keyboard.text());
    }

    @Test
    public void aCategoryRenamedElsewhereSinceTheLastDownloadIsFetched() throws Exception {
        // a store recorded at 2.5.3 downloads only when the server counts changes since its last download
        gateway.app.getSharedPreferences("ime_realm_config", 0).edit().putString("app_version_record", "2.5.3").commit();
        // Two rounds with different names show that a later change is fetched too, not only the
        // first download.
        for (String name : new String[]{"Greetings", "Welcome"}) {
            // then renamed on the seller's other phone
            replies().getJSONObject(0).put("categoryName", name);
            UsefulWordActivity categories = openCategories();
            final RecyclerView list = categories.findViewById(R.id.rec_useful_word_category);
            // Only the name matters here, so the count is not awaited.
            waitFor(() -> list.getAdapter() != null);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            assertTrue(find(list, name) != null);
        }
    }

    @Test
    public void aDragMovesACategoryOnTheServerAndTheStoreAndSelectedCategoriesAreDeletedTogether() throws Exception {
        UsefulWordActivity categories = openCategories();
        final RecyclerView list = categories.findViewById(R.id.rec_useful_word_category);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View edit = categories.findViewById(R.id.ime_base_top_bar_more);
        // The checkboxes are hidden outside edit mode.
        assertFalse(list.getChildAt(0).findViewById(R.id.ime_useful_word_category_item_cb).isShown());

        // edit mode: the drag helper reports one step, Greetings below After sale; done sends it
        edit.performClick();
        ((CategoryAdapter) list.getAdapter()).onItemMoved(0, 1);
        // The second tap leaves edit mode and sends the move.
        edit.performClick();
        // The array's positions stay as they were, and only the order fields swap: Greetings goes
        // from 1 to 2 and After sale from 2 to 1.
        waitFor(() -> replies().getJSONObject(0).getIntValue("categoryOrder") == 2);
        assertEquals(1, replies().getJSONObject(1).getIntValue("categoryOrder"));
        // The local store lists the categories by the new order, so After sale comes first.
        waitFor(() -> "After sale".equals(DatabaseHolder.getInstanceOf(UsefulWordRealmStore.class)
                .getCategories().get(0).getGroupName()));

        // A third tap enters edit mode again for the delete.
        edit.performClick();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StartTest.screenshot(categories, "useful-word-edit");
        assertTrue(list.getChildAt(0).findViewById(R.id.ime_useful_word_category_item_cb).isShown());
        list.getChildAt(0).findViewById(R.id.ime_useful_word_category_item_cb).performClick();
        list.getChildAt(1).findViewById(R.id.ime_useful_word_category_item_cb).performClick();
        StartTest.press(categories.findViewById(R.id.ime_useful_word_del));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) categories.getFragmentManager().findFragmentByTag("del_category");
        StartTest.screenshot(confirm.getDialog().getWindow().getDecorView(), "useful-word-delete");
        StartTest.press(confirm.getView().findViewById(R.id.txt_confirm_dialog_confirm));
        // Both categories gone from the server and from the list.
        waitFor(() -> replies().isEmpty() && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void moreMenusRenameACategoryAndOfferToDeleteAPhrase() throws Exception {
        UsefulWordActivity categories = openCategories();
        final RecyclerView list = categories.findViewById(R.id.rec_useful_word_category);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StartTest.screenshot(categories, "useful-word");
        // Opens the row's more menu and picks rename from the dialog it shows.
        tap(list.getChildAt(0), "更多");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重命名");
        View rename = ((DialogFragment) categories.getFragmentManager().findFragmentByTag("rename_category")).getView();
        EditText name = rename.findViewById(R.id.edit_editor_dialog_des);
        name.setText("Hellos");
        // A name over the limit shows the warning and disables confirm; the two-letter name below
        // is accepted.
        assertEquals("分类名不能超过4个字", ((TextView) rename.findViewById(R.id.txt_editor_dialog_warn)).getText().toString());
        assertFalse(rename.findViewById(R.id.txt_editor_dialog_confirm).isClickable());
        name.setText("Hi");
        rename.findViewById(R.id.txt_editor_dialog_confirm).performClick();
        waitFor(() -> "Hi".equals(replies().getJSONObject(0).getString("categoryName")));
        // The row shows the new name once the server has answered.
        waitFor(() -> find(list.getChildAt(0), "Hi") != null);

        tap(list.getChildAt(0), "Hi");
        Activity phrases = Robolectric.buildActivity(UsefulWordListActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
        RecyclerView rows = phrases.findViewById(R.id.rec_useful_word_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        tap(rows.getChildAt(0), "更多");
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A phrase's menu offers delete but no rename.
        assertTrue(find(menu, "删除") != null && find(menu, "重命名") == null);
    }

    @Test
    public void phrasesDeletedTogetherLeaveTheListWithoutTheLoadingDialog() throws Exception {
        // The first category's phrases, kept to poll after the delete.
        final JSONArray greetings = replies().getJSONObject(0).getJSONArray("contents");
        final Activity phrases = openFirstCategory();
        final RecyclerView rows = phrases.findViewById(R.id.rec_useful_word_list);

        // edit mode, both phrases ticked and deleted together
        phrases.findViewById(R.id.ime_base_top_bar_more).performClick();
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).findViewById(R.id.ime_useful_word_content_item_cb).performClick();
        rows.getChildAt(1).findViewById(R.id.ime_useful_word_content_item_cb).performClick();
        StartTest.press(phrases.findViewById(R.id.ime_useful_word_content_del));
        Bundle chosen = new Bundle();
        chosen.putInt("del_count", 2);
        // The test builds the confirm dialog itself through AndroidDialogs.show with the same id
        // and count, then confirms it.
        AndroidDialogs.show(phrases, 100001, chosen).findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> greetings.isEmpty() && rows.getAdapter().getItemCount() == 0);
        // No loading fragment is left once the delete has finished.
        assertTrue(phrases.getFragmentManager().findFragmentByTag("loading") == null);
    }

    @Test
    public void syncDropsEveryLocalCategoryTheServerNoLongerHolds() throws Exception {
        // Two local categories whose ids the server does not hold.
        DatabaseHolder.getInstance().saveCategoryWithResponses(901L, "退换", -2, null);
        DatabaseHolder.getInstance().saveCategoryWithResponses(902L, "Old", -1, null);
        final RecyclerView list = openCategories().findViewById(R.id.rec_useful_word_category);
        waitFor(() -> list.getAdapter() != null);
        // Only the two server categories are left after the sync.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aPhraseEditedMovedAndDeletedInTheSettingsIsSoInTheKeyboardPanel() throws Exception {
        final JSONArray greetings = replies().getJSONObject(0).getJSONArray("contents");
        // A third phrase, contentOrder 3, added on the server before the screen loads.
        greetings.add(JSON.parseObject("{contentId:13,contentOrder:3,text:'See you soon.',keywords:['bye']}"));
        Activity phrases = openFirstCategory();
        RecyclerView rows = phrases.findViewById(R.id.rec_useful_word_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);

        // Tapping a row's wrapper opens the editor for that phrase.
        rows.getChildAt(0).findViewById(R.id.ime_useful_word_content_item_wrapper).performClick();
        final Activity editor = Robolectric.buildActivity(UsefulWordEditorActivity.class, shadowOf(phrases).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.word_edit)).setText("Hello again!");
        editor.findViewById(R.id.ime_base_top_bar_more).performClick();
        waitFor(editor::isFinishing);
        // The edit lands on the first phrase's text on the server.
        assertEquals("Hello again!", greetings.getJSONObject(0).getString("text"));

        // edit mode: the drag helper moves it one step down, done sends it
        View edit = phrases.findViewById(R.id.ime_base_top_bar_more);
        edit.performClick();
        ((ContentAdapter) rows.getAdapter()).onItemMoved(0, 1);
        edit.performClick();
        // saved on the server, and the screen has left edit mode when the answer came back
        waitFor(() -> greetings.getJSONObject(0).getIntValue("contentOrder") == 2
                && ((ContentAdapter) rows.getAdapter()).getPendingMoves().isEmpty());

        edit.performClick();
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // After the move, index 2 holds the phrase added above, the one ticked for deletion.
        rows.getChildAt(2).findViewById(R.id.ime_useful_word_content_item_cb).performClick();
        // the delete button asks showDialog(100001, {del_count: 1}) for the confirm dialog
        StartTest.screenshot(phrases, "useful-word-phrases-edit");
        StartTest.press(phrases.findViewById(R.id.ime_useful_word_content_del));
        Bundle chosen = new Bundle();
        chosen.putInt("del_count", 1);
        AndroidDialogs.show(phrases, 100001, chosen).findViewById(R.id.dialog_confirm).performClick();
        // Three phrases less the one deleted leaves two.
        waitFor(() -> greetings.size() == 2);

        KeyboardHarness keyboard = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT);
        keyboard.service.selectMenu(IconConfigStore.loadIcons().second.indexOf(4));
        View panel = keyboard.service.findInputView(4);
        keyboard.idle();
        // Opens Greetings in the panel, where the deleted phrase must be gone.
        tap(panel, "Greetings");
        assertTrue(find(panel, "See you soon.") == null);
        int[] thanks = new int[2];
        int[] hello = new int[2];
        find(panel, "Thanks for your order, we ship within 24 hours.").getLocationOnScreen(thanks);
        find(panel, "Hello again!").getLocationOnScreen(hello);
        // A smaller y means higher on screen, so Thanks now sits above the moved phrase.
        assertTrue(thanks[1] < hello[1]);
    }
}
